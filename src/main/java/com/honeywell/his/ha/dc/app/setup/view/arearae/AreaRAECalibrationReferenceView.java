package com.honeywell.his.ha.dc.app.setup.view.arearae;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CustomeGasBaseView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.c.p.model.ConfigItem;

import java.util.List;

/**
 * Each row is a vertical column of thirteen edit fields. createPage tags every field with a string
 * resource and bindPage finds them again by the same tags, so the two tag lists must stay in step.
 */
public class AreaRAECalibrationReferenceView extends CustomeGasBaseView<ConfigItem> implements Refreshable {
	protected List<ConfigItem> calibrationList;

	@Override
	protected LinearLayout createPage(ConfigItem item) {
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		// One LayoutParams serves all thirteen fields. Height heightSmall - 2*heightLarge plus
		// heightLarge margins above and below gives each field a slot of exactly heightSmall, e.g.
		// 100 - 20 + 10 + 10 = 100.
		LinearLayout.LayoutParams groupLp = new LinearLayout.LayoutParams((int) (paddingLarge * 0.8), heightSmall
				- heightLarge * 2);
		groupLp.gravity = Gravity.CENTER_HORIZONTAL;
		groupLp.setMargins(0, heightLarge, 0, heightLarge);

		EditText datetxt = new BlackBorderEditText(context);
		datetxt.setTag(context.getString(R.string.rae_title));
		container.addView(datetxt, groupLp);

		EditText measurement = new BlackBorderEditText(context);
		measurement.setTag(context.getString(R.string.rae_subtitle));
		container.addView(measurement, groupLp);

		EditText value2 = new BlackBorderEditText(context);
		value2.setTag(context.getString(R.string.rae_unit));
		container.addView(value2, groupLp);

		EditText span = new BlackBorderEditText(context);
		span.setTag(context.getString(R.string.rae_hint));
		container.addView(span, groupLp);

		EditText span2 = new BlackBorderEditText(context);
		span2.setTag(context.getString(R.string.rae_threshold));
		container.addView(span2, groupLp);

		EditText minValue = new BlackBorderEditText(context);
		minValue.setTag(context.getString(R.string.rae_minValue));
		container.addView(minValue, groupLp);
		
		EditText maxValue = new BlackBorderEditText(context);
		maxValue.setTag(context.getString(R.string.rae_maxValue));
		container.addView(maxValue, groupLp);

		EditText step = new BlackBorderEditText(context);
		step.setTag(context.getString(R.string.rae_step));
		container.addView(step, groupLp);

		EditText precision = new BlackBorderEditText(context);
		precision.setTag(context.getString(R.string.rae_precision));
		container.addView(precision, groupLp);

		EditText flags = new BlackBorderEditText(context);
		flags.setTag(context.getString(R.string.rae_flags));
		container.addView(flags, groupLp);

		EditText defaultValue = new BlackBorderEditText(context);
		defaultValue.setTag(context.getString(R.string.rae_defaultValue));
		container.addView(defaultValue, groupLp);

		EditText descriptionDetail = new BlackBorderEditText(context);
		descriptionDetail.setTag(context.getString(R.string.rae_label));
		container.addView(descriptionDetail, groupLp);

		EditText descriptionBrief = new BlackBorderEditText(context);
		descriptionBrief.setTag(context.getString(R.string.rae_description));
		container.addView(descriptionBrief, groupLp);

		return container;
	}

	@Override
	public void bindPage(LinearLayout container, ConfigItem item, int index) {

		EditText datetxt = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_title));
		datetxt.setText(item.getTitle());
		datetxt.addTextChangedListener(new CalibrationTagWatcher(datetxt, (item.getIndex())));

		EditText measurement = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_subtitle));
		measurement.setText(item.getSubtitle());
		measurement.addTextChangedListener(new CalibrationTagWatcher(measurement, (item.getIndex())));

		EditText value2 = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_unit));
		value2.setText(item.getUnit());
		value2.addTextChangedListener(new CalibrationTagWatcher(value2, (item.getIndex())));

		EditText span = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_hint));
		span.setText(item.getHint());
		span.addTextChangedListener(new CalibrationTagWatcher(span, (item.getIndex())));

		EditText span2 = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_threshold));
		span2.setText(String.valueOf(item.getThreshold()));
		span2.addTextChangedListener(new CalibrationTagWatcher(span2, (item.getIndex())));

		EditText minValue = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_minValue));
		minValue.setText(String.valueOf(item.getMinValue()));
		minValue.addTextChangedListener(new CalibrationTagWatcher(minValue, (item.getIndex())));
		
		EditText maxValue = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_maxValue));
		maxValue.setText(String.valueOf(item.getMaxValue()));
		maxValue.addTextChangedListener(new CalibrationTagWatcher(maxValue, (item.getIndex())));

		EditText step = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_step));
		step.setText(String.valueOf(item.getStep()));
		step.addTextChangedListener(new CalibrationTagWatcher(step, (item.getIndex())));

		EditText precision = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_precision));
		precision.setText(String.valueOf(item.getPrecision()));
		precision.addTextChangedListener(new CalibrationTagWatcher(precision, (item.getIndex())));

		EditText flags = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_flags));
		flags.setText(String.valueOf(item.getFlags()));
		flags.addTextChangedListener(new CalibrationTagWatcher(flags, (item.getIndex())));

		EditText defaultValue = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_defaultValue));
		defaultValue.setText(String.valueOf(item.getDefaultValue()));
		defaultValue.addTextChangedListener(new CalibrationTagWatcher(defaultValue, (item.getIndex())));

		EditText descriptionDetail = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_label));
		// String.valueOf turns a null label or description into the text "null". setText on a null
		// title, subtitle, unit or hint shows an empty field instead.
		descriptionDetail.setText(String.valueOf(item.getLabel()));
		descriptionDetail.addTextChangedListener(new CalibrationTagWatcher(descriptionDetail, (item.getIndex())));

		EditText descriptionBrief = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_description));
		descriptionBrief.setText(String.valueOf(item.getDescription()));
		descriptionBrief.addTextChangedListener(new CalibrationTagWatcher(descriptionBrief, (item.getIndex())));

	}

	@Override
	public void refresh() {
		// Rebuilds the list in place with eight rows numbered 0 to 7. Every numeric field is set
		// to the row number, so row 3 has threshold, min, max, step, precision, flags and default
		// all equal to 3. The list then goes to setRealDateReading.
		calibrationList.clear();
		for (int i = 0; i < 8; i++) {
			ConfigItem item = new ConfigItem();
			item.setTitle("calibration " + i);
			item.setSubtitle("Measurement " + i);
			item.setUnit("LastCalDate " + i);
			item.setHint("Resolution " + i);
			item.setThreshold(i);
			item.setMinValue(i);
			item.setMaxValue(i);
			item.setStep(i);
			item.setPrecision(i);
			item.setFlags(i);
			item.setDefaultValue(i);
			item.setLabel("span " + i);
			item.setDescription("span2 " + i);
			calibrationList.add(item);
		}
		setRealDateReading(calibrationList);
	}

	@Override
	public void onPageShown(LinearLayout currentLayout) {
		onCheckChanged(currentLayout, checkable);
	}

	protected AreaRAECalibrationReferenceView() {
		super(null, 0, false, false);
	}

	/**
	 * Inner class so it can read the outer context when resolving tag strings.
	 */
	public class CalibrationTagWatcher implements TextWatcher {

		private EditText editText;

		public CalibrationTagWatcher(EditText editText, int index) {
			this.editText = editText;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		    // The cast requires every watched field's tag to be a String, as createPage sets. Tags
		    // are compared with localized strings, so a match needs text resolved from the same
		    // resource in the current locale.
		    String tag = (String) editText.getTag();
		    if (tag.equals(context.getString(R.string.gas_name))) {
		        
            } else if (tag.equals(context.getString(R.string.mw))) {
                
            } else if (tag.equals(context.getString(R.string.cf_lel))) {
                
            } else if (tag.equals(context.getString(R.string.rae_minValue))) {
                
            } else if (tag.equals(context.getString(R.string.rae_maxValue))) {
                
            } else if (tag.equals(context.getString(R.string.rae_flags))) {
                
            } else if (tag.equals(context.getString(R.string.rae_defaultValue))) {
                
            } else if (tag.equals(context.getString(R.string.rae_label))) {
                
            }

		}

	}
}
