/*
 * Presents calibration reference entries as pages of edit fields through the CustomeGasBaseView
 * overrides createPage and bindPage. createPage lays out the empty fields for a page, and bindPage
 * fills them from one ConfigItem and attaches a CalibrationTagWatcher to each field. refresh
 * rebuilds calibrationList with eight generated ConfigItem objects and hands the list to
 * setRealDateReading. onPageShown forwards each page that comes into view to onCheckChanged,
 * together with the current checkable flag. Tags are the only link between the two methods and the
 * watcher, so createPage, bindPage and afterTextChanged must all resolve them from the same string
 * resources.
 */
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
	/**
	 * refresh empties and refills this same list object rather than replacing it, so the list must
	 * already exist before refresh is called, and any holder of the reference sees the new
	 * contents.
	 */
	protected List<ConfigItem> calibrationList;

	@Override
	protected LinearLayout createPage(ConfigItem item) {
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		// One LayoutParams serves all thirteen fields. Height rowHeight - 2*verticalInset plus
		// verticalInset margins above and below gives each field a slot of exactly rowHeight, e.g.
		// 100 - 20 + 10 + 10 = 100.
		LinearLayout.LayoutParams groupLp = new LinearLayout.LayoutParams((int) (layoutWidth * 0.8), rowHeight
				- verticalInset * 2);
		// Each field is 80 percent of layoutWidth, truncated to an int (e.g. 333 gives 266), and
		// centred horizontally within the column.
		groupLp.gravity = Gravity.CENTER_HORIZONTAL;
		groupLp.setMargins(0, verticalInset, 0, verticalInset);

		EditText titleText = new BlackBorderEditText(context);
		titleText.setTag(context.getString(R.string.rae_title));
		// Fields stack top to bottom in the order they are added, so this sequence fixes their
		// positions. Each tag must be unique, or findViewWithTag in bindPage may return the wrong
		// field.
		container.addView(titleText, groupLp);

		EditText subtitleText = new BlackBorderEditText(context);
		subtitleText.setTag(context.getString(R.string.rae_subtitle));
		container.addView(subtitleText, groupLp);

		EditText unitText = new BlackBorderEditText(context);
		unitText.setTag(context.getString(R.string.rae_unit));
		container.addView(unitText, groupLp);

		EditText hintText = new BlackBorderEditText(context);
		hintText.setTag(context.getString(R.string.rae_hint));
		container.addView(hintText, groupLp);

		EditText thresholdText = new BlackBorderEditText(context);
		thresholdText.setTag(context.getString(R.string.rae_threshold));
		container.addView(thresholdText, groupLp);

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

		EditText labelText = new BlackBorderEditText(context);
		labelText.setTag(context.getString(R.string.rae_label));
		container.addView(labelText, groupLp);

		EditText descriptionText = new BlackBorderEditText(context);
		descriptionText.setTag(context.getString(R.string.rae_description));
		container.addView(descriptionText, groupLp);

		return container;
	}

	/**
	 * container must be a page built by createPage. A tag missing from it makes findViewWithTag
	 * return null, and the following setText then throws a NullPointerException. The casts to
	 * BlackBorderEditText hold because createPage creates only that type.
	 */
	@Override
	public void bindPage(LinearLayout container, ConfigItem item, int index) {

		EditText titleText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_title));
		titleText.setText(item.getTitle());
		// setText runs before the watcher is attached, so filling the field does not trigger the
		// new watcher. Each bind adds another watcher without removing earlier ones, so binding
		// the same container again leaves several watchers on each field.
		titleText.addTextChangedListener(new CalibrationTagWatcher(titleText, (item.getIndex())));

		EditText subtitleText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_subtitle));
		subtitleText.setText(item.getSubtitle());
		subtitleText.addTextChangedListener(new CalibrationTagWatcher(subtitleText, (item.getIndex())));

		EditText unitText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_unit));
		unitText.setText(item.getUnit());
		unitText.addTextChangedListener(new CalibrationTagWatcher(unitText, (item.getIndex())));

		EditText hintText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_hint));
		hintText.setText(item.getHint());
		hintText.addTextChangedListener(new CalibrationTagWatcher(hintText, (item.getIndex())));

		EditText thresholdText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_threshold));
		// Numeric values go through String.valueOf, so a threshold of 3 is shown as "3", and the
		// text the user edits is that decimal form.
		thresholdText.setText(String.valueOf(item.getThreshold()));
		thresholdText.addTextChangedListener(new CalibrationTagWatcher(thresholdText, (item.getIndex())));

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

		EditText labelText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_label));
		labelText.setText(String.valueOf(item.getLabel()));
		labelText.addTextChangedListener(new CalibrationTagWatcher(labelText, (item.getIndex())));

		EditText descriptionText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.rae_description));
		descriptionText.setText(String.valueOf(item.getDescription()));
		descriptionText.addTextChangedListener(new CalibrationTagWatcher(descriptionText, (item.getIndex())));

	}

	@Override
	public void refresh() {
		calibrationList.clear();
		// Entry i carries i in every numeric field and in each text, e.g. entry 3 has title
		// "calibration 3", label "span 3", description "span2 3" and threshold 3. The index field
		// is never set here, so every entry keeps ConfigItem's own default index.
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
		// setRealDateReading is called only once all eight entries are in the list.
		setRealDateReading(calibrationList);
	}

	@Override
	public void onPageShown(LinearLayout currentLayout) {
		// The check state is applied again each time a page becomes visible, so a page built while
		// checkable had another value still follows the current flag.
		onCheckChanged(currentLayout, checkable);
	}

	/**
	 * This is the class's only constructor. It passes a null context, colour 0 and two false flags
	 * to the base class.
	 */
	protected AreaRAECalibrationReferenceView() {
		super(null, 0, false, false);
	}

	public class CalibrationTagWatcher implements TextWatcher {

		private EditText editText;

		/**
		 * The index argument is not kept, so the watcher identifies its field only through the
		 * field's tag.
		 */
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
		    // Each branch compares the tag with one resource string, and the first equal one is
		    // taken. Fields tagged with title, subtitle, unit, hint, threshold, step or precision
		    // match none of these branches.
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
