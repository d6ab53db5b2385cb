package com.honeywell.his.ha.dc.framework.database

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.honeywell.his.ha.dc.util.Log

/**
 * Description: This is the DB service for the RTM history data
 *
 * @param context - Context
 */
class RtmHistoryDataService (context : Context) : BaseContentAccessor(context) {

    private val tag = "RTMHistoryDataDBService"

    companion object {
        private val contentUri = Uri.parse("content://com.honeywell.his.ha.dc.provider.dcContentProvider/RTM_History_Data")
    }

    /**
     * Description: This deletes the RTM data history record with certain index
     *
     * @param index - The index of the RTM data history record
     */
    fun deleteByIndex(index: Int) {
        Log.d(Log.LogLevel.ERROR, tag, "delete RTMHistoryDataDBService index: $index")
        appContext.contentResolver.delete(contentUri, "data_index=?", arrayOf(index.toString()))
    }

    /**
     * Description: This deletes the RTM data history records with certain indexes
     *
     * @param indexList - The list of the indexes that are looking for to delete
     */
    fun deleteByIndexes(indexList : List<Int>) {
        // Each index is deleted in its own provider call. An empty list deletes nothing.
        for (i in indexList) {
            deleteByIndex(i)
        }
    }

    /**
     * Description: This queries the RTM data history record with certain service tag name
     *
     * @param numberOfRecords - The maximum number of records to return
     * @param serviceTag - The service tag name
     */
    fun queryRecords(numberOfRecords : Int, serviceTag : String): ArrayList<HistoryDataRecord> {
        val historyDataRecordList : ArrayList<HistoryDataRecord> = ArrayList<HistoryDataRecord>()
        val contentResolver = appContext.contentResolver
        // A null projection returns every column, and reading by position assumes the first four
        // follow the order of HistoryDataRecord's column names.
        val cursor: Cursor? = contentResolver.query(contentUri, null, "MQTT_service=?", arrayOf(serviceTag), null)

        if (cursor != null) {
            // The limit is checked only after moveToNext has advanced the cursor. A limit of zero
            // or less returns an empty list.
            while(cursor.moveToNext() && historyDataRecordList.size < numberOfRecords) {
                val rowDataMap = HashMap<String, Any>()
                for (colIndex in HistoryDataRecord.getColumnNames().indices) {
                    // Null or float fields add no key to the map, which makes the record
                    // constructor throw, so each column must be a non-null integer, text or blob.
                    if (cursor.getType(colIndex) == Cursor.FIELD_TYPE_INTEGER) {
                        rowDataMap[HistoryDataRecord.getColumnNames()[colIndex]] = cursor.getInt(colIndex)
                    }
                    else if (cursor.getType(colIndex) == Cursor.FIELD_TYPE_STRING) {
                        rowDataMap[HistoryDataRecord.getColumnNames()[colIndex]] = cursor.getString(colIndex)
                    }
                    else if (cursor.getType(colIndex) == Cursor.FIELD_TYPE_BLOB) {
                        rowDataMap[HistoryDataRecord.getColumnNames()[colIndex]] = cursor.getBlob(colIndex)
                    }
                }
                historyDataRecordList.add(HistoryDataRecord(rowDataMap))
            }
            cursor.close()
        }
        return historyDataRecordList
    }
}
