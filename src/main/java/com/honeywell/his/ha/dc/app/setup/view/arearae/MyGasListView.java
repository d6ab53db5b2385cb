/*
 * Shows a paged editor for the device's gas slots. refresh reads up to ten slot commands and up to
 * eight custom-gas commands from the command manager, copies the custom gas name and index into
 * slots of the custom type, and hands the entries to the base view. For each page, createPage
 * builds three rows that are found later by string tag, and bindPage fills them from one entry.
 * The two selection listeners write the user's choice back into that slot's command and re-derive
 * the text shown. customGasNames and typeNames are filled by refresh and bindPage and read by the
 * listeners.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CustomeGasBaseView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SpinnerEditText;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.AreaRaeSetupCmdManager;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.c.profile.config.gasinfo.AreaRaeCustomGasInfo;
import com.honeywell.his.ha.dc.c.profile.config.gasinfo.GasInfoEntry;
import com.honeywell.his.ha.dc.c.profile.config.gasinfo.GasInfoType;

import java.util.ArrayList;
import java.util.List;

public class MyGasListView extends CustomeGasBaseView<GasInfoEntry> implements Refreshable{
	protected DeviceConfigController deviceConfig;
    protected AreaRaeSetupCmdManager cmdManager;
    /**
     * Slot entries in the order refresh reads them; this is the list passed to setRealDateReading.
     */
    protected List<GasInfoEntry> gasEntries = new ArrayList();
    /**
     * Custom-gas records; a custom-type entry's library index is used as a position in this list.
     */
    protected List<AreaRaeCustomGasInfo> gasInfos = new ArrayList<AreaRaeCustomGasInfo>();
    /**
     * Display strings built as "<gasIndex+1> - <name>". The name spinner shows the part before the
     * first space and the text field shows the third space-separated part, so index 2 with name
     * "ABC" gives "3 - ABC", spinner text "3" and field text "ABC".
     */
    protected List<String> customGasNames = new ArrayList();
    /**
     * Type label of each bound page, appended by bindPage; typeListener reads it at the page
     * position to tell whether the chosen type differs from the bound one.
     */
    protected List<String> typeNames = new ArrayList<String>();
    
	/**
	 * Loads the slots only after the titles are built, then appends an empty spacer row so the
	 * last page can scroll clear.
	 */
	public MyGasListView(Context context, DeviceConfigController device, int color, boolean isCheck) {
		super(context, color, false, isCheck);
		deviceConfig = device;
		// The cast throws ClassCastException if the controller's device is not an
		// AreaRaeSetupCmdManager; every later command lookup goes through cmdManager.
		cmdManager = (AreaRaeSetupCmdManager) deviceConfig.getBleDevice();
		buildViews();
		refreshOnCreate();
		// add a space to scroll
        TextView textView = new TextView(context);
        // This spacer spans the full width and is rowHeight tall.
        addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);	
	}
	
	private void buildViews() {
		initTitles();
	}	
	
    /**
     * Narrows the slot number to a byte and asks the manager for that command item; refresh treats
     * a null result as an absent slot.
     */
    private AbstractCalCommand getCommand(final CommandType commandType, int index) {
        return cmdManager.createItem(commandType.getCmdIndex(), (byte) index);
    }
	    
	private void refreshOnCreate() {
        refresh();
    }	
	
	@Override
	protected LinearLayout createPage(GasInfoEntry data) {
        LinearLayout pageLayout = new LinearLayout(context);
        pageLayout.setOrientation(LinearLayout.VERTICAL);

        // Each row is 80% of layoutWidth wide. Its height plus the two verticalInset margins adds
        // up to rowHeight, matching the pager height set in initTitles.
        LinearLayout.LayoutParams layoutDataParams = new LinearLayout.LayoutParams((int) (layoutWidth * 0.8),
                rowHeight - verticalInset * 2);
        layoutDataParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutDataParams.setMargins(0, verticalInset, 0, verticalInset);
		
        // The spinner and its edit text share the gas_type tag, and the spinner lists every type
        // name.
        SpinnerEditText gasType = new SpinnerEditText(context, GasInfoType.getTypeNames());
        gasType.setTag(context.getString(R.string.gas_type));
        gasType.getEditText().setTag(context.getString(R.string.gas_type));
        pageLayout.addView(gasType, layoutDataParams);
        
        SpinnerEditText gasName = new SpinnerEditText(context);
        gasName.setTag(context.getString(R.string.gas_index));
        gasName.getEditText().setTag(context.getString(R.string.gas_index));
        pageLayout.addView(gasName, layoutDataParams);

        BlackBorderEditText gasValue = new BlackBorderEditText(context);
        gasValue.setTag(context.getString(R.string.gas_name));
        gasValue.setForceDisable(false);
        pageLayout.addView(gasValue, layoutDataParams);
        
        return pageLayout;
    }

	@Override
	public void bindPage(LinearLayout layout, GasInfoEntry param, final int position) {
		String type = param.getGasLabel();
		GasInfoType gasType = null;
		SpinnerEditText typeSpinner = (SpinnerEditText) layout.findViewWithTag(context.getString(R.string.gas_type));
		// One label is appended per bind call, so the position typeListener reads depends on pages
		// being bound in order.
		typeNames.add(type);
		typeSpinner.setSelected(type);
		typeSpinner.bindItemSelectListener(typeListener, param.getGasTypeCode());
		
		SpinnerEditText gasName = (SpinnerEditText) layout.findViewWithTag(context.getString(R.string.gas_index));
		gasType = GasInfoType.getMode(type);
		
		List<String> item = new ArrayList<String>();	
		if (gasType == null) {
			return;
			} else if (gasType == GasInfoType.CUSTOM) {
			item.addAll(customGasNames);
		} else {
			item = gasType.getGasNamesOfTable(gasType);
		}
		gasName.setItems(item);
			
		// libIndex must lie inside the list, or get throws IndexOutOfBoundsException. For example,
		// libIndex 0 picks the first name, and the spinner text is the part before its first
		// space.
		String defaultString = item.get(param.getLibIndex());
		gasName.setSelected(defaultString);
		gasName.setText(defaultString.split(" ")[0]);
		gasName.bindItemSelectListener(gasNameListener, param.getGasTypeCode());
		
		BlackBorderEditText gasValue = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.gas_name));
		// Table types show "name(table)". Custom types show the third token of the custom name
		// string at libIndex, so "3 - ABC" shows "ABC".
		gasValue.setText(gasType != GasInfoType.CUSTOM ? param.getGasName() + "(" + param.getGasTable() + ")" : customGasNames.get(param.getLibIndex()).split(" ")[2]);
	
	}	

	/**
	 * The three titles match the three rows createPage adds, in the same order.
	 */
	protected void initTitles() {
        final List<String> titleList = new ArrayList();
        titleList.add(context.getString(R.string.gas_type));
		titleList.add(context.getString(R.string.gas_index));
		titleList.add(context.getString(R.string.gas_name));
        setTitles(titleList);
        setSubTitleText(context.getString(R.string.my_gases));		
        // One row of rowHeight per title: three titles give a pager 3 × rowHeight tall.
        pager.getLayoutParams().height = rowHeight * titleList.size();
	}
	
	/**
	 * Runs when a type is picked on a page. It fetches that slot's command, rebuilds the name list
	 * for the new type, defaults to the first name and resets the command to it. The shown text is
	 * then stored as the custom name before refreshGasInfo. An unknown type returns before
	 * anything changes.
	 */
	private SpinnerEditText.ItemSelectListener typeListener = new SpinnerEditText.ItemSelectListener() {
		@Override
		public void onItemChosen(int item, int position) {
			DeviceSettings.MyGasCommand command = (DeviceSettings.MyGasCommand) getCommand(CommandType.MY_GAS_GET, position);
			GasInfoEntry entry = command.getGasInfo();	
			GasInfoType gasType = GasInfoType.getMode(item);
			if (gasType == null) {
				return;
			}
			LinearLayout layout = getPageView(position);
			SpinnerEditText gasName = (SpinnerEditText) layout.findViewWithTag(context.getString(R.string.gas_index));
			List<String> items = new ArrayList<String>();
			if (gasType != GasInfoType.CUSTOM) {
				items.addAll(gasType.getGasNamesOfTable(gasType));
			}else{
				items.addAll(customGasNames);
			}
			gasName.setItems(items);
			// If the list is empty, for example a custom type when no custom gases were read,
			// get(0) throws IndexOutOfBoundsException.
			String defaultString = items.get(0);
			
			String type = typeNames.get(position);
			// The first name is selected only when the chosen type differs from the one recorded
			// at bind time; the spinner text shows the first name in either case.
			if (type.equals(gasType.getTypeName())) {
			}else {
				gasName.setSelected(defaultString);
			}
			
			gasName.setText(defaultString.split(" ")[0]);
			// Setting the mode first and then gas value 0 points the command at the first entry of
			// the new type, which matches the default shown.
			command.setMode(item);
			command.setGasValue(0);
			BlackBorderEditText gasValue = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.gas_name));
			// For table types the text is read from the command's gas info after setMode, so it
			// reflects the new type.
			String def = gasType != GasInfoType.CUSTOM ? command.getGasInfo().getGasName() + "(" + command.getGasInfo().getGasTable() + ")" : defaultString.split(" ")[2];
			gasValue.setText(def);
			command.setCustomName(def);
			command.refreshGasInfo();
		}
	};
	
	/**
	 * Runs when a name is picked. The type comes from the command's current gas info label, not
	 * from the type spinner. The chosen list index becomes the gas value. The text is the
	 * command's "name(table)" for table types, or the third token of the chosen string for custom.
	 */
	private SpinnerEditText.ItemSelectListener gasNameListener = new SpinnerEditText.ItemSelectListener() {
		@Override
		public void onItemChosen(int item, int position) {
			DeviceSettings.MyGasCommand command = (DeviceSettings.MyGasCommand) getCommand(CommandType.MY_GAS_GET, position);
			GasInfoEntry entry = command.getGasInfo();
			String type = entry.getGasLabel();
			
			LinearLayout layout = getPageView(position);
			SpinnerEditText gasName = (SpinnerEditText) layout.findViewWithTag(context.getString(R.string.gas_index));
			List<String> gasNames = gasName.getList();
			gasName.setText(gasNames.get(item).split(" ")[0]);
			
			command.setGasValue(item);
			BlackBorderEditText gasValue = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.gas_name));
			String def;
			if (!GasInfoType.CUSTOM.getTypeName().equals(type)) {
				def = command.getGasInfo().getGasName() + "(" + command.getGasInfo().getGasTable() + ")";
				gasValue.setText(def);
			}else {
				def = gasNames.get(item).split(" ")[2];
			}
			gasValue.setText(def);
			command.setCustomName(def);
			command.refreshGasInfo();
		
		}
	};
	
	@Override
    public void refresh() {
		gasEntries.clear();
		gasInfos.clear();
		customGasNames.clear();
		typeNames.clear();
		
		List<Integer> customIndexes = new ArrayList();
		// Slots 0 to 9; a slot with no command adds no entry.
		for (int i = 0; i < 10; i++) {
			DeviceSettings.MyGasCommand command = (DeviceSettings.MyGasCommand) getCommand(CommandType.MY_GAS_GET, i);
			if (command != null) {
				GasInfoEntry entry = command.getGasInfo();
				if (GasInfoType.CUSTOM.getTypeName().equals(entry.getGasLabel())) {
					customIndexes.add(i);
				}
				gasEntries.add(command.getGasInfo());
			}
		}
		
		// Custom gases 0 to 7; each adds one record and one display string at matching positions.
		for (int i = 0; i < 8; i++) {
			DeviceSettings.CustomGasCommand customGasCommand = (DeviceSettings.CustomGasCommand) getCommand(CommandType.CUSTOM_GAS_GET, i);
			if (customGasCommand != null) {
				gasInfos.add(customGasCommand.getGasCalibration());
				customGasNames.add("" + (customGasCommand.getGasCalibration().getGasIndex() + 1) + " - " + customGasCommand.getGasCalibration().getGasName());
			}
		}
		
		// entries of the custom type take name and index from the referenced custom gas
		for (int i = 0; i < customIndexes.size(); i++) {
			// customIndexes holds slot numbers used as positions in gasEntries, and libIndex is
			// used as a position in gasInfos.
			GasInfoEntry entry = gasEntries.get(customIndexes.get(i));
			int libIndex = entry.getLibIndex();
			AreaRaeCustomGasInfo gasInfo = gasInfos.get(libIndex);
			
			entry.setGasName(gasInfo.getGasName());
			// The +1 matches the 1-based numbers in customGasNames. For example, a custom slot
			// with libIndex 1 whose record has index 1 gets name and index 2.
			entry.setGasIndex(gasInfo.getGasIndex() + 1);
		}
		setRealDateReading(gasEntries);
	}

	@Override
	public void onPageShown(LinearLayout layout) {
		onCheckChanged(layout, enabled);

	}	
	
}
