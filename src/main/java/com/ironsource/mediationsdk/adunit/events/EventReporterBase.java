/*
 * Routes each event from the load, reward, show and timer scopes to the AdUnitEventManager given
 * at construction; the methods are final so subclasses cannot change this, and the one-argument
 * sendEvent passes null as the data.
 */
package com.ironsource.mediationsdk.adunit.events;

import java.util.Map;

/**
 * Base of the event scopes: hands each event on to its AdUnitEventManager.
 */
public abstract class EventReporterBase {
    private final AdUnitEventManager manager;

    public EventReporterBase(AdUnitEventManager aManager) {
        manager = aManager;
    }

    protected final void sendEvent(AdEventType type) {
        manager.sendEvent(type, null);
    }

    protected final void sendEvent(AdEventType type, Map<String, Object> data) {
        manager.sendEvent(type, data);
    }

    protected final void sendEventAt(AdEventType type, Map<String, Object> data, long timestamp) {
        manager.sendEventAt(type, data, timestamp);
    }
}
