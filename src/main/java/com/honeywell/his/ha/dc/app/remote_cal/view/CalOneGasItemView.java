/*
 * Shows one gas result row: a status icon plus gas name, reading and unit texts taken from a
 * CalGasModel. The constructor inflates the layout and binds the first model, and bindModel can be
 * called again later to refresh the same row in place.
 */
package com.honeywell.his.ha.dc.app.remote_cal.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.calibration.model.CalGasModel;

public class CalOneGasItemView extends LinearLayout {

    private Context context;
    private ImageView statusIcon;
    private TextView gasNameText;
    private TextView readingText;
    private TextView unitText;

    public CalOneGasItemView(Context context, CalGasModel gasModel){
        super(context);
        this.context = context;
        initViews();
        bindModel(gasModel);
    }

    private void initViews(){
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.listview_item_remote_cal_gas, this);
        statusIcon = (ImageView)findViewById(R.id.iv_status);
        gasNameText = (TextView) findViewById(R.id.tv_gas_name);
        readingText = (TextView)findViewById(R.id.tv_gas_reading);
        unitText = (TextView)findViewById(R.id.tv_gas_unit);
    }

    /**
     * Maps 0 to the waiting icon, 1 to success, 2 to fail and 3 to in progress. Any other status
     * leaves the previously set icon in place.
     */
    private void setStatusIcon(int status) {
        switch (status) {
            case 0:
                statusIcon.setImageResource(R.drawable.result_wait_icon_real);
                break;
            case 1:
                statusIcon.setImageResource(R.drawable.result_success_icon_real);
                break;
            case 2:
                statusIcon.setImageResource(R.drawable.result_fail_icon_real);
                break;
            case 3:
                statusIcon.setImageResource(R.drawable.in_progress);
                break;
        }
    }

    /**
     * Overwrites every field from the model on each call, so a reused row shows no stale values
     * from the previous model.
     */
    public void bindModel(CalGasModel model){
        setStatusIcon(model.getCalStatus());
        gasNameText.setText(model.getGasName());
        readingText.setText(model.getCalReading());
        unitText.setText(model.getUnit());
    }

    /**
     * Recolors only the three texts; the status icon keeps its drawable.
     */
    public void setTextColor(int textColor) {
        gasNameText.setTextColor(textColor);
        readingText.setTextColor(textColor);
        unitText.setTextColor(textColor);
    }


}
