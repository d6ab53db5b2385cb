/*
 * Panel that offers the calibration types from CalibrationType.getAllTypes() as radio buttons and
 * reports each new choice to a TypeListener as a byte. The byte is the button's position in that
 * list, not a value taken from the type name, so the order of the list defines the code: picking
 * the third entry sends 2.
 */
package com.honeywell.his.ha.dc.app.cal_bump.view;

import android.content.Context;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;

import java.util.List;

public class CalBumpTypeView extends BaseLayout implements Refreshable {
    private TypeListener listener;
    private RadioButtonLayout typeLayout;
    public CalBumpTypeView(Context context, TypeListener listener) {
        super(context, context.getResources().getColor(R.color.white), false, true);
        this.listener = listener;
        initViews();
        init();
    }

    private void initViews() {
        setSubTitleText(context.getString(R.string.cali_bump_type));
        List<String> types = CalibrationType.getAllTypes();
        typeLayout = new RadioButtonLayout(context, types, 2, true);
        typeLayout.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int previousSelectButtonIndex, int currentSelectButtonIndex) {
                Log.log(Log.LogLevel.ERROR, "mtagkkk", "onNewRadioButtonSelected: currentSelectButtonIndex = " + currentSelectButtonIndex + " type = " + types.get(currentSelectButtonIndex));
                // The index is narrowed to a byte directly, with no lookup, so the listener sees
                // the position and never the type string.
                listener.onTypeSelected((byte) currentSelectButtonIndex);
            }

            // Empty, so clearing the selection leaves the last reported type in place with the
            // listener.
            @Override
            public void onNothingSelected() {

            }
        });

        addView(typeLayout);
    }

    private void init() {
        refresh();
    }

    @Override
    public void refresh() {

    }

    public interface TypeListener {
        void onTypeSelected(byte type);
    }
}
