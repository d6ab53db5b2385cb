/*
 * Gets and sets two text fields, a user name and an alias, in one command. The 17-byte set payload
 * holds the name's encoded bytes at 0–7 and the alias at 9–16, and index 8 is not written here.
 * These offsets match the ones parseResponse reads, TAIL_SIZE and TAIL_SIZE + 9. The parsed or
 * sent strings live in params at indexes 0 and 1. checkChanged, getChangedItems and revertItem
 * compare against or restore from these entries, and revertItem looks up the tags that
 * getChangedItems records.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.Arrays;
import java.util.List;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

/**
 * 命令(设置/获取命令)--Site/User, 一个命令支持两个参数
 */

public class SiteUserCommand extends AbstractCalCommand {
    private String userName;
    private String userAlias;

    public SiteUserCommand() {
        this.readCommand = CommandCode.SITE_USER_SET;
        this.writeCommand = CommandCode.SITE_USER_GET;
        this.payload = new byte[17];
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        if (isGet) {
            return new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
        } else {//Set
            // Up to 8 encoded bytes are copied from each string in the default charset. Longer
            // names are cut to 8, and a string that encodes to fewer than 8 bytes is padded with zero bytes.
            System.arraycopy(Arrays.copyOf(userName.getBytes(), 8), 0, payload, 0, 8);
            System.arraycopy(Arrays.copyOf(userAlias.getBytes(), 8), 0, payload, 9, 8);

            return new CommandFrame(this.readCommand.getCmdValue(), payload, this.readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        // Both lists are rebuilt on each call, so they reflect only the latest comparison.
        items.clear();
        itemTags.clear();

        //满足自定义条件--改变itemTags
        String oldUserName = (String) params.get(0);
        String oldUserAlias = (String) params.get(1);
        // Example: with a parsed name "A" and alias "B", setUserName("C") builds only the first
        // row, with value C and unit A, and adds the tag {0, "A"}.
        if (!userName.equals(oldUserName)) {
            CalParamItem nextItem = new CalParamItem();
            nextItem.setValue(userName);
            // Each tag is {field id, old value}, added in step with items, so revertItem(id)
            // finds the same row by position.
            nextItem.setUnit(oldUserName);//previous value as unit
            nextItem.setText(MCSApplication.getInstance().getString(R.string.cal_param_pass1));

            nextItem.setEnabled(false);
            items.add(nextItem);
            Object note[] = {0, oldUserName};
            itemTags.add(note);
        }
        // If only the alias changed, its row sits at position 0, so revertItem relies on the tag's
        // field id, not the position, to pick the alias.
        if (!userAlias.equals(oldUserAlias)) {
            CalParamItem nextItem = new CalParamItem();
            nextItem.setValue(userAlias);
            nextItem.setUnit(oldUserAlias);//previous value as unit
            nextItem.setText(MCSApplication.getInstance().getString(R.string.cal_param_alias1));

            nextItem.setEnabled(false);
            items.add(nextItem);
            Object note[] = {1, oldUserAlias};
            itemTags.add(note);
        }

        return items;
    }

    @Override
    public String[] getOptions() {
        // The order, name then alias, matches the order in which setOptions reads the array.
        String[] texts = new String[2];
        texts[0] = userName;
        texts[1] = userAlias;

        return texts;
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        byte[] cmdCode = ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode type = CommandCode.fromValue(cmdCode, true);

        // A get response is decoded from two 8-byte slices at TAIL_SIZE and TAIL_SIZE + 9. Any
        // other code is treated as a set acknowledgement, and the values just sent become the
        // baseline.
        if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            //deserialize
            byte[] userNameBytes = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE, 8);
            userName = ByteUtils.bytesToString(userNameBytes);//pack--params
            byte[] userAliasBytes = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE + 9, 8);
            userAlias = ByteUtils.bytesToString(userAliasBytes);//pack--params
            // params holds new String copies, which are distinct objects from the fields;
            // checkChanged compares with equals, so the baseline still matches until a field's
            // content differs.
            params.add(new String(userName));//0--userName
            params.add(new String(userAlias));//1--userAlias
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;

            params.clear();
            params.add(new String(userName));//0--userName
            params.add(new String(userAlias));//1--userAlias
            state = SensorState.SET_SUCCESS;
        }

        return state;
    }

    @Override
    public void revertItem(int id) {
        // id is a row position in the last getChangedItems result. A tag with field id 0 restores
        // the name and 1 restores the alias, and each setter recomputes changed.
        Object listData = itemTags.get(id);
        int itemId = (int) ((Object[]) listData)[0];
        switch (itemId) {
            case 0:
                String oldUserName = (String) ((Object[]) listData)[1];
                setUserName(oldUserName);
                break;
            case 1:
                String oldUserAlias = (String) ((Object[]) listData)[1];
                setUserAlias(oldUserAlias);
                break;
            default:
                break;
        }
    }

    @Override
    public void setOptions(String[] txts) {
        // Any exception, such as one from an array with a single element, is swallowed. Fields
        // assigned before it keep their new values, and checkChanged is skipped.
        try {
            int i = 0;
            userName = txts[i++];
            userAlias = txts[i++];

            checkChanged();
        } catch (Exception e) {
        }
    }

    /**
     * changed is true when either string differs by equals from its params entry, and false only
     * when both match.
     */
    public void checkChanged() {
        String oldUserName = (String) params.get(0);//item原始数值
        String oldUserAlias = (String) params.get(1);//item原始数值
        if (userName.equals(oldUserName) && userAlias.equals(oldUserAlias)) {//修改数值相等
            changed = false;
        } else {
            changed = true;
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public void setUserName(String value) {
        userName = value;
        checkChanged();
    }

    public void setUserAlias(String value) {
        userAlias = value;
        checkChanged();
    }
}
