/*
 * Shows an on/off switch under the audio subtitle and ties it to ToggleDisplayCallbacks. Flips of
 * the inherited switchButton go to onToggled, and construction and refresh set the switch from
 * isToggled.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;
import android.widget.CompoundButton;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

public class ToggleDisplayView extends BaseLayout implements Refreshable {


    private ToggleDisplayCallbacks listener;

    public interface ToggleDisplayCallbacks {
        void onToggled(boolean isOn);

        boolean isToggled();
    }

    public ToggleDisplayView(Context context, ToggleDisplayCallbacks callbacks, int bgColor, boolean isEnable) {
        super(context, bgColor, true, false, false, isEnable);
        listener = callbacks;
        setSubTitleText(R.string.audio_checkbox_title);
        initView();
        syncState();
    }

    private void initView() {
        if (listener != null) {
            // The listener is attached before syncState runs. If setChecked in syncState changes
            // the switch state, the listener also calls onToggled with the value that isToggled
            // just returned.
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onToggled(isChecked);
                    }
                }
            });
            setSubTitleText(R.string.audio_checkbox_title);
            syncState();
        }
    }

    private void syncState() {
        if (listener != null) {
            switchButton.setChecked(listener.isToggled());
        }
    }

    @Override
    public void refresh() {
        syncState();
    }
}
