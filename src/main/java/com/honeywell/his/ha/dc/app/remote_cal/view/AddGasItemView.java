/*
 * Provides one editable row for a gas entry: gas name, concentration and unit fields, a delete
 * button and two selector icons. The row never shows option lists itself. Tapping a selector
 * builds a list of StatusInfo options, or reuses one already built, and hands it with the target
 * EditText to the GasItemListener supplied by the owner. Unit options depend on the gas name typed
 * at that moment, so an owner that changes the name can call loadUnitList to refresh them.
 * getGasModel reads the three text fields back into one GasConcentration that lasts as long as the
 * row.
 */
package com.honeywell.his.ha.dc.app.remote_cal.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.calibration.callback.StatusInfo;
import com.honeywell.his.ha.dc.calibration.callback.SensorListProvider;
import com.honeywell.his.ha.dc.calibration.model.GasConcentration;
import com.honeywell.his.ha.dc.model.gas.GasRepository;
import com.honeywell.his.ha.dc.protocol.command.Unit2;

import java.util.ArrayList;
import java.util.List;

public class AddGasItemView extends LinearLayout {

    private Context context;
    private ImageView deleteImageView;
    private List<StatusInfo> gasNameList;
    private List<StatusInfo> unitList;
    private EditText gasNameEditText;
    private EditText unitEditText;
    private EditText concentrationEditText;
    private ImageView gasNameSelector;
    private ImageView unitSelector;

    private GasItemListener listener;
    /**
     * Created once in the constructor and reused: getGasModel overwrites its fields on each call,
     * so every caller receives the same instance.
     */
    private GasConcentration gasModel;

    public AddGasItemView(Context context, GasItemListener listener){
        super(context);
        this.context = context;
        this.listener = listener;
        initViews();
        gasModel = new GasConcentration();
    }

    /**
     * Turns option strings into StatusInfo labels, skipping any entry equal to the name of
     * Unit2.UNKNOWN. A null or empty input gives an empty list. For example, three strings where
     * the middle one is that name yield two items.
     */
    private List<StatusInfo> buildItemList(List<String> dataArrayList) {
        List<StatusInfo> list = new ArrayList<>();
        if (dataArrayList != null && dataArrayList.size() != 0) {
            for (String str : dataArrayList) {
                if (!str.equals(Unit2.UNKNOWN.getName())) {
                    StatusInfo info = new StatusInfo();
                    info.setLabel(str);
                    list.add(info);
                }
            }
        }
        return list;
    }

    private void initViews(){
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.listview_item_remote_calibration_addgas, this);
        deleteImageView = findViewById(R.id.imv_delete);
        deleteImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(AddGasItemView.this);
            }
        });

        gasNameEditText = findViewById(R.id.edt_gas_name);
        concentrationEditText = findViewById(R.id.edt_concentration);
        unitEditText = findViewById(R.id.edt_unit);

        gasNameSelector = (ImageView)findViewById(R.id.select_gas_name);
        unitSelector = (ImageView)findViewById(R.id.select_unit);

        gasNameSelector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gas name list is built only on the first tap and then cached, so later taps
                // reuse it along with any changes the listener made to its items. Marking the
                // first entry valid relies on the repository returning at least one name that
                // survives the filter.
                if (gasNameList == null) {
                    List<String> gasNames = GasRepository.getInstance().loadGasNames();
                    gasNameList = buildItemList(gasNames);
                    gasNameList.get(0).setValid(true);
                }
                listener.showOptions(AddGasItemView.this, gasNameList, context.getString(R.string.gas_name),gasNameEditText, true);
            }
        });

        unitSelector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built here only if nothing has built it yet. loadUnitList can also be called
                // from outside, and a list built that way is reused here.
                if (unitList == null){
                    loadUnitList(false);
                }
                listener.showOptions(AddGasItemView.this, unitList, context.getString(R.string.unit_title), unitEditText, false);
            }
        });
    }

    /**
     * Copies the current text of the three fields into the shared model before returning it, so
     * the result reflects what is on screen at call time.
     */
    public GasConcentration getGasModel() {
        gasModel.setConcentration(concentrationEditText.getText().toString());
        gasModel.setGasName(gasNameEditText.getText().toString());
        gasModel.setUnit(unitEditText.getText().toString());
        return gasModel;
    }

    /**
     * Only fills the fields. The passed model is not kept, so a later getGasModel writes into the
     * row's own instance instead.
     */
    public void setGasModel(GasConcentration gasModel) {
        gasNameEditText.setText(gasModel.getGasName());
        concentrationEditText.setText(gasModel.getConcentration());
        unitEditText.setText(gasModel.getUnit());
    }

    /**
     * Unit options come from SensorListProvider for the gas name currently typed, falling back to
     * all repository units when it returns null. The first option is marked valid. With
     * isDefaultValid true, its label is also written into the unit field. This needs at least one
     * option left after the UNKNOWN filter.
     */
    public void loadUnitList(boolean isDefaultValid){
        List<String> unitValues = SensorListProvider.getUnitsForGas(gasNameEditText.getText().toString());
        if (unitValues == null){
            unitList = buildItemList(GasRepository.getInstance().getUnits());
        } else {
            unitList = buildItemList(unitValues);
        }
        unitList.get(0).setValid(true);
        if (isDefaultValid) {
            unitEditText.setText(unitList.get(0).getLabel());
        }
    }

    /**
     * Passing false both disables taps and swaps to the locked drawable, so the row cannot be
     * removed through this button.
     */
    public void setDeleteImageViewStatus(boolean isShow) {
        deleteImageView.setEnabled(isShow);
        deleteImageView.setClickable(isShow);
        deleteImageView.setImageResource(isShow ? R.drawable.btn_remove : R.drawable.btn_remove_locked);
    }

    /**
     * isForGasName is true from the gas name selector and false from the unit selector, so one
     * showOptions implementation can tell which field it is filling.
     */
    public interface GasItemListener{
        void onDeleteClick(AddGasItemView itemView);
        void showOptions(AddGasItemView itemView, List<StatusInfo> optionList, String title, EditText editText, boolean isForGasName);
    }

}
