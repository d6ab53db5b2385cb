/*
 * Holds the fields of one decoded event log record and turns its five peak readings into display
 * text. Each getPeakValueStringOfSlotN first asks getSpecialReading whether the raw value is a
 * sentinel with a localized label. If it is not, the getter shows the value divided by 100.
 */
package com.honeywell.his.ha.dc.c.g.b.eventlog

import com.honeywell.his.ha.dc.MCSApplication
import com.honeywell.his.ha.dc.R
import com.honeywell.his.ha.dc.util.StringUtil
import java.io.Serializable

/**
 * Event record parsed from the event log data of the device
 */
class EventRecord : Serializable {
    /**
     * Holds the numeric value of the RecordType the frame was parsed as.
     */
    var mRcordType: Short = 0
    var mStartTime: Long = 0 /*start time of the event*/
    var mEvetDuration: Int = 0
    var mStatusFlagByteValueSlot1: Byte = 0
    var mStatusFlagByteValueSlot2: Byte = 0
    var mStatusFlagByteValueSlot3: Byte = 0
    var mStatusFlagByteValueSlot4: Byte = 0
    var mStatusFlagByteValueSlot5: Byte = 0
    var mPeakReadingDuringEventSlot1: Int = 0
    var mPeakReadingDuringEventSlot2: Int = 0
    var mPeakReadingDuringEventSlot3: Int = 0
    var mPeakReadingDuringEventSlot4: Int = 0
    var mPeakReadingDuringEventSlot5: Int = 0
    /**
     * EventLogParser sets this to true for frames whose checksum did not match, and such records
     * carry no decoded values.
     */
    var mIsEmpty: Boolean = false

    private val serialVersionUID = 12345678993L
    private val SENSOR_DISABLED = -1 // 0xFFFFFFFF(-1)=> SENSOR_DISABLED
    private val SENSOR_WARMING_UP = -2 // 0xFFFFFFFE(-2)=> SENSOR_WARMING_UP
    private val NOT_AVAILABLE = -4 // 0xFFFFFFFC(-4)=> NOT AVAILABLE

    /**
     * Returns an empty string for any reading other than the three sentinels, which is how the
     * slot getters tell ordinary readings apart. The labels come from string resources, which are
     * reached through the MCSApplication instance.
     */
    fun getSpecialReading(originalReading: Int): String {
        var specialReading = ""
        val application =
            MCSApplication.getInstance()
        if (originalReading == SENSOR_DISABLED) {
            specialReading = application.getString(R.string.sensor_disabled)
        } else if (originalReading == SENSOR_WARMING_UP) {
            specialReading = application.getString(R.string.sensor_warming_up)
        } else if (originalReading == NOT_AVAILABLE) {
            specialReading = application.getString(R.string.na)
        }
        return specialReading
    }

    fun getPeakValueStringOfSlot1(): String? {
        var peakValue = getSpecialReading(mPeakReadingDuringEventSlot1)
        if (StringUtil.isEmpty(peakValue)) {
            // Example: a raw reading of 1234 becomes 12.34 after float division, and -3 is not a
            // sentinel, so it becomes -0.03.
            peakValue = (mPeakReadingDuringEventSlot1.toFloat() / 100).toString()
        }
        return peakValue
    }

    fun getPeakValueStringOfSlot2(): String? {
        var peakValue = getSpecialReading(mPeakReadingDuringEventSlot2)
        if (StringUtil.isEmpty(peakValue)) {
            peakValue = (mPeakReadingDuringEventSlot2.toFloat() / 100).toString()
        }
        return peakValue
    }

    fun getPeakValueStringOfSlot3(): String? {
        var peakValue = getSpecialReading(mPeakReadingDuringEventSlot3)
        if (StringUtil.isEmpty(peakValue)) {
            peakValue = (mPeakReadingDuringEventSlot3.toFloat() / 100).toString()
        }
        return peakValue
    }

    fun getPeakValueStringOfSlot4(): String? {
        var peakValue = getSpecialReading(mPeakReadingDuringEventSlot4)
        if (StringUtil.isEmpty(peakValue)) {
            peakValue = (mPeakReadingDuringEventSlot4.toFloat() / 100).toString()
        }
        return peakValue
    }

    fun getPeakValueStringOfSlot5(): String? {
        var peakValue = getSpecialReading(mPeakReadingDuringEventSlot5)
        if (StringUtil.isEmpty(peakValue)) {
            peakValue = (mPeakReadingDuringEventSlot5.toFloat() / 100).toString()
        }
        return peakValue
    }
}
