/*
 * Thin static wrappers around the default greenrobot EventBus; registerIfAbsent checks
 * isRegistered first, because registering a subscriber that is already registered makes register
 * throw.
 */
package com.honeywell.his.ha.dc.d.eventbus;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
    public EventBusUtils() {
    }

    public static void registerIfAbsent(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }

    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
