package com.ironsource.mediationsdk.adunit.events;

/**
 * The reward event scope of an AdUnitEventManager.
 */
public final class RewardEvents extends EventReporterBase {

    public RewardEvents(AdUnitEventManager aManager) {
        super(aManager);
    }
}
