/*
 * Keeps one static map from action key to the time of that key's last accepted tap, shared by
 * every screen. Every public method ends in isFastClick, and the viewId that the aliases take
 * plays no part in the decision.
 */
package com.honeywell.his.ha.dc.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeated taps. Each action has a key; a tap on a key within CLICK_INTERVAL ms of the
 * last accepted tap on the same key is reported as too fast and the caller ignores it. Only the
 * key identifies the action, so buttons that share a key (show and hide help) guard each other.
 */
public class ClickGuard {

    private static final long CLICK_INTERVAL = 1000;

    /**
     * Entries are added per key and never removed, so a key's last time lasts for the life of the
     * process.
     */
    private static final Map<String, Long> lastClickTimes = new HashMap<>();

    /**
     * Synchronized, so the read and the update of a key's time happen as one step when taps arrive
     * from several threads.
     */
    public static synchronized boolean isFastClick(String key) {
        long now = System.currentTimeMillis();
        Long last = lastClickTimes.get(key);
        // A rejected tap does not move the stored time. Taps at 0, 600 and 1200 ms are accepted,
        // rejected, accepted, since 1200 - 0 reaches 1000.
        if (last != null && now - last < CLICK_INTERVAL) {
            return true;
        }
        lastClickTimes.put(key, now);
        return false;
    }

    public static boolean isBlocked(String key) {
        return isFastClick(key);
    }

    public static boolean isFastViewClick(int viewId, String key) {
        return isFastClick(key);
    }

    public static boolean isDoubleClick(int viewId, String key) {
        return isFastClick(key);
    }

    public static boolean isRapidClick(int viewId, String key) {
        return isFastClick(key);
    }

    public static boolean isRepeatedClick(int viewId, String key) {
        return isFastClick(key);
    }
}
