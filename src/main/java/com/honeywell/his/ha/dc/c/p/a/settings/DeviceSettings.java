package com.honeywell.his.ha.dc.c.p.a.settings;

import android.app.Application;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.manager.arearae.DefaultAreaRAEGasManager;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.command2.GasSensor;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.device.command.DateSetting;
import com.honeywell.his.device.command.DateTimeSetting;
import com.honeywell.his.device.command.FlagSetting;
import com.honeywell.his.device.command.FlaggedDateTimeSetting;
import com.honeywell.his.device.command.FloatParamCommand;
import com.honeywell.his.device.command.ShortIndexedSetting;
import com.honeywell.his.device.command.ShortSetting;
import com.honeywell.his.device.command.ThresholdSetting;
import com.honeywell.his.ha.dc.c.c.datalog.BitField;
import com.honeywell.his.ha.dc.c.c.d.rae.AlarmType;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DeviceSettings {
	/**
	 * Holds the value last reported by the device, and every nested class clears and refills it.
	 * Its element type depends on the class: Boolean, Byte, byte[], Integer keys or Short.
	 */
	private static ActivityTracker store;

	public static class ChimeSetting extends SettingBase {

		@Override
		public List<CalParamItem> getChangedItems() {
			items.clear();
			itemTags.clear();

			// store must hold a Boolean at index 0, or this throws.
			boolean nowOn = ((Boolean) store.get(0)).booleanValue();
			CalParamItem item = new CalParamItem();
			// The value shows the pending state; the unit shows the state held in store.
			item.setValue(on ? "On" : "Off");
			item.setUnit(nowOn ? "On" : "Off");
			item.setEnabled(false);
			item.setText(MCSApplication.getInstance().getString(R.string.chime));
			items.add(item);
			return items;
		}

		@Override
		public void setOn(boolean on) {
			super.setOn(on);
		}

	}

	public static class ClockInfoCommand extends DateSetting {
		public ClockInfoCommand() {
			super(CommandType.CLOCK_INFORMATION_SET, CommandType.CLOCK_INFORMATION_GET);
		}

		@Override
		public int parseCmdIndex(byte[] data) {
			CommandType cmdType = CommandType.fromValue(data, true);
			return cmdType.getCmdIndex();
		}
	}

	public static class AreaSetCommand extends AbstractCalCommand {

		@Override
		public CommandFrame buildFrame(boolean getCmd) {
			// the same command is sent whether getting or setting
			readCommand = ProtocolManager.getInstance(MCSApplication.getInstance()).getCmdByIndex(4);
			return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
		}

		@Override
		public SensorState handleResponse(byte[] data) {
			// The byte at offset TAIL_SIZE is the area, and it replaces the whole store content.
			// Both get and set replies report SET_SUCCESS.
			byte area = data[CommandFrame.TAIL_SIZE];
			store.clear();
			store.add(area);

			state = SensorState.SET_SUCCESS;
			return state;
		}
	}

	public static class SensorCrossCalibration extends AbstractCalCommand {
		// 0 = disable; 1 = enable

		private byte[] payload3;
		private int paramA;
		private int paramB;

		/**
		 * writeCommand holds the GET type and readCommand the SET type; buildFrame and
		 * handleResponse both rely on this pairing. The on and off bytes become the get request
		 * payload.
		 */
		public SensorCrossCalibration(int gasIndex, byte on, byte off) {
			writeCommand = CommandType.SENSOR_CROSS_CALIBRATION_INFORMATION_GET;
			readCommand = CommandType.SENSOR_CROSS_CALIBRATION_INFORMATION_SET;

			paramA = on;
			paramB = off;
			receivedBytes = new byte[] { on, off };
		}

		/**
		 * Only byte 1, the on flag, is compared. A GET reply must have filled payload3 and store
		 * first.
		 */
		private void checkChanged() {
			byte[] lastValue = (byte[]) store.get(0);
			if (payload3[1] != lastValue[1])
				changed = true;
			else changed = false;
		}

		@Override
		public CommandFrame buildFrame(boolean getCmd) {
			CommandFrame ret;
			if (getCmd) {
				ret = new CommandFrame(writeCommand.getCmdValue(), receivedBytes, readCommand.getCmdVer());
			} else {
				// prepend the two parameter bytes and send it
				payload = new byte[payload3.length + 2];
				payload[0] = (byte) paramA;
				payload[1] = (byte) paramB;
				// For example, a 6-byte payload3 gives an 8-byte payload: paramA, paramB, then
				// payload3.
				System.arraycopy(payload3, 0, payload, 2, payload3.length);

				ret = new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
			}
			return ret;
		}

		@Override
		public List<CalParamItem> getChangedItems() {
			items.clear();
			itemTags.clear();

			if (changed) {
				byte[] lastValue = (byte[]) store.get(0);

				CalParamItem item = new CalParamItem();
				Application app = MCSApplication.getInstance();
				String vUl = app.getString(payload3[1] == 1 ? R.string.enable : R.string.disable);
				String old = app.getString(lastValue[1] == 1 ? R.string.enable : R.string.disable);
				item.setValue(vUl);
				item.setUnit(old);
				item.setEnabled(false);
				item.setText(app.getString(R.string.on_gas_cross_calibration));
				items.add(item);

				// 01 means ON and 00 means OFF
				boolean lastOn = lastValue[1] == 1;
				itemTags.add(new Object[] { lastOn });
			}

			return items;
		}

		@Override
		public SensorState handleResponse(byte[] data) {
			CommandType cmdType = CommandType.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			boolean isReturnFromGet = cmdType.getCmdIndex() == writeCommand.getCmdIndex();

			if (isReturnFromGet) {
				store.clear();
				// The length is the short at offset 2 plus 4; for example, a short of 3 copies 7
				// bytes starting at TAIL_SIZE.
				int dataLen = ByteUtils.toShort(data, 2, false) + 4;
				payload3 = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE, dataLen);
				// The stored copy is a separate array from payload3, so later edits to payload3
				// leave the device value intact for checkChanged to compare against.
				store.add(ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE, dataLen));
				state = SensorState.GET_SUCCESS;
			} else {
				changed = false;
				store.clear();
				// On a set reply the sent payload becomes the device value and changed is cleared.
				store.add(payload3);
				state = SensorState.SET_SUCCESS;
			}
			return state;
		}

		@Override
		public void revertItem(int index) {
			byte[] dataReced = (byte[]) store.get(0);
			// 01 means ON and 00 means OFF
			boolean lastOn = dataReced[1] == 1;
			setEnabled(lastOn);
		}

		/**
		 * Byte 1 of the payload is the flag; 1 reads as enabled and any other value as disabled.
		 */
		public boolean isEnabled() {
			return payload3[1] == 1;
		}

		public void setEnabled(boolean enabled) {
			payload3[1] = (byte) (enabled ? 1 : 0);
			checkChanged();
		}
	}

	public static class SensorBumpIntervalCommand extends ShortIndexedSetting {
		public SensorBumpIntervalCommand(int index) {
			super(CommandType.SENSOR_BUMP_INTERVAL_GET, CommandType.SENSOR_BUMP_INTERVAL_SET, index);
		}

		@Override
		protected Command decodeResponse(byte[] res, boolean isReply) {
			CommandType cmdType = CommandType.fromValue(res, isReply);
			return cmdType;
		}
	}

	public static class SensorBumpDataCommand extends DateTimeSetting {
		public SensorBumpDataCommand(int index) {
			super(CommandType.SENSOR_BUMP_DATA_GET, index);
		}

		@Override
		protected Command decodeResponse(byte[] res, boolean isReply) {
			CommandType cmdType = CommandType.fromValue(res, isReply);
			return cmdType;
		}
	}

	public static class SensorCalibrationIntervalCommand extends ShortSetting {
		public SensorCalibrationIntervalCommand(int index) {
			super(CommandType.SENSOR_CALIBRATION_INTERVAL_GET, CommandType.SENSOR_CALIBRATION_INTERVAL_SET, index);
		}

		@Override
		protected Command decodeResponse(byte[] res, boolean isReply) {
			CommandType cmdType = CommandType.fromValue(res, isReply);
			return cmdType;
		}
	}

	public static class AutoRangeCommand extends FlagSetting {
		public AutoRangeCommand(int index) {
			super(CommandType.AUTO_RANGE_GET, index);
		}

		@Override
		protected Command buildCommand(byte[] res, boolean isReply) {
			CommandType cmdType = CommandType.fromValue(res, isReply);
			return cmdType;
		}
	}

	public static class SensorCalibrationCommand extends FlaggedDateTimeSetting {
		public SensorCalibrationCommand(int index) {
			super(CommandType.SENSOR_CALIBRATION_GET, index);
		}

		@Override
		protected Command decodeResponse(byte[] res, boolean isReply) {
			CommandType cmdType = CommandType.fromValue(res, isReply);
			return cmdType;
		}
	}

	public static class CalMeasGasCommand extends ThresholdSetting {

		public CalMeasGasCommand(int gasIndex) {
			super(CommandType.CAL_MEAS_GAS_GET, CommandType.CAL_MEAS_GAS_SET, gasIndex);
		}

		@Override
		protected boolean checkRange(byte resolution, byte unit, short concentration) {
			return DefaultAreaRAEGasManager.getInstance().isInRange(resolution, unit, concentration);
		}

		@Override
		protected Command buildCommand(byte[] res, boolean isReply) {
			CommandType cmdType = CommandType.fromValue(res, isReply);
			return cmdType;
		}
	}

	public static class SensorParaCommand extends FloatParamCommand {

		public SensorParaCommand(SensorInfo info) {
			super(CommandType.SENSOR_PARA_GET, CommandType.SENSOR_PARA_SET, info);
		}

		@Override
		protected Command parseResponse(byte[] res, boolean isReply) {
			CommandType cmdType = CommandType.fromValue(res, isReply);
			return cmdType;
		}

		@Override
		protected BitField getItem(int bitIndex) {
			return AlarmType.fromBit(bitIndex);
		}

		@Override
		protected boolean isEditable(int bitIndex) {
			return AlarmType.isParamCanBeChanged(bitIndex);
		}
	}

	/**
	 * selectedSensors and unselectedSensors are the pending choice; the saved lists keep the last
	 * device state for revertItem.
	 */
	public static class SensorDisplayCommand extends AbstractCalCommand {

		/**
		 * Keys match those of the map given to the constructor; physical sensors are left out.
		 */
		private Map<Integer, SensorInfo> nonPhysicalSensors = new HashMap<Integer, SensorInfo>();

		private List<SensorInfo> selectedSensors = new ArrayList<SensorInfo>();
		private List<SensorInfo> unselectedSensors = new ArrayList<SensorInfo>();

		private List<SensorInfo> savedSelected = new ArrayList<SensorInfo>();
		private List<SensorInfo> savedUnselected = new ArrayList<SensorInfo>();

		private List<String> namesOf(List<SensorInfo> an) {
			List<String> names = new ArrayList<String>();
			if (an != null) {
				for (int i = 0; i < an.size(); i++) {
					names.add(an.get(i).getName());
				}
			}
			return names;
		}

		/**
		 * Sensors are compared by reference and in order, so the same sensors in a new order count
		 * as a change. When both lists are empty the loop does not run and changed keeps its
		 * previous value.
		 */
		private void updateChanged() {
			if (selectedSensors.size() == savedSelected.size()) {
				for (int i = 0; i < selectedSensors.size(); i++) {
					if (((selectedSensors.get(i) == savedSelected.get(i)))) {
						changed = false;
					} else {
						changed = true;
						break;
					}
				}
			} else {
				changed = true;
			}
		}

		/**
		 * Returns the key of the first sensor with this id, or -1 if there is none.
		 */
		private int indexOfId(int gasId) {
			int id = -1;
			Iterator<Entry<Integer, SensorInfo>> iter = nonPhysicalSensors.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<Integer, SensorInfo> entry = iter.next();
				if (entry.getValue().getId() == gasId) {
					id = entry.getKey();
					break;
				}
			}
			return id;
		}

		/**
		 * Returns the key of the first sensor with this name, or -1; every sensor must have a
		 * non-null name.
		 */
		private int indexOfName(String name) {
			int key = -1;
			Iterator<Entry<Integer, SensorInfo>> iter = nonPhysicalSensors.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<Integer, SensorInfo> entry = iter.next();
				if (entry.getValue().getName().equals(name)) {
					key = entry.getKey();
					break;
				}
			}
			return key;
		}

		public SensorDisplayCommand(HashMap<Integer, SensorInfo> allSensors) {
			writeCommand = CommandType.SENSOR_DISPLAY_GET;
			readCommand = CommandType.SENSOR_DISPLAY_SET;

			Iterator<Entry<Integer, SensorInfo>> iter = allSensors.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<Integer, SensorInfo> entry = iter.next();
				if (!GasSensor.fromPRGValue(entry.getValue().getId()).isPhysicalSensor()) {
					nonPhysicalSensors.put(entry.getKey(), entry.getValue());
				}
			}
		}

		public List<String> getSelectedNames() {
			return namesOf(savedSelected);
		}

		@Override
		public CommandFrame buildFrame(boolean getCmd) {
			CommandFrame ret;
			if (getCmd) {
				ret = new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
			} else {
				// count byte followed by two bytes per sensor id, low byte first
				payload = new byte[1 + selectedSensors.size() * 2];
				payload[0] = (byte) selectedSensors.size();

				for (int i = 0; i < selectedSensors.size(); i++) {
					// Each selected sensor's getIndex() must equal its key in nonPhysicalSensors,
					// or atPos is null.
					SensorInfo atPos = nonPhysicalSensors.get(selectedSensors.get(i).getIndex());
					// Ids are sent as two bytes, low first; for example, 0x0123 is sent as 0x23,
					// 0x01.
					payload[1 + 2 * i] = (byte) (atPos.getId() & 0x00FF);
					payload[1 + 2 * i + 1] = (byte) ((atPos.getId() & 0xFF00) >> 8);
				}

				ret = new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
			}
			return ret;
		}

		@Override
		public SensorState handleResponse(byte[] data) {
			CommandType cmdType = CommandType.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			boolean isReturnFromGet = cmdType.getCmdIndex() == writeCommand.getCmdIndex();
			if (isReturnFromGet) {
				store.clear();
				selectedSensors.clear();
				unselectedSensors.clear();
				savedSelected.clear();
				savedUnselected.clear();

				// The count is a signed byte, so a value above 127 reads as negative and no ids
				// are read.
				byte gasCount = data[CommandFrame.TAIL_SIZE];
				Map<Integer, SensorInfo> queueSensor = new HashMap<Integer, SensorInfo>(nonPhysicalSensors);
				if (gasCount > 0) {
					for (int i = 0; i < gasCount; i++) {
						// Ids arrive in the same two-byte, low-first layout that buildFrame sends.
						GasSensor gas = GasSensor.fromValue(new byte[] { data[CommandFrame.TAIL_SIZE + 1 + i * 2], data[CommandFrame.TAIL_SIZE + 1 + i * 2 + 1] });
						int id = indexOfId(gas.getPRGValue());
						SensorInfo shown = queueSensor.get(id);
						if (id >= 0) {
							selectedSensors.add(shown);
							// store keeps the map keys of the selected sensors in device order.
							store.add(id);
							queueSensor.remove(id);
						}
					}
				}

				unselectedSensors.addAll(queueSensor.values());
				// Unselected sensors are sorted by name; selected ones keep the device's order.
				Collections.sort(unselectedSensors, nameComparator);
				savedSelected.addAll(selectedSensors);
				savedUnselected.addAll(unselectedSensors);
				state = SensorState.GET_SUCCESS;
			} else {
				changed = false;
				store.clear();
				for (int i = 0; i < selectedSensors.size(); i++) {
					store.add(selectedSensors.get(i).getIndex());
				}
				state = SensorState.SET_SUCCESS;
			}

			return state;
		}

		Comparator<SensorInfo> nameComparator = new Comparator<SensorInfo>() {
			@Override
			public int compare(SensorInfo lhs, SensorInfo rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		};

		public List<String> getUnselectedNames() {
			return namesOf(unselectedSensors);
		};

		public List<String> getCurrentNames() {
			return namesOf(selectedSensors);
		};

		public List<String> getSavedNames() {
			// Returns the names left unselected in the last device reply.
			return namesOf(savedUnselected);
		}

		@Override
		public void revertItem(int index) {
			selectedSensors.clear();
			unselectedSensors.clear();
			selectedSensors.addAll(savedSelected);
			unselectedSensors.addAll(savedUnselected);
			changed = false;
		}

		/**
		 * The order of the names sets the display order, and unknown names are skipped. With null,
		 * both lists end up empty.
		 */
		public void setSelectedNames(List<String> names) {
			selectedSensors.clear();
			unselectedSensors.clear();

			if (names != null) {
				Map<Integer, SensorInfo> queueSensor = new HashMap<Integer, SensorInfo>(nonPhysicalSensors);
				for (int i = 0; i < names.size(); i++) {
					Integer nameAt = indexOfName(names.get(i));
					if (nameAt != null && nameAt >= 0) {
						selectedSensors.add(queueSensor.get(nameAt));
						queueSensor.remove(nameAt);
					}
				}

				unselectedSensors.addAll(queueSensor.values());
				Collections.sort(unselectedSensors, nameComparator);
			}

			updateChanged();
		}
	}

	/**
	 * Keeps the 16-bit mask of sensors enabled for multi calibration; selectedBits holds bit
	 * numbers 0 to 15.
	 */
	public static class SensorMultiCalibrationCommand extends AbstractCalCommand {
		private List<Integer> selectedBits = new ArrayList<Integer>();

		// when enabledFilter=null, all bits are supported;
		// otherwise only the bits present as keys are supported
		private Map<Integer, Boolean> enabledFilter;

		public SensorMultiCalibrationCommand() {
			readCommand = CommandType.SENSOR_MULTI_CALIBRATION_SET;
			writeCommand = CommandType.SENSOR_MULTI_CALIBRATION_GET;
		}

		private void updateChanged() {
			// store must already hold the Short from a GET reply.
			short calcBits = buildBitmask();
			if (((Short) store.get(0)).shortValue() != calcBits)
				changed = true;
			else changed = false;
		}

		@Override
		public CommandFrame buildFrame(boolean getCmd) {
			CommandFrame ret;
			if (getCmd) {
				// send get request to device
				ret = new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
			} else {
				// send set request
				payload = ByteUtils.toBytes(buildBitmask());
				ret = new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
			}
			return ret;
		}

		@Override
		public List<CalParamItem> getChangedItems() {
			items.clear();
			itemTags.clear();

			// compare setting in page with settings of device to know what's
			// changed
			short newSet = buildBitmask();
			short oldSet = ((Short) store.get(0)).shortValue();

			// For example, old 0b0101 and new 0b0110 give items for bits 0 and 1.
			for (int i = 0; i < 16; i++) {
				if (enabledFilter == null || enabledFilter.get(i) != null) {
					if ((newSet & (1 << i)) != (oldSet & (1 << i))) {
						CalParamItem item = new CalParamItem();

						// The short is sign-extended, but masking with 1 << i keeps the result
						// non-negative, so bit 15 reads correctly too.
						boolean vUl = (newSet & (1 << i)) > 0;
						boolean old = (oldSet & (1 << i)) > 0;
						item.setValue(vUl ? "Enable" : "Disable");
						item.setUnit(old ? "Enable" : "Disable");
						item.setIndex(i);
						items.add(item);
						// The tag holds the bit and its device state for revertItem.
						itemTags.add(new Object[] { i, old });
					}
				}
			}

			return items;
		}

		@Override
		public SensorState handleResponse(byte[] data) {
			CommandType cmdType = CommandType.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			boolean isReturnFromGet = cmdType.getCmdIndex() == writeCommand.getCmdIndex();
			if (isReturnFromGet) {
				store.clear();
				// Only bits allowed by the filter are kept, and store is rebuilt from them, so
				// store never holds filtered-out bits and updateChanged compares the same set of
				// bits.
				short sensors = ByteUtils.toShort(data, CommandFrame.TAIL_SIZE, false);
				selectedBits.clear();
				for (int i = 0; i < 16; i++) {
					if (enabledFilter == null || enabledFilter.get(i) != null) {
						if ((1 << i & sensors) > 0) {
							selectedBits.add(i);
						}
					}
				}
				store.add(buildBitmask());
				state = SensorState.GET_SUCCESS;
			} else {
				changed = false;
				store.clear();
				store.add(buildBitmask());
				state = SensorState.SET_SUCCESS;
			}

			return state;
		}

		@Override
		public String[] getOptions() {
			String[] enabledSensors = new String[selectedBits.size()];
			for (int i = 0; i < enabledSensors.length; i++) {
				enabledSensors[i] = String.valueOf(selectedBits.get(i));
			}
			return enabledSensors;
		}

		// a positive value adds that bit, a negative one removes it;
		// MAX_VALUE and MIN_VALUE stand for bit 0
		@Override
		public void setOptions(String[] vUl) {
			for (int i = 0; i < vUl.length; i++) {
				int id = Integer.parseInt(vUl[i]);
				// Adding a bit that is already present, or removing one that is absent, is
				// ignored.
				if (id > 0 && selectedBits.indexOf(id) < 0) {
					selectedBits.add(id);
				} else if (id < 0 && (selectedBits.indexOf(-id)) >= 0) {
					// Integer.valueOf forces remove by value rather than by list position.
					selectedBits.remove(Integer.valueOf(-id));
				} else if (id == Integer.MAX_VALUE && selectedBits.indexOf((id)) < 0) {
					selectedBits.add(0);
				} else if (id == Integer.MIN_VALUE && (selectedBits.indexOf(-id)) > 0) {
					selectedBits.remove(Integer.valueOf(0));
				}

			}

			updateChanged();
		}

		@Override
		public void revertItem(int index) {
			Object[] old = itemTags.get(index);
			// index refers to the items from the last getChangedItems call.
			setBit(((Integer) old[0]).intValue(), ((Boolean) old[1]).booleanValue());
		}

		public short buildBitmask() {
			short orBit = 0;
			for (int i = 0; i < selectedBits.size(); i++) {
				if (enabledFilter == null || enabledFilter.get(selectedBits.get(i)) != null)
					orBit |= (1 << ((int) selectedBits.get(i)));
			}
			return orBit;
		}

		public List<Integer> getSelectedBits() {
			// This is the live list; edits made through it do not update changed.
			return selectedBits;
		}

		public void setEnabledFilter(Map<Integer, Boolean> enabledFilter) {
			// changed is not recomputed until the next edit.
			this.enabledFilter = enabledFilter;
		}

		/**
		 * The parameter is an Integer, so remove(bit) removes by value; with an int it would
		 * remove the element at that position instead.
		 */
		public void setBit(Integer bit, boolean newVal) {
			if (newVal != selectedBits.contains(bit)) {
				if (newVal)
					selectedBits.add(bit);
				else selectedBits.remove(bit);
			}

			updateChanged();
		}
	}

}
