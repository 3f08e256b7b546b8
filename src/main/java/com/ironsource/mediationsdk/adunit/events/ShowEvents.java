package com.ironsource.mediationsdk.adunit.events;

/**
 * The show event scope of an AdUnitEventManager.
 */
public final class ShowEvents extends EventReporterBase {

    public ShowEvents(AdUnitEventManager aManager) {
        super(aManager);
    }
}
