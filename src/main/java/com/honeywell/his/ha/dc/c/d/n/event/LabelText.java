/*
 * Takes a label string in its constructor but stores nothing from it.
 */
package com.honeywell.his.ha.dc.c.d.n.event;

public class LabelText {
    public LabelText(String label) {
    }
}
