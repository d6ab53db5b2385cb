package com.honeywell.his.ha.dc.app.setup.view.lam;

import com.honeywell.his.ha.dc.R;
import android.content.Context;

import com.honeywell.his.ha.dc.app.setup.view.arearae.RelayConfigurationView;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

/**
 * The view for configuring Relay and LAM
 */
public class LAMRelayConfigurationView extends BaseLayout implements Refreshable {
    /**
     * The interface to get and set value of relay configuration
     */
    public interface RelayCallback {
        /**
         * Get state of indexing relay
         * @param index The index of relay
         * @return The enumeration of relay value
         */
        byte getRelayState(int index);

        /**
         * Called by view when relay type state changes
         * @param index The index of relay
         * @param relayState The enumeration of relay value
         */
        void setRelayState(int index, byte relayState);
    }

    /**
     * The layout of relay configuration
     */
    private RelayConfigurationView relayConfig;

    /**
     * The layout of relay event to configure relay one
     */
    private RelayEventView relayEvent1View;

    /**
     * The layout of relay event to configure relay two
     */
    private RelayEventView relayEvent2View;

    /**
     * The layout of relay event to configure relay three
     */
    private RelayEventView relayEvent3View;

    /**
     * The listener for relay selection
     */
    private RelayConfigurationView.RelaySelectionListener relayListener;

    /**
     * The callback for getting and setting relay configuration
     */
    private RelayCallback relayCallback;

    /**
     * The constructor of LAMRelayConfigurationView
     * @param context The context of parent
     * @param relayListener The listener for relay selection
     * @param relayCallback The callback for getting and setting relay configuration
     * @param color The background color
     * @param isEnabled The status of enabled
     */
    public LAMRelayConfigurationView(Context context, RelayConfigurationView.RelaySelectionListener relayListener, RelayCallback relayCallback, int color, boolean isEnabled) {
        super(context, color, false, isEnabled);
        this.relayListener = relayListener;
        this.relayCallback = relayCallback;
        this.setSubTitleText(R.string.relay_configuration_lam);
        // The relay rows are built from relayListener and relayCallback, so both are assigned
        // before this call.
        initViews(color);
    }

    /**
     * Initialize related views of this layout
     * @param color The background color
     */
    private void initViews(int color) {
        relayConfig = new RelayConfigurationView(context, relayListener, color, enabled);
        relayConfig.setTitleColor(R.color.text_dark);
        this.addView(relayConfig);

        // Relay indexes passed to the callback are 0-based, while the labels are 1-based: index 0
        // is shown with "1".
        relayEvent1View = new RelayEventView(context, 0, relayCallback, color, enabled);
        relayEvent1View.setTitleColor(R.color.text_dark);
        relayEvent1View.setSubTitleText(context.getString(R.string.relay_event_prefix) + "1");
        this.addView(relayEvent1View);

        relayEvent2View = new RelayEventView(context, 1, relayCallback, color, enabled);
        relayEvent2View.setTitleColor(R.color.text_dark);
        relayEvent2View.setSubTitleText(context.getString(R.string.relay_event_prefix) + "2");
        this.addView(relayEvent2View);

        relayEvent3View = new RelayEventView(context, 2, relayCallback, color, enabled);
        relayEvent3View.setTitleColor(R.color.text_dark);
        relayEvent3View.setSubTitleText(context.getString(R.string.relay_event_prefix) + "3");
        this.addView(relayEvent3View);
        // refresh() runs after all four children exist, because it calls refresh on each one
        // without null checks.
        refresh();
    }

    @Override
    public void refresh() {
        relayConfig.refresh();
        relayEvent1View.refresh();
        relayEvent2View.refresh();
        relayEvent3View.refresh();

    }
}
