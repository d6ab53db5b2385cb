/*
 * Edits the device's ConfidenceLedSettings command, found by its command index through the
 * DeviceConfigController. The title switch sets the command's enabled flag, and a numeric field
 * sets its level, which must be between 3 and 60. Input is applied after every text change and
 * again when the field loses focus. refresh copies the command's state into the switch and field
 * labels and runs once during construction.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.p.a.settings2.ConfidenceLedSettings;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.c.p.model.UiMode;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;

import java.util.ArrayList;
import java.util.List;

/******************************************************
 * ConfidenceLEDView.java
 * public class ConfidenceLEDView extends ViewEnableLinearLayout implements Refreshable
 *
 *
 *******************************************************/
public class ConfidenceLEDView extends ViewEnableLinearLayout implements Refreshable {

	private BaseLayout titleLayout;
	private TwoItemHeightView valueEdit;
	private UiMode ledDevice;
	private DeviceConfigController commandFactory;
	private ConfidenceLedSettings ledCmd;

	/**
	 * Relies on findItemByCmd having returned a command; the same holds in applyInput and refresh.
	 */
	CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			ledCmd.setEnabled(isChecked);
		}
	};

	/**
	 * Leaving the field applies its text again, so the error state is refreshed even when nothing
	 * was typed.
	 */
	OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus) {
				applyInput(valueEdit.getEditText().getText().toString());
			}
		}
	};
	
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// do nothing
		}

		@Override
		public void afterTextChanged(Editable s) {
			applyInput(s.toString());
		}
	};
	
	/**
	 * Empty, non-numeric and out-of-range text all show the same error and leave the stored level
	 * untouched. For example, "2" and "61" are rejected, while "45" is stored as byte 45.
	 */
	private void applyInput (String inputText) {
		if(StringUtil.isEmpty(inputText)) {
			valueEdit.getEditText().setError(getContext().getString(R.string.ui_error_must_be_number_between_3_and_60));
			return;
		}
		try {
			int inputValue = Integer.valueOf(inputText);
			if(inputValue >= 3 && inputValue <= 60) {
				// The range 3 to 60 fits in a byte, so the cast keeps the value exactly.
				ledCmd.setLevel((byte) inputValue);
				valueEdit.getEditText().setError(null);
			} else {
				valueEdit.getEditText().setError(getContext().getString(R.string.ui_error_must_be_number_between_3_and_60));
			}
			
		} catch (NumberFormatException e) {
			valueEdit.getEditText().setError(getContext().getString(R.string.ui_error_must_be_number_between_3_and_60));
		}
		return;
	}

	public ConfidenceLEDView(Context context, DeviceConfigController commandFactory, int color, boolean enabled) {
		super(context, enabled);
		setBackgroundColor(color);
		setOrientation(LinearLayout.VERTICAL);
		this.commandFactory = commandFactory;
		ledDevice = new UiMode("ConfidenceLED","ConfidenceLED",false);

        ledCmd = (ConfidenceLedSettings) commandFactory.getBleDevice().findItemByCmd(CommandCode.CONFIDENCE_LED_GET.getCmdIndex());
		ledDevice.setCmdMode(ledCmd);
		initViews(color);
	}

	private void initViews(int color) {
		titleLayout = new BaseLayout(context,color,true, enabled);
		addView(titleLayout);
		titleLayout.getSwitchButton().setOnCheckedChangeListener(switchListener);

		valueEdit = new TwoItemHeightView(context,color, enabled);
		valueEdit.setTitleColor(R.color.black);
		valueEdit.getEditText().setOnFocusChangeListener(focusListener);
		valueEdit.getEditText().addTextChangedListener(textWatcher);
		// Number input gives a digit keypad, but pasted or empty text still passes through
		// applyInput's checks.
		valueEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		addView(valueEdit);

		setup();
	}

	private void setup() {
		refresh();
	}

	@Override
	public void refresh() {
		titleLayout.setSubTitleText(getContext().getString (R.string.tv_screen_name_confidence_led));
		// Setting the switch fires switchListener when the state changes, which writes the same
		// flag back to ledCmd.
		titleLayout.getSwitchButton().setChecked(ledCmd.isEnabled());

		List<String> Labels = new ArrayList<>();
		Labels.add(getContext().getString(R.string.ui_delay));
		// The second label carries the command's current level as text.
		Labels.add(String.valueOf(ledCmd.getLevel()));
		Labels.add(getContext().getString(R.string.ui_minus));
		Labels.add("(seconds)");
		valueEdit.setTexts(Labels);
	}
}
