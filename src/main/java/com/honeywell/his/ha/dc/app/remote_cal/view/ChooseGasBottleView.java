/*
 * Builds a dialog body for picking a gas bottle: a spinner of bottles, a two-column gas comparison
 * and select and confirm buttons. Choosing a spinner entry sets the bottle name text and calls
 * showBottle. showBottle records the bottle and lists its gases on the left and the reference
 * gases on the right. The confirm button passes whatever showBottle last recorded to the
 * BottleSelectListener, while the select button uses the click listener given by the caller. The
 * spinner callback reads bottles by index, so that list must stay in step with the adapter, which
 * is built over the same list.
 */
package com.honeywell.his.ha.dc.app.remote_cal.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.calibration.callback.CalibrationPoint;
import com.honeywell.his.ha.dc.calibration.callback.EntryState;
import com.honeywell.his.ha.dc.calibration.model.GasConcentration;
import com.honeywell.his.ha.dc.framework.view.MyScrollView;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseGasBottleView extends FrameLayout {

    private Spinner spinner;

    private TextView selectText,confirmText;

    private MyScrollView scrollView;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private AdapterView.OnItemSelectedListener itemSelectedListener;

    private List<EntryState> bottles;

    private List<CalibrationPoint> referenceGases;

    /**
     * Set only by showBottle after its null checks pass, and null until then.
     */
    private EntryState selectedBottle;

    private LinearLayout leftListLayout,rightListLayout,contentLayout,headerLayout;

    private TextView bottleNameText;

    public ChooseGasBottleView(Context context, List<EntryState> bottles, View.OnClickListener onSelectBottleBtnClickListener, final BottleSelectListener bottleListener, List<CalibrationPoint> referenceGases){
        super(context);
        this.bottles = bottles;
        this.referenceGases = referenceGases;
        View view = View.inflate(context, R.layout.layout_dialog_choose_gas_bottle,null);
        // The inflated layout is sized to four fifths of the screen width, with its height
        // wrapping the content. For example, a 1080 px wide screen gives 864 px.
        addView(view,(ScreenUtil.getScreenWidth(getContext())*4)/5,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both listeners are created here before being registered on the scroll view and spinner
        // below; registering them earlier would pass null.
        initListeners();
        scrollView = findViewById(R.id.scrollview);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        contentLayout = findViewById(R.id.ll_content);
        headerLayout = findViewById(R.id.ll_header);
        rightListLayout = findViewById(R.id.ll_right_list);
        leftListLayout = findViewById(R.id.ll_left_list);
        bottleNameText = findViewById(R.id.text_bottle_name);

        spinner = (Spinner) findViewById(R.id.spinner_bottle);
        BottleSpinnerAdapter adapter = new BottleSpinnerAdapter(context, bottles);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(itemSelectedListener);
        selectText = findViewById(R.id.text_select);
        confirmText = findViewById(R.id.text_confirm);
        selectText.setOnClickListener(onSelectBottleBtnClickListener);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends null if no bottle has passed showBottle's checks yet.
                bottleListener.onBottleSelected(selectedBottle);
            }
        });
    }

    /**
     * Ignores a bottle with no item or no gas list, leaving the previous selection and rows on
     * screen. Otherwise both columns are cleared and rebuilt, so switching bottles never stacks
     * rows from earlier choices.
     */
    private void showBottle(EntryState bottle){

        if ((bottle == null) || (bottle.getItem() == null) || (bottle.getItem().getGasList() == null))return;

        selectedBottle = bottle;

        ArrayList<GasConcentration> gasList = bottle.getItem().getGasList();

        leftListLayout.removeAllViews();
        rightListLayout.removeAllViews();
        contentLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        // Rows are inflated in one pass and filled in a second. The fill loops look rows up by
        // index, so each column must hold exactly one row per entry.
        for(int i = 0; i < gasList.size(); i++){
            View view = View.inflate(getContext(), R.layout.listview_item_gas_detail_info_ref_bottle,null);
            leftListLayout.addView(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        }

        // referenceGases is iterated on every call, so the constructor must have received a
        // non-null list.
        for(int j = 0; j < referenceGases.size(); j++){
            View view = View.inflate(getContext(), R.layout.listview_item_gas_detail_info_ref_bottle,null);
            rightListLayout.addView(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        }

        for(int i = 0; i < gasList.size(); i++){
            TextView gasNameText = leftListLayout.getChildAt(i).findViewById(R.id.text_gas_name);
            gasNameText.setText(gasList.get(i).getGasName());
            TextView concentrationText = leftListLayout.getChildAt(i).findViewById(R.id.text_gas_concentration);
            concentrationText.setText(gasList.get(i).getConcentration());
            TextView unitText = leftListLayout.getChildAt(i).findViewById(R.id.text_unit);
            unitText.setText(gasList.get(i).getUnit());
        }

        // The right column reuses the gas row layout: the title goes in the name field, the
        // subtitle in the concentration field and the date text in the unit field.
        for(int j = 0; j < referenceGases.size(); j++){
            TextView gasNameText = rightListLayout.getChildAt(j).findViewById(R.id.text_gas_name);
            gasNameText.setText(referenceGases.get(j).getTitle());
            TextView concentrationText = rightListLayout.getChildAt(j).findViewById(R.id.text_gas_concentration);
            concentrationText.setText(referenceGases.get(j).getSubtitle());
            TextView unitText = rightListLayout.getChildAt(j).findViewById(R.id.text_unit);
            unitText.setText(referenceGases.get(j).getDateText());
        }
    }


    private void initListeners(){

        itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                Log.log(Log.LogLevel.ERROR,"kkkk","OnModelSelected: "+index);
                // index is the spinner position, used directly against bottles. getItem() is
                // dereferenced here before showBottle checks it, so each listed bottle needs a
                // non-null item.
                bottleNameText.setText(bottles.get(index).getItem().getBottleName());
                showBottle(bottles.get(index));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

            }
        };
    }

    public static interface BottleSelectListener{
        void onBottleSelected(Object bottle);
    }

    /**
     * Extends ArrayAdapter<String> but never fills its own storage. The count and dropdown labels
     * come straight from the EntryState list, and a null list yields no entries.
     */
    private static class BottleSpinnerAdapter extends ArrayAdapter<String> {
        private Context context;
        private List<EntryState> data;

        public BottleSpinnerAdapter(Context context, List<EntryState> data) {
            super(context, 0);
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.tv_dropdown_item);
            textView.setText(data.get(position).getItem().getBottleName());

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.spinner_display_item,null);
                ImageView imageView = (ImageView) layout.findViewById(R.id.spinner_img);
                return layout;
            }
            return view;
        }
    }

}
