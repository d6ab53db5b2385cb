/*
 * Renders one calibration step: a title, side status icon, operation status, tip, step result
 * text, error text, a countdown timer and a list of per-gas rows. updateView is the full refresh.
 * It clears the gas rows, applies the CalTypeItem through setCurrentResultModel, then appends one
 * CalOneGasItemView per gas. setCurrentResultModel chooses texts from the item's cal flag (1, 2 or
 * 4) and process step (0 to 4) and rebinds any gas rows already present. setTimerView reads the
 * stored item, so a model must be set before the timer is driven.
 */
package com.honeywell.his.ha.dc.app.remote_cal.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.calibration.model.CalGasModel;
import com.honeywell.his.ha.dc.calibration.model.CalTypeItem;
import com.honeywell.his.ha.dc.util.Log;

import java.util.List;

public class RemoteCalSubItemView extends LinearLayout {

    private Context context;
    private ImageView sideStatusIcon;
    private TextView calTitleText;
    private LinearLayout sideStatusLayout;
    private TextView oprStatusText;
    private TextView timerText;
    private ImageView timerIcon;
    private TextView tipText;
    private LinearLayout gasItemContainer;
    private TextView stepText;
    private TextView errorText;
    private boolean placeholder = false;
    /**
     * Holds the last item passed to setCurrentResultModel; setTimerView reads its cal flag.
     */
    private CalTypeItem currentResultModel;

    /**
     * placeholder is only stored and reported by isPlaceholder.
     */
    public RemoteCalSubItemView(Context context, boolean placeholder){
        super(context);
        this.context = context;
        this.placeholder = placeholder;
        initViews();
    }

    /**
     * Appends after any rows already present; updateView clears the container first so rows are
     * not doubled.
     */
    private void addGasItemViews(List<CalGasModel> gasModels){
        for (CalGasModel gasModel : gasModels) {
            CalOneGasItemView calOneGasItemView = new CalOneGasItemView(context, gasModel);
            gasItemContainer.addView(calOneGasItemView);
        }
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.listview_item_manual_calibration, this);
        sideStatusIcon = findViewById(R.id.iv_cal_type_status);
        calTitleText = findViewById(R.id.tv_cal_type_txt);
        sideStatusLayout = findViewById(R.id.ll_cal_type_status_box);
        oprStatusText = findViewById(R.id.tv_operation_status_txt);
        timerText = findViewById(R.id.tv_timer_txt);
        timerIcon = findViewById(R.id.iv_timer_txt);
        tipText = findViewById(R.id.tv_tip_txt);
        gasItemContainer = findViewById(R.id.ll_gas);
        stepText = findViewById(R.id.tv_step_txt);
        errorText = findViewById(R.id.tv_error_text);
    }

    private void setErrorText(int visible, String txt) {
        errorText.setVisibility(visible);
        errorText.setText(txt);
    }

    /**
     * Fills the given format string with good_adj in green for step 2, bad_adj in red for step 3
     * and failed in red for step 4. Other steps leave the text and color unchanged.
     */
    private void setStepText(int calProcessStepTxt, int calProcessStep) {
        switch (calProcessStep) {
            case 2:
                stepText.setText(context.getString(calProcessStepTxt, context.getString(R.string.good_adj)));
                stepText.setTextColor(context.getResources().getColor(R.color.green_color));
                break;
            case 3:
                stepText.setText(context.getString(calProcessStepTxt, context.getString(R.string.bad_adj)));
                stepText.setTextColor(context.getResources().getColor(R.color.red_color));
                break;
            case 4:
                stepText.setText(context.getString(calProcessStepTxt, context.getString(R.string.failed)));
                stepText.setTextColor(context.getResources().getColor(R.color.red_color));
                break;
        }
    }

    private void setTipText(int visible, String txt) {
        tipText.setVisibility(visible);
        tipText.setText(txt);
    }

    /**
     * Rebinds existing rows in order, one model per row, so the list needs at least as many models
     * as there are rows. An empty list is logged and leaves the rows as they are.
     */
    private void updateGasItems(List<CalGasModel> gasModels){
        if (gasModels.size() == 0) {
            Log.log(Log.LogLevel.ERROR, "RemoteCalSubItemView", "updateGasItemViewData gasModels size = 0");
            return;
        }
        CalOneGasItemView gasItemView;
        int childCount = gasItemContainer.getChildCount();
        for(int i = 0; i < childCount; ++i){
            gasItemView = (CalOneGasItemView)gasItemContainer.getChildAt(i);
            gasItemView.bindModel(gasModels.get(i));
        }
    }


    /**
     * Flags other than 1, 2 and 4 keep whatever title was shown before.
     */
    private void setCalTitle(int calFlag) {
        switch (calFlag) {
            case 1:
                calTitleText.setText(context.getString(R.string.zero_cal));
                break;
            case 2:
                calTitleText.setText(R.string.zero_cal_with_nitrogen);
                break;
            case 4:
                calTitleText.setText(context.getString(R.string.span_cal));
                break;
            default:
                break;
        }
    }

    private void setOprStatus(String status) {
        oprStatusText.setText(status);
    }


    /**
     * Step 0 hides the status box. Steps 1 to 4 show it with their own icon, and any other value
     * changes nothing.
     */
    private void setSideStatusIcon(int processStep) {
        switch (processStep) {
            case 0:
                sideStatusIcon.setImageResource(R.drawable.wait_icon32x32);
                sideStatusLayout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                sideStatusLayout.setVisibility(View.VISIBLE);
                sideStatusIcon.setImageResource(R.drawable.in_progress_icon);
                break;
            case 2:
                sideStatusLayout.setVisibility(View.VISIBLE);
                sideStatusIcon.setImageResource(R.drawable.good_adj_icon);
                break;
            case 3:
                sideStatusLayout.setVisibility(View.VISIBLE);
                sideStatusIcon.setImageResource(R.drawable.bad_adj_icon);
                break;
            case 4:
                sideStatusLayout.setVisibility(View.VISIBLE);
                sideStatusIcon.setImageResource(R.drawable.fail_icon);
                break;
            default:
                break;
        }
    }

    private void setTimerLayoutVisible(int visible) {
        timerText.setVisibility(visible);
        timerIcon.setVisibility(visible);
    }

    /**
     * Handles flags 2 and 4: flag 4 picks the span strings and any other flag the nitrogen ones.
     * Step 1 shows the hint and hides the step text. Any other step hides the timer and shows the
     * mask tip, the result step text and the error text.
     */
    private void setZeroWithNitrogenAndSpan(CalTypeItem calTypeItem) {
        setOprStatus(calTypeItem.getCalFlag() == 4 ? context.getString(R.string.span_cal_status_txt)
                : context.getString(R.string.zero_cal_with_nitrogen_status_txt));
        if (calTypeItem.getCalProcessStep() == 1) {
            setTipText(View.VISIBLE, calTypeItem.getCalFlag() == 4 ? context.getString(R.string.span_cal_hint_txt)
                    : context.getString(R.string.zero_cal_nitrogen_hint_txt));
            stepText.setVisibility(View.GONE);
        } else {
            setTipText(View.VISIBLE, calTypeItem.getCalFlag() == 4 ?context.getString(R.string.span_cal_mask_txt)
                    : context.getString(R.string.zero_cal_with_nitrogen_mask_txt));
            setTimerLayoutVisible(View.GONE);
            stepText.setVisibility(View.VISIBLE);
            setStepText(calTypeItem.getCalFlag() == 4 ? R.string.span_cal_res_txt
                    : R.string.zero_with_nitrogen_res_txt, calTypeItem.getCalProcessStep());
            setErrorText(View.VISIBLE, context.getString(R.string.oprr_sen_txt));
        }
    }

    /**
     * On the flag 1 path the tip is hidden and the operation status carries the message instead,
     * using the same hint and mask strings as the span path. The title is set again here
     * regardless of setCalTitle.
     */
    private void setZeroingCal(CalTypeItem calTypeItem) {
        calTitleText.setText(context.getString(R.string.zero_cal));
        setTipText(View.GONE, "");
        if (calTypeItem.getCalProcessStep() == 1) {
            setOprStatus(context.getString(R.string.span_cal_hint_txt));
            stepText.setVisibility(View.GONE);
        } else {
            setTimerLayoutVisible(View.GONE);
            stepText.setVisibility(View.VISIBLE);
            setOprStatus(context.getString(R.string.span_cal_mask_txt));
            setStepText(R.string.span_cal_res_txt, calTypeItem.getCalProcessStep());
        }
    }

    public void hideTimer() {
        setTimerLayoutVisible(View.GONE);
    }

    /**
     * Existing rows are cleared, so setCurrentResultModel has nothing to rebind, then one new set
     * of rows is appended.
     */
    public void updateView(CalTypeItem calTypeItem) {
        gasItemContainer.removeAllViews();
        setCurrentResultModel(calTypeItem);
        addGasItemViews(calTypeItem.getCalGasModelList());
    }

    public boolean isPlaceholder(){
        return placeholder;
    }

    public CalTypeItem getCurrentResultModel(){
        return currentResultModel;
    }

    /**
     * Step 0 only resets the side icon and box and returns early, so the title, texts and gas rows
     * keep their previous content. For other steps the side icon and title are set first, then the
     * flag-specific texts, then existing gas rows are rebound.
     */
    public void setCurrentResultModel(CalTypeItem currentResultModel) {
        this.currentResultModel = currentResultModel;
        if (currentResultModel.getCalProcessStep() == 0) {
            sideStatusIcon.setImageResource(R.drawable.wait_icon32x32);
            sideStatusLayout.setVisibility(View.INVISIBLE);
            return;
        }
        setSideStatusIcon(currentResultModel.getCalProcessStep());
        int calType = currentResultModel.getCalFlag();
        setCalTitle(calType);
        switch (calType) {
            case 1:
                setZeroingCal(currentResultModel);
                break;
            case 2:
            case 4:
                setZeroWithNitrogenAndSpan(currentResultModel);
                break;
            default:
                break;
        }
        updateGasItems(currentResultModel.getCalGasModelList());
    }

    /**
     * Shows the timer if hidden and writes the count with an "s" suffix: red above 60 seconds,
     * green otherwise. For example, 75 gives a red "75s". 45 gives a green "45s" and, unless the
     * flag is 1, also shows that flag's hint tip. currentResultModel must be set before any call
     * with 60 or less.
     */
    public void setTimerView(int second) {
        if (timerText.getVisibility() != View.VISIBLE) {
            setTimerLayoutVisible(View.VISIBLE);
        }
        timerText.setText(String.valueOf(second) + "s");
        int color = second > 60 ? R.color.red_color : R.color.green_color;
        timerText.setTextColor(context.getResources().getColor(color));
        int timerIconId = second > 60 ? R.mipmap.red_timer : R.mipmap.green_timer;
        timerIcon.setImageResource(timerIconId);
        if (second <= 60 && currentResultModel.getCalFlag() != 1) {
            timerIcon.setImageResource(R.mipmap.green_timer);
            timerText.setTextColor(context.getResources().getColor(R.color.green_color));
            setTipText(View.VISIBLE, currentResultModel.getCalFlag() == 4
                    ? context.getString(R.string.span_cal_hint_txt) : context.getString(R.string.zero_cal_nitrogen_hint_txt));
        }
    }
}
