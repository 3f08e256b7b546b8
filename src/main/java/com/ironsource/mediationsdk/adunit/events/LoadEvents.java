package com.ironsource.mediationsdk.adunit.events;

/**
 * The load event scope of an AdUnitEventManager.
 */
public final class LoadEvents extends EventReporterBase {

    public LoadEvents(AdUnitEventManager aManager) {
        super(aManager);
    }
}
