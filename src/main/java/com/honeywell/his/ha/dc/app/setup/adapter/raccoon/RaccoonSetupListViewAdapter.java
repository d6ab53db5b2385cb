/*
 * Shows one editable row for each entry of the Raccoon device's configuration table, instead of
 * titled groups. The table comes from the device's config downloader. buildViews inflates a
 * name/value row per entry, and resetData reloads the table and fills each row's name, value and
 * enabled state, while edits are written back into the matching entry.
 */
package com.honeywell.his.ha.dc.app.setup.adapter.raccoon;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.adapter.SetupListViewAdapter;
import com.honeywell.his.ha.dc.core.config.model.table.ConfigTable;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.device.raccoon.SensorSlotCommand;
import com.honeywell.his.ha.dc.device.raccoon.SlotProtocolHandler;
import com.honeywell.his.ha.dc.util.StringUtil;

public class RaccoonSetupListViewAdapter extends SetupListViewAdapter {

    private ConfigTable commandList;

    public RaccoonSetupListViewAdapter(Activity context, DeviceConfigController info) {
        super(context, info);
        // Must run before buildViews, which creates no rows while commandList is null.
        loadCommandList();
        buildViews();
    }

    //initialize the group items in the list
    @Override
    protected void initItems() {
    }

    /**
     * Leaves commandList unchanged when info or its device is null. The BLE device is cast to
     * SlotProtocolHandler, so any other device type throws ClassCastException here.
     */
    private void loadCommandList(){
        if(info!=null&&info.getBleDevice()!=null) {
            SlotProtocolHandler handler = (SlotProtocolHandler)info.getBleDevice();
            commandList = handler.getConfigDownloader().getConfig();
        }
    }

    @Override
    public void buildViews() {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        if(commandList!=null) {
            resetColor();
            for (int i = 0; i < commandList.getEntryCount(); i++) {
                View commandView = View.inflate(context, R.layout.item_raccoon_command, null);
                final TextView valueView = (TextView) commandView.findViewById(R.id.raccoon_command_value);
                // The tag carries the index of the entry this row is bound to, and the watcher
                // reads it back to find that entry.
                valueView.setTag(i);
                valueView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // the "N/A" placeholder is not a value to store
                        if (s.toString().equals("N/A")) {
                            return;
                        }
                        Integer index = (Integer) valueView.getTag();
                        // commandList is read on each edit, so after resetData reloads the table
                        // the edit goes to the new table. Text set by resetData also fires this
                        // method, which writes the shown value back into the entry.
                        commandList.getEntry(index).setValue(s.toString());
                    }
                });
                commandView.setBackgroundColor(currentColor);
                toggleColor();
                view.addView(commandView);
            }
        }
        addView(view);
        resetData();
    }

    @Override
    public void resetData() {
        loadCommandList();
        if(commandList!=null) {
            // The rows live in the single container that buildViews added as the first child, and
            // row i is matched to table entry i.
            LinearLayout container = (LinearLayout) getChildAt(0);
            for (int i = 0; i < container.getChildCount(); i++) {
                ConfigTable.Entry item = commandList.getEntry(i);
                SensorSlotCommand cmd = item.getCommand();
                View commandView = container.getChildAt(i);
                String commandName = cmd.getCmdName();
                // A slot-bound command is hidden while its slot has no name; otherwise the slot
                // name comes first, e.g. slot "A" and command "Span" give "A Span". Rows for a
                // negative slot index never have their visibility set here.
                if (cmd.getSlotIndex() >= 0) {
                    String slotName = commandList.getSlotName(cmd.getSlotIndex());
                    if(StringUtil.isEmpty(slotName)){
                        commandView.setVisibility(View.GONE);
                        continue;
                    }
                    commandName = slotName + " " + cmd.getCmdName();
                    commandView.setVisibility(View.VISIBLE);
                }
                ((TextView) commandView.findViewById(R.id.raccoon_command_name)).setText(commandName);
                TextView valueView = ((TextView) commandView.findViewById(R.id.raccoon_command_value));
                // Read-only entries show the NA string instead of their value, and isEditable
                // separately decides whether the field accepts input.
                if (item.isReadOnly()) {
                    valueView.setText(R.string.main_pressure_info_st_na);
                } else {
                    valueView.setText(item.getValue());
                }
                valueView.setEnabled(item.isEditable());
            }
        }
    }


}
