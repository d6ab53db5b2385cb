package com.honeywell.his.ha.dc.analytics;

import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class UbsManager {

    /**
     * Logs a custom event with its attributes.
     * <p/>
     * Attributes with an empty value get their key as value.
     *
     * @param eventName custom event name
     * @param map       the attributes and their corresponding values
     */
    public static void tagEventWithAttributes(String eventName, Map<String, String> map) {
        Log.log(Log.LogLevel.DEBUG, "UBSManager", "tagEventWithAttributes " + eventName);
        // A null map throws here before any attribute is handled.
        Iterator iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry entry = (Entry) iterator.next();
            // Logged before the empty-value replacement below, so an empty value shows as empty.
            Log.log(Log.LogLevel.DEBUG, "UBSManager", (String) entry.getKey() + "->" + (String) entry.getValue());

            if (StringUtil.isEmpty((String) entry.getValue())) {
                // Writes through to the caller's map, which must accept setValue.
                entry.setValue(entry.getKey());
            }
        }
    }

    /**
     * Records an event without attributes; currently does nothing.
     *
     * @param val the name of the event
     */
    public static void logEvent(String val) {
    }

}
