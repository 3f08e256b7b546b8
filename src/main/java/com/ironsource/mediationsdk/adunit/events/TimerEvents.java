package com.ironsource.mediationsdk.adunit.events;

/**
 * The timer event scope of an AdUnitEventManager.
 */
public final class TimerEvents extends EventReporterBase {

    public TimerEvents(AdUnitEventManager aManager) {
        super(aManager);
    }
}
