/*
 * Drives the BLE setup of an AreaRae device and passes its data frames on. After a reconnect,
 * resetFlags starts service discovery, which leads to an MTU request. Each descriptor-write
 * callback then calls registerNotify, which enables one notification and arms a 5-second retry,
 * until all four steps are done and the model number is read under its own 5-second retry.
 * Outgoing commands are recorded in commandQueue, so an incoming frame counts as complete only
 * when its header maps to the same command index; complete frames go to every registered
 * DataListener.
 */
package com.honeywell.his.ha.dc.core.device.arearae;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.protocol.command.BleCommandSet;
import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;

import java.util.Iterator;
import java.util.UUID;

public class ModuleNameReader extends BaseBleCommander {
	private boolean isReadingModule;
	private RetryRunnable readModuleRunnable;
	private RetryRunnable retryRunnable;
	/**
	 * Index of the next notification to enable: 0 to 3 each pick a characteristic, and any higher
	 * value ends the sequence.
	 */
	private int notifyStep = 0;

	public ModuleNameReader(Context context, AreaRaeDevice dev) {
		super(context, dev, new BleCommandSet());
		createReadModuleRunnable();
	}

	private void readModelNumberWithRetry() {
		if (!isReadingModule) {
			// The retry is armed before the read so that a lost response still fires
			// retryRunnable, which calls registerNotify again; handleCharacteristicRead cancels it
			// once the model number arrives.
			uiHandler.postDelayed(retryRunnable, 5000L);
			readCharacteristic(
					((BleCommandSet) gattUuidProvider).getDeviceInfoServiceUuid(),
					((BleCommandSet) gattUuidProvider).getModelNumberUuid());
		}
	}

	@Override
	protected void handleCharacteristicRead(String uuid, byte[] bytes) {
		// The model number has arrived, so the retry armed in readModelNumberWithRetry is no longer needed.
		if (((BleCommandSet) gattUuidProvider).getModelNumberUuid().equals(uuid)) {
			uiHandler.removeCallbacks(retryRunnable);
		}
		super.handleCharacteristicRead(uuid, bytes);
	}

	@Override
	protected void onServicesDiscovered() {
		getLeService().requestMtu(device.getAddress());
	}

	@Override
	protected void onDeviceInfoComplete() {
		if (!readDone) {
			if (usingDefaultMtu) {
				readCharacteristic(
						gattUuidProvider.getMainServiceUuid(),
						gattUuidProvider.getDataCharacteristicUuid());
			} else {
				readCharacteristic(gattUuidProvider.getMainServiceUuid(), gattUuidProvider.getDataCharacteristicUuid());
			}
		}
	}

	@Override
	protected void onDescriptorWritten() {
		registerNotify();
	}

	// Enables notifications step by step, one characteristic per call
	@Override
	public void registerNotify() {
		// Cancels the timeout armed by the previous step; it is armed again below if this call
		// enables another step.
		uiHandler.removeCallbacks(readModuleRunnable);
		retryCount = 0;

		String serviceUuid = null;
		String characteristicUuid = null;

		switch (notifyStep) {
		case 0:
			serviceUuid = gattUuidProvider.getCustomServiceUuid();
			characteristicUuid = gattUuidProvider.getCustomNotifyCharacteristicUuid();
			break;
		case 1:
			serviceUuid = gattUuidProvider.getMainServiceUuid();
			characteristicUuid = gattUuidProvider.getFfc1CharacteristicUuid();
			break;
		case 2:
			serviceUuid = gattUuidProvider.getMainServiceUuid();
			characteristicUuid = gattUuidProvider.getFfc2CharacteristicUuid();
			break;
		case 3:
			serviceUuid = gattUuidProvider.getMainServiceUuid();
			characteristicUuid = gattUuidProvider.getFfc4CharacteristicUuid();
			break;
		default:
			// Past step 3 the sequence ends, so the else branch below reads the model number
			// instead.
			notifyPending = false;
		}

		if (notifyPending) {
			if ((serviceUuid != null) && (characteristicUuid != null)) {
				BluetoothGattService service = getLeService()
						.getService(
								device.getAddress(),
								UUID.fromString(serviceUuid));
				// If the service is missing, nothing is enabled, but the step still advances and
				// the timeout below moves on to the next step.
				if (service != null) {
					BluetoothGattCharacteristic characteristic = service
							.getCharacteristic(UUID.fromString(characteristicUuid));
					if (characteristic != null) {
						getLeService()
								.setCharacteristicNotification(characteristic,
										device.getAddress(), true);
					} else {
						readModelNumberWithRetry();
					}
				}
			}
			// The step advances even when enabling failed; for example, after step 3 is handled
			// the value becomes 4, so the next call hits default and reads the model number.
			this.notifyStep += 1;
			uiHandler.postDelayed(readModuleRunnable, 5000L);
		} else {

			Log.d(Log.LogLevel.ERROR, "kkkk",
					"1111 : readCharacteristic  readModuleName");
			readModelNumberWithRetry();
		}
	}

	protected void createReadModuleRunnable() {
		readModuleRunnable = new RetryReadTask(this);
		retryRunnable = new RetryReadTask(this);
	}

	@Override
	public boolean sendRequest(CommandFrame frame, boolean showDialog) {
		CommandType type = CommandType.fromValue(frame.getCMDByte(), false);
		// Records the frame and its command index so that isFrameComplete can match the response
		// to this request.
		commandQueue.setCommandAndIndex(frame, type.getCmdIndex());
		return super.sendRequest(frame, showDialog);
	}

	@Override
	public boolean sendCommand(CommandFrame frame, int cmdType,
			boolean needResponse) {
		CommandType type = CommandType.fromValue(frame.getCMDByte(), false);
		commandQueue.setCommandAndIndex(frame, type.getCmdIndex());
		return super.sendCommand(frame, cmdType, needResponse);
	}

	@Override
	protected boolean isDataCharacteristic(String charUUID) {
		if (usingDefaultMtu) {
			return gattUuidProvider.getDataCharacteristicUuid().equals(charUUID);
		}
		return gattUuidProvider.getDataCharacteristicUuid().equals(charUUID);
	}

	@Override
	protected boolean isFrameComplete() {
		CommandType type = CommandType.fromValue(frameHeader, true);
		int queuedIndex = commandQueue.getIndex();
		// For example, a header that maps to the same index as the last queued command completes
		// the frame, and any other index does not.
		return type.getCmdIndex() == queuedIndex;
	}

	@Override
	protected void onFrameReceived() {
		// Each listener receives the same shared buffer and its valid length, in callbacks order,
		// while this reader's lock is held.
		synchronized (this) {
			Iterator<DeviceConnector.DataListener> iterator = callbacks.iterator();
			while (iterator.hasNext()) {
				iterator.next().onData(receiveBuffer,
						receiveLength);
			}
		}
	}

	@Override
	protected void resetFlags() {
		super.resetFlags();
		// Restarts the notification sequence at step 0; discovering the services of the new link
		// leads to onServicesDiscovered.
		notifyStep = 0;
		isReadingModule = false;
		// Clearing readDone lets onDeviceInfoComplete read the data characteristic again on the
		// new link.
		readDone = false;
		getLeService().discoverServices(device.getAddress());
	}

}
