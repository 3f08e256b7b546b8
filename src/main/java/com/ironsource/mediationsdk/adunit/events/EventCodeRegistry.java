package com.ironsource.mediationsdk.adunit.events;

import java.util.Map;

/**
 * Helper class that is used for registering ad event codes in the AdUnitEventManager
 */
public final class EventCodeRegistry {
    /**
     * EventCodes is an inner class, so it needs manager as its enclosing instance. A second call
     * for the same type replaces the earlier entry.
     */
    public static void register(AdUnitEventManager manager, int mediationEventCode, int providerEventCode, Map<AdEventType, AdUnitEventManager.EventCodes> target, AdEventType type) {
        target.put(type, manager.new EventCodes(mediationEventCode, providerEventCode));
    }
}
