/*
 * Exercises AdUnitEventManager end to end by reading back what it delivered: each event is logged
 * as "<code> <timestamp> <data JSON>" under the tag d_2 for interstitial or h_2 for rewarded
 * video, and the helpers parse those log lines into Delivered records in send order. Each test
 * builds managers for a given ad unit and source, sometimes with an EventDataProvider, then sends
 * through sendEvent, sendEventAt or the events scope and checks codes, timestamps and data.
 * Together the tests pin down which code each unit and source picks, how base, caller and
 * per-method data override one another, and what release leaves working.
 */
package com.ironsource.mediationsdk.adunit.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource.AD_UNIT;
import com.ironsource.mediationsdk.adunit.events.AdUnitEventManager.EventSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdUnitEventManagerTest {

    /** One event as the stand-in event manager delivered it. */
    private static final class Delivered {
        final int code;
        final long timestamp;
        final JSONObject data;

        /**
         * The limit of 3 keeps the JSON part whole even when its values contain spaces, such as
         * "no ads" or "closed early"; a message with fewer than three parts throws.
         */
        Delivered(String message) throws Exception {
            String[] parts = message.split(" ", 3);
            code = Integer.parseInt(parts[0]);
            timestamp = Long.parseLong(parts[1]);
            data = new JSONObject(parts[2]);
        }
    }

    /**
     * Returns every event logged under the tag in logging order, so list indexes match the order
     * in which the test sent the events.
     */
    private static List<Delivered> delivered(String tag) throws Exception {
        List<Delivered> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            events.add(new Delivered(item.msg));
        }
        return events;
    }

    /**
     * Fails the test unless exactly one event was logged under the tag.
     */
    private static Delivered only(String tag) throws Exception {
        List<Delivered> events = delivered(tag);
        assertEquals(1, events.size());
        return events.get(0);
    }

    /**
     * Gives sessionDepth 3 and placement "base" for every event type; tests use the "base" value
     * to see whether caller data replaced it.
     */
    private static EventDataProvider baseData() {
        return type -> {
            Map<String, Object> data = new HashMap<>();
            data.put("sessionDepth", 3);
            data.put("placement", "base");
            return data;
        };
    }

    /**
     * Takes alternating keys and values; an odd count throws on the missing value, and a repeated
     * key keeps the later value.
     */
    private static Map<String, Object> data(Object... keysAndValues) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /**
     * The unit picks the tag, interstitial to d_2 and rewarded video to h_2, while the source
     * picks the code: interstitial SHOW_AD is 2100 from mediation and 2201 from a provider, and
     * rewarded video SHOW_AD from a provider is 1201.
     */
    @Test
    public void unitPicksTableAndEventManagerAndSourcePicksCode() throws Exception {
        new AdUnitEventManager(AD_UNIT.INTERSTITIAL, EventSource.MEDIATION, null).sendEvent(AdEventType.SHOW_AD, null);
        new AdUnitEventManager(AD_UNIT.INTERSTITIAL, EventSource.PROVIDER, null).sendEvent(AdEventType.SHOW_AD, null);
        new AdUnitEventManager(AD_UNIT.REWARDED_VIDEO, EventSource.PROVIDER, null).sendEvent(AdEventType.SHOW_AD, null);

        List<Delivered> interstitial = delivered("d_2");
        assertEquals(2, interstitial.size());
        assertEquals(2100, interstitial.get(0).code);
        assertEquals(2201, interstitial.get(1).code);
        assertEquals(1201, only("h_2").code);
    }

    @Test
    public void sendEventMergesBaseDataUnderCallersDataAndStampsNow() throws Exception {
        AdUnitEventManager manager = new AdUnitEventManager(AD_UNIT.INTERSTITIAL, EventSource.MEDIATION, baseData());
        long before = System.currentTimeMillis();
        // The provider's placement "base" is replaced by the caller's "Home", while sessionDepth
        // 3, which the caller does not give, is kept; the timestamp must fall between the two
        // clock readings taken around this call.
        manager.sendEvent(AdEventType.LOAD_AD, data("placement", "Home", "reason", "x"));
        long after = System.currentTimeMillis();

        Delivered event = only("d_2");
        assertEquals(2001, event.code);
        assertTrue(event.timestamp >= before && event.timestamp <= after);
        assertEquals(3, event.data.getInt("sessionDepth"));
        assertEquals("Home", event.data.getString("placement"));
        assertEquals("x", event.data.getString("reason"));
    }

    @Test
    public void typesWithoutCodeForUnitOrSourceSendNothing() throws Exception {
        // -1 for this source.
        new AdUnitEventManager(AD_UNIT.INTERSTITIAL, EventSource.MEDIATION, baseData()).events.sessionCapped();
        // A type that the interstitial table lacks.
        new AdUnitEventManager(AD_UNIT.INTERSTITIAL, EventSource.PROVIDER, baseData())
                .sendEvent(AdEventType.AD_REWARDED, data("placement", "Home"));
        // An offerwall manager has no code table.
        new AdUnitEventManager(AD_UNIT.OFFERWALL, EventSource.PROVIDER, baseData()).events.showAd("Home");

        // None of the three sends above has a code for its unit and source, so neither tag may
        // have logged anything.
        assertTrue(ShadowLog.getLogsForTag("d_2").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("h_2").isEmpty());
    }

    @Test
    public void sendEventAtUsesCallersTimestamp() throws Exception {
        // With null caller data the event still carries the provider's placement "base", and 1234
        // is delivered as the timestamp in place of the current time.
        new AdUnitEventManager(AD_UNIT.REWARDED_VIDEO, EventSource.MEDIATION, baseData())
                .sendEventAt(AdEventType.AUCTION_REQUEST, null, 1234L);

        Delivered event = only("h_2");
        assertEquals(1300, event.code);
        assertEquals(1234L, event.timestamp);
        assertEquals("base", event.data.getString("placement"));
    }

    @Test
    public void releaseDropsScopesAndBaseDataButStillSends() throws Exception {
        AdUnitEventManager manager = new AdUnitEventManager(AD_UNIT.REWARDED_VIDEO, EventSource.PROVIDER, baseData());
        manager.release();

        assertNull(manager.events);
        assertNull(manager.loader);
        assertNull(manager.shower);
        assertNull(manager.rewardTracker);
        assertNull(manager.timer);
        // After release the five scope fields read null, yet sendEvent still delivers AD_CLICKED
        // as 1006 with the caller's placement; sessionDepth is missing, so the provider's data is
        // no longer merged.
        manager.sendEvent(AdEventType.AD_CLICKED, data("placement", "Home"));
        Delivered event = only("h_2");
        assertEquals(1006, event.code);
        assertEquals("Home", event.data.getString("placement"));
        assertFalse(event.data.has("sessionDepth"));
    }

    @Test
    public void placementEventsAndCapsCarryTheirCodeAndPlacement() throws Exception {
        AdEventReporter rewarded = new AdUnitEventManager(AD_UNIT.REWARDED_VIDEO, EventSource.PROVIDER, null).events;
        rewarded.showAd("Home");
        rewarded.adOpened("Home");
        rewarded.adClicked("Home");
        rewarded.adStarted("Home");
        rewarded.adEnded("Home");
        rewarded.adVisible("Home");
        new AdUnitEventManager(AD_UNIT.REWARDED_VIDEO, EventSource.MEDIATION, null).events.placementCapped("Home");
        AdEventReporter interstitial = new AdUnitEventManager(AD_UNIT.INTERSTITIAL, EventSource.PROVIDER, null).events;
        interstitial.showAdSuccess("Home");
        interstitial.sessionCapped();

        // Codes in call order: showAd 1201, adOpened 1005, adClicked 1006, adStarted 1204, adEnded
        // 1205, adVisible 1206, then placementCapped from the mediation manager 1400; each must
        // carry placement "Home".
        int[] rewardedCodes = {1201, 1005, 1006, 1204, 1205, 1206, 1400};
        List<Delivered> rewardedEvents = delivered("h_2");
        assertEquals(rewardedCodes.length, rewardedEvents.size());
        for (int i = 0; i < rewardedCodes.length; i++) {
            assertEquals(rewardedCodes[i], rewardedEvents.get(i).code);
            assertEquals("Home", rewardedEvents.get(i).data.getString("placement"));
        }
        List<Delivered> interstitialEvents = delivered("d_2");
        assertEquals(2, interstitialEvents.size());
        assertEquals(2202, interstitialEvents.get(0).code);
        assertEquals("Home", interstitialEvents.get(0).data.getString("placement"));
        assertEquals(2401, interstitialEvents.get(1).code);
        // sessionCapped takes no placement and this manager has no provider, so its data must be
        // empty.
        assertEquals(0, interstitialEvents.get(1).data.length());
    }

    @Test
    public void showAdFailedAndAdClosedAddExt1OnlyForNonEmptyAdditionalData() throws Exception {
        AdEventReporter events = new AdUnitEventManager(AD_UNIT.INTERSTITIAL, EventSource.PROVIDER, null).events;
        // ext1 is added only for non-empty extra text: "retry" and "closed early" appear, while
        // the empty string and null leave it out.
        events.showAdFailed("Home", 509, "no ads", "retry");
        events.showAdFailed("Home", 509, "no ads", "");
        events.adClosed("Home", "closed early");
        events.adClosed("Home", null);

        List<Delivered> delivered = delivered("d_2");
        assertEquals(4, delivered.size());
        JSONObject failed = delivered.get(0).data;
        assertEquals(2203, delivered.get(0).code);
        assertEquals(509, failed.getInt("errorCode"));
        assertEquals("no ads", failed.getString("reason"));
        assertEquals("retry", failed.getString("ext1"));
        assertFalse(delivered.get(1).data.has("ext1"));
        assertEquals(2204, delivered.get(2).code);
        assertEquals("closed early", delivered.get(2).data.getString("ext1"));
        assertFalse(delivered.get(3).data.has("ext1"));
    }

    @Test
    public void adRewardedKeepsTimestampDropsZeroDurationAndOrdersOverrides() throws Exception {
        AdEventReporter events = new AdUnitEventManager(AD_UNIT.REWARDED_VIDEO, EventSource.PROVIDER, null).events;
        // First call: the extra map's placement "Extra" wins over the "Home" argument, the zero
        // duration is left out, the non-empty user id "user-7" replaces the map's dynamicUserId,
        // and 5000 is delivered as the timestamp.
        events.adRewarded("Home", "coins", 10, 5000L, "t1", 0,
                data("placement", "Extra", "dynamicUserId", "extra-user"), "user-7");
        // Second call: duration 42 is kept, and the empty user id leaves the map's "extra-user" in
        // place.
        events.adRewarded("Home", "coins", 10, 6000L, "t2", 42,
                data("dynamicUserId", "extra-user"), "");

        List<Delivered> delivered = delivered("h_2");
        assertEquals(2, delivered.size());
        Delivered first = delivered.get(0);
        assertEquals(1010, first.code);
        assertEquals(5000L, first.timestamp);
        assertEquals("Extra", first.data.getString("placement"));
        assertEquals("coins", first.data.getString("rewardName"));
        assertEquals(10, first.data.getInt("rewardAmount"));
        assertEquals("t1", first.data.getString("transId"));
        assertFalse(first.data.has("duration"));
        assertEquals("user-7", first.data.getString("dynamicUserId"));
        JSONObject second = delivered.get(1).data;
        assertEquals(42L, second.getLong("duration"));
        assertEquals("extra-user", second.getString("dynamicUserId"));
    }

    @Test
    public void showAdChanceSendsStatusAsString() throws Exception {
        AdEventReporter events = new AdUnitEventManager(AD_UNIT.REWARDED_VIDEO, EventSource.PROVIDER, null).events;
        events.showAdChance(true);
        events.showAdChance(false);

        List<Delivered> delivered = delivered("h_2");
        assertEquals(1209, delivered.get(0).code);
        // The data is parsed from the logged JSON, so get returns a String only if the value was
        // quoted; this checks that the status was sent as text, not as a JSON boolean.
        assertEquals("true", delivered.get(0).data.get("status"));
        assertEquals("false", delivered.get(1).data.get("status"));
    }

    @Test
    public void registerReplacesEntryAndCodeForFallsBackToProvider() {
        AdUnitEventManager manager = new AdUnitEventManager(AD_UNIT.INTERSTITIAL, EventSource.MEDIATION, null);
        Map<AdEventType, AdUnitEventManager.EventCodes> table = new HashMap<>();
        // Registering LOAD_AD twice leaves one entry holding the later codes 3 and 4, and
        // codeFor(null) gives 4, the provider code.
        EventCodeRegistry.register(manager, 1, 2, table, AdEventType.LOAD_AD);
        EventCodeRegistry.register(manager, 3, 4, table, AdEventType.LOAD_AD);

        assertEquals(1, table.size());
        AdUnitEventManager.EventCodes codes = table.get(AdEventType.LOAD_AD);
        assertEquals(3, codes.codeFor(EventSource.MEDIATION));
        assertEquals(4, codes.codeFor(EventSource.PROVIDER));
        assertEquals(4, codes.codeFor(null));
    }
}
