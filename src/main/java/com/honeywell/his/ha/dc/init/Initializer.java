/*
 * Constructing an Initializer runs its setup step, which does no work.
 */
package com.honeywell.his.ha.dc.init;

public class Initializer {

    public Initializer(int destination) {
        setup();
    }

    private void setup() {

    }
}
