/*
 * Drives a slot configuration exchange through the inherited status field: status 1 sends the
 * open/close setup command, status 4 runs the config download or upload, and status 6 sends the
 * setup command again, after which status returns to 0. findCurrentItem picks the command for the
 * current status. parseResponse lets that command parse the reply and then advances status.
 * beginSetPhase encodes the downloaded config into the uploader, so it has to run before an upload
 * step.
 */
package com.honeywell.his.ha.dc.device.raccoon;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.ha.dc.core.config.model.table.ConfigTable.ConfigCodec;

import java.util.List;

public class SlotProtocolHandler extends ConfigTaskBase {

    /**
     * The same setup command instance serves both status 1 and status 6.
     */
    private AbstractCalCommand openCloseCommand = new DcOpenCloseCommand();
    private ConfigDownloader configDownloader = new ConfigDownloader();
    private ConfigUploader configUploader = new ConfigUploader();

    public SlotProtocolHandler(BaseDevice device) {
        super(device);
    }

    /**
     * Ends the cycle: status 0 makes findCurrentItem return null, and stepMode 1 selects the
     * uploader for the next transfer step.
     */
    private void resetState(SensorState parseResult) {
        stepMode = 1;
        status = 0;
    }

    private void onSetupByte(int state) {
        // The status code must equal the character '1' (49); any other code leaves status at 1, so
        // findCurrentItem keeps returning the setup command. The downloader is reset before status
        // 4 begins.
        if ((char) state == '1') {
            status = 4;
            configDownloader.reset();
        }
    }

    private void updateTransferState(SensorState parseResult){
        // Success and failure both move to status 6; any other result keeps status 4, so the same
        // transfer command stays current.
        if (parseResult == SensorState.GET_SUCCESS
                || parseResult == SensorState.SET_SUCCESS) {
            status = 6;
        } else if (parseResult == SensorState.GET_FAILED
                || parseResult == SensorState.SET_FAILED) {
            status = 6;
        }
    }

    @Override
    public SensorState parseResponse(byte[] byteArray) {

        if (null == currentItem) {
            return SensorState.GET_FAILED;
        }

        //先解析返回的数据。
        SensorState parseResult = currentItem.parseResponse(byteArray);
        switch (status) {
            case 4:
                updateTransferState(parseResult);
                break;
            case 1:
                // The reply is rejected if status 1 is paired with another command, even though
                // that command has already parsed the bytes.
                if (currentItem instanceof DcOpenCloseCommand == false) {
                    return SensorState.GET_FAILED;
                }
                DcOpenCloseCommand openClose = (DcOpenCloseCommand) currentItem;
                onSetupByte(openClose.getStatusCode());
                break;
            case 6:
                resetState(parseResult);
                break;
        }

        return parseResult;
    }

    @Override
    public boolean hasChanges() {
        return true;
    }

    @Override
    protected void runExtraTask(int status) {
    }

    @Override
    public AbstractCalCommand findCurrentItem() {

        // status 1 and 6 use the setup command, status 4 the download or upload command
        switch (status) {
            case 1:
                currentItem = openCloseCommand;
                break;
            case 4:
                // stepMode 0 selects the downloader; any other value, including the 1 set by
                // resetState, selects the uploader.
                if (0 == stepMode) {
                    currentItem = configDownloader;
                } else {
                    currentItem = configUploader;
                }
                break;
            case 6:
                currentItem = openCloseCommand;
                break;

            default:
                currentItem = null;
                break;
        }

        return currentItem;
    }

    @Override
    public void beginSetPhase() {
        super.beginSetPhase();
        byte[] result = new byte[]{};

        try {
            // If encoding throws, the stack trace is printed and the uploader receives the empty
            // array instead.
            result = ConfigCodec.encode(configDownloader.getConfig());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        configUploader.setUploadData(result);
        // Reset follows setUploadData, so the uploader is reset with the new data already in
        // place.
        configUploader.reset();
    }

    public ConfigDownloader getConfigDownloader() {
        return configDownloader;
    }


    @Override
    public boolean isReady() {
        return false;
    }


    @Override
    public boolean isIdle() {
        return false;
    }

    @Override
    public AbstractCalCommand findItemByCmd(int cmd) {
        return null;
    }

    @Override
    public AbstractCalCommand createItem(int cmd, byte specCmd) {
        return null;
    }

    @Override
    public AbstractCalCommand createItemWithValues(int cmd, byte specCmd, byte value) {
        return null;
    }

    @Override
    public List<AbstractCalCommand> getItemsByIndex(int index) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }


}
