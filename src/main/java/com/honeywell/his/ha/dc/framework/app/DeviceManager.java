/*
 * Keeps the app-wide registry of devices: the list of connected devices, the paired devices
 * rebuilt from PairedDeviceDao records, and per-model or per-address helper objects (connectors,
 * record managers, event log managers, data sources, configurators, pairing and calibration
 * controllers) that are created on first request and then reused. refreshDevices ties these
 * together: it rebuilds the model map from stored records, marks the unconnected ones as unpaired,
 * ensures each has a connector and drops connectors whose model is gone. Otto Subscribe handlers
 * keep the current device's ready flag and the connectors' security keys in step with connection
 * events. A password stored per address is checked against the device's security key; on a
 * mismatch the manager deselects the device, disconnects everything and posts a DeviceProbe for
 * it.
 */
package com.honeywell.his.ha.dc.framework.app;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.calibration.bump.CalBumpSession;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.configurator.BaseConfigurator;
import com.honeywell.his.ha.dc.configurator.ConfiguratorFactory;
import com.honeywell.his.ha.dc.device.data.factory.DeviceDataSource;
import com.honeywell.his.ha.dc.device.data.factory.DeviceViewFactory;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.core.device.DeviceFactory;
import com.honeywell.his.ha.dc.core.device.arearae.AreaRaeDevice;
import com.honeywell.his.ha.dc.core.device.arearae.ModuleNameReader;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.BleCommandHandler;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloController;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloDevice;
import com.honeywell.his.ha.dc.core.device.bwultra.BwUltraConnector;
import com.honeywell.his.ha.dc.core.device.bwultra.BwUltraDevice;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceListChangedEvent;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceReadyEvent;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceSelectedEvent;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.device.raccoon.DeviceSession;
import com.honeywell.his.ha.dc.device.raccoon.RaccoonDevice;
import com.honeywell.his.ha.dc.sensor.ble.BleDevice;
import com.honeywell.his.ha.dc.sensor.ble.BleDeviceInfo;
import com.honeywell.his.ha.dc.instrument.MicroRaeInstrument;
import com.honeywell.his.ha.dc.instrument.MicroRaeSession;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;
import com.honeywell.his.ha.dc.multirae.sensor.MultiRaeDataManager;
import com.honeywell.his.ha.dc.c.d.device.SensorDevice;
import com.honeywell.his.ha.dc.c.d.device.SensorSessionHandler;
import com.honeywell.his.ha.dc.c.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.event.DeviceProbe;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.eventlog.EventLogManagerFactory;
import com.honeywell.his.ha.dc.eventlog2.EventLogManager;
import com.honeywell.his.ha.dc.device.paired.PairedDevice;
import com.honeywell.his.ha.dc.manager.ManagerFactory;
import com.honeywell.his.ha.dc.manager.RecordManager;
import com.honeywell.his.ha.dc.framework.database.PairedDeviceDao;
import com.honeywell.his.ha.dc.framework.view.state.PageStateStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceManager {

    /**
     * Created by the first getInstance call; the Context given then is the one kept for the life
     * of the process.
     */
    private static DeviceManager instance;

    /**
     * Static monitor taken only by isDeviceRegistered; no other method here synchronizes on it.
     */
    private static Object lock = new Object();
    private Context context;
    /**
     * Devices added through addDevice and removed by disconnectDevice or clearDevices;
     * isAddressConnected searches this list before asking the system.
     */
    private List<BaseDevice> devices;
    /**
     * Rebuilt by refreshDevices: the paired devices whose address isn't currently connected.
     */
    private List<BaseDevice> unpairedDevices;

    /**
     * Keyed by model name; disconnectDevice drops the entry for the disconnected model.
     */
    private HashMap<String, String> modelNumbers;
    /**
     * Keyed by device address; setPassword writes it and removePassword clears it.
     */
    private HashMap<String, String> passwords;
    /**
     * One connector per model name, created in createController and pruned by refreshDevices when
     * the model is no longer paired.
     */
    private HashMap<String, DeviceConnector> deviceControllers = new HashMap<>();
    /**
     * Keyed by address and filled by getLeConnection when isLe is false; leControllers holds the
     * isLe true ones.
     */
    private HashMap<String, DeviceDataSource> bleControllers = new HashMap<>();
    private HashMap<String, DeviceDataSource> leControllers = new HashMap<>();
    private BleCommandHandler callback;
    private HashMap<String, EventLogManager> eventLogManagers = new HashMap<>();
    private BluetoothDevice bluetoothDevice;
    /**
     * Keyed by address; getConnection fills this map for secure requests and plainConnections for
     * the others, so one address can have an entry in both.
     */
    private HashMap<String, RecordManager> secureConnections = new HashMap<>();
    private HashMap<String, RecordManager> plainConnections = new HashMap<>();
    /**
     * Keyed by address; at most one of these is marked active at a time through
     * activatePairingController.
     */
    private HashMap<String, DeviceConfigController> pairingControllers = new HashMap<>();
    private HashMap<String, CalBumpSession> sessionControllers = new HashMap<>();
    /**
     * One configurator per model name, built by ConfiguratorFactory on first use.
     */
    private HashMap<String, BaseConfigurator> deviceControllersByModel = new HashMap<>();
    /**
     * Built from stored pairing records in refreshDevices; keyed by model name, so two paired
     * devices of the same model leave only the one read last.
     */
    private HashMap<String, BaseDevice> devicesByModel = new HashMap<>();
    private List<String> knownModels;
    /**
     * Rebuilt from the selected pairing record by loadCurrentDevice; null when no record is
     * selected.
     */
    private BaseDevice currentDevice;
    private DeviceConfigController activePairingController;
    private CalBumpSession activeSessionController;


    public DeviceManager(Context context) {

        devices = new ArrayList<>();
        unpairedDevices = new ArrayList<>();
        modelNumbers = new HashMap<>();
        passwords = new HashMap<>();
        knownModels = new ArrayList<>();

        this.context = context;
        // Registration happens once per instance, at construction, and the Subscribe handlers
        // below depend on it.
        AppManager.getInstance(context).registerQuietly(this);
    }

    public static DeviceManager getInstance(Context context) {

        if (DeviceManager.instance == null) {
            DeviceManager.instance = new DeviceManager(context);
        }
        return DeviceManager.instance;
    }

    /**
     * Chooses the connector type from the device class and casts the entry to the matching device
     * type. An existing connector for the model name is kept even if it was built from a different
     * entry, and classes not listed get no connector at all.
     */
    private void createController(BaseDevice entry) {

        String modelName = entry.getModelName();

        switch (entry.getDeviceClass()) {

            case MICRO_RAE:
                if (!deviceControllers.containsKey(modelName))
                    deviceControllers.put(modelName, new MicroRaeSession(context, (MicroRaeInstrument) entry));
                break;
            case MULTI_RAE:
            case MULTI_RAE_:
            case MULTI_RAE_Benzene:
            case MULTI_RAE_PRO:
            case MultiRAE_LITE_NEW1:
            case MultiRAE_LITE_NEW2:
            case MULTI_RAE_PRO_NEW:
            case MULTI_RAE_NEW:
            case MULTI_RAE_BENZENE_NEW:
            case MULTIRAE_MARINE:
            case MULTIRAE_ECO:
            case MULTIRAE_IAQ:

                if (!deviceControllers.containsKey(modelName))
                    deviceControllers.put(modelName, new MultiRaeDataManager(context, (DeviceInfo) entry));
                break;
            case AREA_RAE:
                if (!deviceControllers.containsKey(modelName))
                    deviceControllers.put(modelName, new ModuleNameReader(context, (AreaRaeDevice) entry));
                break;
            case LAM:
                if (!deviceControllers.containsKey(modelName))
                    deviceControllers.put(modelName, new BleDeviceInfo(context, (BleDevice) entry));
                break;
            case RACCOON_ICON:
            case RACCOON_FLEX:
                if (!deviceControllers.containsKey(modelName))
                    deviceControllers.put(modelName, new DeviceSession(context, (RaccoonDevice) entry));
                break;
            case BW_Ultra:
                if (!deviceControllers.containsKey(modelName))
                    deviceControllers.put(modelName, new BwUltraConnector(context, (BwUltraDevice) entry));
                break;
            case BW_SOLO:
                if (!deviceControllers.containsKey(modelName))
                    deviceControllers.put(modelName, (new BWSoloController(context, (BWSoloDevice) entry)));
                break;
            case THREEGPID1:
            case THREEGPID2:
            case THREEGPID3:
            case THREEGPID4:
            case THREEGPID5:
            case THREEGPID6:
            case THREEGPID7:
            case THREEGPID8:
                if (!deviceControllers.containsKey(modelName))
                    deviceControllers.put(modelName, new SensorSessionHandler(context, (SensorDevice) entry));
                break;
            default:
                break;
        }
        // The model number comes from the stored record for this address and is copied onto the
        // connector's own device, which may be a different object from entry.
        PairedDevice pairedDevice = new PairedDeviceDao(context).getByAddress(entry.getAddress());
        if (pairedDevice != null && deviceControllers.get(modelName) != null)
            deviceControllers.get(modelName).getDevice().setModelNumber(pairedDevice.getModelNumber());

    }

    /**
     * Builds a new device object from the selected record on every call, so flags set on an
     * earlier object, such as ready, are not carried over.
     */
    private BaseDevice loadCurrentDevice() {

        PairedDevice pd;

        pd = new PairedDeviceDao(context).getSelected();
        if (pd != null) {
            currentDevice = DeviceFactory.create(pd.getName());
            currentDevice.setFirmwareVersion(pd.getFirmwareVer());
            currentDevice.setAddress(pd.getAddress());
            currentDevice.setModelNumber(pd.getModelNumber());
        } else {
            currentDevice = null;
        }

        return currentDevice;
    }

    public List<BaseDevice> getDevices() {
        return devices;
    }

    public HashMap<String, BaseDevice> getDevicesByModel() {
        return devicesByModel;
    }

    /**
     * Returns null when no password is stored for the address.
     */
    public String getPassword(String address) {

        return passwords.get(address);
    }

    /**
     * Creates one EventLogManager per address on first request and returns the same one
     * afterwards; a null entry gives null.
     */
    public EventLogManager getEventLogManager(BaseDevice entry) {

        if (entry == null)
            return null;

        String address = entry.getAddress();
        if (!eventLogManagers.containsKey(address)) {
            eventLogManagers.put(address, EventLogManagerFactory.createEventLogManager(MCSApplication.getInstance(), entry, false));
        }

        return eventLogManagers.get(address);
    }


    public List<BaseDevice> getUnpairedDevices() {
        return unpairedDevices;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public RecordManager getSecureConnection(BaseDevice entry) {
        return getConnection(entry, false);
    }

    /**
     * Looks up or lazily creates a RecordManager for the entry's address in the map chosen by the
     * flag, passing the same flag to ManagerFactory.
     */
    public RecordManager getConnection(BaseDevice entry, boolean hasSecureConnection) {

        if (entry == null)
            return null;

        String address = entry.getAddress();

        if (hasSecureConnection) {

            if (!secureConnections.containsKey(address))
                secureConnections.put(address, ManagerFactory.createManager(MCSApplication.getInstance(), entry, true));

            return secureConnections.get(address);

        } else {

            if (!plainConnections.containsKey(address))
                plainConnections.put(address, ManagerFactory.createManager(MCSApplication.getInstance(), entry, false));

            return plainConnections.get(address);
        }
    }

    /**
     * The entry must be non-null. If a controller is cached for the address, any other controller
     * that was active is first set not busy, then this one becomes active; with nothing cached it
     * returns null and the active controller stays as it was.
     */
    public DeviceConfigController activatePairingController(BaseDevice entry) {

        if (pairingControllers.containsKey(entry.getAddress())) {

            if (this.activePairingController != null && this.activePairingController != pairingControllers.get(entry.getAddress())) {
                activePairingController.setBusy(false);
            }

            this.activePairingController = pairingControllers.get(entry.getAddress());

            return pairingControllers.get(entry.getAddress());
        } else {
            return null;
        }
    }

    public boolean isDeviceActive(BaseDevice entry) {

        if (entry != null) {
            return isAddressConnected(entry.getAddress());
        } else {
            return false;
        }
    }

    /**
     * True only when the address is in the devices list and also appears among the system's
     * GATT-connected devices. The search stops at the first list entry with that address; an empty
     * or null address is false without searching.
     */
    public boolean isAddressConnected(String address) {

        boolean result = false;

        if (StringUtil.isEmpty(address)) {
            return false;
        }

        for (int i = 0; i < devices.size(); i++) {

            String deviceAddress = devices.get(i).getAddress();

            if (address.equals(deviceAddress)) {

                if (isSystemConnected(deviceAddress)) {
                    result = true;
                }

                break;
            }
        }

        return result;
    }

    /**
     * Requires an exact model name and address match in the devices list plus a live GATT link.
     */
    public boolean isPairedAndConnected(String modelName, String address) {
        return isDeviceRegistered(modelName, address) && isSystemConnected(address);
    }

    /**
     * Reads every stored pairing record and needs both address and name to match; an empty table
     * gives false.
     */
    public boolean hasStoredRecord(String name, String address) {

        PairedDeviceDao pairedDeviceDao = new PairedDeviceDao(context);
        ArrayList<PairedDevice> pairedDevices = pairedDeviceDao.getAll();

        for (int i = 0; i < pairedDevices.size(); i++) {

            PairedDevice pairedDevice = pairedDevices.get(i);

            if (pairedDevice.getAddress().equals(address) && pairedDevice.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * getController may create a connector as a side effect; devices whose class has no connector
     * type give false.
     */
    public boolean isTubeEnabled(BaseDevice sensor) {

        return sensor != null && getController(sensor) != null && getController(sensor).getDevice().isTubeEnable();
    }

    /**
     * Asks the Android BluetoothManager for devices connected over the GATT profile; if the
     * service isn't available the answer is false.
     */
    public boolean isSystemConnected(String address) {

        boolean result = false;

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager != null) {

            List<BluetoothDevice> systemDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);

            for (int i = 0; i < systemDevices.size(); i++) {

                if (systemDevices.get(i).getAddress().equals(address)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Order matters: unpairedDevices is cleared first so it holds only this pass's results, and
     * devicesByModel must be filled before the pruning loop at the end reads it.
     */
    public void refreshDevices() {

        PairedDeviceDao pairedDeviceDao;
        ArrayList<PairedDevice> pairedDevices;

        unpairedDevices.clear();

        // Create paired devices
        pairedDeviceDao = new PairedDeviceDao(context);
        pairedDevices = pairedDeviceDao.getAll();

        // Each stored record becomes a device keyed by model name; with two records for one model,
        // the later record replaces the earlier.
        for (int i = 0; i < pairedDevices.size(); i++) {
            BaseDevice d = DeviceFactory.create(pairedDevices.get(i).getName());
            d.setAddress(pairedDevices.get(i).getAddress());
            devicesByModel.put(d.getModelName(), d);
        }

        for (Map.Entry<String, BaseDevice> entry : devicesByModel.entrySet()) {
            final String key = entry.getKey();
            final BaseDevice value = entry.getValue();

            if (!isAddressConnected(value.getAddress())) {
                unpairedDevices.add(value);
            }

            // Ensures every paired model has a connector, whether connected or not.
            createController(value);
        }


        // In case paired device no longer exists
        Iterator<HashMap.Entry<String, DeviceConnector>> controllerIterator = deviceControllers.entrySet().iterator();
        // Goes through the Iterator so entries can be removed during the loop without a
        // ConcurrentModificationException.
        while (controllerIterator.hasNext()) {
            Map.Entry<String, DeviceConnector> entry = controllerIterator.next();
            String key = entry.getKey();
            if (!devicesByModel.containsKey(key)) {
                controllerIterator.remove();
            }
        }

    }

    public void setCallback(BleCommandHandler callback) {

        // The previous handler is closed before the new one replaces it.
        if (this.callback != null)
            this.callback.close();

        this.callback = callback;
    }

    /**
     * Page state is cleared when deselecting (null) or switching to another address. For example,
     * with record A selected, selecting A again keeps the state, selecting B clears it, and with
     * nothing selected any choice keeps it.
     */
    public void selectAddress(String address) {

        PairedDeviceDao pairedDeviceDao = new PairedDeviceDao(context);
        PairedDevice pd = pairedDeviceDao.getSelected();

        // Clear settings if deselecting or selecting a different device
        if (address == null || (pd != null && !(address.equals(pd.getAddress())))) {
            PageStateStore.getInstance(context).clearKeys(false);
        }
        pairedDeviceDao.selectByAddress(address);
    }

    /**
     * An empty password removes the stored entry. The current model must already have a connector,
     * since deviceControllers is read directly here.
     */
    public void setPassword(String password) {

        BaseDevice d = getCurrentDevice();
        String securityKey;

        if (d != null) {

            if (StringUtil.isEmpty(password))
                passwords.remove(d.getAddress());
            else
                passwords.put(d.getAddress(), password);

            securityKey = deviceControllers.get(d.getModelName()).getDevice().getSecurityKey();

            // A non-empty device key that differs from the given password, including an empty one,
            // forgets the password, deselects, disconnects every device and posts a DeviceProbe so
            // the device can be probed again.
            if (!StringUtil.isEmpty(securityKey) && !securityKey.equals(password)) {
                removePassword(d.getAddress());
                selectAddress(null);
                disconnectAll();
                AppManager.getInstance(context).post(new DeviceProbe(d));
            }
        }
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * True while the address is the one being bonded, so its bond being dropped for a new pairing
     * is not taken as an unpair.
     */
    public boolean isUnbinding(String address) {
        return bluetoothDevice != null && bluetoothDevice.getAddress().equals(address);
    }

    /**
     * Stored by address so activateSessionController can find it with the same entry.
     */
    public void cacheSessionController(BaseDevice entry, CalBumpSession calBumpSession) {

        if (!devicesByModel.containsKey(entry.getAddress())) {
            sessionControllers.put(entry.getAddress(), calBumpSession);
        }
    }

    /**
     * The device is listed only when isAddressConnected is false for it; refreshDevices then
     * recomputes the unpaired list against the new list.
     */
    public void addDevice(BaseDevice entry) {

        if (!isAddressConnected(entry.getAddress())) {
            devices.add(entry);
            refreshDevices();
        }
    }


    /**
     * Stored by address for a later activatePairingController call with the same entry.
     */
    public void cachePairingController(BaseDevice entry, DeviceConfigController deviceConfigController) {

        if (!devicesByModel.containsKey(entry.getAddress())) {
            pairingControllers.put(entry.getAddress(), deviceConfigController);
        }

    }

    /**
     * After the list is cleared and refreshDevices runs, every paired device fails
     * isAddressConnected and lands in unpairedDevices.
     */
    public void clearDevices() {

        if (this.devices != null) {
            this.devices.clear();
            refreshDevices();
        }
    }

    public void removePassword(String address) {
        passwords.remove(address);
    }

    /**
     * Only devices that support BLE are connected through BluetoothServiceManager.
     */
    public void connectBle(BaseDevice entry) {

        if (entry == null)
            return;

        if (entry.isBLESupported()) {
            BluetoothServiceManager.getInstance(context).connectAddress(entry.getAddress());
        }
    }

    /**
     * One configurator per model name: the DeviceConfigController passed in is used only on the
     * first call for that model and ignored afterwards.
     */
    public BaseConfigurator getDeviceController(DeviceConfigController deviceConfigController, BaseDevice entry) {

        if (deviceControllersByModel.get(entry.getModelName()) == null)
            createDeviceController(deviceConfigController, entry);

        return deviceControllersByModel.get(entry.getModelName());
    }

    /**
     * Replaces any configurator already stored for the model.
     */
    public void createDeviceController(DeviceConfigController deviceConfigController, BaseDevice entry) {

        BaseConfigurator deviceController = ConfiguratorFactory.create(deviceConfigController, entry);
        deviceControllersByModel.put(entry.getModelName(), deviceController);
    }

    /**
     * Leaving the loop right after remove avoids a ConcurrentModificationException from the
     * for-each iterator; only the first equal name is removed.
     */
    public void forgetModel(String modelName) {

        if (!StringUtil.isEmpty(modelName)) {

            for (String knownModel : knownModels) {

                if (modelName.equals(knownModel)) {
                    knownModels.remove(knownModel);
                    break;
                }
            }
        }
    }

    /**
     * Does nothing and returns false unless the address is both listed and GATT-connected, so a
     * device whose link has already dropped stays in the list.
     */
    public boolean disconnectDevice(BaseDevice entry) {

        boolean removed = false;

        if (entry == null || entry.getAddress() == null || !isAddressConnected(entry.getAddress()))
            return removed;

        entry.setDeviceConnected(false);

        String modelName = entry.getModelName();

        if (modelNumbers.containsKey(modelName)) {
            modelNumbers.remove(modelName);
        }

        forgetModel(modelName);

        // The break right after remove keeps the for-each from advancing an iterator on the
        // changed list; refreshDevices then recomputes unpaired devices without this one.
        for (BaseDevice d : devices) {
            if (entry.getAddress().equals(d.getAddress())) {
                devices.remove(d);
                refreshDevices();
                removed = true;
                break;
            }
        }

        return removed;
    }

    public void removeBleController(String modelName) {
        if (bleControllers.containsKey(modelName))
            bleControllers.remove(modelName);
    }

    public void removeConnection(String address) {
        if (plainConnections.containsKey(address))
            plainConnections.remove(address);
    }

    /**
     * Each listed device is released through BluetoothServiceManager; afterwards the last one
     * iterated is passed to disconnectDevice. With an empty list d stays null and nothing more
     * happens.
     */
    public void disconnectAll() {

        BaseDevice d = null;

        for (int i = 0; i < devices.size(); i++) {
            d = devices.get(i);
            releaseDevice(d);
        }

        if (d != null)
            disconnectDevice(d);
    }

    /**
     * A null entry is ignored.
     */
    public void releaseDevice(BaseDevice entry) {

        if (entry == null)
            return;

        BluetoothServiceManager.getInstance(context).disconnectDeviceInfo(entry);
    }

    @com.squareup.otto.Subscribe
    public synchronized void onBLEDisconnectedEventReceived(ReadyStateHolder event) {
        if (event != null && event.getDevice() != null) {
            BaseDevice device = event.getDevice();
            DeviceConnector controller = deviceControllers.get(device.getModelName());

            if (controller != null) {
                controller.getDevice().setSecurityKey(null);
            }

            if (currentDevice != null && currentDevice.getAddress().equals(device.getAddress())) {
                currentDevice.setReady(false);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public synchronized void onDevicePairedStatusChangeEventReceived(DeviceReadyEvent event) {

        /*
        * clear last connected paired device's password when it's unpaired
        * */
        if (event != null && event.getBaseDevice() != null && !event.isReady()) {
            BaseDevice device = event.getBaseDevice();
            DeviceConnector controller = deviceControllers.get(device.getModelName());

            if (controller != null) {
                controller.getDevice().setSecurityKey(null);
            }
        }
    }


    @com.squareup.otto.Subscribe
    public void onDeviceReadyEventReceived(ReadyDevice event) {

        if (event != null && event.getBaseDevice() != null) {

            BaseDevice device = event.getBaseDevice();

            if (currentDevice != null && currentDevice.getAddress().equals(device.getAddress())) {
                currentDevice.setReady(true);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public synchronized void onPairedDeviceChangeEventReceived(DeviceListChangedEvent event) {
        Log.log(Log.LogLevel.ERROR, "kkkkll", "onPairedDeviceChangeEventReceived: ");
        BaseDevice previousDevice = currentDevice;

        loadCurrentDevice();

        if (currentDevice != previousDevice) {
            AppManager.getInstance(context).post(new DeviceSelectedEvent());
        }
    }

    @com.squareup.otto.Subscribe
    public void onPasswordGotEventReceived(DeviceHolder event) {

        BaseDevice d = getCurrentDevice();

        if (event == null || d == null || event.getDevice() == null || !event.getDevice().getAddress().equals(d.getAddress())) {
            return;
        }

        String deviceKey = event.getDevice().getSecurityKey();
        String storedPassword = passwords.get(d.getAddress());

        if (!StringUtil.isEmpty(storedPassword) && !deviceKey.equals(storedPassword)) {
            removePassword(d.getAddress());
            selectAddress(null);
            disconnectAll();
            AppManager.getInstance(context).post(new DeviceProbe(d));
        }
    }

    public BleCommandHandler getCallback() {
        return this.callback;
    }

    /**
     * The entry must be non-null. Works like activatePairingController, except that a different
     * previously active session is ended with onFinish(false) before the switch.
     */
    public CalBumpSession activateSessionController(BaseDevice entry) {

        if (sessionControllers.containsKey(entry.getAddress())) {

            if (this.activeSessionController != null && this.activeSessionController != sessionControllers.get(entry.getAddress())) {
                activeSessionController.onFinish(false);
            }

            activeSessionController = sessionControllers.get(entry.getAddress());
            return sessionControllers.get(entry.getAddress());
        } else {
            return null;
        }

    }

    /**
     * Holds the static lock while scanning the devices list and needs both address and model name
     * to match.
     */
    public boolean isDeviceRegistered(String modelName, String address) {

        boolean result = false;

        synchronized (lock) {

            if (devices.size() > 0) {

                for (int i = 0; i < devices.size(); i++) {

                    BaseDevice d = devices.get(i);

                    if (d.getAddress().equals(address) && d.getModelName().equals(modelName)) {
                        result = true;
                        break;
                    }
                }
            }

            return result;
        }
    }

    /**
     * Loads from storage only when nothing is cached, unlike getCurrentController, which reloads
     * on every call.
     */
    public BaseDevice getCurrentDevice() {

        if (currentDevice == null)
            loadCurrentDevice();

        return currentDevice;
    }

    /**
     * Reloads the selection each time and returns the connector's device rather than currentDevice
     * itself. It relies on getController giving a non-null connector for the selected device's
     * class.
     */
    public BaseDevice getCurrentController() {

        loadCurrentDevice();

        if (currentDevice != null) {
            return getController(currentDevice).getDevice();
        } else {
            return null;
        }
    }

    /**
     * Creates the connector on first request; for device classes createController doesn't handle,
     * the result stays null.
     */
    public DeviceConnector getController(BaseDevice d) {

        if (!deviceControllers.containsKey(d.getModelName())) {
            createController(d);
        }

        return deviceControllers.get(d.getModelName());
    }

    public HashMap<String, DeviceConnector> getControllers() {
        return deviceControllers;
    }

    public DeviceDataSource getLeController(BaseDevice entry) {

        return getLeConnection(entry, false);
    }

    /**
     * Keyed by address in one of two maps chosen by isLe, each created lazily through
     * DeviceViewFactory with the same flag.
     */
    public DeviceDataSource getLeConnection(BaseDevice entry, boolean isLe) {

        if (entry == null)
            return null;

        String address = entry.getAddress();

        if (isLe) {

            if (!leControllers.containsKey(address))
                leControllers.put(address, DeviceViewFactory.create(MCSApplication.getInstance(), entry, true));

            return leControllers.get(address);

        } else {

            if (!bleControllers.containsKey(address))
                bleControllers.put(address, DeviceViewFactory.create(MCSApplication.getInstance(), entry, false));

            return bleControllers.get(address);
        }
    }

    /**
     * Null until refreshDevices has built an entry for the model name.
     */
    public BaseDevice getDeviceByModel(String modelName) {
        return devicesByModel.get(modelName);
    }

}
