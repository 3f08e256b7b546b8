// Stand-in for the SDK around this library, not the real thing: only the ad units that
// AdUnitEventManager names.
package com.ironsource.mediationsdk;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL,
        OFFERWALL
    }
}
