/*
 * Builds a LoRa settings section with an ID field, a numeric ID-range field, channel and interval
 * spinners, and radio groups for mode and sensor. All values go through a LoraListener. User edits
 * flow out through its setters: the PAN id only when it is within 1 to 999, channel and interval
 * whenever the text parses as an integer, and mode and sensor on every selection change. refresh
 * pushes mode, sensor selection and interval back into the widgets. The channel choices depend on
 * the band that the listener reports while the layout is built, so a different band needs a new
 * view.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ForceEnableTextView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SpinnerEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.TwoItemHeightView;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.p.model.ValueEntry;

import java.util.ArrayList;
import java.util.List;

public class AreaRAELoraView extends BaseLayout implements Refreshable
{

	/**
	 * The listener must be non-null: buildLayout calls getBand on it without a check, so a null
	 * listener fails during construction even though later code tests for null.
	 */
	private LoraListener listener;

	private BaseLayout idLayout;

	private BlackBorderEditText idEdit;

	private TwoItemHeightView idInput;

	private SpinnerEditText channelSpinner;

	private SpinnerEditText intervalSpinner;

	private RadioButtonLayout modeRadio;

	/**
	 * This field hides the base class's context field within this class. It is assigned in the
	 * constructor after super returns, and all code here reads this copy.
	 */
	private Context context;

	private RadioButtonLayout sensorRadio;

	private List<String> channelList;

	/**
	 * Holds the five interval choices as strings. refresh looks up the listener's interval in this
	 * list to position the spinner.
	 */
	private List<String> intervalList;

	/**
	 * Holds a sensor's id and name. buildLayout turns each SensorItem into a ValueEntry whose code
	 * is the id and whose name is the name.
	 */
	public static class SensorItem
	{
		private int sensorId;

		private String sensorName;

		public int getSensorId()
		{
			return sensorId;
		}

		public String getSensorName()
		{
			return sensorName;
		}

		public void setSensorId(int sensorId)
		{
			this.sensorId = sensorId;
		}

		public void setSensorName(String sensorName)
		{
			this.sensorName = sensorName;
		}
	}

	/**
	 * getBand and getSensors are read only once, while the layout is built. getMode,
	 * getSensorSelection and getInterval are read on every refresh.
	 */
	public static interface LoraListener
	{
		int getMode();

		void setMode(int mode);

		void setPanId(int panId);

		int getInterval();

		void setInterval(int interval);

		void setChannel(int channel);

		int getSensorSelection();

		void setSensorSelection(int sensorSelection);

		List<SensorItem> getSensors();

		String getBand();
	}

	public AreaRAELoraView(Context ctx, LoraListener listener, int color, boolean checkable)
	{
		super(ctx, (color), false, checkable);
		// listener and context must be set before buildLayout, which reads the band from the
		// listener and builds every child with context.
		this.listener = listener;
		this.context = ctx;
		this.setSubTitleText(R.string.nav_lora);
		buildLayout(color);
		loadData();
	}

	/**
	 * Returns true and clears the error only when the text parses as an int within min to max
	 * inclusive. Empty, non-numeric or out-of-range text sets the range error and returns false.
	 * With the limits 1 and 999, "0" and "1000" fail, "999" passes, and "99999999999" fails
	 * through NumberFormatException.
	 */
	private boolean validateRange(TextView view, int min, int max){
		String text = view.getText().toString();
		if(StringUtil.isEmpty(text)){
			view.setError(this.getContext().getString(R.string.logreview_incorrect_range));
			return false;
		}
		try{
			int val = Integer.valueOf(text);
			if(val < min || val > max){
				view.setError(this.getContext().getString(R.string.logreview_incorrect_range));
				return false;
			}
			else{
				view.setError(null);
				return true;
			}
		}
		catch(final NumberFormatException e){
			view.setError(this.getContext().getString(R.string.logreview_incorrect_range));
			return false;
		}
	}
	
	/**
	 * As a field initialiser this watcher exists before the constructor body runs buildLayout,
	 * which attaches it. Only text accepted by validateRange reaches setPanId, so the
	 * Integer.valueOf call there cannot throw.
	 */
	TextWatcher rangeWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s){
			if(validateRange(idInput.getEditText(), 1, 999)){
				listener.setPanId(Integer.valueOf(s.toString()));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		
	};
	
	private void buildLayout(int color)
	{
		BaseLayout leftLayout;
		TextView textView;
		RelativeLayout.LayoutParams lp;
		LinearLayout.LayoutParams lp1;
		RelativeLayout viewGroup;
		//ID
		idLayout = new BaseLayout(context, 0, false, false, false, checkable);
		idLayout.setSubTitleText(R.string.lora_id);
		idLayout.setTitleColor(R.color.seletor_text);
		idEdit = new BlackBorderEditText(context);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		idEdit.setForceDisable(false);
		viewGroup = idLayout.getTitleRelativeLayout();
		lp1 = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
		lp1.width = LayoutParams.MATCH_PARENT;
		viewGroup.addView(idEdit, lp);
		addView(idLayout);
		
		// ID range
		idInput = new TwoItemHeightView(context, 0, checkable);
		idInput.setSubTitleText(R.string.lora_id2);
		idInput.setTitleColor(R.color.seletor_text);
		// The number input type limits the soft keyboard to digits, but the watcher still
		// validates, because the text can be empty or above 999.
		idInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		idInput.getEditText().addTextChangedListener(rangeWatcher);
		addView(idInput);

		//Channel
		leftLayout = new BaseLayout(context, 0, false, false, false, checkable);
		// The title area is made two rows tall to hold the centred spinner and a tip line below
		// the subtitle.
		leftLayout.getTitleRelativeLayout().getLayoutParams().height = rowHeight * 2;
		leftLayout.setTitleColor(R.color.seletor_text);
		leftLayout.setSubTitleText(R.string.lora_channel);
		leftLayout.getTitleRelativeLayout().getLayoutParams().width = LayoutParams.MATCH_PARENT;
		channelSpinner = new SpinnerEditText(context);
		channelList = new ArrayList<String>();
		String loraBand = listener.getBand();
		// Channel choices depend on the band: "868EU" gives only 0, "915NA" gives 1 to 10, and
		// "2400ISM" gives 11 to 26. Any other band, including null, leaves the list empty because
		// equals is called on the literal.
		if("868EU".equals(loraBand)){
			channelList.add(String.valueOf(0));
		}
		else if("915NA".equals(loraBand)){
			for(int i=1; i<=10; i++){
				channelList.add(String.valueOf(i));
			}
		}
		else if("2400ISM".equals(loraBand)){
			for(int i=11; i<=26; i++){
				channelList.add(String.valueOf(i));
			}
		}
		channelSpinner.setItems(channelList);
		channelSpinner.getEditText().addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s)
			{
				// No range validation here. Empty or non-numeric text is ignored until it parses.
				try{
					listener.setChannel(Integer.valueOf(s.toString()));
				}
				catch(final NumberFormatException e){
				}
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
		// Spinner height rowHeight - 2*verticalInset plus verticalInset margins fills rowHeight.
		// It is centred in a title area twice that tall.
		lp = new RelativeLayout.LayoutParams(layoutWidth, rowHeight - verticalInset * 2);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		int verticalMargin = verticalInset;
		lp.setMargins(0, verticalMargin, 0, verticalMargin);
		leftLayout.getTitleRelativeLayout().addView(channelSpinner, lp);
		
		textView = new ForceEnableTextView(context);
		textView.setPadding(marginStart, 0, 0, 0);
		// setTextSize takes sp by default, so the pixel dimension is converted back to sp first.
		textView.setTextSize(DensityUtil.px2sp(context, context.getResources().getDimensionPixelOffset(R.dimen.font_tip_general)));
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Views created in code have no id, so the subtitle is given R.id.sub_title before the
		// BELOW rule can refer to it.
		leftLayout.getSubTitleText().setId(R.id.sub_title);
		lp.addRule(RelativeLayout.BELOW, leftLayout.getSubTitleText().getId());
		leftLayout.getTitleRelativeLayout().addView(textView, lp);
		
		addView(leftLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		//Interval/Time
		leftLayout = new BaseLayout(context, 0, false, false, false, checkable);
		leftLayout.getTitleRelativeLayout().getLayoutParams().height = rowHeight * 2;
		leftLayout.setTitleColor(R.color.seletor_text);
		leftLayout.setSubTitleText(R.string.lora_interval);
		leftLayout.getTitleRelativeLayout().getLayoutParams().width = LayoutParams.MATCH_PARENT;
		intervalSpinner = new SpinnerEditText(context);
		intervalList = new ArrayList<String>();
		// The interval choices are 10, 30, 60, 120 and 240. refresh selects the choice whose text
		// equals the listener's interval.
		intervalList.add(String.valueOf(10));
		intervalList.add(String.valueOf(30));
		intervalList.add(String.valueOf(60));
		intervalList.add(String.valueOf(120));
		intervalList.add(String.valueOf(240));
		intervalSpinner.setItems(intervalList);
		intervalSpinner.getEditText().addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s)
			{
				try{
					// As with the channel watcher there is no range check, so any integer text in
					// the field reaches setInterval, not only a listed choice.
					listener.setInterval(Integer.valueOf(s.toString()));
				}
				catch(final NumberFormatException e){
				}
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
		lp = new RelativeLayout.LayoutParams(layoutWidth, rowHeight - verticalInset * 2);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		verticalMargin = verticalInset;
		lp.setMargins(0, verticalMargin, 0, verticalMargin);
		leftLayout.getTitleRelativeLayout().addView(intervalSpinner, lp);
		
		textView = new ForceEnableTextView(context);
		textView.setPadding(marginStart, 0, 0, 0);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftLayout.getSubTitleText().setId(R.id.sub_title);
		lp.addRule(RelativeLayout.BELOW, leftLayout.getSubTitleText().getId());
		textView.setText(R.string.lora_interval_tip);
		leftLayout.getTitleRelativeLayout().addView(textView, lp);
		
		addView(leftLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		//Mode
		leftLayout = new BaseLayout(context, 0, false, false, false, checkable);
		leftLayout.setSubTitleText(R.string.logreview_mode);
		leftLayout.setTitleColor(R.color.seletor_text);
		// The mode index passed to setMode and read back in refresh follows this list order: 0 for
		// confirm, 1 for not-confirm.
		List<String> modes = new ArrayList<String>();
		modes.add(context.getString(R.string.lora_confirm));
		modes.add(context.getString(R.string.lora_notconfirm));
		
		modeRadio = new RadioButtonLayout(context, modes, checkable);
		modeRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback(){

			@Override
			public void onNothingSelected()
			{
			}

			@Override
			public void onSelectionChanged(int oldIndex, int newIndex)
			{
				listener.setMode(newIndex);
			}
			
		});
		leftLayout.addView(modeRadio);
		addView(leftLayout);
		
		//Sensor
		leftLayout = new BaseLayout(context, 0, false, false, false, checkable);
		leftLayout.setSubTitleText(R.string.lora_sensors);
		leftLayout.setTitleColor(R.color.seletor_text);
		// This list holds one ValueEntry per listener sensor, in order, each marked selected. A
		// null listener or a null sensor list leaves it empty.
		List sensors = new ArrayList();
		List<SensorItem> sensorList = null;
		if(listener != null){
			sensorList = listener.getSensors();
			if(sensorList != null){
				for(int i=0; i<sensorList.size(); i++){
					SensorItem item = sensorList.get(i);
					ValueEntry entry = new ValueEntry();
					entry.setCode(item.getSensorId());
					entry.setName(item.getSensorName());
					entry.setSelected(true);
					sensors.add(entry);
				}
			}
		}
		
		sensorRadio = new RadioButtonLayout(context, sensors, checkable, 4);
		sensorRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback(){

			@Override
			public void onNothingSelected()
			{
			}

			@Override
			public void onSelectionChanged(int oldIndex, int newIndex)
			{
				if(listener != null)
					listener.setSensorSelection(newIndex);
			}			
		});

		leftLayout.addView(sensorRadio);
		addView(leftLayout);
	}
	
	private void loadData(){
		refresh();
	}
	
	@Override
	public void refresh(){
		// Nothing is refreshed without a listener. modeRadio is null-checked but sensorRadio and
		// intervalSpinner are not, so refresh must run after buildLayout.
		if(listener != null){
			if(modeRadio != null){
				modeRadio.setRadioSelectIndex(listener.getMode());
			}
			sensorRadio.setRadioSelectIndex(listener.getSensorSelection());
			String interval = String.valueOf(listener.getInterval());
			intervalSpinner.setText(interval);
			// indexOf returns -1 when the interval is not one of the five listed values. For 45,
			// setSelection receives -1 while the text still shows "45".
			intervalSpinner.getSpinner().setSelection(intervalList.indexOf(interval));
		}
	}

}
