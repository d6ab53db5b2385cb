/*
 * Holds no fields, and its constructor keeps nothing from its Context.
 */
package com.honeywell.his.ha.dc.c.p.manager;

import android.content.Context;

import java.util.ArrayList;

class PendingQueue {
    public PendingQueue(Context context) {
        new ArrayList<>();
    }


}
