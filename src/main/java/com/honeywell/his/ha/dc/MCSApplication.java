/*
 * Keeps the running application object in a static field, set in onCreate and returned by
 * getInstance.
 */
package com.honeywell.his.ha.dc;

import androidx.multidex.MultiDexApplication;

public class MCSApplication extends MultiDexApplication {

    protected static MCSApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
    }

    public static MCSApplication getInstance() {
        return instance;
    }

}
