/*
 * Shows a section with a MAC address row and a six-digit PIN row, both backed by the BleListener
 * given at construction. The constructor builds both rows and then calls refresh, which reads the
 * address and PIN from the listener and writes them into the two fields through setTextIfChanged.
 * Data flows back only from the PIN field: every edit is validated, and only exactly six digits
 * are parsed and passed to setPin. The listener must be non-null, because refresh and the PIN
 * watcher both call it without a check.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.Locale;
import java.util.regex.Pattern;

public class AreaBLEView extends BaseLayout implements Refreshable
{

	private BleListener listener;

	private BaseLayout macLayout;

	private BaseLayout pinLayout;

	private BlackBorderEditText pinEdit;

	private BlackBorderEditText macEdit;

	public static interface BleListener
	{
		String getMacAddress();

		int getPin();

		void setPin(int pin);
	}

	public AreaBLEView(Activity ctx, BleListener listener, int color, boolean checkable)
	{
		super(ctx, color, false, checkable);
		this.setSubTitleText(R.string.arearae_ble);
		this.listener = listener;
		// buildLayout must come before loadData, because refresh writes into macEdit and pinEdit,
		// which exist only after buildLayout has run.
		buildLayout();
		loadData();
	}

	/*
	 * Builds the MAC address row and the editable PIN code row.
	 */
	private void buildLayout()
	{
		// Display MAC Address
		macLayout = new BaseLayout(context, 0, false, checkable);
		macLayout.setSubTitleText(R.string.logreview_start_mac);
		macLayout.setTitleColor(R.color.seletor_text);
		macEdit = new BlackBorderEditText(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		macEdit.setForceDisable(false);
		RelativeLayout viewGroup = macLayout.getTitleRelativeLayout();
		// The title area's params are cast to LinearLayout.LayoutParams, so that area must sit in
		// a LinearLayout. Widening it to MATCH_PARENT lets the field centre across the whole row.
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
		lp1.width = LayoutParams.MATCH_PARENT;
		viewGroup.addView(macEdit, lp);
		addView(macLayout);

		// Display PIN code
		pinLayout = new BaseLayout(context, 0, false, checkable);
		pinLayout.setSubTitleText(R.string.arearae_pinCode);
		pinLayout.setTitleColor(R.color.seletor_text);
		pinEdit = new BlackBorderEditText(context);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		pinEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s)
			{
				// Integer.valueOf is reached only after validatePin has accepted six digits, so it
				// cannot throw. For example, "000123" reaches setPin as 123, and refresh pads it
				// back to "000123".
				if(validatePin(pinEdit))
					listener.setPin(Integer.valueOf(s.toString()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
		});
		viewGroup = pinLayout.getTitleRelativeLayout();
		lp1 = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
		lp1.width = LayoutParams.MATCH_PARENT;
		viewGroup.addView(pinEdit, lp);
		addView(pinLayout);
	}
	
	/**
	 * Empty text, or anything other than exactly six ASCII digits, sets the incorrect-PIN error
	 * and returns false. Otherwise the error is cleared and true is returned, e.g. "12345" and
	 * "12a456" fail while "123456" passes.
	 */
	private boolean validatePin(TextView view){
		//regexp: ^[0-9]{6}$
		String text = view.getText().toString();
		if(StringUtil.isEmpty(text)){
			view.setError(this.getContext().getString(R.string.logreview_incorrect_pin));
			return false;
		}
		if(!Pattern.matches("^[0-9]{6}$", text)){
			view.setError(this.getContext().getString(R.string.logreview_incorrect_pin));
			return false;
		}
		else{
			view.setError(null);
			return true;
		}
	}

	// Upper-cases the digits pairwise and separates the pairs with dots
	private String formatMacAddress(String input){
		StringBuilder sb = new StringBuilder();
		// The input length must be even: with an odd length the last substring reaches past the
		// end and throws StringIndexOutOfBoundsException.
		for(int i=0; i<input.length(); i+=2){
			sb.append(input.substring(i, i+2).toUpperCase());
			// A dot follows every pair except the last. For twelve characters the last pair starts
			// at 10, which is not below 12 - 3 = 9, so "a1b2c3d4e5f6" becomes "A1.B2.C3.D4.E5.F6".
			if(i < input.length()-3){
				sb.append(".");
			}
		}
		return sb.toString();
	}
	
	private void loadData()
	{
		refresh();
	}

	@Override
	public void refresh()
	{
		setChecked(true);

		setTextIfChanged(macEdit, formatMacAddress(listener.getMacAddress()));

		int pin = listener.getPin();
		// The English locale keeps the digits ASCII whatever the device locale, and %06d
		// zero-pads, e.g. 42 is shown as "000042".
		setTextIfChanged(pinEdit, String.format(Locale.ENGLISH, "%06d", pin));

	}

}
