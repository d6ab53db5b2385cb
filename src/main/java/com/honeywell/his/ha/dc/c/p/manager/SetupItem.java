package com.honeywell.his.ha.dc.c.p.manager;

import android.widget.LinearLayout;

/**
 * A device's review screen, built for the controller by DeviceViewFactory.
 */
public interface SetupItem {
    /**
     *
     *          视图ID
     */
    long getItemId();

    /**
     * 是否选中
     * @return 选中
     */
    boolean isSelected();

    /**
     * 打开视图
     *
     * @return 线性布局
     */
    LinearLayout getView();
}
