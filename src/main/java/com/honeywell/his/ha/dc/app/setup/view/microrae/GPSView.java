/*
 * Builds the GPS settings section. A switch is bound to a radio-power OnOffCommand created from
 * the device's "gps" setting. Only in protocol MODE_V1, two numeric fields edit period1 and
 * period3 of the device's GpsDutyPeriodCommand. Valid edits are written straight into these
 * command objects, and refresh copies the command values back into the switch and fields. The
 * constructor creates both commands before addTimeItems and initState, because the listeners and
 * refresh read them.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.c.p.a.settings2.GpsDutyPeriodCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.OnOffCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.RadioPowerSetting;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.c.p.model.UiMode;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.util.StringUtil;

public class GPSView extends BaseLayout implements Refreshable{
	private UiMode gpsItem;
	private TwoItemHeightView firstItemView, secondItemView;
	private BlackBorderEditText titleEdit, secondEdit;
	private EditText firstEdit;
	
	private DeviceConfigController device;
	
	private OnOffCommand powerCommand;
	private GpsDutyPeriodCommand dutyPeriodCommand;
	
	public GPSView(Activity context, DeviceConfigController device, int color, boolean enabled) {
		super(context, color, true, enabled);
		setSubTitleText(R.string.gps);
		this.device = device;

		gpsItem = new UiMode("GPS", "GPS", false);
		
		// The created item is cast to OnOffCommand, so any other returned type throws
		// ClassCastException here.
		powerCommand = (OnOffCommand) device.getBleDevice().createItem(CommandCode.RADIO_POWER_GET.getCmdIndex(), this.device.getBleDevice().getSetting("gps"));
		dutyPeriodCommand = (GpsDutyPeriodCommand) this.device.getBleDevice().findItemByCmd(CommandCode.GPS_DUTY_PERIOD_GET.getCmdIndex());

		gpsItem.setCmdMode(powerCommand);
		
		// A CompoundButton keeps a single checked-change listener, so the one set in addTimeItems
		// replaces this one; both do the same thing.
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				powerCommand.setRadioPower(isChecked);
			}
		});

		// Must run before initState, because in MODE_V1 refresh writes to firstEdit and
		// secondEdit, which are created here.
		addTimeItems();

		initState();
	}

	private void addTimeItems() {
		titleEdit = new BlackBorderEditText(context);
		
		RelativeLayout.LayoutParams edtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		edtParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		titleEdit.setForceDisable(false);
		RelativeLayout relativeLayout = getTitleRelativeLayout();
		// The cast requires the title layout to carry LinearLayout params, and their width is
		// changed in place on the existing object.
		LinearLayout.LayoutParams param =  (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
		param.width = LinearLayout.LayoutParams.MATCH_PARENT;
		relativeLayout.addView(titleEdit, edtParams);

		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				powerCommand.setRadioPower(isChecked);
			}
		});

		// Each block builds its field only in MODE_V1. In other modes firstEdit and secondEdit
		// stay null, and refresh skips them under the same check.
		if(ProtocolManager.getInstance(context).getMode() == ProtocolManager.MODE_V1) {
			
			firstItemView = new TwoItemHeightView(context,
					0, enabled);
			firstItemView.setSubTitleText(R.string.gps_period);
			firstItemView.setTitleColor(R.color.text_dark);
			firstItemView.setContentDes(R.string.gps_period_description);
			firstItemView.setTitleUnit(R.string.unit_seconds);
			firstEdit = firstItemView.getEditText();
			firstEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			firstEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Only a value from 60 to 65535 inclusive reaches the command. For example,
					// "45" shows the error and leaves period1 unchanged. setText in refresh also
					// triggers this watcher, which writes the same value back.
					if(checkRange(firstEdit, 60, 65535)) {
						dutyPeriodCommand.setPeriod1(Integer.parseInt(firstEdit.getText().toString()));
					}
				}
			});
			addView(firstItemView);
		}
		
		if(ProtocolManager.getInstance(context).getMode() == ProtocolManager.MODE_V1) {
			secondItemView = new TwoItemHeightView(context,
					0, enabled);
			secondItemView.setSubTitleText(R.string.gps_wake_time);
			secondItemView.setTitleColor(R.color.text_dark);
			secondItemView.setContentDes(R.string.gps_wake_time_description);
			secondItemView.setTitleUnit(R.string.unit_seconds);
			secondEdit = secondItemView.getEditText();
			secondEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			secondEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// The wake time accepts 360 to 65535 inclusive. For example, "300" is flagged
					// and period3 is not updated.
					if(checkRange(secondEdit, 360, 65535)) {
						dutyPeriodCommand.setPeriod3(Integer.parseInt(secondEdit.getText().toString()));
					}
				}
			});
			addView(secondItemView);
		}
	}
	
	/**
	 * Empty text, non-numeric text, or a number outside min..max shows the invalid_value error and
	 * returns false; a value in range clears the error. Text too large for an int, such as
	 * "99999999999", makes Integer.valueOf throw NumberFormatException, which is caught as a
	 * failure.
	 */
	private boolean checkRange(TextView tv, int min, int max) {
		String value = tv.getText().toString();
		if(StringUtil.isEmpty(value)) {
			tv.setError(getContext().getString(R.string.invalid_value));
			return false;
		}
		
		try {
			int num = Integer.valueOf(value);
			if(num >= min && num <= max) {
				tv.setError(null);
				return true;
			} else {
				tv.setError(getContext().getString(R.string.invalid_value));
				return false;
			}
		} catch(NumberFormatException e) {
			tv.setError(getContext().getString(R.string.invalid_value));
			return false;
		}
	}

	private void initState() {
		refresh();
	}
	
	@Override
	public void refresh() {
		// In MODE_V1 the two setText calls below re-run the range check on each field, so a stored
		// value outside the range shows the error at once.
		setChecked(powerCommand.getRadioPower());
		if(ProtocolManager.getInstance(context).getMode() == ProtocolManager.MODE_V1) {
			firstEdit.setText(String.valueOf(dutyPeriodCommand.getPeriod1()));
			secondEdit.setText(String.valueOf(dutyPeriodCommand.getPeriod3()));
		}
	}
}
