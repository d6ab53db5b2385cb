/*
 * Edits one sensor socket: a spinner-edit chooses the gas sensor type and the right-hand edit
 * holds its serial number. The constructor fetches the socket's SocketInfoCommand from the
 * MicroRAESetupCommandManager, using position - 1 as the socket index. Choosing a type stores its
 * PRG value in socketInfo and obtains a SensorSnCommand for the socket, and a valid serial is
 * written onto that command. Spinner options are filtered by socket position and by selectItems,
 * and refresh shows the type currently stored in socketInfo.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.p.a.settings2.MicroRAESetupCommandManager;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorSnCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.SocketInfoCommand;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/******************************************************
 * CommandLocationNameSNItem.java
 * public class CommandLocationNameSNItem extends LocationNameSNItem 
 *
 *
 *******************************************************/
public class CommandLocationNameSNItem extends LocationNameSNItem {

    public interface SensorListener {
        void onSensorChanged(String oldValue, String newValue);

        void onItemUpdated(View view);
    }

    private SocketInfoCommand socketInfo;
    private SensorSnCommand sensorCmd;

    private String previousText;
    private DeviceConfigController commandFactory;
    private MicroRAESetupCommandManager commandSender;
    private SensorListener listener;
    private List<String> presetValues = new ArrayList<String>();
    /**
     * With includeMode, presetValues is an allow-list; without it, presetValues lists types to
     * hide.
     */
    protected boolean includeMode = true;

    public CommandLocationNameSNItem(Context context, int position,
                                     DeviceConfigController commandFactory, boolean enabled) {
        super(context, position, enabled);
        this.commandFactory = commandFactory;
        commandSender = ((MicroRAESetupCommandManager) commandFactory.getBleDevice());

        socketInfo = (SocketInfoCommand) commandSender.
                createItemWithValues(CommandCode.SOCKET_INFO_GET
                        .getCmdIndex(), (byte) (position - 1), (byte) 0);

        SocketInfoCommand potentialValue = (SocketInfoCommand) commandSender.
                createItemWithValues(CommandCode.SOCKET_INFO_GET.getCmdIndex(), (byte)
                        (position - 1), (byte) 4);

        initPresetValues();
        spinnerEditText.getEditText().addTextChangedListener(snTextWatcher);
        rightEditText.addTextChangedListener(snValidator);

    }

    private void showSensorSn() {
        if(sensorCmd != null) {
            rightEditText.setText(sensorCmd.getSerialNumber());
        }
    }

    private void initPresetValues() {
        // Socket 1 offers only LEL_7 and socket 2 only O2_4. Every other socket offers everything
        // except those two.
        switch (position) {
            case 1:  // LEL
                includeMode = true;
                presetValues.add(GasSensorType.LEL_7.getName());
                break;

            case 2:  // O2
                includeMode = true;
                presetValues.add(GasSensorType.O2_4.getName());
                break;

            default:
                includeMode = false; // exclude the protected values
                presetValues.add(GasSensorType.LEL_7.getName());
                presetValues.add(GasSensorType.O2_4.getName());
                break;
        }

    }

    protected List<String> getShowListByFilter() {
        List<String> showList = new ArrayList<>();
        for (int i = 0; i < spinnerItems.size(); i++) {
            String item = spinnerItems.get(i);
            if (includeMode && presetValues.contains(item)) {
                showList.add(item);
                continue;
            }
            if (!includeMode && !presetValues.contains(item)) {
                showList.add(item);
            }
        }

        // Any type named in selectItems is then dropped from the offer.
        for (int i = 0; i < selectItems.size(); i++) {
            String item = selectItems.get(i);
            if (showList.contains(item)) {
                showList.remove(item);
            }
        }

        // The current text is put back so the shown value stays selectable. For example, at socket
        // 3 with CO_8 both shown and in selectItems, it is dropped above and re-added here, ahead
        // of "N/A", which always comes last.
        String editString = spinnerEditText.getEditText().getText().toString();
        if (!editString.equals("N/A")) {
            if(!StringUtil.isEmpty(editString)) {
                if (!showList.contains(editString)) {
                    showList.add(editString);
                }
            }
        }
        showList.add("N/A");
        return showList;
    }

    public void refresh() {

        // The five known types are added only on the first refresh, so later calls do not
        // duplicate them.
        if(spinnerItems.size() == 0) {
            // populate the options
            spinnerItems.add(GasSensorType.LEL_7.getName());
            spinnerItems.add(GasSensorType.O2_4.getName());
            spinnerItems.add(GasSensorType.CO_8.getName());
            spinnerItems.add(GasSensorType.H2S_5.getName());
            spinnerItems.add(GasSensorType.HCN_2.getName());
        }
        updateFilter();
        String displayString = "N/A";
        short prgValue = socketInfo.getValue();
        // A stored value of zero means no sensor and is shown as "N/A".
        if (prgValue != (short) 0) {
            GasSensorType sType = GasSensorType.fromPRGValue(prgValue);
            displayString = sType.getName();
        }

        // setText fires snTextWatcher, so a refresh also rewrites socketInfo, may obtain a
        // SensorSnCommand and notifies the listener.
        spinnerEditText.getEditText().setText(displayString);
        spinnerEditText.getSpinner().setSelection(spinnerEditText.getList().indexOf(displayString));
        showSensorSn();
    }

    public void reload() {
        refresh();
    }

    public void updateFilter() {
        List<String> filteredList = getShowListByFilter();
        spinnerEditText.setItems(filteredList);
    }

    TextWatcher snTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Saves the text before the edit so the listener can be given both the old and new
            // values.
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String currentString = s.toString();

            // "N/A" clears the socket value, drops the serial command and empties the serial field
            // without an error.
            if (currentString.equals("N/A")) {
                socketInfo.setValue((short) 0);
                sensorCmd = null;
                rightEditText.setText("");
                rightEditText.setError(null);
                rightEditText.setForceDisable(false);
            } else if(!StringUtil.isEmpty(currentString)) {
                rightEditText.setForceDisable(true);

                // set the new sensor type
                GasSensorType newSensorType = GasSensorType.getMicroRAESensorBySensorName(currentString);
                int prgValue = newSensorType.getPRGValue();
                socketInfo.setValue((short) prgValue);

                sensorCmd = (SensorSnCommand)commandSender.createItem(CommandCode.SENSOR_SN_GET.getCmdIndex(), (byte) (position - 1));

                // If createItem gives no command for this socket, one is added through
                // addSensorCommand instead.
                if(sensorCmd == null) {
                    sensorCmd = (SensorSnCommand)commandSender.addSensorCommand(CommandCode.SENSOR_SN_GET.getCmdIndex(), (byte) (position - 1));
                }

                notifyChanged();
            }

            if(listener != null) {
                listener.onSensorChanged(previousText, currentString);
            }
        }
    };

    public void setListener(SensorListener l){
        listener = l;
    }

    public void notifyChanged(){
        if(listener != null){
            listener.onItemUpdated(this);
        }

        // When no serial is stored, the field is seeded with "S0", the prefix the validator
        // requires. Because "S0" alone fails the length check, the error shows until a full serial
        // is entered.
        if(sensorCmd!=null && sensorCmd.getSerialNumber() != null){
            rightEditText.setText(sensorCmd.getSerialNumber());
        }else{
            rightEditText.setText("S0");
        }
    }

    /**
     * Validates the sensor serial number and stores it on the sensor command.
     */
    private TextWatcher snValidator = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            validate(s.toString());
        }

        private void validate (String sn) {

            String typeString = spinnerEditText.getEditText().getText().toString();
            // No check is made while the type is "N/A", so emptying the field there raises no
            // error.
            if(typeString.equals("N/A")) {
                return;
            }
            // The pattern is "S0", then 8 letters or digits, then one letter from A-H, J-K, M-N or
            // P-W, then 1-9 or A-C, which is 12 characters in all; "S0ABCD1234A1" matches.
            String regex = "^S0[A-Za-z0-9]{8}[A-HJ-KM-NP-W][1-9A-C]$";

            if (!StringUtil.isEmpty(sn) && sn.length() == 12 && Pattern.matches(regex, sn)) {
                rightEditText.setError(null);
                if(sensorCmd != null) {
                    // Only a serial that matches is written to the command. A failing one leaves
                    // the previous serial in place.
                    sensorCmd.setSerialNumber(sn);
                }
            } else {
                rightEditText.setError(getContext().getString(R.string.ui_sn_error));
            }

        }
    };


}
