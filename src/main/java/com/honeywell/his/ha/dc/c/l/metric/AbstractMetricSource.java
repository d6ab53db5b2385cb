/*
 * Base for metric sources that turns one slot of a device's parameter map into labelled readings
 * and remembers the latest readings per device. buildLabeledValues reads entries 1, 2, 5 and 6 of
 * the slot. It multiplies them by 1000 when the current controller is a SensorDevice and the unit
 * text contains "ppm", and stores each one in a per-device map. It returns them in a fixed order
 * under localized labels. Subclasses supply the unit text and can track one worker thread per
 * device id in a static map shared by every subclass.
 */
package com.honeywell.his.ha.dc.c.l.metric;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractMetricSource implements MetricSource {

    /**
     * Static, so a thread registered for a device id through one source can be read or cancelled
     * through any other.
     */
    protected static HashMap<String, CancellableThread> threads = new HashMap<String, CancellableThread>();

    /**
     * Latest scaled readings keyed by device id; an entry is only overwritten when that reading is
     * present, so an older value stays when a later call lacks it.
     */
    protected Map<String, Float> firstValues = new HashMap<>();
    protected Map<String, Float> secondValues = new HashMap<>();
    protected Map<String, Float> fifthValues = new HashMap<>();
    protected Map<String, Float> sixthValues = new HashMap<>();

    /**
     * Adds a flag that a running task can poll to learn it was asked to stop, because interrupt
     * also sets it.
     */
    public static class CancellableThread extends Thread {
        private boolean cancelled = false;
        
        public CancellableThread(Runnable target) {
            super(target);
        }
        
        public boolean isCancelled() {
            return cancelled;
        }
        
        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
        
        /**
         * Interrupts first and then marks the thread cancelled; the flag stays set, while the
         * interrupt status can be cleared by blocking calls.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            setCancelled(true);
        }
    }

    /**
     * Replaces any thread already registered for the id without interrupting it.
     */
    protected void registerThread(String deviceId, CancellableThread th) {
        threads.put(deviceId, th);
    }

    protected Thread getThread(String deviceId) {
        return threads.get(deviceId);
    }

    /**
     * An unknown id does nothing; otherwise the thread is interrupted, which also sets its
     * cancelled flag, and removed from the map.
     */
    protected void cancelThread(String deviceId) {
        Thread t = getThread(deviceId);
        if (t != null) {
            t.interrupt();
            threads.remove(deviceId);
        }
    }

    @Override
    public LinkedHashMap<String, Float> buildLabeledValues(String deviceId, SensorDevice info, int slot) {

        LinkedHashMap<String, Float> values = new LinkedHashMap<String, Float>();

        // A null device or an empty parameter map gives back an empty map.
        if (info != null && info.getParaValueMap().size() > 0) {
            int unitFactor = 1;

            String unitText = getUnitText(info, slot);
            // For example, a stored 0.5 with unit text "ppm" on a SensorDevice controller is
            // returned and stored as 500.
            if(DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentController() instanceof com.honeywell.his.ha.dc.c.d.device.SensorDevice && unitText.contains("ppm")) {
                unitFactor = 1000;
            }

            // Entries go in as 1, 2, 5, 6 and the LinkedHashMap keeps that order for display; a
            // missing entry is simply left out.
            Float value = info.getParaValueMap().get(slot).get(1);
            if (value != null) {
                values.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.last_measured_value_f1), value*unitFactor);

                firstValues.put(deviceId, value*unitFactor);
            }

            value = info.getParaValueMap().get(slot).get(2);
            if (value != null) {
                values.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.interval_avg_f1), value*unitFactor);

                secondValues.put(deviceId, value*unitFactor);
            }

            value = info.getParaValueMap().get(slot).get(5);
            if (value != null) {
                values.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.stel_alarm_limit_f1), value*unitFactor);

                fifthValues.put(deviceId, value*unitFactor);
            }

            value = info.getParaValueMap().get(slot).get(6);
            if (value != null) {
                values.put(MCSApplication.getInstance().getApplicationContext().getResources().getString(R.string.twa_alarm_limit_f1), value*unitFactor);

                sixthValues.put(deviceId, value*unitFactor);
            }
        }

        return values;
    }
}
