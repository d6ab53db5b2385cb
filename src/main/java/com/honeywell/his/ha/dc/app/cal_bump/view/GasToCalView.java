/*
 * Panel for building a list of calibration gases: a row with name, concentration and a unit
 * spinner, an Add button, and a fixed-height area listing what has been added. Each Add press
 * appends a new CalBumpGas to gasList, shows it as a text row and passes the whole list to
 * GasListener. The list only grows, because nothing here removes entries.
 */
package com.honeywell.his.ha.dc.app.cal_bump.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ForceEnableTextView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SpinnerEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ViewEnableLinearLayout;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.calibration.gas.CalBumpGas;
import com.honeywell.his.ha.dc.protocol.command.Unit2;

import java.util.ArrayList;
import java.util.List;

public class GasToCalView extends BaseLayout implements Refreshable {
    private GasListener listener;
    private ViewEnableLinearLayout gasListContainer;
    private BlackBorderEditText gasNameEdit;
    private BlackBorderEditText gasConcEdit;
    private BlackBorderEditText gasUnitEdit;
    private SpinnerEditText gasUnitSpinner;
    /**
     * The same list object is passed on every Add press, so the listener receives this list itself
     * and not a snapshot taken here.
     */
    private List<CalBumpGas> gasList = new ArrayList<>();

    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fields are read as typed, with no check for empty or duplicate input: pressing Add
            // twice with the same text stores two identical gases and shows two rows.
            CalBumpGas gas = new CalBumpGas();
            gas.setGasName(gasNameEdit.getText().toString());
            gas.setGasConc(gasConcEdit.getText().toString());
            // The unit is stored as the Unit2 value looked up by the name in the spinner's edit
            // text, while the concentration stays a string.
            gas.setGasUnit(Unit2.fromName(gasUnitEdit.getText().toString()).getValue());
            gasList.add(gas);

            ForceEnableTextView textView = new ForceEnableTextView(context);
            textView.setForceEnable(true);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // The row shows name, unit and concentration in that order, while the gas object holds
            // name, concentration and unit; each row is rowHeight tall.
            textView.setText(gasNameEdit.getText().toString() + " " + gasUnitEdit.getText().toString() + " " + gasConcEdit.getText().toString());
            textView.setTextColor(context.getResources().getColor(R.color.ui_text_default2));

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
            gasListContainer.addView(textView, rowParams);

            Log.log(Log.LogLevel.ERROR, "mtag", "onClick: " + gasList);
            listener.onGasListChanged(gasList);
        }
    };

    public GasToCalView(Context context, GasListener listener) {
        super(context, context.getResources().getColor(R.color.white), false, true);
        this.listener = listener;
        initViews();
        init();
    }

    /**
     * rowHeight, marginStart and fieldMargin are inherited sizes that set every row and margin in
     * this panel.
     */
    private void initViews() {
        setSubTitleDesText("");
        LinearLayout gasNameLayout = new ViewEnableLinearLayout(context, true);
        gasNameLayout.setOrientation(LinearLayout.HORIZONTAL);
        gasNameLayout.setPadding(marginStart, 0, marginStart, 0);

        gasNameEdit = new BlackBorderEditText(context);
        gasNameEdit.setEnabled(true);
        gasNameEdit.setTextColor(context.getResources().getColor(R.color.ui_text_default2));
        gasNameEdit.setHint(R.string.gas_name);
        // Width 0 lets the weights decide: 2, 2 and 1 give name and concentration two fifths each
        // of the row width left after margins, and the unit spinner one fifth.
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, rowHeight);
        nameParams.weight = 2;
        nameParams.rightMargin = fieldMargin;
        gasNameLayout.addView(gasNameEdit, nameParams);

        gasConcEdit = new BlackBorderEditText(context);
        gasConcEdit.setEnabled(true);
        gasConcEdit.setTextColor(context.getResources().getColor(R.color.ui_text_default2));
        gasConcEdit.setHint(R.string.gas_conc);
        LinearLayout.LayoutParams concParams = new LinearLayout.LayoutParams(0, rowHeight);
        concParams.weight = 2;
        concParams.rightMargin = fieldMargin;
        gasNameLayout.addView(gasConcEdit, concParams);

        gasUnitSpinner = new SpinnerEditText(context, Unit2.getUnits());
        gasUnitSpinner.setStrongDisable(true);

        // gasUnitEdit is the spinner's own text field, so the Add handler reads whatever unit the
        // spinner currently shows.
        gasUnitEdit = gasUnitSpinner.getEditText();
        LinearLayout.LayoutParams unitParams = new LinearLayout.LayoutParams(0, rowHeight);
        unitParams.weight = 1;
        gasNameLayout.addView(gasUnitSpinner, unitParams);

        addView(gasNameLayout);

        Button addBtn = new Button(context);
        addBtn.setText(R.string.add);
        addBtn.setBackgroundResource(R.color.accent_blue);
        addBtn.setTextColor(getResources().getColor(R.color.white));
        addBtn.setAllCaps(false);
        addBtn.setOnClickListener(addClickListener);

        LinearLayout.LayoutParams addButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addButtonParams.setMargins(marginStart, marginStart, marginStart, 0);
        addView(addBtn, addButtonParams);

        gasListContainer = new ViewEnableLinearLayout(context, true);
        gasListContainer.setOrientation(LinearLayout.VERTICAL);

        // The list area has a fixed height of eight small rows (rowHeight * 8).
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight*8);
        gasListContainer.setPadding(marginStart, 0, marginStart, 0);
        addView(gasListContainer, listParams);
    }

    private void init() {
        refresh();
    }

    @Override
    public void refresh() {
        // Sets both the text and the spinner position to the first entry of Unit2.getUnits() so
        // the two agree; this runs once from init during construction.
        gasUnitSpinner.setText(Unit2.getUnits().get(0));
        gasUnitSpinner.getSpinner().setSelection(0);
    }

    public interface GasListener {
        void onGasListChanged(List<CalBumpGas> gasList);
    }
}
