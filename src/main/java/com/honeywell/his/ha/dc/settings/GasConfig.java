/*
 * Holds one gas entry's settings, decodes them from a device payload, packs them into a 133-byte
 * write buffer, and compares two entries field by field. parserData fills the inherited fields
 * from fixed offsets. getPackageBytes writes the same fields at those offsets shifted by four,
 * after a four-byte prefix. isHasChange and getChanges check the same thirteen fields, so a caller
 * can test first and then build the rows. In both, this object's values are the new ones and the
 * argument's values are the old ones.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.c.p.model.GasInfo;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class GasConfig extends GasInfo {

    /**
     * Builds one read-only row for the change list. The unit slot carries the old value and the
     * value slot the new one. The text is the gas label plus the field name, and the tag is a
     * fixed English key for the field.
     */
    private CalParamItem createChange(String oldValue, String newValue, int textId, String tag){
        // Gas numbers shown to the user start at one: mGasIndex 0 gives the label string followed
        // by 1 and a space.
        String label = MCSApplication.getInstance().getString(R.string.ms_text_090_gas_id) +
                (mGasIndex + 1) + " ";
        CalParamItem item = new CalParamItem();
        item.setValue(newValue);
        item.setUnit(oldValue);
        item.setText(label + MCSApplication.getInstance().getString(textId));
        item.setEnabled(false);
        item.setTag(tag);
        return item;
    }

    /**
     * 更改项
     * */
    public void getChanges(List<CalParamItem> items, GasConfig gasConfig){
        // Each differing field appends one row, in this fixed order, and the list keeps any rows
        // it already held. The three text fields of this object must be non-null because equals is
        // called on them.
        if (!this.mGasName.equals(gasConfig.getGasName())){
            items.add(createChange(gasConfig.getGasName(), this.mGasName, R.string.ms_gas_name, "Gas Name"));
        }

        if (!this.mFomula.equals(gasConfig.getFomula())) {
            items.add(createChange(gasConfig.getFomula(), this.mFomula, R.string.ms_fomula, "Fomula"));
        }

        if (!this.mGasNumber.equals(gasConfig.getGasNumber())) {
            items.add(createChange(gasConfig.getGasNumber(), this.mGasNumber, R.string.ms_text_085_gas_num, "Gas Number"));
        }

        // Numbers are compared by their String.valueOf text. For floating values this means 0.0
        // and -0.0 count as different while NaN matches NaN.
        if (!String.valueOf(this.mMW).equals(String.valueOf(gasConfig.getMW()))) {
            items.add(createChange(String.valueOf(gasConfig.getMW()), String.valueOf(this.mMW), R.string.ms_mw, "MW"));
        }

        if (!String.valueOf(this.mCF98).equals(String.valueOf(gasConfig.getCF98()))) {
            items.add(createChange(String.valueOf(gasConfig.getCF98()), String.valueOf(this.mCF98), R.string.ms_cf_98,"CF 98"));
        }

        if (!String.valueOf(this.mCF106).equals(String.valueOf(gasConfig.getCF106()))) {
            items.add(createChange(String.valueOf(gasConfig.getCF106()), String.valueOf(this.mCF106), R.string.ms_cf_106, "CF 106"));
        }

        if (!String.valueOf(this.mCF117).equals(String.valueOf(gasConfig.getCF117()))) {
            items.add(createChange(String.valueOf(gasConfig.getCF117()), String.valueOf(this.mCF117), R.string.ms_cf_117, "CF 117"));
        }

        if (!String.valueOf(this.mCFLEL).equals(String.valueOf(gasConfig.getCFLEL()))) {
            items.add(createChange(String.valueOf(gasConfig.getCFLEL()), String.valueOf(this.mCFLEL), R.string.ms_cf_lel, "CF LEL"));
        }

        // The alarms and span are compared the same way. mPVLEL and mMinRAELEL are packed by
        // getPackageBytes but are not compared here or in isHasChange.
        if (!String.valueOf(this.mHighAlarm).equals(String.valueOf(gasConfig.getHighAlarm()))) {
            items.add(createChange(String.valueOf(gasConfig.getHighAlarm()), String.valueOf(this.mHighAlarm), R.string.ms_alarm_high, "High Alarm"));
        }

        if (!String.valueOf(this.mLowAlarm).equals(String.valueOf(gasConfig.getLowAlarm()))) {
            items.add(createChange(String.valueOf(gasConfig.getLowAlarm()), String.valueOf(this.mLowAlarm), R.string.ms_alarm_low, "Low Alarm"));
        }

        if (!String.valueOf(this.mTWAAlarm).equals(String.valueOf(gasConfig.getTWAAlarm()))) {
            items.add(createChange(String.valueOf(gasConfig.getTWAAlarm()), String.valueOf(this.mTWAAlarm), R.string.ms_twa_alarm, "TWA Alarm"));
        }

        if (!String.valueOf(this.mSTELAlarm).equals(String.valueOf(gasConfig.getSTELAlarm()))) {
            items.add(createChange(String.valueOf(gasConfig.getSTELAlarm()), String.valueOf(this.mSTELAlarm), R.string.ms_stel_alarm, "STEL Alarm"));
        }

        if (!String.valueOf(this.mSpan).equals(String.valueOf(gasConfig.getSpan()))) {
            items.add(createChange(String.valueOf(gasConfig.getSpan()), String.valueOf(this.mSpan), R.string.ms_text_005_span_id, "Span"));
        }
    }

    /**
     * 封包
     * */
    @Override
    public byte[] getPackageBytes() {
        // The four-byte prefix plus 128 bytes of fields ends at offset 131, so the last of the 133
        // bytes stays zero. The fresh array also leaves the unused tail of each text slot zero.
        byte[] dst = new byte[133];
        // The prefix is the gas index, then 1 and two zero bytes, ahead of the field block that
        // parserData reads from offset 0.
        dst[0] = this.mGasIndex;
        dst[1] = 1;
        dst[2] = 0;
        dst[3] = 0;
        // The text slots start at 4 (48 bytes), 52 (16) and 68 (16). The copy length is the
        // character count, so each text must fit its slot.
        System.arraycopy(this.mGasName.getBytes(), 0, dst, 4, this.mGasName.length());
        System.arraycopy(this.mFomula.getBytes(), 0, dst, 52, this.mFomula.length());
        System.arraycopy(this.mGasNumber.getBytes(), 0, dst, 68, this.mGasNumber.length());

        // Each field lands four bytes after its parserData offset; for example, mMW is read at 80
        // and written at 84. The five ints from 112 use the same true flag that parserData reads
        // them with.
        System.arraycopy(ByteUtils.floatToBytes(mMW), 0, dst, 84, 4);
        System.arraycopy(ByteUtils.floatToBytes(mCF98), 0, dst, 88, 4);
        System.arraycopy(ByteUtils.floatToBytes(mCF106), 0, dst, 92, 4);
        System.arraycopy(ByteUtils.floatToBytes(mCF117), 0, dst, 96, 4);
        System.arraycopy(ByteUtils.floatToBytes(mCFLEL), 0, dst, 100, 4);
        System.arraycopy(ByteUtils.floatToBytes(mPVLEL), 0, dst, 104, 4);
        System.arraycopy(ByteUtils.floatToBytes(mMinRAELEL), 0, dst, 108, 4);
        System.arraycopy(ByteUtils.intToBytes(mHighAlarm, true), 0, dst, 112, 4);
        System.arraycopy(ByteUtils.intToBytes(mLowAlarm, true), 0, dst, 116, 4);
        System.arraycopy(ByteUtils.intToBytes(mTWAAlarm, true), 0, dst, 120, 4);
        System.arraycopy(ByteUtils.intToBytes(mSTELAlarm, true), 0, dst, 124, 4);
        System.arraycopy(ByteUtils.intToBytes(mSpan, true), 0, dst, 128, 4);
        return dst;
    }


    /**
     * 判断是否存在修改
     * */
    public boolean isHasChange(GasConfig gasConfig){
        // It is true exactly when getChanges would add at least one row, and it stops at the first
        // difference.
        return !this.mGasName.equals(gasConfig.getGasName())
                || !this.mFomula.equals(gasConfig.getFomula())
                || !this.mGasNumber.equals(gasConfig.getGasNumber())
                || !String.valueOf(this.mMW).equals(String.valueOf(gasConfig.getMW()))
                || !String.valueOf(this.mCF98).equals(String.valueOf(gasConfig.getCF98()))
                || !String.valueOf(this.mCF106).equals(String.valueOf(gasConfig.getCF106()))
                || !String.valueOf(this.mCF117).equals(String.valueOf(gasConfig.getCF117()))
        		|| !String.valueOf(this.mCFLEL).equals(String.valueOf(gasConfig.getCFLEL()))
                || !String.valueOf(this.mHighAlarm).equals(String.valueOf(gasConfig.getHighAlarm()))
                || !String.valueOf(this.mLowAlarm).equals(String.valueOf(gasConfig.getLowAlarm()))
                || !String.valueOf(this.mTWAAlarm).equals(String.valueOf(gasConfig.getTWAAlarm()))
                || !String.valueOf(this.mSTELAlarm).equals(String.valueOf(gasConfig.getSTELAlarm()))
                || !String.valueOf(this.mSpan).equals(String.valueOf(gasConfig.getSpan()));
    }

    @Override
    public void parserData(byte[] payload) {
        // The name is 48 bytes at 0, the formula 16 at 48 and the gas number 16 at 64, followed by
        // seven 4-byte floats from 80 and five ints from 108, 128 bytes in all. mGasIndex is not
        // taken from the payload.
        this.mGasName = ByteUtils.bytesToString(ByteUtils.subBytes(payload, 0, 48));
        this.mFomula = ByteUtils.bytesToString(ByteUtils.subBytes(payload, 48, 16));
        this.mGasNumber = ByteUtils.bytesToString(ByteUtils.subBytes(payload, 64, 16));
        this.mMW = ByteUtils.readFloat(payload, 80);
        this.mCF98 = ByteUtils.readFloat(payload, 84);
        this.mCF106 = ByteUtils.readFloat(payload, 88);
        this.mCF117 = ByteUtils.readFloat(payload, 92);
        this.mCFLEL = ByteUtils.readFloat(payload, 96);
        this.mPVLEL = ByteUtils.readFloat(payload, 100);
        this.mMinRAELEL = ByteUtils.readFloat(payload, 104);
        this.mHighAlarm = ByteUtils.readInt(payload, 108, true);
        this.mLowAlarm = ByteUtils.readInt(payload, 112, true);
        this.mTWAAlarm = ByteUtils.readInt(payload, 116, true);
        this.mSTELAlarm = ByteUtils.readInt(payload, 120, true);
        this.mSpan = ByteUtils.readInt(payload, 124, true);
    }
}
