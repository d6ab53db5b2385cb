/*
 * Shows the last ten gases, read through the controller's AreaRaeSetupCmdManager, as pages of
 * three fields: gas type, gas index and gas name. refresh queries each of the ten history slots.
 * When any entry is a custom gas, it then reads the eight custom gas library slots and copies name
 * and index from the library into those entries. It finally hands the list to setRealDateReading.
 * createPage and bindPage share the localized column titles as view tags, so each field is found
 * by the same string it was created with.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CustomeGasBaseView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings;
import com.honeywell.his.ha.dc.c.p.a.settings.AreaRaeSetupCmdManager;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.c.profile.config.gasinfo.AreaRaeCustomGasInfo;
import com.honeywell.his.ha.dc.c.profile.config.gasinfo.GasInfoEntry;
import com.honeywell.his.ha.dc.c.profile.config.gasinfo.GasInfoType;

import java.util.ArrayList;
import java.util.List;

public class LastTenGasListView extends CustomeGasBaseView<GasInfoEntry>
        implements Refreshable {
    /**
     * Taken from controller.getBleDevice() by a cast, so the controller's device must be an
     * AreaRaeSetupCmdManager or the constructor throws ClassCastException.
     */
    protected AreaRaeSetupCmdManager commandSender;
    protected DeviceConfigController dataSource;
    /**
     * Cleared and rebuilt on every refresh; it holds only the slots that returned a command, so
     * list positions can differ from slot numbers.
     */
    protected List<GasInfoEntry> gasRecords = new ArrayList();

    public LastTenGasListView(Context context, DeviceConfigController controller, int color, boolean enabled) {
        super(context, color, false, enabled);
        this.dataSource = controller;
        this.commandSender = ((AreaRaeSetupCmdManager) controller.getBleDevice());
        // Titles and pager height are set before data loads; the spacer is added last so it sits
        // below the list.
        initLayout();
        loadData();
        // An empty TextView adds rowHeight of space below the list.
        TextView bottomSpace = new TextView(this.context);
        addView(bottomSpace, ViewGroup.LayoutParams.MATCH_PARENT, this.rowHeight);
    }

    private void initLayout() {
        setupTitles();
    }

    /**
     * The slot number is cast to a byte and passed with the command's index; callers treat a null
     * result as an empty slot.
     */
    private AbstractCalCommand queryGas(CommandType commandType, int slot) {
        return this.commandSender.createItem(commandType.getCmdIndex(), (byte) slot);
    }

    private void loadData() {
        refresh();
    }

    @Override
    protected LinearLayout createPage(GasInfoEntry entry) {
        LinearLayout page = new LinearLayout(this.context);
        page.setOrientation(LinearLayout.VERTICAL);
        // Width is 80% of layoutWidth. Height is rowHeight less a verticalInset margin above and
        // below, so each field and its margins fill exactly rowHeight.
        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams((int) (0.8D * this.layoutWidth), this.rowHeight - 2 * this.verticalInset);
        fieldParams.gravity = Gravity.CENTER_HORIZONTAL;
        fieldParams.setMargins(0, this.verticalInset, 0, this.verticalInset);
        // The same fieldParams object is reused for all three fields, so they share one size and
        // one set of margins.
        BlackBorderEditText labelField = new BlackBorderEditText(this.context);
        labelField.setTag(this.context.getString(R.string.gas_type));
        labelField.setForceDisable(false);
        labelField.setTextColor(this.context.getResources().getColor(R.color.title_text_dark));
        page.addView(labelField, fieldParams);
        BlackBorderEditText indexField = new BlackBorderEditText(this.context);
        indexField.setTag(this.context.getString(R.string.gas_index));
        indexField.setForceDisable(false);
        indexField.setTextColor(this.context.getResources().getColor(R.color.title_text_dark));
        page.addView(indexField, fieldParams);
        BlackBorderEditText nameField = new BlackBorderEditText(this.context);
        nameField.setTag(this.context.getString(R.string.gas_name));
        nameField.setForceDisable(false);
        nameField.setTextColor(this.context.getResources().getColor(R.color.title_text_dark));
        page.addView(nameField, fieldParams);
        return page;
    }

    @Override
    public void bindPage(LinearLayout page, GasInfoEntry entry, int index) {
        ((BlackBorderEditText) page.findViewWithTag(this.context.getString(R.string.gas_type))).setText(entry.getGasLabel());
        ((BlackBorderEditText) page.findViewWithTag(this.context.getString(R.string.gas_index))).setText(String.valueOf(entry.getGasIndex()));
        // Appends the gas table in parentheses when present: name "X" with table "T" shows "X(T)",
        // while an empty table shows just "X".
        BlackBorderEditText nameField = (BlackBorderEditText) page.findViewWithTag(this.context.getString(R.string.gas_name));
        String gasTable = entry.getGasTable();
        String tableSuffix = "";
        if (!StringUtil.isEmpty(gasTable)) {
            tableSuffix = "(" + gasTable + ")";
        }
        nameField.setText(entry.getGasName() + tableSuffix);
    }

    @Override
    public void onPageShown(LinearLayout page) {
        // Applies the view's current enabled flag to each page as it is shown.
        onCheckChanged(page, this.enabled);
    }

    @Override
    public void refresh() {
        this.gasRecords.clear();
        List<Integer> customIndexes = new ArrayList<Integer>();
        for (int i = 0; i < 10; i++) {
            // A null command skips the slot entirely, so the record list may hold fewer than ten
            // entries.
            DeviceSettings.LastTenGasCommand lastTenGasCommand = (DeviceSettings.LastTenGasCommand) queryGas(CommandType.LAST_TEN_GAS_GET, i);
            if (lastTenGasCommand != null) {
                GasInfoEntry gasRecord = lastTenGasCommand.getGasRecord();
                if (GasInfoType.CUSTOM.getTypeName().equals(gasRecord.getGasLabel())) {
                    // Stores the record's coming position in gasRecords, not the slot number: if
                    // slot 2 returns null, a custom gas in slot 3 is recorded as position 2.
                    customIndexes.add(Integer.valueOf(this.gasRecords.size()));
                }
                this.gasRecords.add(lastTenGasCommand.getGasRecord());
            }
        }
        // The custom library is only queried when at least one history entry is a custom gas.
        if (customIndexes.size() > 0) {
            List customGases = new ArrayList();
            // Reads the eight custom library slots; a null result keeps an empty placeholder so
            // list positions match slot numbers.
            for (int i = 0; i < 8; i++) {
                DeviceSettings.CustomGasCommand customGasCommand = (DeviceSettings.CustomGasCommand) queryGas(CommandType.CUSTOM_GAS_GET, i);
                if (customGasCommand != null) {
                    customGases.add(customGasCommand.getGasCalibration());
                } else {
                    customGases.add(null);
                }
            }
            // custom entries take their name and index from the custom gas library
            for (int i = 0; i < customIndexes.size(); i++) {
                GasInfoEntry record = this.gasRecords.get(customIndexes.get(i).intValue());
                // getLibIndex is used directly as a position in the eight-entry list, so it must
                // lie in 0..7; an empty library slot leaves the record unchanged.
                AreaRaeCustomGasInfo customGas = (AreaRaeCustomGasInfo) customGases.get(record.getLibIndex());
                if (customGas == null) {
                    continue;
                }
                record.setGasName(customGas.getGasName());
                // The library index is zero-based while the displayed index starts at 1: library
                // index 0 is shown as 1.
                record.setGasIndex(customGas.getGasIndex() + 1);
            }
        }
        setRealDateReading(this.gasRecords);
    }

    protected void setupTitles() {
        List<String> titles = new ArrayList();
        titles.add(this.context.getString(R.string.gas_type));
        titles.add(this.context.getString(R.string.gas_index));
        titles.add(this.context.getString(R.string.gas_name));
        setTitles(titles);
        setSubTitleText(this.context.getString(R.string.last_ten_gases));
        // One rowHeight per title: three titles give 3 × rowHeight, matching the three fields
        // built per row.
        this.pager.getLayoutParams().height = (this.rowHeight * titles.size());
    }
}
