/*
 * Supplies nine fixed UUID strings; a caller finds a service by one of the two service UUIDs, then
 * a characteristic within it, and any string not in UUID form makes UUID.fromString throw
 * IllegalArgumentException.
 */
package com.honeywell.his.ha.dc.core.device;

/**
 * GATT service and characteristic UUIDs of an instrument's BLE module, as strings for
 * UUID.fromString. The custom service carries the command frames (write and notify); the main
 * service ffc0 carries the module's data characteristic (ffc5) and the characteristics ffc1-ffc4.
 */
public interface GattUuidProvider {

    String getFfc4CharacteristicUuid();

    String getDataCharacteristicUuid();

    String getCustomCharacteristicUuid();

    String getCustomNotifyCharacteristicUuid();

    String getCustomServiceUuid();

    String getFfc3CharacteristicUuid();

    String getMainServiceUuid();

    String getFfc1CharacteristicUuid();

    String getFfc2CharacteristicUuid();
}
