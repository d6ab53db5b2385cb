/*
 * Displays a finished calibration record: an overall result icon, badge and text, followed by one
 * section per calibration type. The constructor inflates the layout and binds at once, so the
 * record must be complete when the view is created. Each section is a plain TextView title
 * followed by one CalOneGasItemView per gas, all added to the same container in list order.
 */
package com.honeywell.his.ha.dc.app.remote_cal.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.calibration.model.CalGasModel;
import com.honeywell.his.ha.dc.calibration.model.CalTypeItem;
import com.honeywell.his.ha.dc.calibration.model.CalibrationRecord;

import java.util.List;

public class RemoteResultSubView extends LinearLayout {

    private Context context;
    private LinearLayout gasListContainer;
    private ImageView resultIcon;
    private ImageView badgeIcon;
    private TextView resultText;
    private CalibrationRecord resultModel;

    public RemoteResultSubView(Context context, CalibrationRecord resultModel){
        super(context);
        this.context = context;
        this.resultModel = resultModel;
        initViews();
        bind();
    }

    private void addGasItems(List<CalGasModel> gasItems) {
        for (CalGasModel gasModel : gasItems) {
            CalOneGasItemView itemView = new CalOneGasItemView(context, gasModel);
            gasListContainer.addView(itemView);
        }
    }

    /**
     * Picks the format string by cal flag and fills it with the step label. Flag 1 and any flag
     * other than 2 or 4 share the same format, so an unexpected flag still yields a title.
     */
    private String buildTitle(CalTypeItem calTypeItem) {
        String stepTxt = getStepLabel(calTypeItem);
        String title;
        switch (calTypeItem.getCalFlag()) {
            case 1:
                title = context.getString(R.string.n_with_res_txt, stepTxt);
                break;
            case 2:
                title = context.getString(R.string.zero_nitrogen_res_txt, stepTxt);
                break;
            case 4:
                title = context.getString(R.string.s_cal_res_txt, stepTxt);
                break;
            default:
                title = context.getString(R.string.n_with_res_txt, stepTxt);
                break;
        }
        return title;
    }

    /**
     * Step 2 gives good_adj and step 3 gives bad_adj. Every other step, including 0 and 1, falls
     * back to failed.
     */
    private String getStepLabel(CalTypeItem calTypeItem) {
        switch (calTypeItem.getCalProcessStep()) {
            case 2:
                return context.getString(R.string.good_adj);
            case 3:
                return context.getString(R.string.bad_adj);
            default:
                return context.getString(R.string.failed);
        }
    }

    /**
     * Adds after any existing children of the container; bind runs it once from the constructor,
     * so each section appears once.
     */
    private void addCalTypeViews() {
        List<CalTypeItem> calTypeItemViewDataList = resultModel.getCalTypeList();
        for (CalTypeItem calTypeItem : calTypeItemViewDataList) {
            TextView calTypeTitle = new TextView(context);
            calTypeTitle.setText(buildTitle(calTypeItem));

            gasListContainer.addView(calTypeTitle);
            addGasItems(calTypeItem.getCalGasModelList());
        }
    }

    private void initViews(){
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.listview_item_remote_calibration_result, this);
        resultIcon = (ImageView)findViewById(R.id.iv_cal_type_status);
        gasListContainer = (LinearLayout)findViewById(R.id.ll_gas);
        badgeIcon = (ImageView)findViewById(R.id.iv_status1);
        resultText = (TextView)findViewById(R.id.tv_step_txt);
    }

    private void bind(){
        bindResultStatus();
        addCalTypeViews();
    }

    /**
     * Results 1 and 2 both show the good_adj icon and text, but result 1 uses the good badge in
     * green and result 2 the bad badge in the fail color. Any other value, including 0, shows the
     * failed icon, badge and red text.
     */
    private void bindResultStatus() {
        switch (resultModel.getFinalResult()) {
            case 1:
                resultIcon.setImageResource(R.drawable.good_adj_icon);
                badgeIcon.setImageResource(R.drawable.good_remote_cal);
                resultText.setText(context.getString(R.string.good_adj));
                resultText.setTextColor(context.getResources().getColor(R.color.green));
                break;
            case 2:
                resultIcon.setImageResource(R.drawable.good_adj_icon);
                badgeIcon.setImageResource(R.drawable.bad_remote_cal);
                resultText.setText(context.getString(R.string.good_adj));
                resultText.setTextColor(context.getResources().getColor(R.color.fail));
                break;
            default:
                resultIcon.setImageResource(R.drawable.fail_icon);
                badgeIcon.setImageResource(R.drawable.failed_remote_cal);
                resultText.setText(context.getString(R.string.failed));
                resultText.setTextColor(context.getResources().getColor(R.color.red_color));
                break;
        }
    }

}
