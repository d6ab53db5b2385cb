// Stand-in for a BLE gas instrument (a device, which no registry serves) behind Robolectric's Bluetooth shadows.
package bleinstrument;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for a BLE gas instrument (a device, which no registry serves), plugged into
 * Robolectric's Bluetooth shadows. While not connected it advertises under its name to every
 * running LE scan. A GATT connection to its address reaches it through the device shadow's
 * connection interceptor; it then bonds with the phone (as an instrument that asks for pairing on
 * connect), serves the Device Information service (model, firmware, manufacturer), the command
 * service (frames written to 3d115840, replies notified on f833d6c0 in chunks of the agreed MTU
 * less 3) and the module service ffc0 (data characteristic ffc5: module id and address, or module
 * id and version at the default MTU; with a {@link ModuleFirmware}, module id and the version text
 * it runs). Each whole frame written is answered by its
 * {@link InstrumentProtocol} from the instrument's own state.
 */
public class GasInstrument {
    public static final UUID DEVICE_INFO_SERVICE = uuid16("180a");
    public static final UUID MODEL_NUMBER = uuid16("2a24");
    public static final UUID FIRMWARE_REVISION = uuid16("2a26");
    public static final UUID MANUFACTURER_NAME = uuid16("2a29");
    public static final UUID CLIENT_CONFIG = uuid16("2902");
    public static final UUID COMMAND_SERVICE = UUID.fromString("fc247940-6e08-11e4-80fc-0002a5d5c51b");
    public static final UUID COMMAND_WRITE = UUID.fromString("3d115840-6e0b-11e4-b24f-0002a5d5c51b");
    public static final UUID COMMAND_NOTIFY = UUID.fromString("f833d6c0-6e0b-11e4-9136-0002a5d5c51b");
    public static final UUID MODULE_SERVICE = module("ffc0");
    public static final UUID MODULE_DATA = module("ffc5");

    private final String name;
    private final String address;
    private final InstrumentProtocol protocol;
    private final byte[] moduleId;
    private final BluetoothGattCharacteristic dataCharacteristic;
    private final BluetoothGattCharacteristic notifyCharacteristic;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final List<byte[]> requests = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private byte[] received = new byte[0];
    private int mtu = 23;
    private boolean connected;
    private ModuleFirmware moduleFirmware;

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (!connected && scanner != null) {
                // Every scan result carries the fixed RSSI -60 and a null scan record, unlike a
                // real advertiser, whose results carry a measured RSSI and its advertising data; a
                // scanning app sees the name only through the device.
                ScanResult result = new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos());
                for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * @param moduleId the BLE module's id: its type (e.g. 19 3A) and firmware version
     */
    public GasInstrument(String name, String address, String modelNumber, String firmwareRevision,
                         String manufacturerName, byte[] moduleId, InstrumentProtocol protocol) {
        this.name = name;
        this.address = address;
        this.moduleId = moduleId;
        this.protocol = protocol;

        BluetoothGattService info = new BluetoothGattService(DEVICE_INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(MODEL_NUMBER, modelNumber.getBytes()));
        info.addCharacteristic(readable(FIRMWARE_REVISION, firmwareRevision.getBytes()));
        info.addCharacteristic(readable(MANUFACTURER_NAME, manufacturerName.getBytes()));

        BluetoothGattService command = new BluetoothGattService(COMMAND_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        command.addCharacteristic(new BluetoothGattCharacteristic(COMMAND_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyCharacteristic = notifying(COMMAND_NOTIFY, 0);
        command.addCharacteristic(notifyCharacteristic);

        BluetoothGattService module = new BluetoothGattService(MODULE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String id : new String[]{"ffc1", "ffc2", "ffc3", "ffc4"}) {
            // written by the module update, answered by notification
            module.addCharacteristic(notifying(module(id), BluetoothGattCharacteristic.PROPERTY_WRITE));
        }
        dataCharacteristic = readable(MODULE_DATA, null);
        module.addCharacteristic(dataCharacteristic);

        services.addAll(Arrays.asList(info, command, module));
    }

    /**
     * Switches the phone's adapter on and starts advertising; GATT connections to the address come
     * to this instrument from then on.
     */
    public BluetoothDevice install(Context context) {
        this.context = context.getApplicationContext();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        handler.post(advertise);
        return device;
    }

    /**
     * The instrument drops the link on its side, as when it is switched off or out of range.
     */
    public void dropLink() {
        if (gatt != null && connected) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /**
     * The instrument restarts running another firmware: the link drops and Device Information
     * reports the new version.
     */
    public void restart(String firmwareRevision) {
        services.get(0).getCharacteristic(FIRMWARE_REVISION).setValue(firmwareRevision.getBytes());
        dropLink();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Lets the module service take firmware updates (see {@link ModuleFirmware}).
     */
    public void setModuleFirmware(ModuleFirmware moduleFirmware) {
        this.moduleFirmware = moduleFirmware;
    }

    public String getAddress() {
        return address;
    }

    public InstrumentProtocol getProtocol() {
        return protocol;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Every whole frame received so far, in order.
     */
    public List<byte[]> getRequests() {
        return requests;
    }

    private void attach(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                shadowOf(gatt).notifyConnection(address);
                bond();
            }
        });
    }

    /**
     * An instrument that asks for pairing on connect: the phone bonds with it once.
     */
    private void bond() {
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            return;
        }
        // Bonding here goes from BOND_NONE straight to BOND_BONDED in one broadcast, with no
        // pairing request, whereas Android first reports BOND_BONDING and broadcasts each change
        // of state.
        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
        context.sendBroadcast(intent);
    }

    private void setConnected(boolean connected) {
        this.connected = connected;
        // The phone's list of GATT-connected devices holds this instrument only while connected.
        ShadowBluetoothManager.reset();
        if (connected) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        } else {
            mtu = 23;
            received = new byte[0];
        }
    }

    /**
     * Ten bytes (module id, then the module's address) once a larger MTU is agreed; at the
     * default MTU the module id's type and version only; a module with firmware gives its id and
     * the version text it runs.
     */
    private byte[] moduleData() {
        if (moduleFirmware != null) {
            byte[] data = Arrays.copyOf(moduleId, 10);
            byte[] version = moduleFirmware.getVersion().getBytes();
            System.arraycopy(version, 0, data, 4, Math.min(6, version.length));
            return data;
        }
        if (mtu > 23) {
            byte[] data = new byte[10];
            System.arraycopy(moduleId, 0, data, 0, 4);
            String[] parts = address.split(":");
            for (int i = 0; i < 6; i++) {
                data[4 + i] = (byte) Integer.parseInt(parts[i], 16);
            }
            return data;
        }
        return Arrays.copyOf(moduleId, 4);
    }

    private void receive(byte[] chunk) {
        byte[] all = Arrays.copyOf(received, received.length + chunk.length);
        System.arraycopy(chunk, 0, all, received.length, chunk.length);
        received = all;
        int length = protocol.frameLength(received, received.length);
        while (length > 0 && received.length >= length) {
            byte[] frame = Arrays.copyOf(received, length);
            received = Arrays.copyOfRange(received, length, received.length);
            requests.add(frame);
            byte[] reply = protocol.answer(frame);
            if (reply != null) {
                send(reply);
            }
            length = protocol.frameLength(received, received.length);
        }
        if (length == 0) {
            // Not the start of a frame: the bytes are dropped.
            received = new byte[0];
        }
    }

    /**
     * Notifies a reply in chunks of at most the MTU less 3 bytes, one notification each.
     */
    private void send(byte[] reply) {
        int size = mtu - 3;
        for (int offset = 0; offset < reply.length; offset += size) {
            final byte[] chunk = Arrays.copyOfRange(reply, offset, Math.min(reply.length, offset + size));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        notifyCharacteristic.setValue(chunk);
                        app.onCharacteristicChanged(gatt, notifyCharacteristic, chunk);
                    }
                }
            });
        }
    }

    /**
     * Sits between the gatt and the app's callback: the instrument sees the link change, the MTU
     * and every write, and the app gets each callback unchanged.
     */
    private class Link extends BluetoothGattCallback {
        /**
         * Callbacks that Link does not override, such as onDescriptorRead or onReadRemoteRssi,
         * stop at BluetoothGattCallback's empty defaults and never reach the app's callback.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            setConnected(newState == BluetoothProfile.STATE_CONNECTED);
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            dataCharacteristic.setValue(moduleData());
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            mtu = newMtu;
            dataCharacteristic.setValue(moduleData());
            app.onMtuChanged(g, newMtu, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(g, characteristic, status);
            if (COMMAND_WRITE.equals(characteristic.getUuid())) {
                receive(characteristic.getValue());
            } else if (moduleFirmware != null && MODULE_SERVICE.equals(characteristic.getService().getUuid())) {
                updateModule(characteristic, characteristic.getValue());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }
    }

    /**
     * Answers a module-service write on the same characteristic; a restart that takes a new image
     * drops the link afterwards.
     */
    private void updateModule(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        final byte[] reply = moduleFirmware.onWrite(characteristic.getUuid(), value);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected && reply != null) {
                    characteristic.setValue(reply);
                    app.onCharacteristicChanged(gatt, characteristic, reply);
                }
                if (moduleFirmware.restart(value)) {
                    dropLink();
                }
            }
        });
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid, int writeProperty) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | writeProperty,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    private static UUID uuid16(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    private static UUID module(String id) {
        return UUID.fromString("f000" + id + "-0451-4000-b000-000000000000");
    }
}
