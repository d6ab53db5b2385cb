/*
 * Drives one device's BLE link. After service discovery it enables notifications on four
 * characteristics one at a time, then reads the data characteristic for the instrument ID and
 * version before announcing the device as ready. Notification bytes are assembled into frames in
 * receiveBuffer and passed to every DataListener. A runtime data manager, started by applyConfig,
 * reports readings back through the constructor's listener onto the device and the event bus. One
 * Handler runs the 5 s notification retry, the 5 s read timeout and the 10 s wait-state reset.
 */
package com.honeywell.his.ha.dc.core.device.bwultra;

import com.honeywell.his.ha.dc.protocol.command.BleCommandSet;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;
import com.honeywell.his.ha.dc.ble.command.SensorFrameParser;
import com.honeywell.his.ha.dc.checksum.DeviceCommand;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.c.event.SensorDataBinder;
import com.honeywell.his.ha.dc.bwultra.runtime.BWUltraRuntimeData;
import com.honeywell.his.ha.dc.bwultra.runtime.BWUltraRuntimeDataManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;

import java.util.UUID;

public class BwUltraConnector extends BaseBleCommander {
	/**
	 * Index of the next notification to enable in registerNotify, 0 to 3; resetFlags returns it to
	 * 0.
	 */
	private int commandStep;
	private BWUltraRuntimeData runtimeData;
	private BWUltraRuntimeDataManager runtimeDataManager;
	private BaseBleCommander.RetryRunnable retryTask;
	/**
	 * In state 0, receiveFrame assembles and length-checks frames here; in state 1 it defers to
	 * the base class and isFrameComplete accepts any frame.
	 */
	private volatile int state = 0;
	private BaseBleCommander.RetryRunnable readTimeoutTask;

	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
	 * this connector, and that thread must have one.
	 */
	private Handler handler = new Handler();
	private Runnable pollRunnable;

	public BwUltraConnector(Context context, BwUltraDevice device) {
		super(context, device, new BleCommandSet());
		this.initTasks();
		this.runtimeDataManager = new BWUltraRuntimeDataManager(this, this.context);
		this.runtimeDataManager.setListener(new BWUltraRuntimeDataManager.Listener() {
			@Override
			public void onRuntimeData(BWUltraRuntimeData data, SensorFrameParser sensorInfo) {
				// Keeps the data for getRuntimeData, stores it on the device for getSensorMap,
				// then posts a SensorDataBinder to the application event bus.
				BwUltraConnector.this.runtimeData = data;
				((BwUltraDevice) BwUltraConnector.this.device).setDeviceRuntimeData(data);
				SensorDataBinder binder = new SensorDataBinder(BwUltraConnector.this.device, data, sensorInfo);
				AppManager.getInstance(MCSApplication.getInstance()).post(binder);
			}

			@Override
			public void onStartFailed() {
			}
		});
	}

	@Override
	protected void onServicesDiscovered() {
		this.requestMtuAndScheduleCheck();
	}

	@Override
	protected void postDeviceEvent() {
		AppManager.getInstance(this.context).post(new ReadyDevice(this.device));
		this.runtimeDataManager.setAutoRetry(true);
	}

	@Override
	protected boolean receiveFrame(byte[] buffer) {
		if (this.state == 0) {
			// A chunk that would bring the total to 512 or more is dropped without being copied,
			// which keeps the copy inside the 512-byte buffer.
			if (this.receiveLength + buffer.length >= 512) {
				return false;
			}

			System.arraycopy(buffer, 0, this.receiveBuffer, this.receiveLength, buffer.length);
			this.receiveLength += buffer.length;
			Log.LogLevel level = Log.LogLevel.ERROR;
			String message = this.receiveLength + "";
			Log.log(level, "DebugConfig", message + buffer.length + "" + ByteUtils.bytesToHex(this.receiveBuffer) + "" + ByteUtils.bytesToHex(buffer));
			if (this.receiveLength >= 12) {
				int length = DeviceCommand.parseLength(this.receiveBuffer);
				level = Log.LogLevel.ERROR;
				message = length + "";
				Log.log(level, "DebugConfig parseLength", message);
				// The frame is whole when the total equals the parsed length plus 17. For example,
				// a length of 8 completes at 25 bytes, and a total already past that never matches
				// until sendRequest clears the buffer.
				if (this.receiveLength == length + 17) {
					this.frameHeader = DeviceCommand.getCmd(this.receiveBuffer);
					return true;
				}

				return false;
			}

			return false;
		} else {
			return super.receiveFrame(buffer);
		}
	}

	@Override
	protected void onDeviceInfoComplete() {
		// Arms the 5 s timeout before reading. TimeoutTask calls back here while readDone is
		// false, so the read repeats every 5 s until handleCharacteristicRead sees a result.
		if (!this.readDone) {
			this.handler.postDelayed(this.readTimeoutTask, 5000L);
			this.readCharacteristic(this.gattUuidProvider.getMainServiceUuid(), this.gattUuidProvider.getDataCharacteristicUuid());
		}

	}

	@Override
	protected synchronized void registerNotify() {
		this.handler.removeCallbacks(this.retryTask);
		this.retryCount = 0;
		String serviceId = null;
		String characteristicId = null;
		// Steps 0 to 3 pick the custom notify characteristic, then ffc1, ffc2 and ffc4 on the main
		// service. A later step ends the sequence and moves on to reading the model number.
		switch (this.commandStep) {
			case 0:
				serviceId = this.gattUuidProvider.getCustomServiceUuid();
				characteristicId = this.gattUuidProvider.getCustomNotifyCharacteristicUuid();
				break;
			case 1:
				serviceId = this.gattUuidProvider.getMainServiceUuid();
				characteristicId = this.gattUuidProvider.getFfc1CharacteristicUuid();
				break;
			case 2:
				serviceId = this.gattUuidProvider.getMainServiceUuid();
				characteristicId = this.gattUuidProvider.getFfc2CharacteristicUuid();
				break;
			case 3:
				serviceId = this.gattUuidProvider.getMainServiceUuid();
				characteristicId = this.gattUuidProvider.getFfc4CharacteristicUuid();
				break;
			default:
				this.notifyPending = false;
		}

		// The step advances and the 5 s retry is armed even when the service or characteristic is
		// missing, so a retry continues with the next characteristic.
		if (this.notifyPending) {
			if (serviceId != null && characteristicId != null) {
				BluetoothGattService service = this.getLeService().getService(this.device.getAddress(), UUID.fromString(serviceId));
				if (service != null) {
					BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicId));
					if (characteristic != null) {
						this.getLeService().setCharacteristicNotification(characteristic, this.device.getAddress(), true);
					}
				}
			}

			++this.commandStep;
			this.handler.postDelayed(this.retryTask, 5000L);
		} else {
			this.readModelNumber();
		}

	}

	protected void sendDisconnect() {
		this.getLeService().disconnect(this.device.getAddress());
	}

	public void stopRuntimeSession() {
		this.runtimeDataManager.stop();
	}

	public BWUltraRuntimeData getRuntimeData() {
		return this.runtimeData;
	}

	protected void initTasks() {
		this.pollRunnable = new Runnable() {
			@Override
			public void run() {
				BwUltraConnector.this.setState(0);
			}
		};
		this.retryTask = new RetryTask(this);
		this.readTimeoutTask = new TimeoutTask(this);
	}

	public void release() {
		this.runtimeDataManager.reset();
	}

	@Override
	public boolean sendRequest(CommandFrame request, boolean showDialog) {
		// A fresh buffer replaces the old one, so a listener still holding the array from
		// onFrameReceived keeps its bytes.
		this.receiveLength = 0;
		this.receiveBuffer = new byte[512];
		// Records the response index to expect; an unrecognized command code gets UNKNOWN's index.
		this.commandQueue.setCommandAndIndex(request, CommandType.fromValue(request.getCmd()).getCmdIndex());
		return super.sendRequest(request, showDialog);
	}

	public void applyConfig(boolean flag) {
		// The first call starts the manager; calls made while it is active pass the flag to
		// onSessionReady instead.
		if (this.runtimeDataManager.isActive()) {
			this.runtimeDataManager.onSessionReady(flag);
		} else {
			this.runtimeDataManager.start();
		}

	}

	public void setState(int state) {
		this.state = state;
	}

	public void resetState() {
		this.setState(0);
		this.handler.removeCallbacks(this.pollRunnable);
	}

	/**
	 * Enters state 1 and restarts a 10 s timer whose task sets state 0 again; resetState cancels
	 * that timer.
	 */
	public void startWaitState() {
		this.setState(1);
		this.handler.removeCallbacks(this.pollRunnable);
		this.handler.postDelayed(this.pollRunnable, 10000L);
	}

	public void requestDisconnect() {
		this.sendDisconnect();
	}

	/**
	 * Does not stop the runtime manager; stopRuntimeSession does that separately.
	 */
	@Override
	public void stopSession() {
		this.runtimeDataManager.setAutoRetry(false);
		this.versionRead = false;
		this.device.setReady(false);
	}

	@Override
	protected boolean isDataCharacteristic(String characteristic) {
		return this.gattUuidProvider.getDataCharacteristicUuid().equals(characteristic);
	}

	@Override
	protected boolean isFrameComplete() {
		// Outside state 1, the received command must carry the index recorded by sendRequest.
		return this.state == 1 || CommandType.fromValue(this.frameHeader).getCmdIndex() == this.commandQueue.getIndex();
	}

	@Override
	public void handleCharacteristicRead(String characteristic, byte[] value) {
		if (StringUtil.isEmpty(characteristic)) {
			return;
		}

		if (characteristic.equals(this.gattUuidProvider.getDataCharacteristicUuid())) {
			this.readDone = true;
			this.handler.removeCallbacks(this.readTimeoutTask);
			// A 10- or 11-byte value holds a 4-byte instrument ID followed by 6 bytes rendered as
			// hex for the version. Other lengths leave both unchanged.
			if (value.length == 11 || value.length == 10) {
				byte[] instrumentId = new byte[4];
				System.arraycopy(value, 0, instrumentId, 0, 4);
				byte[] data = new byte[6];
				System.arraycopy(value, 4, data, 0, 6);
				String version = ByteUtils.bytesToHex(data);
				this.device.setInstrumentID(ByteUtils.readInt(instrumentId, 0, true));
				this.deviceVersion = version;
			}

			ProtocolManager.getInstance(this.context).updateMode(ByteUtils.bytesToString(value), this.device);
			this.saveModelAndFirmware();
			// ReadyDevice is posted twice: once through postDeviceEvent on the AppManager and
			// again through postEvent.
			this.postDeviceEvent();
			this.versionRead = true;
			this.postEvent(new ReadyDevice(this.device));
		} else {
			super.handleCharacteristicRead(characteristic, value);
		}

	}

	@Override
	protected void onFrameReceived() {
		synchronized (this) {
			// isBusy always returns false, so every listener gets the shared buffer along with its
			// valid length.
			if (!this.isBusy()) {
				for (DeviceConnector.DataListener listener : this.callbacks) {
					listener.onData(this.receiveBuffer, this.receiveLength);
				}
			}

		}
	}

	@Override
	protected void onDescriptorWritten() {
		this.registerNotify();
	}

	@Override
	protected void resetFlags() {
		super.resetFlags();
		this.commandStep = 0;
		// Re-arms the notification sequence at step 0 before requesting service rediscovery.
		this.notifyPending = true;
		this.getLeService().discoverServices(this.device.getAddress());
	}

	private boolean isBusy() {
		return false;
	}
}
