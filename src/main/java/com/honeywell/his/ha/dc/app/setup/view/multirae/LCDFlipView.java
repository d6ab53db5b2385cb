/*
 * Binds one on/off switch to a FlipState. The switch is set from the state when the view is built
 * and again on refresh(), and each user toggle is written back through setChecked. With a null
 * state, the switch is never loaded and toggles are ignored.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;
import android.widget.CompoundButton;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

public class LCDFlipView extends BaseLayout implements Refreshable {
    private FlipState source;

    public LCDFlipView(Context context, FlipState state, int backgroundColor, boolean isHeader) {
        super(context, backgroundColor, true, false, false, isHeader);
        this.source = state;

        // The change listener is attached only after this initial load, so only changes made after
        // construction can reach source.
        loadChecked();
        getSwitchButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (source != null) {
                    source.setChecked(isChecked);
                }
            }
        });
        setSubTitleText(R.string.multirae_configuration_flip_screen_mew);
    }

    private void loadChecked() {
        if (source != null) {
            setChecked(source.isChecked());
        }
    }

    @Override
    public void refresh() {
        loadChecked();
    }

    public interface FlipState {
        boolean isChecked();

        void setChecked(boolean isChecked);
    }
}
