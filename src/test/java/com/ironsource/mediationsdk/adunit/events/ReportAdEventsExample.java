/*
 * Shows the library as a caller uses it: one EventDataProvider adds sessionDepth 1 and the event
 * type's name to every event, and an interstitial manager from mediation and a rewarded-video
 * manager from a provider report through their events scopes. Every delivered event is printed, so
 * the output shows each code, timestamp and merged data.
 */
package com.ironsource.mediationsdk.adunit.events;

import com.ironsource.mediationsdk.IronSource.AD_UNIT;
import com.ironsource.mediationsdk.adunit.events.AdUnitEventManager.EventSource;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The library as a caller uses it. Run with: mvn -B -q test -Dtest=ReportAdEventsExample
 * Each printed I/d_2 or I/h_2 line is one event that the event manager got.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportAdEventsExample {

    @Test
    public void reportEvents() {
        // Sends Robolectric's captured log lines to standard output, which is how each delivered
        // event reaches the console.
        ShadowLog.stream = System.out;
        EventDataProvider provider = type -> {
            Map<String, Object> base = new HashMap<>();
            base.put("sessionDepth", 1);
            base.put("eventType", type.name());
            return base;
        };

        AdUnitEventManager interstitial = new AdUnitEventManager(AD_UNIT.INTERSTITIAL, EventSource.MEDIATION, provider);
        interstitial.events.showAd("Home");
        // The empty extra text leaves ext1 out of the failure event, as the null passed to
        // adClosed below does.
        interstitial.events.showAdFailed("Home", 509, "no fill", "");

        AdUnitEventManager rewarded = new AdUnitEventManager(AD_UNIT.REWARDED_VIDEO, EventSource.PROVIDER, provider);
        rewarded.events.showAd("Level_End");
        rewarded.events.showAdChance(true);
        Map<String, Object> extra = new HashMap<>();
        extra.put("currency", "gold");
        // The non-zero duration 30 is sent, and "player-1" becomes the dynamicUserId.
        rewarded.events.adRewarded("Level_End", "coins", 50, System.currentTimeMillis(), "tx-1", 30, extra, "player-1");
        rewarded.events.adClosed("Level_End", null);

        rewarded.release();
        // The click is still delivered after release, but without the provider's sessionDepth and
        // eventType.
        rewarded.sendEvent(AdEventType.AD_CLICKED, null);
    }
}
