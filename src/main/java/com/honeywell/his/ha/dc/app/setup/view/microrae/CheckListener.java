/*
 * Callback that reports a row view together with its new checked state.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.view.View;

public interface CheckListener {
  void onCheckChanged(View itemView, boolean isChecked);
}
