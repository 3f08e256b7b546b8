package com.ironsource.mediationsdk.adunit.events;

import java.util.Map;

/**
 * Gives the base data of an event. The library's caller hands it to AdUnitEventManager.
 */
public interface EventDataProvider {
    Map<String, Object> getEventData(AdEventType type);
}
