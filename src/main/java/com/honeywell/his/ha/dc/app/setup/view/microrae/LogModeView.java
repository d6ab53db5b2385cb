/*
 * Builds a settings panel with two radio groups: one for the start type, filled from the
 * listener's ValueEntry list, and one for the log level, with two fixed choices. The constructor
 * calls addLogLevelSection, which sets the panel header and calls addStartTypeSection first, so
 * the start-type group sits above the log-level group. initView then runs refresh, which reloads
 * the start-type entries and selects both groups from the listener's current values. A user's
 * choice goes back to the listener as the radio position cast to a byte.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.c.p.model.ValueEntry;

import java.util.ArrayList;
import java.util.List;

public class LogModeView extends BaseLayout implements Refreshable {

    private RadioButtonLayout startTypeRadio;
    private RadioButtonLayout logLevelRadio;
    private boolean startTypeChangeable = true;
    private LogModeView.LogModeListener listener;

    public interface LogModeListener {
        List<ValueEntry> getRadioInfos();
        public int getStartType();
        public void onStartTypeChanged(byte startType);
        public int getLogLevel();
        public void onLogLevelChanged(byte level);
    }

    public LogModeView(Context context, LogModeView.LogModeListener listener, int color, boolean checkable) {
        super(context, color, false, checkable);
        this.listener = listener;
        setBackgroundColor(color);
        addLogLevelSection(color);
        initView();
    }

    /**
     * With the start type changeable, the listener's list is returned untouched. With it locked,
     * the entry whose code equals the listener's current start type is marked selected before the
     * list is returned.
     */
    private List<ValueEntry> getDataStartTypeRadioInfos() {
        if (listener != null) {
            List<ValueEntry> infos = listener.getRadioInfos();
            if (startTypeChangeable)
                return infos;
            // When the start type is locked, mark the current one
            int currentStartType = listener.getStartType();
            for (int i = 0; i < infos.size(); i++) {
                ValueEntry info = infos.get(i);
                // Only the first entry with a matching code is marked. If no code matches, nothing
                // is marked.
                if (currentStartType == info.getCode()) {
                    info.setSelected(true);
                    break;
                }
            }
            return infos;
        }
        // Without a listener the result is null, and that null goes to the RadioButtonLayout
        // constructor and to setRadioInfos.
        return null;
    }

    private void addStartTypeSection(int color) {
        BaseLayout layout = new BaseLayout(context, color, false, checkable);
        layout.setSubTitleText(context.getString(R.string.sc_log_mode_startup_type_title));
        layout.setTitleColor(R.color.colorDarkBlue);
        addView(layout);
        List<ValueEntry> infos = getDataStartTypeRadioInfos();
        startTypeRadio = new RadioButtonLayout(context, infos, 4, 1, checkable);
        startTypeRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int section, int position) {
                if (listener != null) {
                    // The radio position is sent, not the ValueEntry code, so a position of 2
                    // reaches the listener as the byte 2.
                    listener.onStartTypeChanged((byte) position);
                }
            }
            @Override
            public void onNothingSelected() {
            }
        });
        addView(startTypeRadio);
    }

    private void addLogLevelSection(int color) {
        setSubTitleText(context.getString(R.string.diagnostics_advanced_log_mode_content));
        // Adding the start-type section here, before the log-level layout, fixes the on-screen
        // order of the two groups.
        addStartTypeSection(color);
        BaseLayout layout = new BaseLayout(context, color, false, checkable);
        layout.setSubTitleText(context.getString(R.string.log_mode));
        layout.setTitleColor(R.color.colorDarkBlue);
        addView(layout);
        // List order sets the indices: the fine FIFO entry is position 0 and the coarse SRAM entry
        // is position 1. Both onLogLevelChanged and the getLogLevel selection in refresh use these
        // indices.
        List<String> logLevel = new ArrayList<>();
        logLevel.add(context.getString(R.string.sc_log_mode_fifo_fine_title));
        logLevel.add(context.getString(R.string.sc_log_mode_sram_coarse_title));

        logLevelRadio = new RadioButtonLayout(context, logLevel, checkable);
        logLevelRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int section, int position) {
                if (listener != null) {
                    listener.onLogLevelChanged((byte) position);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        addView(logLevelRadio);
    }

    private void initView() {
        refresh();
    }

    @Override
    public void refresh() {
        // Entries are fetched again on each refresh, so a change made through
        // setDataStartTypeChangable shows up here. Both radios must already exist, which
        // construction guarantees.
        List<ValueEntry> infos = getDataStartTypeRadioInfos();
        startTypeRadio.setRadioInfos(infos);
        if (listener != null) {
            // getStartType is used here as a radio index, while getDataStartTypeRadioInfos
            // compares the same value with entry codes.
            startTypeRadio.setRadioSelectIndex(listener.getStartType());
            logLevelRadio.setRadioSelectIndex(listener.getLogLevel());
        }
    }

    /**
     * The flag is read only when the entries are fetched, so it has no visible effect until the
     * next refresh.
     */
    public void setDataStartTypeChangable(boolean isChangeable) {
        startTypeChangeable = isChangeable;
    }
}
