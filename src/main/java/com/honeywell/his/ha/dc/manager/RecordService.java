package com.honeywell.his.ha.dc.manager;

import com.honeywell.his.ha.dc.bumpcalireport.CalibrationResultSection;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationResultSection2;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.bumpcalireport.DevInfo;
import com.honeywell.his.ha.dc.framework.app.SensorResultData;

import java.util.Date;
import java.util.List;

/**
 * Supplies the texts, dates, device info and calibration result sections used to build a report.
 * Methods with an int index return one entry for that index. Check the implementation for what
 * each letter-named method returns before relying on it.
 */
public interface RecordService {
    String getTextA(int index);

    String getTextB(int index);

    String getTextC(int index);

    String getTextD(int index);

    String getTextE(int index);

    String getTextF();

    List<Integer> getIndexListG();

    DevInfo getInfoH();

    String formatI(String first, String second);

    String getTextJ(int index);

    String formatK(String first, String second);

    String getTextL(byte value);

    long getTimeM();

    String getTextN(int index);

    String getTextO(int index);

    boolean isSamePair(String first, String second);

    Date getDateQ(int index);

    int getValueR(int index);

    String getTextS(int index);

    String getTextT(String text);

    DevInfo getInfoU();

    String getTextV();

    Date getDateW();

    List<Integer> getIndexListX();

    String getTextY(int index);

    String getTextAt(int index);

    String getTextBt(int index);

    CalibrationResultSection2 getHandlerC(CalibrationType type);

    Date getDateD();

    String formatE(String first, String second);

    String getTextF(int index);

    String getTextG(int index);

    String getTextH(String text);

    String getTextI(int index);

    DevInfo getInfoJ();

    String formatK2(SensorResultData data, String text);

    String getTextL2(int index);

    long getTimeM2();

    String getTextN2();

    String getTextO2();

    String getTextP(CalibrationType type);

    String getTextQ();

    long getTimeR();

    String formatS(String first, String second);

    String getTextT2(int index);

    long getTimeU();

    CalibrationResultSection getInfoV();

    String getTextW();

    String getTextX();

    String formatY(SensorResultData data, String text);

    String getTextZ(int index);

    /**
     * Returns the sensor ID for the entry at the given index as a short.
     */
    short getSensorID(int index);
}
