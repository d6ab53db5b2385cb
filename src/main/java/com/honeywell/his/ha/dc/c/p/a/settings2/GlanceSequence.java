/*
 * Gets and sets an ordered list of byte entries and tracks edits against the list last confirmed
 * by the device. A get reply is scanned up to a 0xff terminator into the sequence, and a copy goes
 * into params index 0 as the baseline. A set builds a payload of start page, count, entries and
 * 0xff. setSequence, setOptions and revertItem replace the list and compare it element by element
 * with the baseline to set the changed flag. Baseline and current list are separate list objects,
 * so editing one leaves the other as it was.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取和设置Sequence
 */

public class GlanceSequence extends AbstractCalCommand {

    private List<Byte> sequence = new ArrayList<>();

    public GlanceSequence() {
        readCommand = CommandCode.GLANCE_SEQ_SET;
        writeCommand = CommandCode.GLANCE_SEQ_GET;
        requestBytes = new byte[]{0, (byte) 40};
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        if (isGet) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // One start byte, one count byte, the entries, then the terminator, hence size + 3;
            // for sequence [3, 1] the payload is {0, 3, 3, 1, 0xff}, and the count 3 includes the
            // terminator.
            payload = new byte[sequence.size() + 3];
            byte[] temp = new byte[sequence.size()];
            for (int i = 0; i < sequence.size(); i++) {
                temp[i] = sequence.get(i);
            }
            //起始页
            payload[0] = 0;
            //条目数（包含0xff结尾）
            payload[1] = (byte) (sequence.size() + 1);
            System.arraycopy(temp, 0, payload, 2, temp.length);
            //结尾
            payload[payload.length - 1] = (byte) 0xff;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        CalParamItem item = new CalParamItem();
        //将List<Byte>写入extra字段（引用不能直接赋值）
        item.setExtra(new ArrayList<Byte>(sequence));
        items.add(item);
        return items;
    }

    @Override
    public String[] getOptions() {
        String[] options = new String[sequence.size()];
        for (int i = 0; i < options.length; i++) {
            options[i] = String.valueOf(sequence.get(i));
        }
        return options;
    }

    @Override
    public SensorState parseResponse(byte[] dat) {
        //从字节流取命令
        byte[] cmdNum = ByteUtils.subBytes(dat, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode code = CommandCode.fromValue(cmdNum, true);
        if (code.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            sequence.clear();
            int offset = ByteUtils.getByte(dat, CommandFrame.TAIL_SIZE);
            //读取列表
            int endIndex = 0;
            // The scan starts one byte past TAIL_SIZE and stops at the first 0xff; the entries are
            // the bytes in between, so 0xff itself can never be read back as an entry.
            for (int i = CommandFrame.TAIL_SIZE + 1; i < dat.length; i++) {
                if (dat[i] == (byte) 0xff) {
                    endIndex = i;
                    break;
                }
            }
            byte[] sub = ByteUtils.subBytes(dat, CommandFrame.TAIL_SIZE + 1, endIndex - (CommandFrame.TAIL_SIZE + 1));
            for (int i = 0; i < sub.length; i++) {
                sequence.add(sub[i]);
            }
            //引用不能直接赋值
            ArrayList<Byte> arrayList = new ArrayList<>();
            arrayList.addAll(sequence);
            params.add(arrayList);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            //引用不能直接赋值
            List<Byte> temp = new ArrayList<>(sequence);
            params.add(temp);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        List<Byte> lt = (List<Byte>) params.get(0);
        setSequence(lt);
    }

    @Override
    public void setOptions(String[] options) {
        try {
            List<Byte> newSequence = new ArrayList<>();
            for (int i = 0; i < options.length; i++) {
                // Each option must parse as a byte (-128 to 127); a bad option throws before
                // setSequence runs, so the swallowed exception leaves the list and changed flag
                // untouched.
                byte temp = Byte.parseByte(options[i]);
                newSequence.add(temp);
            }
            setSequence(newSequence);
        } catch (Exception e) {
        }
    }

    public List<Byte> getSequence() {
        return sequence;
    }

    public void setSequence(List<Byte> sequence) {
        // Copying first keeps this working when the caller passes this same list, as getSequence
        // returns it: clearing it would otherwise empty the source before addAll.
        List<Byte> copy = new ArrayList<>(sequence);
        this.sequence.clear();
        this.sequence.addAll(copy);
        List<Byte> old = (List<Byte>) params.get(0);
        // A length difference already means a change; otherwise the first differing entry sets
        // changed, and only an identical list clears it.
        if (this.sequence.size() != old.size()) {
            changed = true;
            return;
        } else {
            for (int i = 0; i < this.sequence.size(); i++) {
                if (this.sequence.get(i).byteValue() != old.get(i).byteValue()) {
                    changed = true;
                    return;
                }
            }
            changed = false;
        }

    }

}
