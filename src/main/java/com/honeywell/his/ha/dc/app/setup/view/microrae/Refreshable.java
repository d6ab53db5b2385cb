/*
 * Single-method contract for views that reload their widgets from current setting values.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

public interface Refreshable {

  void refresh();

}
