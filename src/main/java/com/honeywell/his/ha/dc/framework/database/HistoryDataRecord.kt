package com.honeywell.his.ha.dc.framework.database

/**
 * Description: This is the history data record to be stored and retrieved from the history database
 *
 */
class HistoryDataRecord {

    private var dataIndex : Int
    private var dataBytes : ByteArray


    constructor() {
        dataIndex = 0
        dataBytes = ByteArray(1)
    }

    constructor(map : HashMap<String, Any>) {
        // Each cast throws if its key is missing or holds another type, so the map must carry all
        // four columns.
        dataIndex = map[columnNames[0]] as Int
        // User name and service are required in the row but not kept in the record
        val userName = map[columnNames[1]] as String
        val mqttService = map[columnNames[2]] as String
        dataBytes = map[columnNames[3]] as ByteArray
    }

    fun getDataBytes() : ByteArray { return dataBytes }
    fun getDataIndex() : Int { return dataIndex}

    companion object {
        /**
         * Order must match the table's column order, since queryRecords maps cursor positions to
         * these names.
         */
        private val columnNames = arrayOf("data_index", "user_name", "MQTT_service", "data_bytes")
        fun getColumnNames() : Array<String> {
            return columnNames
        }
    }
}
