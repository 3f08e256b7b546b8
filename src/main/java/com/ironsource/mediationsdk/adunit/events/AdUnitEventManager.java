/*
 * Turns ad events into numbered event records. It looks up each AdEventType in a per-ad-unit code
 * table, merges base fields from an EventDataProvider with the caller's fields, and passes the
 * result on as a JSON-backed event object. The constructor fills two tables, one for interstitial
 * and one for rewarded video, and then creates the scope objects, which all share this manager.
 * Each table entry holds a mediation code and a provider code, and the EventSource chosen at
 * construction picks one of them. A code of -1 means "do not send". After release() events still
 * go out, but without provider fields, and the scope fields are null.
 */
package com.ironsource.mediationsdk.adunit.events;

import com.ironsource.mediationsdk.IronSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AdUnitEventManager {
    /**
     * Picks which table resolveCode reads; only INTERSTITIAL and REWARDED_VIDEO have tables, so
     * any other unit resolves every type to -1 and sends nothing.
     */
    private IronSource.AD_UNIT adUnit;
    /**
     * Set once in the constructor according to adUnit and used for every event sent.
     */
    private com.ironsource.mediationsdk.a.b_2 eventManager;
    /**
     * Supplies base fields for each event type; release() nulls it, and sendEventAt then uses only
     * the caller's data.
     */
    private EventDataProvider dataProvider;

    // Scopes
    public LoadEvents loader;
    /**
     * The scope objects are created at the end of the constructor with this manager, and release()
     * sets them to null.
     */
    public ShowEvents shower;
    public RewardEvents rewardTracker;
    public AdEventReporter events;
    public TimerEvents timer;

    private final int unitId = -1;
    /**
     * Fixed for the life of the manager, so one manager only ever emits the mediation column or
     * only the provider column.
     */
    private EventSource source;

    private Map<AdEventType, EventCodes> interstitialCodes;
    private Map<AdEventType, EventCodes> rewardedCodes;

    public AdUnitEventManager(IronSource.AD_UNIT aAdUnit, EventSource aSource, EventDataProvider aDataProvider) {
        adUnit = aAdUnit;
        source = aSource;
        dataProvider = aDataProvider;
        // REWARDED_VIDEO and OFFERWALL share one sink; INTERSTITIAL and every other unit get the
        // other.
        eventManager = (adUnit.equals(IronSource.AD_UNIT.REWARDED_VIDEO) || adUnit.equals(IronSource.AD_UNIT.OFFERWALL)) ? com.ironsource.mediationsdk.a.h_2.d() : com.ironsource.mediationsdk.a.d_2.d();

        //
        // Default Codes Dictionaries
        //
        interstitialCodes = new HashMap<>();
        // register puts an EventCodes entry into the map under the type, so a later registration
        // of the same type replaces an earlier one. The first number is the mediation code and the
        // second is the provider code.
        EventCodeRegistry.register(this, 82312, -1, interstitialCodes, AdEventType.INIT_STARTED);
        EventCodeRegistry.register(this, 82313, -1, interstitialCodes, AdEventType.INIT_ENDED);
        // Mediation code -1: a MEDIATION manager drops SESSION_CAPPED, while a PROVIDER manager
        // sends 2401.
        EventCodeRegistry.register(this, -1, 2401, interstitialCodes, AdEventType.SESSION_CAPPED);
        EventCodeRegistry.register(this, 2400, -1, interstitialCodes, AdEventType.PLACEMENT_CAPPED);

        EventCodeRegistry.register(this, 2000, -1, interstitialCodes, AdEventType.AUCTION_REQUEST);
        EventCodeRegistry.register(this, 2301, -1, interstitialCodes, AdEventType.AUCTION_SUCCESS);
        EventCodeRegistry.register(this, 2300, -1, interstitialCodes, AdEventType.AUCTION_FAILED);
        EventCodeRegistry.register(this, 2310, -1, interstitialCodes, AdEventType.AUCTION_REQUEST_WATERFALL);
        EventCodeRegistry.register(this, 2311, -1, interstitialCodes, AdEventType.AUCTION_RESULT_WATERFALL);

        // Both codes are -1, so INIT_SUCCESS and INIT_FAILED always resolve to -1 and are never
        // sent for interstitial.
        EventCodeRegistry.register(this, -1, -1, interstitialCodes, AdEventType.INIT_SUCCESS);
        EventCodeRegistry.register(this, -1, -1, interstitialCodes, AdEventType.INIT_FAILED);
        EventCodeRegistry.register(this, -1, 2202, interstitialCodes, AdEventType.SHOW_AD_SUCCESS);
        EventCodeRegistry.register(this, -1, 2005, interstitialCodes, AdEventType.AD_OPENED);
        EventCodeRegistry.register(this, -1, 2204, interstitialCodes, AdEventType.AD_CLOSED);
        EventCodeRegistry.register(this, -1, 2006, interstitialCodes, AdEventType.AD_CLICKED);

        // Both sources have a code here: MEDIATION sends 2001 and PROVIDER sends 2002.
        EventCodeRegistry.register(this, 2001, 2002, interstitialCodes, AdEventType.LOAD_AD);
        EventCodeRegistry.register(this, 2004, 2003, interstitialCodes, AdEventType.LOAD_AD_SUCCESS);
        EventCodeRegistry.register(this, 2110, 2200, interstitialCodes, AdEventType.LOAD_AD_FAILED_WITH_REASON);
        EventCodeRegistry.register(this, -1, 2213, interstitialCodes, AdEventType.LOAD_AD_NO_FILL);
        EventCodeRegistry.register(this, 2100, 2201, interstitialCodes, AdEventType.SHOW_AD);
        EventCodeRegistry.register(this, -1, 2202, interstitialCodes, AdEventType.SHOW_AD_SUCCESS);
        EventCodeRegistry.register(this, 2111, 2203, interstitialCodes, AdEventType.SHOW_AD_FAILED);
        EventCodeRegistry.register(this, 2303, -1, interstitialCodes, AdEventType.AD_UNIT_CAPPED);

        // The troubleshooting entries use the same number in both columns, so they are emitted
        // whatever the source is.
        EventCodeRegistry.register(this, 82010, 82010, interstitialCodes, AdEventType.TROUBLESHOOT_NETWORK_ADAPTER_NOT_AVAILABLE);
        EventCodeRegistry.register(this, 82011, 82011, interstitialCodes, AdEventType.TROUBLESHOOT_AD_ADAPTER_NOT_AVAILABLE);
        EventCodeRegistry.register(this, 82040, 82040, interstitialCodes, AdEventType.TROUBLESHOOT_PROVIDER_SETTINGS_MISSING);
        EventCodeRegistry.register(this, 82041, 82041, interstitialCodes, AdEventType.TROUBLESHOOT_BIDDING_DATA_MISSING);
        EventCodeRegistry.register(this, 82050, 82050, interstitialCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_INIT_SUCCESS);
        EventCodeRegistry.register(this, 82051, 82051, interstitialCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_INIT_FAILED);
        EventCodeRegistry.register(this, 82060, 82060, interstitialCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_AUCTION_SUCCESS);
        EventCodeRegistry.register(this, 82061, 82061, interstitialCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_AUCTION_FAILED);
        EventCodeRegistry.register(this, 82070, 82070, interstitialCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_LOAD_SUCCESS);
        EventCodeRegistry.register(this, 82071, 82071, interstitialCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_LOAD_FAILED);
        EventCodeRegistry.register(this, 82074, 82074, interstitialCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_SHOW_FAILED);
        EventCodeRegistry.register(this, 82075, 82075, interstitialCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_CLOSED);
        EventCodeRegistry.register(this, 82073, 82073, interstitialCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_TIMEOUT);
        EventCodeRegistry.register(this, 82072, 82072, interstitialCodes, AdEventType.TROUBLESHOOT_INTERNAL_ERROR);
        EventCodeRegistry.register(this, 88000, 88000, interstitialCodes, AdEventType.TROUBLESHOOT_ADAPTER_BRIDGE_INTERNAL_ERROR);
        EventCodeRegistry.register(this, 88001, 88001, interstitialCodes, AdEventType.TROUBLESHOOT_ADAPTER_REPOSITORY_INTERNAL_ERROR);
        EventCodeRegistry.register(this, 88002, 88002, interstitialCodes, AdEventType.TROUBLESHOOT_AUCTION_SUCCESSFUL_RECOVERY_ERROR);
        // Put directly rather than through register, with the same effect: mediation 82317,
        // provider -1.
        interstitialCodes.put(AdEventType.TROUBLESHOOT_NOTIFICATION_ERROR, new EventCodes(82317, -1));

        // The rewarded table mirrors the interstitial one with its own numbers and adds types that
        // the interstitial table lacks, such as AD_REWARDED, AD_VISIBLE, AD_STARTED, AD_ENDED,
        // SHOW_AD_CHANCE and the availability changes. An interstitial manager therefore drops
        // those types; for example, adVisible on it resolves to -1 and sends nothing.
        rewardedCodes = new HashMap<>();
        EventCodeRegistry.register(this, 81312, -1, rewardedCodes, AdEventType.INIT_STARTED);
        EventCodeRegistry.register(this, 81313, -1, rewardedCodes, AdEventType.INIT_ENDED);
        EventCodeRegistry.register(this, -1, 1401, rewardedCodes, AdEventType.SESSION_CAPPED);
        EventCodeRegistry.register(this, 1400, -1, rewardedCodes, AdEventType.PLACEMENT_CAPPED);

        EventCodeRegistry.register(this, 1300, -1, rewardedCodes, AdEventType.AUCTION_REQUEST);
        EventCodeRegistry.register(this, 1302, -1, rewardedCodes, AdEventType.AUCTION_SUCCESS);
        EventCodeRegistry.register(this, 1301, -1, rewardedCodes, AdEventType.AUCTION_FAILED);
        EventCodeRegistry.register(this, 1310, -1, rewardedCodes, AdEventType.AUCTION_REQUEST_WATERFALL);
        EventCodeRegistry.register(this, 1311, -1, rewardedCodes, AdEventType.AUCTION_RESULT_WATERFALL);

        EventCodeRegistry.register(this, -1, -1, rewardedCodes, AdEventType.INIT_SUCCESS);
        EventCodeRegistry.register(this, -1, -1, rewardedCodes, AdEventType.INIT_FAILED);
        EventCodeRegistry.register(this, -1, 1206, rewardedCodes, AdEventType.AD_VISIBLE);
        EventCodeRegistry.register(this, -1, 1005, rewardedCodes, AdEventType.AD_OPENED);
        EventCodeRegistry.register(this, -1, 1203, rewardedCodes, AdEventType.AD_CLOSED);
        EventCodeRegistry.register(this, -1, 1204, rewardedCodes, AdEventType.AD_STARTED);
        EventCodeRegistry.register(this, -1, 1205, rewardedCodes, AdEventType.AD_ENDED);
        EventCodeRegistry.register(this, -1, 1006, rewardedCodes, AdEventType.AD_CLICKED);
        EventCodeRegistry.register(this, -1, 1010, rewardedCodes, AdEventType.AD_REWARDED);
        EventCodeRegistry.register(this, 1111, 1207, rewardedCodes, AdEventType.AD_AVAILABILITY_CHANGED_TRUE);
        EventCodeRegistry.register(this, 1112, 1208, rewardedCodes, AdEventType.AD_AVAILABILITY_CHANGED_FALSE);

        EventCodeRegistry.register(this, 1000, 1001, rewardedCodes, AdEventType.LOAD_AD);
        EventCodeRegistry.register(this, 1003, 1002, rewardedCodes, AdEventType.LOAD_AD_SUCCESS);
        EventCodeRegistry.register(this, -1, 1200, rewardedCodes, AdEventType.LOAD_AD_FAILED);
        EventCodeRegistry.register(this, 1220, 1212, rewardedCodes, AdEventType.LOAD_AD_FAILED_WITH_REASON);
        EventCodeRegistry.register(this, -1, 1213, rewardedCodes, AdEventType.LOAD_AD_NO_FILL);
        EventCodeRegistry.register(this, 1100, 1201, rewardedCodes, AdEventType.SHOW_AD);
        EventCodeRegistry.register(this, -1, 1209, rewardedCodes, AdEventType.SHOW_AD_CHANCE);
        EventCodeRegistry.register(this, 1113, 1202, rewardedCodes, AdEventType.SHOW_AD_FAILED);
        EventCodeRegistry.register(this, 1303, -1, rewardedCodes, AdEventType.AD_UNIT_CAPPED);

        EventCodeRegistry.register(this, 81010, 81010, rewardedCodes, AdEventType.TROUBLESHOOT_NETWORK_ADAPTER_NOT_AVAILABLE);
        EventCodeRegistry.register(this, 81011, 81011, rewardedCodes, AdEventType.TROUBLESHOOT_AD_ADAPTER_NOT_AVAILABLE);
        EventCodeRegistry.register(this, 81040, 81040, rewardedCodes, AdEventType.TROUBLESHOOT_PROVIDER_SETTINGS_MISSING);
        EventCodeRegistry.register(this, 81041, 81041, rewardedCodes, AdEventType.TROUBLESHOOT_BIDDING_DATA_MISSING);
        EventCodeRegistry.register(this, 81050, 81050, rewardedCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_INIT_SUCCESS);
        EventCodeRegistry.register(this, 81051, 81051, rewardedCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_INIT_FAILED);
        EventCodeRegistry.register(this, 81060, 81060, rewardedCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_AUCTION_SUCCESS);
        EventCodeRegistry.register(this, 81061, 81061, rewardedCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_AUCTION_FAILED);
        EventCodeRegistry.register(this, 81070, 81070, rewardedCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_LOAD_SUCCESS);
        EventCodeRegistry.register(this, 81071, 81071, rewardedCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_LOAD_FAILED);
        EventCodeRegistry.register(this, 81074, 81074, rewardedCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_SHOW_FAILED);
        EventCodeRegistry.register(this, 81073, 81073, rewardedCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_TIMEOUT);
        EventCodeRegistry.register(this, 81075, 81075, rewardedCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_CLOSED);
        EventCodeRegistry.register(this, 81073, 81073, rewardedCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_TIMEOUT);
        EventCodeRegistry.register(this, 81073, 81073, rewardedCodes, AdEventType.TROUBLESHOOT_UNEXPECTED_TIMEOUT);
        EventCodeRegistry.register(this, 81001, 81001, rewardedCodes, AdEventType.TROUBLESHOOT_LOAD_FAILED);
        EventCodeRegistry.register(this, 81072, 81072, rewardedCodes, AdEventType.TROUBLESHOOT_INTERNAL_ERROR);
        EventCodeRegistry.register(this, 88000, 88000, rewardedCodes, AdEventType.TROUBLESHOOT_ADAPTER_BRIDGE_INTERNAL_ERROR);
        EventCodeRegistry.register(this, 88001, 88001, rewardedCodes, AdEventType.TROUBLESHOOT_ADAPTER_REPOSITORY_INTERNAL_ERROR);
        EventCodeRegistry.register(this, 81318, 81318, rewardedCodes, AdEventType.TROUBLESHOOTING_WATERFALL_OVERHEAD);
        rewardedCodes.put(AdEventType.TROUBLESHOOT_NOTIFICATION_ERROR, new EventCodes(81317, -1));

        // Scopes
        loader = new LoadEvents(this);
        shower = new ShowEvents(this);
        rewardTracker = new RewardEvents(this);
        events = new AdEventReporter(this);
        timer = new TimerEvents(this);
    }

    /**
     * Returns the code for ofType in the table of the current ad unit, in the column picked by
     * source. It returns -1 when the unit has no table, when the type is not registered, or when
     * the lookup throws. For example, REWARDED_VIDEO with PROVIDER and AD_REWARDED gives 1010,
     * while MEDIATION gives -1.
     */
    private int resolveCode(AdEventType ofType) {
        try {
            if (IronSource.AD_UNIT.INTERSTITIAL.equals(adUnit)) {
                // Checking containsKey first keeps an unregistered type on the -1 fallthrough
                // instead of calling codeFor on a null entry.
                if (interstitialCodes.containsKey(ofType)) {
                    return interstitialCodes.get(ofType).codeFor(source);
                }
            } else if (IronSource.AD_UNIT.REWARDED_VIDEO.equals(adUnit)) {
                if (rewardedCodes.containsKey(ofType)) {
                    return rewardedCodes.get(ofType).codeFor(source);
                }
            }
        } catch (Exception ex) {
            // The exception is printed and swallowed, and the caller sees -1, so the event is
            // dropped quietly.
            ex.printStackTrace();
        }
        return -1;
    }

    public enum EventSource {
        MEDIATION,
        PROVIDER
    }

    /**
     * An inner (non-static) class, so each instance needs an enclosing manager; this is why
     * EventCodeRegistry creates entries with manager.new.
     */
    public final class EventCodes {
        private int mediationCode;
        private int providerCode;

        public EventCodes(int aMediationCode, int aProviderCode) {
            mediationCode = aMediationCode;
            providerCode = aProviderCode;
        }

        /**
         * Any value other than MEDIATION, null included, returns the provider code, because
         * MEDIATION.equals(null) is false.
         */
        public final int codeFor(EventSource aSource) {
            if (EventSource.MEDIATION.equals(aSource)) {
                return mediationCode;
            } else {
                return providerCode;
            }
        }
    }

    /**
     * Only the provider and the scopes are cleared. The code tables, adUnit, source and the sink
     * stay, so direct sendEvent calls still work without provider fields. Callers that read the
     * scope fields afterwards get null.
     */
    public final void release() {
        dataProvider = null;

        rewardTracker = null;
        loader = null;
        shower = null;
        events = null;
        timer = null;
    }

    //
    //  Events
    //
    public final void sendEvent(AdEventType ofType, Map<String, Object> data) {
        // Stamps the event with the current wall-clock time in milliseconds since the epoch.
        sendEventAt(ofType, data, System.currentTimeMillis());
    }

    /**
     * Resolves the code, builds a fresh map, and fills it with provider fields first and caller
     * fields second. It then wraps the map in a JSONObject together with the code and the
     * timestamp.
     */
    public final void sendEventAt(AdEventType ofType, Map<String, Object>data, long timestamp) {
        int eventCode = resolveCode(ofType);
        // Returning here skips all data collection, so a type without a code costs no provider
        // call.
        if (-1 == eventCode) {
            return;
        }
        // A new map per event means neither the provider's map nor the caller's map is modified by
        // the merge.
        Map<String, Object> eventData = new HashMap<>();

        // Add Base Event Provider Data
        if (null != dataProvider) {
            // Provider fields go in first so that the caller can override them.
            eventData.putAll(dataProvider.getEventData(ofType));
        }

        // Append Additional / Custom data
        if (null != data && !data.isEmpty()) {
            // Caller keys replace provider keys of the same name; for example, a provider
            // "placement" of "A" and a caller "placement" of "B" give "B". A null or empty map
            // adds nothing.
            eventData.putAll(data);
        }

        // Construct event
        com.ironsource.mediationsdk.a.c_2 event = new com.ironsource.mediationsdk.a.c_2(eventCode, timestamp, new JSONObject(eventData));

        // Send event
        eventManager.b(event);
    }
}
