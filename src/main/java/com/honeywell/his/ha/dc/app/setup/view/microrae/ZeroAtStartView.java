/*
 * Shows one switch row whose state lives in an external StateListener. The constructor attaches a
 * handler that forwards each switch change to onStateChanged, then refresh copies isEnabled into
 * the switch. With a null listener, the switch is neither set on refresh nor reported.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.widget.CompoundButton;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

/**
 * Switch row for the zero-at-start option; the state is read from and written to a {@link StateListener}.
 */
public class ZeroAtStartView extends BaseLayout implements Refreshable {

  private StateListener stateListener;

  public ZeroAtStartView(Context context, StateListener stateListener, int color, boolean enabled) {
    super(context, color, true, enabled);
    // Stored before the handler and refresh run, since both read this field.
    this.stateListener = stateListener;
    switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ZeroAtStartView.this.stateListener != null) {
          ZeroAtStartView.this.stateListener.onStateChanged(isChecked);
        }
      }
    });
    setSubTitleText(R.string.zero_at_start);
    initialize();
  }

  private void initialize() {
    refresh();
  }

  @Override
  public void refresh() {
    if (stateListener != null) {
      switchButton.setChecked(stateListener.isEnabled());
    }
  }

  /**
   * isEnabled supplies the value shown on refresh, and onStateChanged receives the new state each
   * time the switch handler fires.
   */
  public interface StateListener {
    void onStateChanged(boolean isChecked);

    boolean isEnabled();
  }

}
