/*
 * Shows the device's last runtime as a titled row, with the value taken from the provider and
 * formatted through the last_runtime_value string.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

/**
 * 显示上次运行时间view
 */
public class LastRuntimeView extends BaseLayout implements Refreshable {
    private RuntimeProvider runtimeProvider;

    public LastRuntimeView(Context context, int color, boolean isCollapse, RuntimeProvider provider) {
        super(context, color, false, isCollapse);
        runtimeProvider = provider;
        setSubTitleText(R.string.last_runtime);

        init();
    }

    private void init() {
        refresh();
    }

    @Override
    public void refresh() {
        if (runtimeProvider != null) {
            // Without a provider the right text is left as it was.
            setRightText(context.getResources().getString(R.string.last_runtime_value, runtimeProvider.getLastRuntime()));
        }
    }

    public interface RuntimeProvider {
        short getLastRuntime();
    }
}
