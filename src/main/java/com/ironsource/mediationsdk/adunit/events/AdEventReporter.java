/*
 * Builds the extra event fields for each ad lifecycle moment and hands them, with an AdEventType,
 * to the base class's send methods, which hold the AdUnitEventManager given at construction. Most
 * methods only record the placement name under "placement". Optional strings are added only when
 * they are non-null and non-empty, so consumers must treat those keys as possibly absent. The
 * reward report also passes its own timestamp through sendEventAt instead of using the plain send.
 */
package com.ironsource.mediationsdk.adunit.events;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * AdEventReporter encapsulates generic ad event report methods that are common across different Ad Unit Types.
 */
public final class AdEventReporter extends EventReporterBase {

    /**
     * AdUnitEventManager builds one of these with itself as the argument, so reports route back
     * through that manager's code tables.
     */
    public AdEventReporter(AdUnitEventManager aManager) {
        super(aManager);
    }

    /**
     * No fields are attached, so the event carries only what the base send path adds.
     */
    public final void sessionCapped() {
        sendEvent(AdEventType.SESSION_CAPPED);
    }

    public final void showAd(String placement) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("placement", placement);
        sendEvent(AdEventType.SHOW_AD, eventData);
    }

    /**
     * errorCode is boxed to an Integer value under "errorCode". "ext1" is set only when
     * additionalData has at least one character, so null and "" both leave the key out.
     */
    public final void showAdFailed(String placement, int errorCode, String errorReason, String additionalData) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("placement", placement);
        eventData.put("errorCode", errorCode);
        eventData.put("reason", errorReason);
        if (!TextUtils.isEmpty(additionalData)) {
            eventData.put("ext1", additionalData);
        }
        sendEvent(AdEventType.SHOW_AD_FAILED, eventData);
    }

    public final void adClosed(String placement, String additionalData) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("placement", placement);
        if (!TextUtils.isEmpty(additionalData)) {
            eventData.put("ext1", additionalData);
        }
        sendEvent(AdEventType.AD_CLOSED, eventData);
    }

    /**
     * Fields are written in a fixed order that sets precedence: fixed keys, then extraData, then
     * dynamicUserId. The caller's timestamp is kept instead of the time of sending.
     */
    public final void adRewarded(String placement, String rewardName, int rewardAmount,
                                 long timestamp, String transactionId, long duration,
                                 Map<String, Object> extraData, String dynamicUserId) {

        Map<String, Object> eventData = new HashMap<>();
        eventData.put("placement", placement);
        eventData.put("rewardName", rewardName);
        eventData.put("rewardAmount", rewardAmount);
        eventData.put("transId", transactionId);
        // A zero duration means the key is left out, not sent as 0; for example, duration 0 gives
        // no "duration" entry, while 3500 gives "duration" set to 3500L.
        if (0 != duration) {
            eventData.put("duration", duration);
        }

        // Keys in extraData overwrite the fixed ones, so an extraData "placement" replaces the
        // argument. extraData must not be null, because putAll dereferences it.
        eventData.putAll(extraData);
        // Added after extraData, so a non-empty dynamicUserId overrides any "dynamicUserId" that
        // extraData held.
        if (!TextUtils.isEmpty(dynamicUserId)) {
            eventData.put("dynamicUserId", dynamicUserId);
        }

        sendEventAt(AdEventType.AD_REWARDED, eventData, timestamp);
    }

    public final void showAdChance(boolean result) {
        Map<String, Object> eventData = new HashMap<>();
        // The status is stored as the string "true" or "false", not as a Boolean.
        eventData.put("status", result ? "true" : "false");
        sendEvent(AdEventType.SHOW_AD_CHANCE, eventData);
    }

    public final void showAdSuccess(String placement) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("placement", placement);
        sendEvent(AdEventType.SHOW_AD_SUCCESS, eventData);
    }

    public final void adOpened(String placement) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("placement", placement);
        sendEvent(AdEventType.AD_OPENED, eventData);
    }

    public final void adClicked(String placement) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("placement", placement);
        sendEvent(AdEventType.AD_CLICKED, eventData);
    }

    public final void adStarted(String placement) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("placement", placement);
        sendEvent(AdEventType.AD_STARTED, eventData);
    }

    public final void adEnded(String placement) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("placement", placement);
        sendEvent(AdEventType.AD_ENDED, eventData);
    }

    public final void adVisible(String placement) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("placement", placement);
        sendEvent(AdEventType.AD_VISIBLE, eventData);
    }
    public final void placementCapped(String placement) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("placement", placement);
        sendEvent(AdEventType.PLACEMENT_CAPPED, eventData);
    }
}
