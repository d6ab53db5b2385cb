/*
 * Defines one command object per device setting, each as a static nested class that builds request
 * frames and interprets the device's replies for that setting. Most classes follow one cycle.
 * buildFrame(true) sends requestBytes under writeCommand, which holds the GET type, and
 * buildFrame(false) sends payload under readCommand, which holds the SET type. parseResponse reads
 * the command bytes at HEADER_SIZE: a match with writeCommand is a GET reply that fills params
 * with the device values, and anything else is a SET acknowledgement that clears changed and makes
 * the pending values the new baseline. Setters compare pending fields with params to keep changed
 * current, and getChangedItems lists each difference with itemTags kept parallel for revertItem,
 * so a GET reply must be parsed before any of them runs.
 */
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
import com.honeywell.his.ha.dc.util.ByteUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.device.command.IndexSetting;
import com.honeywell.his.device.command.MultiPacketSetting;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.c.profile.config.gasinfo.GasInfoEntry;
import com.honeywell.his.ha.dc.c.profile.config.gasinfo.GasInfoType;
import com.honeywell.his.ha.dc.c.profile.config.gasinfo.GasType;
import com.honeywell.his.ha.dc.c.profile.config.gasinfo.AreaRaeCustomGasInfo;
import java.util.Locale;
import com.honeywell.his.ha.dc.c.j.settings.LogStartType;
import com.honeywell.his.ha.dc.c.j.settings.MemoryFullAction;
import com.honeywell.his.ha.dc.util.DateUtils;
import java.util.Date;
import com.honeywell.his.ha.dc.app.setup.view.arearae.AreaRAELoraView;
import com.honeywell.his.ha.dc.c.device.settings.NetworkModeCommand;
import java.util.Set;
import com.honeywell.his.ha.dc.c.j.settings.AlertMode;
import com.honeywell.his.ha.dc.c.j.settings.DateFormat;
import com.honeywell.his.ha.dc.c.j.settings.StartupMode;
import com.honeywell.his.device.command.ModeSetting;

/**
 * Holds no state of its own. Every member is a public static nested class, so each command is
 * created and used independently of the others.
 */
public class DeviceSettings {

	/**
	 * Reads and toggles one enable flag inside a block of variable length that the device returns.
	 * The whole block is kept so that a SET can send it back with only byte 1 altered.
	 */
	public static class SensorCrossCalibration extends AbstractCalCommand {
		// 0 = disable; 1 = enable

		private byte[] crossCalPayload;
		/**
		 * Copies of the constructor's on and off bytes, widened to int. buildFrame narrows them
		 * back to bytes as the first two bytes of every SET payload.
		 */
		private int paramA;
		private int paramB;

		/**
		 * The GET request payload is just the two bytes on and off, and the same two values also
		 * prefix each SET payload built later.
		 */
		public SensorCrossCalibration(int gasIndex, byte on, byte off) {
			writeCommand = CommandType.SENSOR_CROSS_CALIBRATION_INFORMATION_GET;
			readCommand = CommandType.SENSOR_CROSS_CALIBRATION_INFORMATION_SET;

			paramA = on;
			paramB = off;
			requestBytes = new byte[] { on, off };
		}

		/**
		 * Only byte 1, the on flag, is compared. A GET reply must have filled crossCalPayload and store
		 * first.
		 */
		private void checkChanged() {
			byte[] lastValue = (byte[]) params.get(0);
			if (crossCalPayload[1] != lastValue[1])
				changed = true;
			else changed = false;
		}

		/**
		 * getCmd true builds the request from requestBytes. false assembles the SET payload from
		 * the cached block, so a GET reply must already have filled crossCalPayload or the length
		 * read throws.
		 */
		@Override
		public CommandFrame buildFrame(boolean getCmd) {
			CommandFrame ret;
			if (getCmd) {
				ret = new CommandFrame(writeCommand.getCmdValue(), requestBytes, readCommand.getCmdVer());
			} else {
				// prepend the two parameter bytes and send it
				payload = new byte[crossCalPayload.length + 2];
				payload[0] = (byte) paramA;
				payload[1] = (byte) paramB;
				// For example, a 6-byte crossCalPayload gives an 8-byte payload: paramA, paramB, then
				// crossCalPayload.
				System.arraycopy(crossCalPayload, 0, payload, 2, crossCalPayload.length);

				ret = new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
			}
			return ret;
		}

		@Override
		public List<CalParamItem> getChangedItems() {
			items.clear();
			itemTags.clear();

			// changed is recomputed only by checkChanged, through setEnabled, and cleared by a SET
			// reply, so this list holds one item at most.
			if (changed) {
				byte[] lastValue = (byte[]) params.get(0);

				CalParamItem item = new CalParamItem();
				Application app = MCSApplication.getInstance();
				// The value text comes from the pending block and the unit text from the stored
				// block. Byte 1 equal to 1 reads as enabled, and any other byte value reads as
				// disabled.
				String newValue = app.getString(crossCalPayload[1] == 1 ? R.string.enable : R.string.disable);
				String old = app.getString(lastValue[1] == 1 ? R.string.enable : R.string.disable);
				item.setValue(newValue);
				item.setUnit(old);
				item.setEnabled(false);
				item.setText(app.getString(R.string.on_gas_cross_calibration));
				items.add(item);

				// 01 means ON and 00 means OFF
				boolean lastOn = lastValue[1] == 1;
				// The tag keeps the stored on state for this single item, while revertItem itself
				// reads the stored block from params.
				itemTags.add(new Object[] { lastOn });
			}

			return items;
		}

		@Override
		public SensorState parseResponse(byte[] data) {
			// The command bytes sit at HEADER_SIZE for ADDRESS_SIZE bytes. Comparing their index
			// with writeCommand is what separates a GET reply from a SET acknowledgement.
			CommandType cmdType = CommandType.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			boolean isReturnFromGet = cmdType.getCmdIndex() == writeCommand.getCmdIndex();

			if (isReturnFromGet) {
				params.clear();
				// The block length is the 16-bit field read at offset 2 plus 4, and the block is
				// copied starting at TAIL_SIZE.
				int dataLen = ByteUtils.toShort(data, 2, false) + 4;
				crossCalPayload = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE, dataLen);
				// The stored copy is a separate array from crossCalPayload, so later edits to crossCalPayload
				// leave the device value intact for checkChanged to compare against.
				params.add(ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE, dataLen));
				state = SensorState.GET_SUCCESS;
			} else {
				// A SET acknowledgement clears changed and records the block that was sent as the
				// new stored value.
				changed = false;
				params.clear();
				params.add(crossCalPayload);
				state = SensorState.SET_SUCCESS;
			}
			return state;
		}

		@Override
		public void revertItem(int index) {
			// Restores byte 1 from the stored block through setEnabled, which also recomputes
			// changed. index is not used, because this command has a single item.
			byte[] dataReced = (byte[]) params.get(0);
			// 01 means ON and 00 means OFF
			boolean lastOn = dataReced[1] == 1;
			setEnabled(lastOn);
		}

		/**
		 * Both accessors index crossCalPayload directly, so calling either before a GET reply
		 * throws a NullPointerException.
		 */
		public boolean isEnabled() {
			return crossCalPayload[1] == 1;
		}

		public void setEnabled(boolean enabled) {
			crossCalPayload[1] = (byte) (enabled ? 1 : 0);
			checkChanged();
		}
	}


	/**
	 * Supplies only buildCommand, mapping raw reply command bytes to a CommandType. Everything
	 * else is inherited from ShortIndexedSetting, which gets the GET type, the SET type and the
	 * index.
	 */
	public static class SensorBumpIntervalCommand extends ShortIndexedSetting {
		public SensorBumpIntervalCommand(int index) {
			super(CommandType.SENSOR_BUMP_INTERVAL_GET, CommandType.SENSOR_BUMP_INTERVAL_SET, index);
		}

		@Override
		protected Command buildCommand(byte[] res, boolean isReply) {
			return CommandType.fromValue(res, isReply);
		}
	}


	/**
	 * A date and time value that is only read: the DateTimeSetting parent receives the GET type
	 * and the index, but no SET type.
	 */
	public static class SensorBumpDataCommand extends DateTimeSetting {
		public SensorBumpDataCommand(int index) {
			super(CommandType.SENSOR_BUMP_DATA_GET, index);
		}

		@Override
		protected Command buildCommand(byte[] res, boolean isReply) {
			return CommandType.fromValue(res, isReply);
		}
	}


	/**
	 * A short-valued setting. The GET and SET types and the index are handed to ShortSetting, and
	 * buildCommand maps reply bytes with CommandType.fromValue.
	 */
	public static class SensorCalibrationIntervalCommand extends ShortSetting {
		public SensorCalibrationIntervalCommand(int index) {
			super(CommandType.SENSOR_CALIBRATION_INTERVAL_GET, CommandType.SENSOR_CALIBRATION_INTERVAL_SET, index);
		}

		@Override
		protected Command buildCommand(byte[] res, boolean isReply) {
			return CommandType.fromValue(res, isReply);
		}
	}


	/**
	 * A flag read through FlagSetting, which is given only the GET type, so this class defines no
	 * write path of its own.
	 */
	public static class AutoRangeCommand extends FlagSetting {
		public AutoRangeCommand(int index) {
			super(CommandType.AUTO_RANGE_GET, index);
		}

		@Override
		protected Command buildCommand(byte[] res, boolean isReply) {
			return CommandType.fromValue(res, isReply);
		}
	}


	/**
	 * A flagged date and time read through FlaggedDateTimeSetting, which is given the calibration
	 * GET type and the sensor index.
	 */
	public static class SensorCalibrationCommand extends FlaggedDateTimeSetting {
		public SensorCalibrationCommand(int index) {
			super(CommandType.SENSOR_CALIBRATION_GET, index);
		}

		@Override
		protected Command buildCommand(byte[] res, boolean isReply) {
			return CommandType.fromValue(res, isReply);
		}
	}


	/**
	 * A threshold setting whose range test is delegated to the shared gas manager singleton. The
	 * GET and SET types and the gas index go to ThresholdSetting.
	 */
	public static class CalMeasGasCommand extends ThresholdSetting {

		public CalMeasGasCommand(int gasIndex) {
			super(CommandType.CAL_MEAS_GAS_GET, CommandType.CAL_MEAS_GAS_SET, gasIndex);
		}

		@Override
		protected boolean checkRange(byte resolution, byte unit, short concentration) {
			// Returns whatever isSecondaryRequired reports for this resolution, unit and
			// concentration, with no logic of its own.
			return DefaultAreaRAEGasManager.getInstance().isSecondaryRequired(resolution, unit, concentration);
		}

		@Override
		protected Command buildCommand(byte[] res, boolean isReply) {
			return CommandType.fromValue(res, isReply);
		}
	}


	/**
	 * A float parameter command whose bit positions are resolved through the rae SensorInfo class.
	 */
	public static class SensorParaCommand extends FloatParamCommand {

		public SensorParaCommand(SensorInfo info) {
			super(CommandType.SENSOR_PARA_GET, CommandType.SENSOR_PARA_SET, info);
		}

		@Override
		protected Command buildCommand(byte[] res, boolean isReply) {
			return CommandType.fromValue(res, isReply);
		}

		@Override
		protected BitField getItem(int bitIndex) {
			// Fully qualified because the imported SensorInfo is a different class with the same
			// simple name. It returns the BitField for one bit index.
			return com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.fromBit(bitIndex);
		}

		@Override
		protected boolean isEditable(int bitIndex) {
			// Whether a bit's parameter may be edited also comes from the rae SensorInfo class.
			return com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.isParamCanBeChanged(bitIndex);
		}
	}


	/**
	 * Edits which non-physical sensors the device shows, as an ordered list. The selected and
	 * unselected lists hold the pending choice, and the saved lists hold the last GET result. All
	 * of their SensorInfo objects come from nonPhysicalSensors, so the lists can be compared by
	 * reference.
	 */
	public static class SensorDisplayCommand extends AbstractCalCommand {

		/**
		 * Uses the same keys as the constructor's allSensors map. Physical sensors are left out
		 * once, at construction.
		 */
		private Map<Integer, SensorInfo> nonPhysicalSensors = new HashMap<Integer, SensorInfo>();

		private List<SensorInfo> selectedSensors = new ArrayList<SensorInfo>();
		private List<SensorInfo> unselectedSensors = new ArrayList<SensorInfo>();

		/**
		 * Snapshot taken from the last GET reply. revertItem copies these lists back, and
		 * updateChanged compares the pending selection against savedSelected.
		 */
		private List<SensorInfo> savedSelected = new ArrayList<SensorInfo>();
		private List<SensorInfo> savedUnselected = new ArrayList<SensorInfo>();

		/**
		 * A null list gives an empty result rather than null.
		 */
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
		 * Order matters. The same sensors in a different order count as changed, because elements
		 * are compared position by position by reference.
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
		 * Linear search that returns the map key of the first sensor with this id, or -1 when none
		 * matches. HashMap iteration order is undefined, so duplicate ids would yield whichever
		 * key comes first.
		 */
		private int indexOfId(int gasId) {
			int key = -1;
			Iterator<Entry<Integer, SensorInfo>> iter = nonPhysicalSensors.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<Integer, SensorInfo> entry = iter.next();
				if (entry.getValue().getId() == gasId) {
					key = entry.getKey();
					break;
				}
			}
			return key;
		}

		/**
		 * Same search by display name. equals is called on each sensor's name, so every stored
		 * name must be non-null.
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

		/**
		 * Copies the non-physical entries into a separate map once, so later additions to
		 * allSensors are not seen by this command.
		 */
		public SensorDisplayCommand(HashMap<Integer, SensorInfo> allSensors) {
			writeCommand = CommandType.SENSOR_DISPLAY_GET;
			readCommand = CommandType.SENSOR_DISPLAY_SET;

			Iterator<Entry<Integer, SensorInfo>> iter = allSensors.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<Integer, SensorInfo> entry = iter.next();
				// GasSensor.fromPRGValue maps the sensor id to a GasSensor, and its
				// isPhysicalSensor decides whether the sensor is excluded.
				if (!GasSensor.fromPRGValue(entry.getValue().getId()).isPhysicalSensor()) {
					nonPhysicalSensors.put(entry.getKey(), entry.getValue());
				}
			}
		}

		/**
		 * Names from the last device selection, not from pending edits.
		 */
		public List<String> getSelectedNames() {
			return namesOf(savedSelected);
		}

		@Override
		public CommandFrame buildFrame(boolean getCmd) {
			CommandFrame ret;
			if (getCmd) {
				ret = new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
			} else {
				// count byte followed by two bytes per sensor id, low byte first
				payload = new byte[1 + selectedSensors.size() * 2];
				payload[0] = (byte) selectedSensors.size();

				// For example, two sensors with ids 0x0102 and 0x0005 give the payload 02 02 01 05
				// 00.
				for (int i = 0; i < selectedSensors.size(); i++) {
					// Looks each sensor up again by getIndex in nonPhysicalSensors, so each
					// selected SensorInfo's index must equal its key in that map.
					SensorInfo atPos = nonPhysicalSensors.get(selectedSensors.get(i).getIndex());
					payload[1 + 2 * i] = (byte) (atPos.getId() & 0x00FF);
					payload[1 + 2 * i + 1] = (byte) ((atPos.getId() & 0xFF00) >> 8);
				}

				ret = new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
			}
			return ret;
		}

		@Override
		public SensorState parseResponse(byte[] data) {
			CommandType cmdType = CommandType.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			boolean isReturnFromGet = cmdType.getCmdIndex() == writeCommand.getCmdIndex();
			if (isReturnFromGet) {
				params.clear();
				selectedSensors.clear();
				unselectedSensors.clear();
				savedSelected.clear();
				savedUnselected.clear();

				// gasCount is a signed byte. A count of 128 or more reads as negative, and the
				// loop then selects nothing.
				byte gasCount = data[CommandFrame.TAIL_SIZE];
				// A working copy of the sensors. Matched sensors are removed from it, and whatever
				// remains becomes the unselected list.
				Map<Integer, SensorInfo> queueSensor = new HashMap<Integer, SensorInfo>(nonPhysicalSensors);
				if (gasCount > 0) {
					for (int i = 0; i < gasCount; i++) {
						// Each id is two bytes following the count byte, the same layout that
						// buildFrame writes.
						GasSensor gas = GasSensor.fromValue(new byte[] { data[CommandFrame.TAIL_SIZE + 1 + i * 2], data[CommandFrame.TAIL_SIZE + 1 + i * 2 + 1] });
						// getPRGValue converts the wire id back to the id stored in SensorInfo.
						// Ids not among the non-physical sensors give -1 and are skipped.
						int id = indexOfId(gas.getPRGValue());
						SensorInfo shown = queueSensor.get(id);
						if (id >= 0) {
							selectedSensors.add(shown);
							// params records the map keys of the selected sensors in device order.
							params.add(id);
							queueSensor.remove(id);
						}
					}
				}

				unselectedSensors.addAll(queueSensor.values());
				// Unselected sensors are sorted by name, while selected ones keep the order the
				// device reported.
				Collections.sort(unselectedSensors, nameComparator);
				// The saved lists receive the same elements, so revertItem can later restore
				// exactly this state.
				savedSelected.addAll(selectedSensors);
				savedUnselected.addAll(unselectedSensors);
				state = SensorState.GET_SUCCESS;
			} else {
				changed = false;
				params.clear();
				// After a SET acknowledgement, params holds the getIndex values of the pending
				// selection in its current order.
				for (int i = 0; i < selectedSensors.size(); i++) {
					params.add(selectedSensors.get(i).getIndex());
				}
				state = SensorState.SET_SUCCESS;
			}

			return state;
		}

		/**
		 * Orders by String.compareTo, which is case-sensitive, so for ASCII names all uppercase
		 * initials sort before lowercase ones.
		 */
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
			return namesOf(savedUnselected);
		}

		@Override
		public void revertItem(int index) {
			// Restores both pending lists from the snapshot and clears changed. index is not used,
			// because the whole selection reverts at once.
			selectedSensors.clear();
			unselectedSensors.clear();
			selectedSensors.addAll(savedSelected);
			unselectedSensors.addAll(savedUnselected);
			changed = false;
		}

		/**
		 * names gives the new order. Names with no match among the non-physical sensors are
		 * dropped. A null list leaves both pending lists empty, and changed is recomputed in every
		 * case.
		 */
		public void setSelectedNames(List<String> names) {
			selectedSensors.clear();
			unselectedSensors.clear();

			if (names != null) {
				Map<Integer, SensorInfo> queueSensor = new HashMap<Integer, SensorInfo>(nonPhysicalSensors);
				for (int i = 0; i < names.size(); i++) {
					// Names with no match give -1 and are skipped by the range test.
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
	 * Edits a 16-bit mask of sensors, held as a list of bit numbers. buildBitmask turns the list
	 * into the short that is both compared with params and sent to the device.
	 */
	public static class SensorMultiCalibrationCommand extends AbstractCalCommand {
		/**
		 * Bit numbers from 0 to 15 in insertion order. The order has no effect on the mask.
		 */
		private List<Integer> selectedBits = new ArrayList<Integer>();

		// when enabledFilter=null, all bits are supported;
		// otherwise only the bits present as keys are supported
		private Map<Integer, Boolean> enabledFilter;

		/**
		 * readCommand holds the SET type and writeCommand the GET type, matching the frames that
		 * buildFrame builds.
		 */
		public SensorMultiCalibrationCommand() {
			readCommand = CommandType.SENSOR_MULTI_CALIBRATION_SET;
			writeCommand = CommandType.SENSOR_MULTI_CALIBRATION_GET;
		}

		/**
		 * Compares the rebuilt mask with the Short stored at params index 0, so a GET reply must
		 * come first.
		 */
		private void updateChanged() {
			short calcBits = buildBitmask();
			if (((Short) params.get(0)).shortValue() != calcBits)
				changed = true;
			else changed = false;
		}

		@Override
		public CommandFrame buildFrame(boolean getCmd) {
			CommandFrame ret;
			if (getCmd) {
				// send get request to device
				ret = new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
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
			short oldSet = ((Short) params.get(0)).shortValue();

			// Only bits the filter allows are compared. Each differing bit yields one item with
			// Enable or Disable text and a tag holding the bit number and its stored state.
			for (int i = 0; i < 16; i++) {
				if (enabledFilter == null || enabledFilter.get(i) != null) {
					if ((newSet & (1 << i)) != (oldSet & (1 << i))) {
						CalParamItem item = new CalParamItem();

						// The test holds for bit 15 as well. The short is sign-extended, but
						// masking with 1 << 15 leaves 0x8000, which is positive.
						boolean newOn = (newSet & (1 << i)) > 0;
						boolean old = (oldSet & (1 << i)) > 0;
						item.setValue(newOn ? "Enable" : "Disable");
						item.setUnit(old ? "Enable" : "Disable");
						item.setIndex(i);
						items.add(item);
						itemTags.add(new Object[] { i, old });
					}
				}
			}

			return items;
		}

		@Override
		public SensorState parseResponse(byte[] data) {
			CommandType cmdType = CommandType.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			boolean isReturnFromGet = cmdType.getCmdIndex() == writeCommand.getCmdIndex();
			if (isReturnFromGet) {
				params.clear();
				// The mask is read as a short from TAIL_SIZE. Bits the filter rejects at this
				// moment are dropped, so setEnabledFilter must be called before the GET reply
				// arrives.
				short sensors = ByteUtils.toShort(data, CommandFrame.TAIL_SIZE, false);
				selectedBits.clear();
				for (int i = 0; i < 16; i++) {
					if (enabledFilter == null || enabledFilter.get(i) != null) {
						if ((1 << i & sensors) > 0) {
							selectedBits.add(i);
						}
					}
				}
				// The stored baseline is the filtered mask, not the raw device mask.
				params.add(buildBitmask());
				state = SensorState.GET_SUCCESS;
			} else {
				changed = false;
				params.clear();
				// After a SET, the pending mask becomes the stored baseline.
				params.add(buildBitmask());
				state = SensorState.SET_SUCCESS;
			}

			return state;
		}

		@Override
		public String[] getOptions() {
			// Returns the selected bit numbers as decimal strings in list order. For example, bits
			// 0 and 3 give {"0", "3"}.
			String[] enabledSensors = new String[selectedBits.size()];
			for (int i = 0; i < enabledSensors.length; i++) {
				enabledSensors[i] = String.valueOf(selectedBits.get(i));
			}
			return enabledSensors;
		}

		// a positive value adds that bit, a negative one removes it;
		// MAX_VALUE and MIN_VALUE stand for bit 0
		@Override
		public void setOptions(String[] values) {
			// For example, {"5", "-2"} adds bit 5 if it is absent and removes bit 2 if it is
			// present. A non-number makes parseInt throw, leaving earlier entries applied and
			// updateChanged not run.
			for (int i = 0; i < values.length; i++) {
				int id = Integer.parseInt(values[i]);
				if (id > 0 && selectedBits.indexOf(id) < 0) {
					selectedBits.add(id);
				} else if (id < 0 && (selectedBits.indexOf(-id)) >= 0) {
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
			// Uses the tag that the last getChangedItems built at this position: tag[0] is the bit
			// number and tag[1] its stored state.
			Object[] old = itemTags.get(index);
			setBit(((Integer) old[0]).intValue(), ((Boolean) old[1]).booleanValue());
		}

		/**
		 * Bits outside the filter are skipped, and the cast back to short keeps bit 15 as the sign
		 * bit. Example: bits [0, 3] give 0x0009, and bit 15 alone gives a negative short.
		 */
		public short buildBitmask() {
			short orBit = 0;
			for (int i = 0; i < selectedBits.size(); i++) {
				if (enabledFilter == null || enabledFilter.get(selectedBits.get(i)) != null)
					orBit |= (1 << ((int) selectedBits.get(i)));
			}
			return orBit;
		}

		/**
		 * Returns the live list, so callers that change it alter the pending selection without
		 * updating changed.
		 */
		public List<Integer> getSelectedBits() {
			return selectedBits;
		}

		/**
		 * A null map lifts the filter. Otherwise only keys present in the map count, whatever
		 * Boolean they map to.
		 */
		public void setEnabledFilter(Map<Integer, Boolean> enabledFilter) {
			this.enabledFilter = enabledFilter;
		}

		/**
		 * Adds or removes the bit only when its membership differs, so a repeated add never
		 * duplicates it. The Integer parameter makes remove(bit) remove by value rather than by
		 * list position.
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


    // 传感器ID
    public static class SensorId extends AbstractCalCommand
    {
        /**
         * Reads two bytes describing the sensor on one channel: params receives the tag byte, then
         * the type byte. The constructor argument becomes the single request byte.
         */
        public SensorId(int paramA) {
            writeCommand = CommandType.SENSOR_ID;
            requestBytes = new byte[] {(byte)paramA};
        }

        @Override
        public CommandFrame buildFrame(boolean isGetOperation) {
            // 如果是获取操作，参数带通道
            if (isGetOperation) {
                // 获取操作
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else
                // 写操作
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }

        @Override
        public SensorState parseResponse(byte[] bytes) {
            // 判断表两个字节，如果是读命令
            byte[] cmdBytes = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            Command cmdType = CommandType.fromValue(cmdBytes, true);

            // 如果是获取操作
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();

                // Both bytes follow directly after TAIL_SIZE, where reply data starts throughout
                // this file.
                int pos = CommandFrame.TAIL_SIZE;

                byte tag = bytes[pos];
                byte type = bytes[pos + 1];
                // 记录传感器ID
                params.add(tag);
                params.add(type);

                state = SensorState.GET_SUCCESS;
            } else
                // 如果是设置操作
            {
                // A reply that is not a GET reply only clears changed and leaves params as it was.
                changed = false;
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }
    }


    // 传感器序列号
    public static class SensorSerial extends AbstractCalCommand
    {
        /**
         * Reads and sets a sensor's serial number. This field holds the channel, which is sent as
         * byte 0 of the SET payload.
         */
        private int sensorIndex;
        // 记录序列号
        private String serialNumber;

        public SensorSerial(int dataIndex) {
            writeCommand = CommandType.SENSOR_SN_GET;
            requestBytes = new byte[] {(byte)dataIndex};

            sensorIndex = dataIndex;

            // One channel byte plus room for twelve serial bytes. The same array is reused by
            // every SET.
            payload = new byte[13];
        }

        @Override
        public CommandFrame buildFrame(boolean isGetOperation) {
            // 如果是获取传感器的序列号的操作
            if (isGetOperation) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());

            } else
                // 设置传感器的序列号，带参数
            {
                // getBytes uses the platform default charset, and the copy length is the character
                // count, which equals the byte count only for single-byte text such as ASCII. At
                // most twelve bytes fit after the channel byte.
                byte[] serialBytes = serialNumber.getBytes();

                payload[0] = (byte)sensorIndex;
                System.arraycopy(serialBytes, 0, payload, 1, serialNumber.length());

                // 写操作的值为：通道 + sn(序列号)
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            // Returns exactly one item whether or not the serial changed. The value is the pending
            // serial, and the unit is the stored one, or empty when params holds null.
            CalParamItem param = new CalParamItem();

            param.setValue(serialNumber);
            param.setIndex(sensorIndex);

            // 记录当前值
            Object unit = params.get(0);
            param.setUnit(unit == null ? "" : (String) unit);

            items.add(param);

            return items;
        }

        @Override
        public SensorState parseResponse(byte[] bytes) {
            // 判断表两个字节，如果是读命令
            byte[] cmdBytes = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            Command cmdType = CommandType.fromValue(cmdBytes, true);

            // 如果是获取操作
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();

                // 获取数据部分的长度
                int len = ByteUtils.toShort(bytes, CommandFrame.ADDRESS_SIZE, false);
                int lenSerialNumber = len - 6;

                byte[] serialInBytes = ByteUtils.subBytes(bytes, CommandFrame.TAIL_SIZE, lenSerialNumber);

                // The parsed serial becomes both the pending value and the stored baseline.
                String serial = serialNumber = ByteUtils.toAscii(serialInBytes);

                // 记录传感器序列号
                params.add(serial);

                state = SensorState.GET_SUCCESS;
            } else
                // 如果是设置操作，则记录"历史"
            {
                changed = false;
                params.clear();
                //存储设置的值
                params.add(serialNumber);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public void revertItem(int dataIndex) {
            // Puts the stored serial back through setSerialNumber, which also recomputes changed.
            // The parameter is not used.
            String serial = (String) params.get(0);

            setSerialNumber(serial);
        }

        // 只设置序列号
        public void setSerialNumber(String sn) {
            serialNumber = sn;

            // An empty or null serial never marks the command changed, whatever is stored.
            if (StringUtil.isEmpty(sn)) {
                changed = false;
            } else {
                // 判断序列号
                Object store = params.get(0);
                // A null stored entry counts as a change for any non-empty serial.
                if (null == store) {
                    changed = true;
                } else {
                    String storeSerial = (String) store;
                    if (!serialNumber.equals(storeSerial)) {
                        changed = true;
                    } else {
                        changed = false;
                    }
                }
            }
        }
    }


    // 传感器数据格式
    public static class SensorDataFormat extends AbstractCalCommand
    {
        /**
         * Reads the sensor data format and decodes its bit fields into eight params entries. The
         * constructor argument is the single request byte.
         */
        public SensorDataFormat(int tag) {
            writeCommand = CommandType.SENSOR_DATA_FORMAT;
            requestBytes = new byte[] {(byte)tag};
        }

        @Override
        public CommandFrame buildFrame(boolean isGetOperation) {
            // 如果是获取操作，参数带通道
            if (isGetOperation) {
                // 获取操作
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else
                // 写操作
            {
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] bytes) {
            // 判断表两个字节，如果是读命令
            byte[] cmdBytes = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            Command cmdType = CommandType.fromValue(cmdBytes, true);

            // 如果是获取操作
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();
                byte b = bytes[CommandFrame.TAIL_SIZE];

                // 低2位表示2的幂次，高2位单独记录
                int intPos = (int)Math.pow(2.0, (b & 0x03));
                // For example, b = 0x02 gives 2 to the power 2, which is 4. The low two bits allow
                // only 1, 2, 4 or 8.
                params.add(intPos);
                // Shifting the unsigned byte right by 6 keeps its top two bits, a value from 0 to
                // 3.
                int signBit = (b & 0xFF) >>> 6;
                params.add(signBit);

                byte second = bytes[CommandFrame.TAIL_SIZE + 1];
                // The top three bits of the second byte give 0 to 7, and bits 2 to 4 give the
                // decimal field. For example, 0xA8 gives 5 and 2.
                int depositMark = (second & 0xFF) >>> 5;
                params.add(depositMark);
                int decimal = (second & 0x1C) >>> 2;
                params.add(decimal);

                byte thirdByte = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE + 2);
                // Entries 4 and 5 are sign-extended Integers, while entry 6 stays a Byte. Readers
                // must cast each entry to its own boxed type.
                params.add((int) thirdByte);
                byte fourthByte = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE + 3);
                params.add((int) fourthByte);
                byte fifthByte = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE + 4);
                params.add(fifthByte);

                // 解析定时器单位
                short timerInterval = ByteUtils.toShort(bytes, CommandFrame.TAIL_SIZE + 6, false);

                params.add(timerInterval);

                state = SensorState.GET_SUCCESS;
            } else
                // 如果是设置操作
            {
                changed = false;
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }
    }


    // 传感器名称
    public static class SensorName extends AbstractCalCommand
    {
        /**
         * Reads a sensor name as ASCII. A SET reply only clears changed.
         */
        public SensorName(int tag) {
            writeCommand = CommandType.SENSOR_NAME;

            requestBytes = new byte[] {(byte)tag};
        }

        @Override
        public CommandFrame buildFrame(boolean isGetOperation) {
            // 如果是获取操作，参数带通道
            if (isGetOperation) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else
            // 写操作
            {
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        // 获取数据并保存历史
        @Override
        public SensorState parseResponse(byte[] bytes) {
            // 判断表两个字节，如果是读命令
            byte[] cmdBytes = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            Command cmdType = CommandType.fromValue(cmdBytes, true);

            // 如果是获取操作
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();
                // 获取数据部分的长度
                int len = ByteUtils.toShort(bytes, CommandFrame.ADDRESS_SIZE, false);
                int nameLength = len - 6;

                byte[] nameBytes = ByteUtils.subBytes(bytes, CommandFrame.TAIL_SIZE, nameLength);
                String name = ByteUtils.toAscii(nameBytes);

                params.add(name);

                state = SensorState.GET_SUCCESS;
            } else
                // 如果是设置操作
            {
                changed = false;
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }
    }


    // 手动三点校准使能开关
    public static class CalTypeThreePoint extends AbstractCalCommand
    {
        /**
         * The whole flag byte from the device. Only bit 0x08 is edited, and the other bits are
         * sent back as they were read.
         */
        private byte flags;
        private byte sensorIndex;

        public CalTypeThreePoint(byte sensorIndex) {
            writeCommand = CommandType.SENSOR_CAL_TYPE_FOR_3_POINT_GET;
            readCommand = CommandType.SENSOR_CAL_TYPE_FOR_3_POINT_SET;
            this.sensorIndex = sensorIndex;
            // The GET request carries the sensor index and 0x01. The SET payload starts with the
            // sensor index, and buildFrame fills its second byte.
            requestBytes = new byte [] {sensorIndex, (byte) 0x01};
            payload = new byte[] {sensorIndex, 0x00};
        }

        // 判断使能开关是否已更改
        private void updateChangedFlag() {
            // params index 0 holds a Byte, which is unboxed before the comparison with flags.
            changed = ((Byte) params.get(0)).byteValue() != flags;
        }

        @Override
        public CommandFrame buildFrame(boolean isGetOperation) {
            // 如果是获取操作，参数带通道
            if (isGetOperation) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else
                // 写操作
            {
                // 设置使能开关标志
                payload[1] = flags;

                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            // Builds a fresh list on each call and leaves items and itemTags untouched. It returns
            // at most one item, for a difference anywhere in the flag byte.
            List<CalParamItem> list = new ArrayList<>();

            byte storeFlag = (Byte) params.get(0);
            if (flags != storeFlag) {
                CalParamItem param = new CalParamItem();
                Application app = MCSApplication.getInstance();

                String v = app.getString(testFlag8(flags) ? R.string.cal_3_point_enabled : R.string.cal_3_point_disabled);
                param.setValue(v);

                // The unit text tests the stored byte with the same 0x08 rule. The negation only
                // swaps the order of the two choices, not the result.
                v = app.getString(!testFlag8(storeFlag) ? R.string.cal_3_point_disabled : R.string.cal_3_point_enabled);
                param.setUnit(v);
                param.setEnabled(true);

                String text = app.getString(R.string.cal_3_point_enable);
                param.setText(text);
                param.setIndex(sensorIndex);

                list.add(param);
            }

            return list;
        }

        @Override
        public SensorState parseResponse(byte[] bytes) {
            // 数据长度不足时视为获取失败
            if (null == bytes || bytes.length < 10) {
                state = SensorState.GET_FAILED;
                return state;
            }

            // 判断表两个字节，如果是读命令
            byte[] cmdBytes = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            Command cmdType = CommandType.fromValue(cmdBytes, true);

            // 如果是获取操作
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                // The flag byte is the first data byte after TAIL_SIZE, and it becomes both the
                // pending and the stored value.
                int pos = CommandFrame.TAIL_SIZE;
                // 记录收到的使能标志
                flags = bytes[pos];

                params.clear();
                params.add(flags);
                state = SensorState.GET_SUCCESS;
            } else
                // 如果是设置操作，则记录"历史"
            {
                // After a SET, the pending flags become the stored baseline.
                params.clear();
                params.add(flags);
                changed = false;
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public void revertItem(int tag) {
            // 恢复为已保存的值
            flags = (Byte) params.get(0);
            changed = false;
        }

        // 使能状态：标志位0x08
        public boolean isEnabled() {
            return testFlag8(flags);
        }

        // 设置使能状态
        public void setEnabled(boolean isEnabled) {
            // 根据状态设置值
            flags = (byte)(isEnabled ? (flags | 0x08) : (flags & 0xF7));
            // Example: flags 0x0A disabled becomes 0x02, and 0x02 enabled becomes 0x0A. Every
            // other bit is kept.
            updateChangedFlag();
        }

        // 对8位标志进行状态判断
        private boolean testFlag8(byte flag) { return (flag & 0x08) == 0x08; }
    }

    // 校准参数的参考Pcal索引
    public static class CalReferenceIndex extends IndexSetting
    {
        /**
         * Index setting for the calibration reference. Apart from command mapping, everything is
         * inherited from IndexSetting.
         */
        public CalReferenceIndex(byte sensorIndex) {
            super(CommandType.CAL_REFERENCE_INDEX_GET, CommandType.CAL_REFERENCE_INDEX_SET, sensorIndex);
        }

        @Override
        protected Command buildCommand(byte[] bytes, boolean b) {
            return CommandType.fromValue(bytes, b);
        }
    }


    // 校准类型参考参数详细信息
    public static class CalReference extends MultiPacketSetting
    {
        /**
         * A GET that spans several packets. Each reply carries part of a table, which is collected
         * in the inherited buffer until the packet marked last arrives.
         */
        public CalReference(byte index, byte mask) {
            super(CommandType.CAL_REFERENCE_GET, index, mask);
        }

        @Override
        public SensorState parseResponse(byte[] bytes) {
            // 获取命令值，是读命令的
            byte[] cmdBytes = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE);
            Command cmdType = buildCommand(cmdBytes, true);

            // 如果是获取操作
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                // The length field minus 6 is the data size, and its first four bytes are a header
                // that is not copied. For example, a field of 30 copies 20 bytes starting at
                // TAIL_SIZE + 4.
                int len = ByteUtils.toShort(bytes, CommandFrame.ADDRESS_SIZE, false);
                // 计算数据大小
                short lenData = (short) (len - 6);

                int pos = CommandFrame.TAIL_SIZE + 4;
                int copyLength = lenData - 4;
                // 数据长度与帧或缓存区不符时视为获取失败
                if (copyLength < 0 || pos + copyLength > bytes.length
                        || dataLength + copyLength > buffer.length) {
                    resetBuffer();
                    state = SensorState.GET_FAILED;
                    return state;
                }
                // skip  index & total
                System.arraycopy(bytes, pos, buffer, dataLength, copyLength);
                dataLength += copyLength;

                // 如果是最后一帧
                byte lastFlag = bytes[CommandFrame.TAIL_SIZE + 1];
                complete = (lastFlag == 0x01);

                if (complete) {
                    // 解析数据
                    bytes = ByteUtils.subBytes(buffer, 0, dataLength);
                    // 完成后重置缓存区
                    resetBuffer();
                    complete = true;

                    // The collected bytes were copied out before resetBuffer and are now parsed
                    // with paramB into the view item stored in setupView.
                    CalReferenceParsedInfo info = new CalReferenceParsedInfo(bytes, paramB);
                    setupView = info.toViewItem();

                    // 解析校准类型表时，清理上一次的发送历史
                    params.clear();
                    state = SensorState.GET_SUCCESS;
                } else
                {
                    // 重试获取命令次数
                    retryCount++;
                    // Each packet before the last increments retryCount and reports GETTING rather
                    // than success.
                    state = SensorState.GETTING;
                }
            } else {
                changed = false;

                // 如果是设置操作，则清理"历史"
                params.clear();
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        @Override
        protected Command buildCommand(byte[] bytes, boolean b) {
            return CommandType.fromValue(bytes, b);
        }
    }



    /**
     * A BaseSetting variant that returns one item labelled with R.string.ism, whether or not the
     * state differs.
     */
    public static class SettingBase extends BaseSetting {
        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            // params index 0 must hold the Boolean left by BaseSetting.parseResponse.
            boolean stored = (boolean) params.get(0);
            CalParamItem item = new CalParamItem();
            item.setValue(on ? "On" : "Off");
            item.setUnit(stored ? "On" : "Off");
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.ism));
            items.add(item);

            return items;
        }

        @Override
        public void setOn(boolean on) {
            // Delegates unchanged. The base setter stores the state and recomputes changed.
            super.setOn(on);
        }
    }



    /**
     * Reads which sensors exist and are enabled, then sends enable changes one sensor per SET.
     * params has the layout [count, index_1..index_n, state_1..state_n], and sensorMap holds the
     * pending state of each present sensor.
     */
    public static class SensorSummaryCommand extends AbstractCalCommand {

        /**
         * Pending enable state keyed by sensor bit number. Only keys present after a GET can be
         * set.
         */
        private Map<Integer, Boolean> sensorMap = new HashMap<>();
        /**
         * Bit i set means sensor i is present. Kept from the last GET reply.
         */
        private short sensorMask;

        public SensorSummaryCommand() {
            writeCommand = CommandType.SENSOR_SUMMARY;
            // Reads use SENSOR_SUMMARY. Writes use SENSOR_ENABLE_SET with a two-byte payload of
            // sensor number and state.
            readCommand = CommandType.SENSOR_ENABLE_SET;
            payload = new byte[2];
        }

        public short getSensorMask() {
            return sensorMask;
        }

        public Map<Integer, Boolean> getSensorMap() {
            return sensorMap;
        }

        public void setSensorState(Integer sensorIndex, boolean state) {
            // Sensors that are not already in the map are only logged, so the map never gains keys
            // outside the last GET.
            if (sensorMap.containsKey(sensorIndex)) {
                sensorMap.put(sensorIndex, state);
                updateAllState();
            }
            else {
                Log.d(Log.LogLevel.DEBUG, "SensorSummaryCommand", " mSensorMap do not containsKey: " + sensorIndex);
            }
        }


        /**
         * Lists only sensors whose shown state differs from the device; the value is the shown
         * state and the unit is the device state. itemTags stays parallel to items so revertItem
         * can address a tag by the item's position.
         */
        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            // The count is a Byte at index 0. Entry i + 1 is the i-th sensor number, and entry i +
            // count + 1 is its stored state.
            byte sensorCount = (byte) params.get(0);
            for (int i = 0; i < sensorCount; ) {
                int sensorIndex = (int) params.get(i + 1);

                boolean showState = sensorMap.get(sensorIndex);
                boolean state = (boolean) params.get(i + sensorCount + 1);
                if (showState != state) {
                    CalParamItem item = new CalParamItem();

                    String valueString = MCSApplication.getInstance().getString(showState ? R.string.state_enabled : R.string.state_disabled);
                    String unitString =  MCSApplication.getInstance().getString(state     ? R.string.state_enabled : R.string.state_disabled);
                    item.setValue(valueString);
                    item.setUnit(unitString);
                    item.setIndex(sensorIndex);
                    item.setEnabled(true);
                    items.add(item);

                    Object[] itemTag = new Object[]{sensorIndex, state};
                    itemTags.add(itemTag);
                }
                i++;
            }

            return items;
        }

        @Override
        public CommandFrame buildFrame(boolean isRead) {
            if (isRead) {
                return new CommandFrame(
                        writeCommand.getCmdValue(),
                        requestBytes,
                        writeCommand.getCmdVer());
            }
            else {
                return buildSetRequest();
            }
        }

        /**
         * Sends only the first sensor whose pending state differs from params, and returns null
         * when none differs, so callers must handle a null frame.
         */
        private CommandFrame buildSetRequest() {
            byte sensorCount = (byte) params.get(0);
            for (int i = 0; i < sensorCount; ) {
                int sensorIndex = (int) params.get(i + 1);
                boolean currentState = sensorMap.get(sensorIndex);
                boolean state = (boolean) params.get(i + sensorCount + 1);
                if (state != currentState) {
                    payload[0] = (byte)sensorIndex;
                    // The payload is the sensor number and 1 or 0 for the pending state. Sensor
                    // numbers range from 0 to 15, so they fit in a byte.
                    payload[1] = (byte)(currentState ? 1 : 0);
                    return new CommandFrame(
                            readCommand.getCmdValue(),
                            payload,
                            readCommand.getCmdVer());
                }

                i++;
            }

            // no sensor differs from the device state
            return null;
        }


        @Override
        public SensorState parseResponse(byte[] buffer) {
            int cmdIndex = CommandType.fromValue(ByteUtils.subBytes(buffer, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
            if (cmdIndex == writeCommand.getCmdIndex()) {
                //取值命令
                params.clear();
                sensorMap.clear();
                changed = false;

                // placeholder at index 0, replaced by the sensor count below
                byte reportedCount = buffer[CommandFrame.TAIL_SIZE];
                int index = CommandFrame.TAIL_SIZE+1;
                params.add(reportedCount);

                // The presence mask is the short right after the count byte, and the state mask is
                // the next short.
                sensorMask = ByteUtils.toShort(buffer, index, false);
                index += 2;

                byte sensorCount = 0;

                // one entry per sensor bit set in the mask
                for (int i = 0; i < 16; i++) {
                    if ((sensorMask & (1 << i)) > 0) {
                        sensorCount++;
                        params.add(i);
                    }
                }
                // Example: mask 0x0005 gives params [2, 0, 2] before the states are added. The
                // reported count byte is replaced by this bit count.
                params.set(0, sensorCount);

                short sensorState = ByteUtils.toShort(buffer, index, false);
                for (int i = 0; i < sensorCount; ) {
                    int sensorIndex = (int) params.get(i+1);
                    // Continuing the example, a state mask of 0x0004 adds false for sensor 0 and
                    // true for sensor 2, giving [2, 0, 2, false, true].
                    boolean enable = (sensorState & (1 << sensorIndex)) > 0;

                    params.add(enable);
                    i++;
                }

                // sensorMap starts out equal to the stored states, so nothing is pending after a
                // GET.
                for (int i = 0; i < sensorCount; ) {
                    int sensorIndex = (int) params.get(i+1);
                    boolean enable = (boolean)params.get(i+sensorCount+1);
                    sensorMap.put(sensorIndex, enable);
                    i++;
                }

                return state = SensorState.GET_SUCCESS;
            }
            else {
                // A SET acknowledgement confirms only the sensor that buildSetRequest sent, the
                // first one that differed. Its stored state is updated and changed recomputed, so
                // any other differing sensor still needs another SET.
                byte sensorCount = (byte) params.get(0);
                for (int i = 0; i < sensorCount; ) {
                    int sensorIndex = (int) params.get(i + 1);
                    boolean currentState = sensorMap.get(sensorIndex);
                    boolean state = (boolean) params.get(i + sensorCount + 1);
                    if (state != currentState) {
                        //将设置值修正为真实值
                        params.set(i + sensorCount + 1, sensorMap.get(sensorIndex));

                        updateAllState();
                        break;
                    }

                    i++;
                }

                return state = SensorState.SET_SUCCESS;
            }
        }


        @Override
        public void revertItem(int index) {
            // The tag from the last getChangedItems holds the sensor number and its stored state.
            // Putting that state back into sensorMap undoes the pending change.
            Object[] itemTag = itemTags.get(index);

            int sensorNum = (int)itemTag[0];
            boolean state = (boolean)itemTag[1];

            sensorMap.put(sensorNum, state);
            updateAllState();
        }

        /**
         * params.indexOf(key) finds the sensor number, an Integer, at position i, and its state
         * sits sensorMap.size() further on. With [2, 0, 2, false, true], key 2 is at 2 and its
         * state at 4. The Byte count never equals an Integer key.
         */
        private void updateAllState() {
            for (Integer key : sensorMap.keySet()) {
                int i = params.indexOf(key);
                if ((boolean)params.get(i+sensorMap.size()) != sensorMap.get(key)) {
                    changed = true;
                    return;
                }
            }

            changed = false;
        }

        @Override
        public String[] getOptions() {
            // One "1" or "0" per sensor, in params order.
            byte sensorCount = (byte) params.get(0);
            String[] ret = new String[sensorCount];

            for (int i = 0; i < sensorCount; ) {
                int sensorIndex = (int) params.get(i+1);
                boolean state = sensorMap.get(sensorIndex);
                ret[i] = state ? "1" : "0";
                i++;
            }

            return ret;
        }

        @Override
        public void setOptions(String[] values) {
            // values[i] pairs with the i-th sensor in params: 1 enables it, -1 leaves it, and any
            // other number disables it. A parse error or short array is swallowed after earlier
            // entries are applied, and changed is then not recomputed.
            try {
                byte sensorCount = (byte) params.get(0);
                for (int i = 0; i < sensorCount; ) {
                    int sensorIndex = (int) params.get(i + 1);

                    int sensorValue = Integer.parseInt(values[i]);
                    if (sensorValue != -1) {
                        sensorMap.put(sensorIndex, (sensorValue == 1));
                    }

                    i++;
                }

                updateAllState();
            }
            catch (Exception e) {
                // malformed values are ignored
            }
        }
    }



    /**
     * Fetches one entry of a recent-gas list, chosen by index, and decodes it into gasRecord.
     * There is no write path.
     */
    public static class LastTenGasCommand extends AbstractCalCommand {
        /**
         * One entry object reused by every reply, so any field a reply does not set keeps its
         * earlier value.
         */
        private GasInfoEntry gasRecord = new GasInfoEntry();
        private byte index;

        public LastTenGasCommand(byte index) {
            this.index = index;

            writeCommand = CommandType.LAST_TEN_GAS_GET;
            requestBytes = new byte[1];
        }

        /**
         * Returns null when the gas manager has no entry. It also returns null when the lookup
         * throws NullPointerException, which is caught here.
         */
        private String getNameByGasType(GasInfoType gasInfoType, short value){
            String gasName = null;
            try {
                DefaultAreaRAEGasManager.AreaRAEGasInfo gasInfo = DefaultAreaRAEGasManager.getInstance().getGasInfo(gasInfoType.getIndex(), value);
                if (gasInfo != null) {
                    gasName = gasInfo.getName();
                }
            }
            catch (NullPointerException ex) {

            }
            return gasName;
        }

        @Override
        public CommandFrame buildFrame(boolean isRead) {
            // Writes the index into the request each time. Both flag values build the same GET
            // request.
            requestBytes[0] = index;
            return new CommandFrame(
                    writeCommand.getCmdValue(),
                    requestBytes,
                    writeCommand.getCmdVer());
        }

        @Override
        public SensorState parseResponse(byte[] buffer) {
            int cmdIndex = CommandType.fromValue(ByteUtils.subBytes(buffer, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
            if (cmdIndex == writeCommand.getCmdIndex()) {
                // Reply data: a type byte, then a short gas value starting one byte later.
                byte typeCode = ByteUtils.getByte(buffer, CommandFrame.TAIL_SIZE);
                short gasValue = ByteUtils.toShort(buffer, CommandFrame.TAIL_SIZE + 1, false);
                gasRecord.setLibIndex(gasValue);
                // The entry's type code is set from this command's index, not from the type byte
                // in the reply.
                gasRecord.setGasTypeCode(index);

                // An unknown type byte gives null here and leaves label, name, index and table as
                // they were.
                GasInfoType gasType = GasInfoType.getMode(typeCode);
                if (gasType != null) {
                    gasRecord.setGasLabel(gasType.getTypeName());

                    String gasName = getNameByGasType(gasType, gasValue);
                    gasRecord.setGasName(gasName);

                    // The gas name, which may be null, is looked up in GasType. Only a match fills
                    // the gas index and the formula table.
                    GasType gas = GasType.getGas(gasName);
                    if (gas != null)
                    {
                        int gasChoice = gas.getGasIndex();
                        gasRecord.setGasIndex(gasChoice);
                        String gasTable = gas.getmFormula();
                        gasRecord.setGasTable(gasTable);
                    }
                }

                params.clear();
                params.add(gasRecord);

                state = SensorState.GET_SUCCESS;
            }
            else {
                params.clear();
                changed = false;
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        public GasInfoEntry getGasRecord() {
            return gasRecord;
        }
    }



    /**
     * Chooses the gas on one channel by a mode byte and a gas value. params holds [mode, gasValue]
     * from the device, and the fields hold the pending pair. gasInfo is a display entry that
     * refreshGasInfo rebuilds from the pending pair.
     */
    public static class MyGasCommand extends AbstractCalCommand {
        private byte channel;
        private byte mode;
        private short gasValue;
        private GasInfoEntry gasInfo;
        /**
         * Used as the name only in CUSTOM mode. Setting it does not affect changed.
         */
        private String customName;

        public MyGasCommand(byte channel) {
            this.channel = channel;

            writeCommand = CommandType.MY_GAS_GET;
            readCommand = CommandType.MY_GAS_SET;

            requestBytes = new byte[1];
            payload = new byte[4];
        }

        /**
         * Like setGasValue, this recomputes changed but does not rebuild gasInfo. Call
         * refreshGasInfo for the display entry to match.
         */
        public void setMode(int index){
            this.mode = (byte) index;
            checkChanged();
        }

        public void setCustomName(String gasName) {
            this.customName = gasName;
        }

        public void setGasValue(int gasValue) {
            this.gasValue = (short)gasValue;
            checkChanged();
        }

        private void checkChanged() {
            // The casts need params to hold a Byte and then a Short, as parseResponse stores them.
            byte mode = (byte)params.get(0);
            short gasValue = (short)params.get(1);
            changed = ((mode == this.mode) && (gasValue == this.gasValue)) ? false : true;
        }

        private String getNameByGasType(GasInfoType gasInfoType, short value){
            String gasName = null;
            try {
                DefaultAreaRAEGasManager.AreaRAEGasInfo gasInfo = DefaultAreaRAEGasManager.getInstance().getGasInfo(gasInfoType.getIndex(), value);
                if (gasInfo != null) {
                    gasName = gasInfo.getName();
                }
            }
            catch (NullPointerException ex) {

            }
            return gasName;
        }

        /**
         * Returns the manager's gas choice. It returns 0 when a NullPointerException is caught,
         * for example when gasInfoType is null.
         */
        private int getShowValueByGasType(GasInfoType gasInfoType, short value){
            try {
                return DefaultAreaRAEGasManager.getInstance().getGasChoice(gasInfoType.getIndex(), value);
            }
            catch (NullPointerException ex) {

            }

            return 0;
        }

        public GasInfoEntry getGasInfo() {
            return gasInfo;
        }

        /**
         * Builds a new entry on each call from channel, mode and gasValue. A mode with no
         * GasInfoType leaves only the type code and library index set.
         */
        public void refreshGasInfo() {
            gasInfo = new GasInfoEntry();
            gasInfo.setGasTypeCode(channel);
            gasInfo.setLibIndex(gasValue);

            GasInfoType gasType = GasInfoType.getMode(mode);
            if (gasType != null) {
                String showModeType = gasType.getTypeName();
                gasInfo.setGasLabel(showModeType);

                // CUSTOM uses the caller's name, shows gasValue + 1 as the index (0 becomes 1),
                // and uses an empty table.
                if (showModeType.equals("CUSTOM")) {
                    String gasName = customName;
                    gasInfo.setGasName(gasName);

                    gasInfo.setGasIndex(gasValue + 1);
                    gasInfo.setGasTable("");
                }
                else {
                    // Other modes look the name up in the gas manager, then fill the index and
                    // table from GasType when that name is known.
                    String gasName = getNameByGasType(gasType, gasValue);
                    gasInfo.setGasName(gasName);

                    GasType gas = GasType.getGas(gasName);
                    if (gas != null) {
                        int gasChoice = gas.getGasIndex();
                        gasInfo.setGasIndex(gasChoice);
                        String gasTable = gas.getmFormula();
                        gasInfo.setGasTable(gasTable);
                    }
                }
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            byte mode = (byte)params.get(0);
            short gasValue = (short)params.get(1);

            // The shown index is the manager's choice plus one, matching the numbering from 1 used
            // by the CUSTOM branch. A choice of 4 shows as 5.
            int showValue = getShowValueByGasType(GasInfoType.getMode(mode), gasValue) + 1;
            // The channel label counts from 1, so channel 0 shows as the prefix followed by 1.
            String showCh = MCSApplication.getInstance().getString(R.string.index_prefix) + (channel + 1) + " ";
            String showName = getNameByGasType(GasInfoType.getMode(mode), gasValue);
            // The value text comes from the pending mode and gasInfo, and the unit text from the
            // stored pair. gasInfo must be current, and GasInfoType.getMode must find both modes
            // or this line throws.
            String showValueBefore = GasInfoType.getMode(this.mode).getTypeName() + "/" + gasInfo.getGasIndex() + "/" + gasInfo.getGasName();
            String showValueAfter = GasInfoType.getMode(mode).getTypeName() + "/" + showValue + "/" + showName;
            CalParamItem item = new CalParamItem();
            item.setValue(showValueBefore);
            item.setUnit(showValueAfter);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.my_gases) + " " + showCh);
            items.add(item);

            // The tag holds the device values, so revertItem resets the pending mode and value to
            // them, and checkChanged then clears changed.
            Object[] itemTag = new Object[]{mode, gasValue};
            itemTags.add(itemTag);

            return items;
        }

        @Override
        public CommandFrame buildFrame(boolean isRead) {
            if (isRead) {
                requestBytes[0] = channel;
                return new CommandFrame(
                        writeCommand.getCmdValue(),
                        requestBytes,
                        writeCommand.getCmdVer());
            }
            else {
                payload[0] = channel;
                payload[1] = mode;
                // Payload: channel, mode, then the two bytes from shortToBytes for the gas value.
                System.arraycopy(ByteUtils.shortToBytes(gasValue), 0, payload, 2, 2);
                return new CommandFrame(
                        readCommand.getCmdValue(),
                        payload,
                        readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] buffer) {
            int cmdIndex = CommandType.fromValue(ByteUtils.subBytes(buffer, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
            if (cmdIndex == writeCommand.getCmdIndex()) {
                byte mode = ByteUtils.getByte(buffer, CommandFrame.TAIL_SIZE);
                short gasValue = ByteUtils.toShort(buffer, CommandFrame.TAIL_SIZE + 1, false);

                this.mode = mode;
                this.gasValue = gasValue;

                // The display entry is rebuilt from the device values before params is replaced.
                refreshGasInfo();

                params.clear();
                params.add(mode);
                params.add(gasValue);

                state = SensorState.GET_SUCCESS;
            }
            else {
                params.clear();
                changed = false;

                // On a SET reply, the pending pair is rebuilt into gasInfo and recorded as the new
                // baseline.
                refreshGasInfo();
                params.add(mode);
                params.add(gasValue);

                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        @Override
        public void revertItem(int index) {
            // this command always shows a single item
            Object[] itemTag = itemTags.get(0);

            byte mode = (byte) itemTag[0];
            short gasValue = (short)itemTag[1];
            // setMode runs checkChanged while the old gas value is still pending. setGasValue then
            // brings changed back to false, and refreshGasInfo rebuilds the display entry.
            setMode(mode);
            setGasValue(gasValue);

            refreshGasInfo();
        }
    }


    /**
     * Reads and writes a custom gas record in chunks. calibration holds the pending record and
     * params index 0 the record the device last confirmed. chunkIndex and pendingPayload track
     * progress through a multi-packet transfer.
     */
    public static class CustomGasCommand extends AbstractCalCommand {
        private byte gasIndex;
        private AreaRaeCustomGasInfo calibration;

        /**
         * Chunk number for the next request. It is sent in the GET request and passed to toPacket
         * for a SET.
         */
        private short chunkIndex = 0;
        /**
         * Total bytes gathered before the latest chunk. parseResponse adds the chunk length after
         * appendPayload, so within appendPayload it is still the old total.
         */
        private int payloadLength;
        private byte[] pendingPayload;

        public CustomGasCommand(byte index) {
            calibration = new AreaRaeCustomGasInfo();

            this.gasIndex = index;
            readCommand = CommandType.CUSTOM_GAS_SET;
            writeCommand = CommandType.CUSTOM_GAS_GET;

            requestBytes = new byte[3];
        }

        /**
         * Grows pendingPayload by len bytes taken from TAIL_SIZE + 4 of the frame. Example: chunks
         * of 40 and 25 bytes leave 40 bytes after the first call, then 65 with the second chunk
         * appended.
         */
        private void appendPayload(byte[] payload, int len){
            byte[] originalPayload = pendingPayload;

            pendingPayload = new byte[payloadLength + len];

            byte[] partialPayload = ByteUtils.subArray(payload, CommandFrame.TAIL_SIZE+4, len);

            if(originalPayload != null){
                System.arraycopy(originalPayload, 0, pendingPayload, 0, originalPayload.length);

                System.arraycopy(partialPayload, 0, pendingPayload, originalPayload.length, partialPayload.length);
            }
            else {
                System.arraycopy(partialPayload, 0, pendingPayload, 0, partialPayload.length);
            }
        }

        /**
         * Compares the listed fields of the pending record with the stored one. Strings use
         * equals, and floats and ints use == for exact equality.
         */
        private void updateModifiedFlag(){
            AreaRaeCustomGasInfo gasInfo = (AreaRaeCustomGasInfo) params.get(0);
            if(gasInfo.getGasName().equals(calibration.getGasName()) &&
                    gasInfo.getFormula().equals(calibration.getFormula()) &&
                    gasInfo.getGasNumber().equals(calibration.getGasNumber()) &&
                    gasInfo.getMw() == calibration.getMw() &&
                    gasInfo.getCf98_7R() == calibration.getCf98_7R() &&
                    gasInfo.getCf106_7R() == calibration.getCf106_7R() &&
                    gasInfo.getCf117_7R() == calibration.getCf117_7R() &&
                    gasInfo.getCf98_4R() == calibration.getCf98_4R() &&
                    gasInfo.getCf106_4R() == calibration.getCf106_4R() &&
                    gasInfo.getCf117_4R() == calibration.getCf117_4R() &&
                    gasInfo.getHighAlarm() == calibration.getHighAlarm() &&
                    gasInfo.getLowAlarm() == calibration.getLowAlarm() &&
                    gasInfo.getTwaAlarm() == calibration.getTwaAlarm() &&
                    gasInfo.getStelAlarm() == calibration.getStelAlarm() &&
                    gasInfo.getSpan() == calibration.getSpan() ){
                changed = false;
            }
            else{
                changed = true;
            }

        }

        public void setCf98_4R(float cf98_4R) {
            calibration.setCf98_4R(cf98_4R);
            updateModifiedFlag();
        }

        public void setCf98_7R(float cf98_7R) {
            calibration.setCf98_7R(cf98_7R);
            updateModifiedFlag();
        }

        public void setCfLel(float cfLel) {
            // Rounds to two decimals by formatting and reparsing, for example 0.456 becomes 0.46.
            // Locale.ENGLISH keeps '.' as the decimal mark, which Float.valueOf requires.
            String newString = String.format(Locale.ENGLISH, "%.02f", cfLel);
            calibration.setCfLel(Float.valueOf(newString));
            updateModifiedFlag();
        }

        public void setFormula(String formula) {
            calibration.setFormula(formula);
            updateModifiedFlag();
        }

        public void setGasName(String gasName) {
            calibration.setGasName(gasName);
            updateModifiedFlag();
        }

        public void setGasNumber(String gasNumber) {
            calibration.setGasNumber(gasNumber);
            updateModifiedFlag();
        }

        public void setHighAlarm(int highAlarm) {
            calibration.setHighAlarm(highAlarm);
            updateModifiedFlag();
        }

        public void setLowAlarm(int lowAlarm) {
            calibration.setLowAlarm(lowAlarm);
            updateModifiedFlag();
        }

        public void setMw(float mw) {
            // Same rounding with three decimals, so 28.0546 becomes 28.055.
            String newString = String.format(Locale.ENGLISH, "%.03f", mw);
            calibration.setMw(Float.valueOf(newString));
            updateModifiedFlag();
        }

        public void setStelAlarm(int stelAlarm) {
            calibration.setStelAlarm(stelAlarm);
            updateModifiedFlag();
        }

        public void setSpan(int span) {
            calibration.setSpan(span);
            updateModifiedFlag();
        }

        public void setTwaAlarm(int twaAlarm) {
            calibration.setTwaAlarm(twaAlarm);
            updateModifiedFlag();
        }

        @Override
        public CommandFrame buildFrame(boolean isRead) {
            if (isRead) {
                // GET request: the gas index, then the two bytes of chunkIndex from shortToBytes.
                requestBytes[0] = gasIndex;
                System.arraycopy(ByteUtils.shortToBytes(chunkIndex),0,requestBytes,1,2);
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                // toPacket picks which part of the record to send from chunkIndex. parseResponse
                // moves chunkIndex from 0 to 1 between the two SET packets.
                payload = calibration.toPacket(chunkIndex);
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            // Each field that differs between stored and pending gives one item, with the stored
            // text as unit and the pending text as value. Each item is tagged with a field id from
            // 0 to 16 and the stored value.
            AreaRaeCustomGasInfo gasInfo = (AreaRaeCustomGasInfo) params.get(0);
            String gasName = gasInfo.getGasName();
            String formula = gasInfo.getFormula();
            String gasNumber = gasInfo.getGasNumber();
            float mw = gasInfo.getMw();
            float cf98_4R = gasInfo.getCf98_4R();
            float cf106_4R = gasInfo.getCf106_4R();
            float cf117_4R = gasInfo.getCf117_4R();
            float cf98_7R = gasInfo.getCf98_7R();
            float cf106_7R = gasInfo.getCf106_7R();
            float cf117_7R = gasInfo.getCf117_7R();
            float cfLel = gasInfo.getCfLel();
            float cfLelAgain = gasInfo.getCfLelAgain();
            int highAlarm = gasInfo.getHighAlarm();
            int lowAlarm = gasInfo.getLowAlarm();
            int twaAlarm = gasInfo.getTwaAlarm();
            int stelAlarm = gasInfo.getStelAlarm();
            int span = gasInfo.getSpan();

            // Labels carry the gas index counted from 1, so index 0 shows as the prefix followed
            // by 1.
            String prevPrefix = MCSApplication.getInstance().getString(R.string.index_prefix) + (gasIndex+1) + " ";

            // String fields are skipped when the stored value is null.
            if(gasName != null && !gasName.equals(calibration.getGasName())){
                CalParamItem item = new CalParamItem();

                item.setUnit(gasName);
                item.setValue(calibration.getGasName());
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.gas_name));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 0;
                sTag[1] = gasName;
                itemTags.add(sTag);
            }
            if(formula != null && !formula.equals(calibration.getFormula())){
                CalParamItem item = new CalParamItem();

                item.setUnit(formula);
                item.setValue(calibration.getFormula());
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.formula));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 1;
                sTag[1] = formula;
                itemTags.add(sTag);
            }
            if(gasNumber != null && !gasNumber.equals(calibration.getGasNumber())){
                CalParamItem item = new CalParamItem();

                item.setUnit(gasNumber);
                item.setValue(calibration.getGasNumber());
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.gas_number));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 2;
                sTag[1] = gasNumber;
                itemTags.add(sTag);
            }
            // Floats are compared as three-decimal text, so values equal after rounding, such as
            // 1.0001 and 1.0004, produce no item.
            if(!String.format(Locale.ENGLISH, "%.03f", mw).equals(String.format(Locale.ENGLISH, "%.03f", calibration.getMw()))){
                CalParamItem item = new CalParamItem();

                item.setUnit(String.valueOf(mw));
                item.setValue(String.valueOf(calibration.getMw()));
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.mw));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 3;
                sTag[1] = mw;
                itemTags.add(sTag);
            }
            if(!String.format(Locale.ENGLISH, "%.03f", cf98_4R).equals(String.format(Locale.ENGLISH, "%.03f", calibration.getCf98_4R()))){
                CalParamItem item = new CalParamItem();

                item.setUnit(String.valueOf(cf98_4R));
                item.setValue(String.valueOf(calibration.getCf98_4R()));
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.cf_9_8_4r));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 4;
                sTag[1] = cf98_4R;
                itemTags.add(sTag);
            }
            if(!String.format(Locale.ENGLISH, "%.03f", cf106_4R).equals(String.format(Locale.ENGLISH, "%.03f", calibration.getCf106_4R()))){
                CalParamItem item = new CalParamItem();

                item.setUnit(String.valueOf(cf106_4R));
                item.setValue(String.valueOf(calibration.getCf106_4R()));
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.cf_10_6_4r));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 5;
                sTag[1] = cf106_4R;
                itemTags.add(sTag);
            }
            if(!String.format(Locale.ENGLISH, "%.03f", cf117_4R).equals(String.format(Locale.ENGLISH, "%.03f", calibration.getCf117_4R()))){
                CalParamItem item = new CalParamItem();

                item.setUnit(String.valueOf(cf117_4R));
                item.setValue(String.valueOf(calibration.getCf117_4R()));
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.cf_11_7_4r));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 6;
                sTag[1] = cf117_4R;
                itemTags.add(sTag);
            }

            if(!String.format(Locale.ENGLISH, "%.03f", cf98_7R).equals(String.format(Locale.ENGLISH, "%.03f", calibration.getCf98_7R()))){
                CalParamItem item = new CalParamItem();

                item.setUnit(String.valueOf(cf98_7R));
                item.setValue(String.valueOf(calibration.getCf98_7R()));
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.cf_9_8_7r));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 7;
                sTag[1] = cf98_7R;
                itemTags.add(sTag);
            }
            if(!String.format(Locale.ENGLISH, "%.03f", cf106_7R).equals(String.format(Locale.ENGLISH, "%.03f", calibration.getCf106_7R()))){
                CalParamItem item = new CalParamItem();

                item.setUnit(String.valueOf(cf106_7R));
                item.setValue(String.valueOf(calibration.getCf106_7R()));
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.cf_10_6_7r));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 8;
                sTag[1] = cf106_7R;
                itemTags.add(sTag);
            }
            if(!String.format(Locale.ENGLISH, "%.03f", cf117_7R).equals(String.format(Locale.ENGLISH, "%.03f", calibration.getCf117_7R()))){
                CalParamItem item = new CalParamItem();

                item.setUnit(String.valueOf(cf117_7R));
                item.setValue(String.valueOf(calibration.getCf117_7R()));
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.cf_11_7_7r));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 9;
                sTag[1] = cf117_7R;
                itemTags.add(sTag);
            }
            // The LEL factors are compared at two decimals, matching setCfLel's rounding.
            if(!String.format(Locale.ENGLISH, "%.02f", cfLel).equals(String.format(Locale.ENGLISH, "%.02f", calibration.getCfLel()))){
                CalParamItem item = new CalParamItem();

                item.setUnit(String.valueOf(cfLel));
                item.setValue(String.valueOf(calibration.getCfLel()));
                item.setEnabled(false);
                // This label uses the LEL suffix with the gas index counted from 1, instead of
                // prevPrefix.
                item.setText(MCSApplication.getInstance().getString(R.string.cf_lel)
                        + MCSApplication.getInstance().getString(R.string.cf_lel_gas_suffix) + ": " + (gasIndex+1));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 10;
                sTag[1] = cfLel;
                itemTags.add(sTag);
            }
            if(!String.format(Locale.ENGLISH, "%.02f", cfLelAgain).equals(String.format(Locale.ENGLISH, "%.02f", calibration.getCfLelAgain()))){
                CalParamItem item = new CalParamItem();

                item.setUnit(String.valueOf(cfLelAgain));
                item.setValue(String.valueOf(calibration.getCfLelAgain()));
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.cf_lel));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 11;
                sTag[1] = cfLelAgain;
                itemTags.add(sTag);
            }
            if(highAlarm != calibration.getHighAlarm()){
                CalParamItem item = new CalParamItem();

                item.setUnit(String.valueOf(highAlarm));
                item.setValue(String.valueOf(calibration.getHighAlarm()));
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.high_alarm));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 12;
                sTag[1] = highAlarm;
                itemTags.add(sTag);
            }
            if(lowAlarm != calibration.getLowAlarm()){
                CalParamItem item = new CalParamItem();

                item.setUnit(String.valueOf(lowAlarm));
                item.setValue(String.valueOf(calibration.getLowAlarm()));
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.low_alarm));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 13;
                sTag[1] = lowAlarm;
                itemTags.add(sTag);
            }
            if(twaAlarm != calibration.getTwaAlarm()){
                CalParamItem item = new CalParamItem();

                item.setUnit(String.valueOf(twaAlarm));
                item.setValue(String.valueOf(calibration.getTwaAlarm()));
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.twa_alarm));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 14;
                sTag[1] = twaAlarm;
                itemTags.add(sTag);
            }
            if(stelAlarm != calibration.getStelAlarm()){
                CalParamItem item = new CalParamItem();

                item.setUnit(String.valueOf(stelAlarm));
                item.setValue(String.valueOf(calibration.getStelAlarm()));
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.stel_alarm));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 15;
                sTag[1] = stelAlarm;
                itemTags.add(sTag);
            }
            if(span != calibration.getSpan()){
                CalParamItem item = new CalParamItem();

                item.setUnit(String.valueOf(span));
                item.setValue(String.valueOf(calibration.getSpan()));
                item.setEnabled(false);
                item.setText(prevPrefix + MCSApplication.getInstance().getString(R.string.span));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 16;
                sTag[1] = span;
                itemTags.add(sTag);
            }

            return items;
        }

        @Override
        public void revertItem(int selectItem) {
            // Reads the tag that the last getChangedItems built at this position. The stored value
            // goes back through the matching setter, which recomputes changed.
            Object[] tag = itemTags.get(selectItem);
            int tagId = (int) tag[0];

            switch (tagId){
                case 0:
                    setGasName((String) tag[1]);
                    break;
                case 1:
                    setFormula((String) tag[1]);
                    break;
                case 2:
                    setGasNumber((String) tag[1]);
                    break;
                case 3:
                    setMw((float) tag[1]);
                    break;
                case 4:
                    setCf98_4R((float) tag[1]);
                    break;
                case 5:
                    setCf106_4R((float) tag[1]);
                    break;
                case 6:
                    setCf117_4R((float) tag[1]);
                    break;
                case 7:
                    setCf98_7R((float) tag[1]);
                    break;
                case 8:
                    setCf106_7R((float) tag[1]);
                    break;
                case 9:
                    setCf117_7R((float) tag[1]);
                    break;
                case 10:
                    setCfLel((float) tag[1]);
                    break;
                case 11:
                    setCfLel((float) tag[1]);
                    break;
                case 12:
                    setHighAlarm((int) tag[1]);
                    break;
                case 13:
                    setLowAlarm((int) tag[1]);
                    break;
                case 14:
                    setTwaAlarm((int) tag[1]);
                    break;
                case 15:
                    setStelAlarm((int) tag[1]);
                    break;
                case 16:
                    setSpan((int) tag[1]);
                    break;
            }
        }

        @Override
        public SensorState parseResponse(byte[] receivedData) {
            CommandType msgType = CommandType.fromValue(
                    ByteUtils.subArray(receivedData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);

            if (msgType.getCmdIndex() == writeCommand.getCmdIndex()) {
                // The byte at TAIL_SIZE + 1 holds the chunk flags, and bit 0 marks the final
                // chunk.
                byte index = ByteUtils.getByte(receivedData, CommandFrame.TAIL_SIZE + 1);

                int msgHead = index & 0x80;

                // The length field read at CMD_SIZE, minus 10, is the chunk data length. A
                // negative length, or one longer than the bytes after TAIL_SIZE + 4, fails the
                // GET.
                int msgLen = ByteUtils.toShort(receivedData, CommandFrame.CMD_SIZE, false);
                msgLen -= 10;

                if (msgLen < 0 || msgLen > receivedData.length - (CommandFrame.TAIL_SIZE + 4)) {
                    return SensorState.GET_FAILED;
                }

                byte msgTail = (byte) (index & 0x01);

                // The last chunk of a multi-part reply has its lowest bit set
                if (msgTail == 1) {
                    params.clear();

                    // The final chunk completes pendingPayload, which is parsed twice. One parse
                    // goes into a new record kept in params as the baseline, and the other into
                    // calibration as the pending copy.
                    AreaRaeCustomGasInfo gasInfo = new AreaRaeCustomGasInfo();
                    gasInfo.setGasIndex(gasIndex);

                    appendPayload(receivedData, msgLen);

                    try {
                        // A parse failure returns GET_FAILED, leaving params empty because it was
                        // cleared above.
                        gasInfo.parseBytes(pendingPayload);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return SensorState.GET_FAILED;
                    }

                    params.add(gasInfo);

                    calibration.parseBytes(pendingPayload);
                    calibration.setGasIndex(gasIndex);

                    state = SensorState.GET_SUCCESS;

                    // The counters are reset so the next transfer starts again at chunk 0.
                    chunkIndex = 0;
                    payloadLength = 0;
                    pendingPayload = null;
                } else {
                    appendPayload(receivedData, msgLen);

                    // Intermediate chunks move the request on to the next chunk and report
                    // GETTING.
                    ++chunkIndex;
                    payloadLength+= msgLen;

                    state = SensorState.GETTING;
                }
            } else {
                // A SET takes two acknowledgements. The first moves chunkIndex to 1 and reports
                // SETTING, so the next buildFrame(false) sends packet 1. The second records the
                // baseline.
                if (chunkIndex == 0) {
                    state = SensorState.SETTING;
                    ++chunkIndex;
                } else {
                    changed = false;
                    chunkIndex = 0;
                    params.clear();

                    // The confirmed record is rebuilt field by field from calibration, so later
                    // edits to calibration do not alter the baseline.
                    AreaRaeCustomGasInfo gasInfo = new AreaRaeCustomGasInfo();

                    gasInfo.setGasName(calibration.getGasName());
                    gasInfo.setFormula(calibration.getFormula());
                    gasInfo.setGasNumber(calibration.getGasNumber());
                    gasInfo.setMw(calibration.getMw());
                    gasInfo.setCf98_4R(calibration.getCf98_4R());
                    gasInfo.setCf106_4R(calibration.getCf106_4R());
                    gasInfo.setCf117_4R(calibration.getCf117_4R());
                    gasInfo.setCf98_7R(calibration.getCf98_7R());
                    gasInfo.setCf106_7R(calibration.getCf106_7R());
                    gasInfo.setCf117_7R(calibration.getCf117_7R());
                    gasInfo.setCfLel(calibration.getCfLel());
                    gasInfo.setHighAlarm(calibration.getHighAlarm());
                    gasInfo.setLowAlarm(calibration.getLowAlarm());
                    gasInfo.setTwaAlarm(calibration.getTwaAlarm());
                    gasInfo.setStelAlarm(calibration.getStelAlarm());
                    gasInfo.setSpan(calibration.getSpan());

                    params.add(gasInfo);

                    state = SensorState.SET_SUCCESS;
                }
            }

            return state;
        }

        public AreaRaeCustomGasInfo getGasCalibration() {
            return calibration;
        }

        public void setCf106_4R(float cf106_4R) {
            calibration.setCf106_4R(cf106_4R);
            updateModifiedFlag();
        }

        public void setCf106_7R(float cf106_7R) {
            calibration.setCf106_7R(cf106_7R);
            updateModifiedFlag();
        }

        public void setCf117_4R(float cf117_4R) {
            calibration.setCf117_4R(cf117_4R);
            updateModifiedFlag();
        }

        public void setCf117_7R(float cf117_7R) {
            calibration.setCf117_7R(cf117_7R);
            updateModifiedFlag();
        }


    }


    /**
     * Reads a summary of the gas table in the device: name, version, gas type and capacity.
     */
    public static class GasTableInfoCommand extends AbstractCalCommand {

        private String tableName;
        private String tableVersion;
        private String gasType;
        private int capacity;

        public GasTableInfoCommand() {
            writeCommand = CommandType.GAS_TABLE_INFO_GET;
            // The GET request carries two zero bytes.
            requestBytes = new byte[] { 0, 0 };
        }

        @Override
        public CommandFrame buildFrame(boolean isRead) {
            if (isRead) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] dataFromMaster) {
            CommandType msgType = CommandType.fromValue(
                    ByteUtils.subArray(dataFromMaster, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);

            if (msgType.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();

                // Name and version are twelve-byte text fields at fixed offsets after TAIL_SIZE.
                tableName = ByteUtils.bytesToString(ByteUtils.subArray(dataFromMaster, CommandFrame.TAIL_SIZE+7, 12));
                tableVersion = ByteUtils.bytesToString(ByteUtils.subArray(dataFromMaster, CommandFrame.TAIL_SIZE+19, 12));

                // The byte just before TAIL_SIZE selects the gas type layout. A value of 1 reads
                // an int at TAIL_SIZE + 35 as a decimal string, and anything else reads two bytes
                // at TAIL_SIZE + 49 as hex.
                if(dataFromMaster[CommandFrame.TAIL_SIZE-1] == 1) {
                    int offset = CommandFrame.TAIL_SIZE+35;
                    gasType = String.valueOf(ByteUtils.toInt(dataFromMaster, offset, true));
                }
                else {
                    int offset = CommandFrame.TAIL_SIZE+49;
                    byte[] type = ByteUtils.subArray(dataFromMaster, offset, 2);
                    // Swap the two bytes
                    type[0] = (byte) (type[0]^type[1]);
                    type[1] = (byte) (type[0]^type[1]);
                    type[0] = (byte) (type[0]^type[1]);
                    // The three XORs exchange the two bytes without a temporary, for example
                    // {0x12, 0x34} becomes {0x34, 0x12} before hex formatting.
                    gasType = ByteUtils.toHexString(type, "", true);
                }

                // Capacity is read from TAIL_SIZE + 37 in both layouts.
                capacity = ByteUtils.toInt(dataFromMaster, CommandFrame.TAIL_SIZE+37, true);

                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        public String getTableName() { return tableName; }

        public int getCapacity() { return capacity; }

        public String getGasType() { return gasType; }

        public String getTableVersion() { return tableVersion; }

    }


    /**
     * Sensor log map setting
     */
    public static class SensorLogMapSetting extends AbstractCalCommand {

        /**
         * Reads and edits a 16-bit log map. This field holds the pending bits, and params index 0
         * holds the Short the device reported or last accepted.
         */
        private short bits;
        /**
         * Bits that may be edited. setBit ignores any bit outside this mask.
         */
        private short mask;

        public SensorLogMapSetting(short mask) {
            readCommand = CommandType.SENSOR_LOGMAP_SET;
            writeCommand = CommandType.SENSOR_LOGMAP_GET;

            this.mask = mask;

        }

        private void updateChanged() {
            int storedBits = (short) (params.get(0));
            if (storedBits != bits) {
                changed = true;
            } else {
                changed = false;
            }
        }

        /**
         * Example: mask 0x0003 allows bits 0 and 1 only.
         */
        private boolean isMasked(int offset) {
            return ((mask & (1 << offset)) != 0);
        }

        @Override
        public CommandFrame buildFrame(boolean packPullRequest) {
            CommandFrame frame;
            // A pull request sends requestBytes under writeCommand. Otherwise the two bytes of
            // bits go out under readCommand.
            if (packPullRequest) {
                frame = new CommandFrame(writeCommand.getCmdValue(), requestBytes,
                        writeCommand.getCmdVer());
            } else {
                payload = ByteUtils.shortToBytes(bits);
                frame = new CommandFrame(readCommand.getCmdValue(), payload,
                        readCommand.getCmdVer());
            }

            return frame;
        }

        @Override
        public SensorState parseResponse(byte[] cmdData) {
            int cmdIndex = CommandType
                    .fromValue(
                            ByteUtils.subBytes(cmdData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),
                            true).getCmdIndex();

            if (cmdIndex == writeCommand.getCmdIndex()) {// get reply

                params.clear();
                // Both the pending bits and the baseline come from the short at TAIL_SIZE.
                bits = ByteUtils.bytesToShort(cmdData, CommandFrame.TAIL_SIZE,
                        false);
                params.add(bits);

                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;

                params.clear();
                params.add(bits);

                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            short remainBits = (short) (params.get(0));

            // Identical masks return early with an empty list.
            if (bits == remainBits) {
                return items;
            }

            // Each differing bit among the sixteen gives one item. The value comes from the
            // pending bit and the unit from the stored one.
            for (int i = 0; i < 16; i++) {
                int remain = (remainBits & (1 << i));
                int newByte = (bits & (1 << i));

                if (remain == newByte) {
                    continue;
                }

                CalParamItem item = new CalParamItem();
                item.setEnabled(true);
                item.setIndex(i);

                item.setValue(MCSApplication.getInstance().getString(
                        newByte == 0 ? R.string.settings_common_off : R.string.settings_common_on));

                item.setUnit(MCSApplication.getInstance().getString(
                        remain == 0 ? R.string.settings_common_off : R.string.settings_common_on));

                items.add(item);

                // The tag keeps the bit index so revertItem can find the bit again.
                Object[] tags = {i};
                itemTags.add(tags);
            }

            return items;
        }

        @Override
        public void revertItem(int position) {
            // An item exists only for a bit that differs, so flipping that bit restores the stored
            // state, and setBit recomputes changed. A bit outside mask stays as it is.
            int index = (int) itemTags.get(position)[0];
            setBit(index, !isBitSet(index));
        }

        @Override
        public String[] getOptions() {
            // The whole mask as one decimal string, for example "9" for bits 0 and 3.
            return new String[]{String.valueOf(bits)};
        }

        @Override
        public void setOptions(String[] options) {
            try {
                // options come in pairs of bit index and value, where 1 sets the bit and any other
                // number clears it. A parse error or an odd count ends the loop without
                // updateChanged.
                int i = 0;
                while (i < options.length) {
                    int index = Integer.parseInt(options[i++]);
                    int value = Integer.parseInt(options[i++]) == 1 ? 1 : 0;
                    byte newBit = (byte) (1 << index);
                    byte mask = (byte) (~newBit);
                    int bitInt = bits & 0x000000FF;
                    if (value == 1) {
                        bits = (short) (newBit | bitInt);
                    } else {
                        bits = (short) (mask & bitInt);
                    }
                }

                updateChanged();
            } catch (Exception e) {
            }
        }

        public boolean isBitSet(int index) {
            return (bits & (1 << index)) > 0;
        }

        public void setBit(int index, boolean set) {
            // Bits outside the mask return at once, leaving bits and changed unchanged.
            if (!isMasked(index)) {
                return;
            }

            // Example: bits 0x0001 with setBit(3, true) gives (0xFFF7 & 0x0001) | 0x0008 = 0x0009.
            bits = (short) ((maskExcept(index) & bits) | (set ? (1 << index) : (0 << index)));

            int storedBits = (short) (params.get(0));

            if (storedBits != bits) {
                changed = true;
            } else {
                changed = false;
            }
        }

        /**
         * All sixteen bits set except index, so index 3 gives 0xFFF7.
         */
        private short maskExcept(int index) {
            int mask = 0;
            for (int i = 0; i < 16; i++) {
                if (i != index) {
                    mask |= (1 << i);
                }
            }
            return (short) mask;
        }

    }


    /**
     * sensor loginterval setting
     */
    public static class SensorLogIntervalSetting extends AbstractCalCommand {

        /**
         * Pending interval. params index 0 holds the Short baseline.
         */
        private short interval;

        public SensorLogIntervalSetting() {
            readCommand = CommandType.SENSOR_LOG_INTERVAL_SET;
            writeCommand = CommandType.SENSOR_LOG_INTERVAL_GET;

            payload = new byte[2];
        }

        @Override
        public CommandFrame buildFrame(boolean packPullRequest) {
            CommandFrame frame;
            if (packPullRequest) {
                frame = new CommandFrame(writeCommand.getCmdValue(), requestBytes,
                        writeCommand.getCmdVer());
            } else {
                // The two bytes from shortToBytes fill the reused two-byte payload.
                System.arraycopy(ByteUtils.shortToBytes(interval), 0, payload, 0, 2);
                frame = new CommandFrame(readCommand.getCmdValue(), payload,
                        readCommand.getCmdVer());
            }

            return frame;
        }

        @Override
        public SensorState parseResponse(byte[] cmdData) {
            int cmdIndex = CommandType
                    .fromValue(
                            ByteUtils.subBytes(cmdData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),
                            true).getCmdIndex();

            if (cmdIndex == writeCommand.getCmdIndex()) {// get reply
                params.clear();

                // Both the interval and the baseline come from the short at TAIL_SIZE.
                interval = ByteUtils.bytesToShort(cmdData, CommandFrame.TAIL_SIZE, false);

                params.add(interval);

                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;

                params.clear();
                params.add(interval);

                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            short remainInterval = (short) (params.get(0));

            if (remainInterval != interval) {
                CalParamItem item = new CalParamItem();
                item.setText(MCSApplication.getInstance().getString(
                        R.string.settings_sensor_interval));
                item.setEnabled(false);
                item.setValue(interval + "");
                item.setUnit(remainInterval + "");

                items.add(item);

                // The tag carries the stored interval so revertItem can put it back through
                // setInterval, which recomputes changed.
                Object[] tags = {0, remainInterval};
                itemTags.add(tags);
            }

            return items;
        }

        @Override
        public void revertItem(int position) {
            Object[] tags = itemTags.get(position);
            int index = (int) tags[0];
            // Tag 0 is the only kind this class creates, and other tags are ignored.
            if (index == 0) {
                setInterval((short) tags[1]);
            }
        }

        public short getInterval() {
            return interval;
        }

        public void setInterval(short interval) {
            this.interval = interval;

            short remainInterval = (short) (params.get(0));

            if (remainInterval != interval) {
                changed = true;
            } else {
                changed = false;
            }
        }

    }


    /**
     * LogType setting
     */
    public static class LogTypeSetting extends AbstractCalCommand {

        /**
         * Two pending log type bytes. params holds the stored pair at indexes 0 and 1.
         */
        private byte firstType;
        private byte secondType;

        public LogTypeSetting() {
            readCommand = CommandType.LOG_TYPE_SET;
            writeCommand = CommandType.LOG_TYPE_GET;

            payload = new byte[2];
        }

        private void updateChanged() {
            byte firstSaved = (byte) (params.get(0));
            byte secondSaved = (byte) (params.get(1));

            if (firstSaved != firstType || secondSaved != secondType) {
                changed = true;
            } else {
                changed = false;
            }
        }

        @Override
        public CommandFrame buildFrame(boolean packPullRequest) {
            CommandFrame frame;
            if (packPullRequest) {
                frame = new CommandFrame(writeCommand.getCmdValue(), requestBytes,
                        writeCommand.getCmdVer());
            } else {
                // Payload order: first type, then second type.
                payload[0] = firstType;
                payload[1] = secondType;

                frame = new CommandFrame(readCommand.getCmdValue(), payload,
                        readCommand.getCmdVer());
            }

            return frame;
        }

        @Override
        public SensorState parseResponse(byte[] cmdData) {
            int cmdIndex = CommandType
                    .fromValue(
                            ByteUtils.subBytes(cmdData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),
                            true).getCmdIndex();

            if (cmdIndex == writeCommand.getCmdIndex()) {// get reply
                params.clear();

                // Two consecutive bytes after TAIL_SIZE, each stored as a Byte.
                firstType = ByteUtils.getByte(cmdData, CommandFrame.TAIL_SIZE);
                secondType = ByteUtils.getByte(cmdData, CommandFrame.TAIL_SIZE + 1);

                params.add(firstType);
                params.add(secondType);

                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;

                params.clear();
                params.add(firstType);
                params.add(secondType);

                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {

            items.clear();
            itemTags.clear();

            byte firstSaved = (byte) (params.get(0));

            if (firstSaved != firstType) {
                CalParamItem item = new CalParamItem();
                item.setText(MCSApplication.getInstance().getString(
                        R.string.settings_device_first_logtype));
                item.setEnabled(false);
                // The labels treat 0 as one choice and every other value as the second, for both
                // the stored and the pending byte.
                item.setUnit(MCSApplication.getInstance().getString(
                        firstSaved == 0 ? R.string.settings_common_fifo
                                : R.string.settings_common_ftp));
                item.setValue(MCSApplication.getInstance().getString(
                        firstType == 0 ? R.string.settings_common_fifo
                                : R.string.settings_common_ftp));

                items.add(item);
                Object[] tags = {0, firstSaved};
                itemTags.add(tags);
            }

            byte secondSaved = (byte) (params.get(1));
            if (secondSaved != secondType) {
                CalParamItem item = new CalParamItem();
                item.setText(MCSApplication.getInstance().getString(
                        R.string.settings_device_second_logtype));
                item.setEnabled(false);

                item.setUnit(MCSApplication.getInstance().getString(
                        secondSaved == 0 ? R.string.settings_common_alarm_once
                                : R.string.settings_common_alarm_everytime));

                item.setValue(MCSApplication.getInstance().getString(
                        secondType == 0 ? R.string.settings_common_alarm_once
                                : R.string.settings_common_alarm_everytime));

                items.add(item);
                // The first item uses tag 0 and this one uses 1, matching the cases in
                // revertItem.
                Object[] tags = {1, secondSaved};
                itemTags.add(tags);
            }

            return items;
        }

        @Override
        public void revertItem(int position) {
            Object[] tags = itemTags.get(position);
            int index = (int) tags[0];
            switch (index) {
                case 0:
                    setFirstType((byte) tags[1]);
                    break;
                case 1:
                    setSecondType((byte) tags[1]);
                    break;
                default:
                    break;
            }
        }

        public byte getFirstType() {
            return firstType;
        }

        public byte getSecondType() {
            return secondType;
        }

        public void setFirstType(byte firstType) {
            this.firstType = firstType;
            updateChanged();
        }

        public void setSecondType(byte secondType) {
            this.secondType = secondType;
            updateChanged();
        }

        @Override
        public String[] getOptions() {
            // The keys come from LogStartType and MemoryFullAction lookups of the pending bytes.
            return new String[]{
                    LogStartType.fromValue(firstType).getKey(),
                    MemoryFullAction.fromValue(secondType).getKey()
            };
        }

        @Override
        public void setOptions(String[] options) {
            try {
                // Only NumberFormatException is caught here. Any other exception reaches the
                // caller, possibly after firstType has already changed.
                firstType = LogStartType.fromKey(options[0]).getByteValue();
                secondType = MemoryFullAction.fromKey(options[1]).getByteValue();
                updateChanged();
            } catch (NumberFormatException nfe) {
            }
        }
    }


    /**
     * data type setting
     */
    public static class DataTypeSetting extends AbstractCalCommand {
        /**
         * Pending state of the low four bits of the data type byte.
         */
        private boolean bit0Set, bit1Set, bit2Set, bit3Set;

        public DataTypeSetting() {
            readCommand = CommandType.DATA_TYPE_SET;
            writeCommand = CommandType.DATA_TYPE_GET;

            payload = new byte[1];
        }

        private void updateChanged() {
            byte dataTypeSaved = (byte) (params.get(0));

            // Only bits 0 to 3 are compared, and higher bits of the stored byte are ignored.
            boolean bit0 = (dataTypeSaved & 1) > 0;
            boolean bit1 = (dataTypeSaved & 2) > 0;
            boolean bit2 = (dataTypeSaved & 4) > 0;
            boolean bit3 = (dataTypeSaved & 8) > 0;

            if (bit0Set != bit0 || bit1Set != bit1 || bit2Set != bit2 || bit3Set != bit3) {
                changed = true;
            } else {
                changed = false;
            }
        }

        /**
         * Example: bits 0 and 2 set give 0x05.
         */
        private byte packFlags() {
            byte bitSet = 0;
            if (getBit0Set()) {
                bitSet = 1;
            }

            if (getBit1Set()) {
                bitSet |= 2;
            }

            if (getBit2Set()) {
                bitSet |= 4;
            }

            if (getBit3Set()) {
                bitSet |= 8;
            }

            return bitSet;
        }

        public void setBit1Set(boolean bit1Set) {
            this.bit1Set = bit1Set;
            updateChanged();
        }

        public void setBit2Set(boolean bit2Set) {
            this.bit2Set = bit2Set;
            updateChanged();
        }

        public void setBit0Set(boolean bit0Set) {
            this.bit0Set = bit0Set;
            updateChanged();
        }

        public void setBit3Set(boolean bit3Set) {
            this.bit3Set = bit3Set;
            updateChanged();
        }

        @Override
        public CommandFrame buildFrame(boolean packPullRequest) {
            CommandFrame frame;
            if (packPullRequest) {
                frame = new CommandFrame(writeCommand.getCmdValue(), requestBytes,
                        writeCommand.getCmdVer());
            } else {
                payload[0] = packFlags();

                frame = new CommandFrame(readCommand.getCmdValue(), payload,
                        readCommand.getCmdVer());
            }

            return frame;
        }

        @Override
        public SensorState parseResponse(byte[] cmdData) {
            int cmdIndex = CommandType
                    .fromValue(
                            ByteUtils.subBytes(cmdData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),
                            true).getCmdIndex();

            if (cmdIndex == writeCommand.getCmdIndex()) {// get reply

                params.clear();

                // The flags and the baseline both come from the byte at TAIL_SIZE. The baseline
                // keeps any higher bits.
                byte bitSet = ByteUtils.getByte(cmdData, CommandFrame.TAIL_SIZE);

                bit0Set = readBit(bitSet, 0);
                bit1Set = readBit(bitSet, 1);
                bit2Set = readBit(bitSet, 2);
                bit3Set = readBit(bitSet, 3);

                params.add(bitSet);

                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;

                params.clear();
                // After a SET, the baseline is the packed flags, without higher bits.
                params.add(packFlags());

                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {

            items.clear();
            itemTags.clear();

            byte flagStored = (byte) (params.get(0));

            boolean bit0Stored = readBit(flagStored, 0);
            boolean bit1Stored = readBit(flagStored, 1);
            boolean bit2Stored = readBit(flagStored, 2);
            boolean bit3Stored = readBit(flagStored, 3);

            // One item per differing bit, tagged with the bit number and its stored state.
            if (bit0Stored != bit0Set) {
                CalParamItem item = new CalParamItem();
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.settings_device_bit0));
                item.setUnit(MCSApplication.getInstance().getString(
                        bit0Stored ? R.string.settings_common_on : R.string.settings_common_off));
                item.setValue(MCSApplication.getInstance().getString(
                        bit0Set ? R.string.settings_common_on : R.string.settings_common_off));
                items.add(item);

                // The tag holds the stored flag so revertItem can write it back through the
                // setter.
                Object[] tags = {0, bit0Stored};
                itemTags.add(tags);
            }

            if (bit1Stored != bit1Set) {
                CalParamItem item = new CalParamItem();
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.settings_device_bit1));
                item.setUnit(MCSApplication.getInstance().getString(
                        bit1Stored ? R.string.settings_common_on : R.string.settings_common_off));
                item.setValue(MCSApplication.getInstance().getString(
                        bit1Set ? R.string.settings_common_on : R.string.settings_common_off));
                items.add(item);

                Object[] tags = {1, bit1Stored};
                itemTags.add(tags);
            }

            if (bit2Stored != bit2Set) {
                CalParamItem item = new CalParamItem();
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.settings_device_bit2));
                item.setUnit(MCSApplication.getInstance().getString(
                        bit2Stored ? R.string.settings_common_on : R.string.settings_common_off));
                item.setValue(MCSApplication.getInstance().getString(
                        bit2Set ? R.string.settings_common_on : R.string.settings_common_off));

                items.add(item);

                Object[] tags = {2, bit2Stored};
                itemTags.add(tags);
            }

            if (bit3Stored != bit3Set) {
                CalParamItem item = new CalParamItem();
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.settings_device_bit3));
                item.setUnit(MCSApplication.getInstance().getString(
                        bit3Stored ? R.string.settings_common_on : R.string.settings_common_off));
                item.setValue(MCSApplication.getInstance().getString(
                        bit3Set ? R.string.settings_common_on : R.string.settings_common_off));

                items.add(item);

                Object[] tags = {3, bit3Stored};
                itemTags.add(tags);
            }

            return items;
        }

        @Override
        public void revertItem(int position) {
            Object[] tags = itemTags.get(position);
            int index = (int) tags[0];
            switch (index) {
                case 0:
                    setBit0Set((boolean) tags[1]);
                    break;
                case 1:
                    setBit1Set((boolean) tags[1]);
                    break;
                case 2:
                    setBit2Set((boolean) tags[1]);
                    break;
                case 3:
                    setBit3Set((boolean) tags[1]);
                    break;

                default:
                    break;
            }
        }

        @Override
        public String[] getOptions() {
            // Four strings, each "1" or "0", in bit order 0 to 3.
            return new String[]{
                    bit0Set ? "1" : "0",
                    bit1Set ? "1" : "0",
                    bit2Set ? "1" : "0",
                    bit3Set ? "1" : "0",
            };
        }

        @Override
        public void setOptions(String[] options) {
            try {
                // Any number other than 1 clears the bit. A parse error stops partway and skips
                // updateChanged.
                bit0Set = Integer.parseInt(options[0]) == 1;
                bit1Set = Integer.parseInt(options[1]) == 1;
                bit2Set = Integer.parseInt(options[2]) == 1;
                bit3Set = Integer.parseInt(options[3]) == 1;
                updateChanged();
            } catch (NumberFormatException nfe) {
            }
        }

        public boolean getBit1Set() {
            return bit1Set;
        }

        public boolean getBit2Set() {
            return bit2Set;
        }

        public boolean getBit0Set() {
            return bit0Set;
        }

        public boolean getBit3Set() {
            return bit3Set;
        }

        private boolean readBit(byte byteVal, int bitIndex) {
            return (byteVal & (1 << bitIndex)) > 0;
        }

    }


    /**
     * Clears the remote messages and resets them to their defaults
     */
    public static class ClearRemoteMessagesSetting extends AbstractCalCommand {
        /**
         * Messages to reset once the device confirms the clear. The list object is the caller's
         * own.
         */
        List<RemoteMessageCommand> remoteMessages;

        public ClearRemoteMessagesSetting(List<RemoteMessageCommand> remoteMessages) {
            readCommand = CommandType.CLEAR_REMOTE_MSG;
            writeCommand = CommandType.CLEAR_REMOTE_MSG;
            this.remoteMessages = remoteMessages;
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            // Returns one confirmation item with fixed texts, built in a fresh list.
            List<CalParamItem> list = new ArrayList<>();

            CalParamItem item = new CalParamItem();
            item.setText(MCSApplication.getInstance().getString(R.string.settings_device_clear_rmsg));
            item.setEnabled(false);
            item.setUnit(MCSApplication.getInstance().getString(R.string.settings_clear_cancel));
            item.setValue(MCSApplication.getInstance().getString(R.string.settings_clear_ok));

            list.add(item);

            return list;
        }

        @Override
        public CommandFrame buildFrame(boolean packSetRequest) {
            // The flag is ignored, and both directions send the clear command with the inherited
            // payload.
            return new CommandFrame(readCommand.getCmdValue(), payload,
                    readCommand.getCmdVer());
        }

        @Override
        public SensorState parseResponse(byte[] cmdData) {
            int cmdIndex = CommandType
                    .fromValue(
                            ByteUtils.subBytes(cmdData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),
                            true).getCmdIndex();

            // Only a matching reply resets the messages and reports SET_SUCCESS. Other replies
            // return the state unchanged.
            if (cmdIndex == readCommand.getCmdIndex()) {
                params.clear();

                changed = false;
                state = SensorState.SET_SUCCESS;

                for (int i = 0; i < remoteMessages.size(); i++) {
                    remoteMessages.get(i).reset();
                }
            }

            return state;
        }

        /**
         * Sets changed directly. Within this class, it is the only method that raises the flag.
         */
        public void setChanged(boolean changed) {
            this.changed = changed;
        }
    }


    public static class RemoteMessageCommand extends AbstractCalCommand {
        /**
         * Last message text, empty when none was sent.
         */
        private String message;
        /**
         * Null when the device sent an all-zero date.
         */
        private Date date;

        /**
         * The request id is sent as the only byte of the frame payload, which is kept in
         * requestBytes.
         */
        public RemoteMessageCommand(byte reqId) {
            writeCommand = CommandType.REMOTE_MSG_COMMAND_GET;
            requestBytes = new byte[1];
            requestBytes[0] = reqId;
        }

        /**
         * Operations to assemble the command for the specified sensor.
         *
         * @param receiving not used by this command.
         * @return the command data after assembled.
         */
        @Override
        public CommandFrame buildFrame(boolean receiving) {
            Log.d(Log.LogLevel.DEBUG, "AreaRaeSetupCommand", "RemoteMessageCommand AssembleCMD");
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }

        /**
         * Operations to handle the response data for the specified sensor.
         *
         * @param receivedBytes response data.
         * @return the new state of sensor.
         */

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            int cmdIndex = CommandType.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
            if (cmdIndex == writeCommand.getCmdIndex()) {

                params.clear();
                // Reply data: six date bytes, then a 32-byte message field.
                byte[] dateBytes = ByteUtils.subBytes(receivedBytes, CommandFrame.TAIL_SIZE, 6);

                byte[] messageField = ByteUtils.subBytes(receivedBytes, CommandFrame.TAIL_SIZE + 6, 32);

                // an all-zero date field means no date was sent
                if (dateBytes[0] == 0 && dateBytes[1] == 0 && dateBytes[2] == 0 && dateBytes[3] == 0 &&
                        dateBytes[4] == 0 && dateBytes[5] == 0) {
                    date = null;
                } else {
                    // java.util.Date counts years from 1900 and months from 0, so 100 is added to
                    // the year byte and 1 taken from the month byte. The bytes are signed, so
                    // values above 127 turn negative.
                    date = new Date(dateBytes[0] + 100, dateBytes[1] - 1, dateBytes[2], dateBytes[3], dateBytes[4], dateBytes[5]);
                }
                // strip the trailing zero padding of the message field
                byte[] messageBytes = null;
                // This scans back from index 31 to the last nonzero byte. For example, "AB"
                // followed by 30 zeros keeps 2 bytes. An all-zero field leaves messageBytes null.
                for (int length = 31; length >= 0; length--) {
                    if (messageField[length] != 0) {
                        messageBytes = new byte[length + 1];
                        System.arraycopy(messageField, 0, messageBytes, 0, length + 1);
                        break;
                    }
                }
                if (messageBytes != null) {
                    message = ByteUtils.bytesToString(messageBytes);
                } else {
                    message = "";
                }
                params.add(message);
                state = SensorState.GET_SUCCESS;
            } else {

                changed = false;
                // A SET reply empties the message and records that empty text as the baseline.
                message = "";
                params.clear();
                params.add(message);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        /**
         * Called by ClearRemoteMessagesSetting after a confirmed clear. It empties the message and
         * date and records an empty baseline.
         */
        public void reset() {
            message = "";
            date = null;
            params.clear();
            params.add(message);
        }

        public String getMessage() {
            return message;
        }

        public String getDateText() {
            if (date == null) {
                return "";
            } else {
                // Formats with the pattern MMM dd yyyy. An empty string stands for no date.
                return DateUtils.formatDate(date, "MMM dd yyyy");
            }

        }
    }


    public static class BleMacCommand extends AbstractCalCommand {
        /**
         * When set, each buildFrame call first blocks the calling thread for two seconds.
         */
        private boolean delayed = false;
        private String mac;

        public BleMacCommand() {
            writeCommand = CommandType.BLE_MAC_GET;
        }

        /**
         * Operations to assemble the command for the specified sensor.
         *
         * @param receiving not used by this command.
         * @return the command data after assembled.
         */
        @Override
        public CommandFrame buildFrame(boolean receiving) {
            if (delayed) {
                // An interrupt ends the wait early and is swallowed. Thread.sleep clears the
                // interrupt flag when it throws, so the flag stays cleared.
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                }
            }
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }

        /**
         * Operations to handle the response data for the specified sensor.
         *
         * @param receivedBytes response data.
         * @return the new state of sensor.
         */
        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            int cmdIndex = CommandType.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
            if (cmdIndex == writeCommand.getCmdIndex()) {

                params.clear();
                // Twelve bytes after TAIL_SIZE, decoded with the platform default charset.
                byte[] array = ByteUtils.subBytes(receivedBytes, CommandFrame.TAIL_SIZE, 12);
                params.add(new String(array));
                mac = new String(array);
                changed = false;
                state = SensorState.GET_SUCCESS;
            } else {

                changed = false;
                params.clear();
                String newMac = new String(mac);
                params.add(newMac);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        public String getMac() {
            return mac;
        }

        /**
         * Also marks the command changed, without comparing any stored value.
         */
        public void enableDelay() {
            delayed = true;
            changed = true;
        }


    }


    public static class BlePinCommand extends AbstractCalCommand {

        /**
         * Pending PIN as an int. params index 0 holds the stored one.
         */
        private int pin;


        public BlePinCommand() {
            readCommand = CommandType.BLE_PIN_SET;
            writeCommand = CommandType.BLE_PIN_GET;
            // Three-byte PIN field.
            payload = new byte[3];
        }

        /**
         * Operations to assemble the get or set command for the specified sensor.
         *
         * @param receiving true for the get command, false for the set command.
         * @return the command data after assembled.
         */
        @Override
        public CommandFrame buildFrame(boolean receiving) {
            if (receiving) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                // intToBytes returns four bytes, and the last three are copied, dropping byte 0.
                byte[] bytes = ByteUtils.intToBytes(pin);
                System.arraycopy(bytes, 1, payload, 0, 3);
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            // The cast unboxes the value recorded by this command's last get or set.
            int oldPin = (int) params.get(0);
            CalParamItem item = new CalParamItem();
            // Both values are zero-padded to six digits, so 1234 shows as 001234. The item is
            // returned even when they are equal.
            item.setValue(String.format(Locale.ENGLISH, "%06d", pin));
            item.setUnit(String.format(Locale.ENGLISH, "%06d", oldPin));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.ble_pin));
            items.add(item);

            return items;
        }

        /**
         * Operations to handle the response data for the specified sensor.
         *
         * @param receivedBytes response data.
         * @return the new state of sensor.
         */
        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            int cmdIndex = CommandType.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
            if (cmdIndex == writeCommand.getCmdIndex()) {

                params.clear();
                byte[] array = ByteUtils.subBytes(receivedBytes, CommandFrame.TAIL_SIZE, 3);
                // The three bytes after TAIL_SIZE are read as one number, which becomes both the
                // stored and the pending PIN.
                long ret = ByteUtils.bytesToLong(array, 0, 3, false);
                int newPin = (int) ret;
                params.add(newPin);
                pin = newPin;
                state = SensorState.GET_SUCCESS;
            } else {

                changed = false;
                params.clear();
                params.add(pin);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        /**
         * Resets the pin to the stored value.
         *
         * @param index not used by this command.
         */
        @Override
        public void revertItem(int index) {
            this.setPin((int) params.get(0));
        }


        public int getPin() {
            return pin;
        }

        public void setPin(int value) {
            pin = value;
            int storedPin = (int) params.get(0);
            if (pin != storedPin) {
                changed = true;
            } else {
                changed = false;
            }
        }
    }


    public static class MeshPanIdCommand extends AbstractCalCommand {

        private int panId;

        public MeshPanIdCommand() {
            writeCommand = CommandType.MESH_PAN_ID_GET;
            readCommand = CommandType.MESH_PAN_ID_SET;
            payload = new byte[2];
        }

        /**
         * Operations to assemble the get or set command for the specified sensor.
         *
         * @param receiving true for the get command, false for the set command.
         * @return the command data after assembled.
         */
        @Override
        public CommandFrame buildFrame(boolean receiving) {
            if (receiving) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                // The PAN id is narrowed to a short for its two payload bytes.
                byte[] bytes = ByteUtils.shortToBytes((short) panId);
                System.arraycopy(bytes, 0, payload, 0, 2);
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            int old = (int) params.get(0);
            // Only a differing value gives an item. No tag is stored, because revertItem reads
            // params.
            if (panId != old) {
                CalParamItem item = new CalParamItem();
                item.setValue(String.valueOf(panId));
                item.setUnit(String.valueOf(old));
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.pan_id));
                items.add(item);
            }

            return items;
        }

        /**
         * Operations to handle the response data for the specified sensor.
         *
         * @param receivedBytes response data.
         * @return the new state of sensor.
         */
        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            int cmdIndex = CommandType.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
            if (cmdIndex == writeCommand.getCmdIndex()) {

                params.clear();
                // Read as an int from TAIL_SIZE through bytesToInt, while a SET sends only two
                // bytes.
                panId = ByteUtils.bytesToInt(receivedBytes, CommandFrame.TAIL_SIZE, false);
                params.add(panId);
                state = SensorState.GET_SUCCESS;
            } else {

                changed = false;
                params.clear();
                params.add(panId);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        /**
         * Resets the pan id to the stored value.
         *
         * @param index not used by this command.
         */
        @Override
        public void revertItem(int index) {
            this.setPanId((int) params.get(0));
        }

        public int getPanId() {
            return panId;
        }

        public void setPanId(int value) {
            panId = value;
            int oldValue = (int) params.get(0);
            if (panId != oldValue) {
                changed = true;
            } else {
                changed = false;
            }
        }
    }


    public static class MeshRegionCommand extends AbstractCalCommand {
        private String region;

        public MeshRegionCommand() {
            writeCommand = CommandType.MESH_REGION;
        }

        /**
         * Operations to assemble the command for the specified sensor.
         *
         * @param receiving not used by this command.
         * @return the command data after assembled.
         */
        @Override
        public CommandFrame buildFrame(boolean receiving) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }

        /**
         * Operations to handle the response data for the specified sensor.
         *
         * @param receivedBytes response data.
         * @return the new state of sensor.
         */
        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            int cmdIndex = CommandType.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
            if (cmdIndex == writeCommand.getCmdIndex()) {
                params.clear();
                // Ten bytes from TAIL_SIZE + 6. String.trim also strips zero bytes, since they
                // count as characters at or below space.
                region = ByteUtils.bytesToString(ByteUtils.subBytes(receivedBytes, CommandFrame.TAIL_SIZE + 6, 10)).trim();
                params.add(region);
                state = SensorState.GET_SUCCESS;
            } else {

                changed = false;
                params.clear();
                params.add(region);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        public String getRegion() {
            return region;
        }
    }


    /**
     * Same as SettingBase: one On or Off item labelled with R.string.ism, returned in every case.
     */
    public static class ChimeSetting extends BaseSetting {
        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            boolean chimeOnOff = (boolean) params.get(0);

            CalParamItem chimeItem = new CalParamItem();
            chimeItem.setValue(on ? "On" : "Off");
            chimeItem.setUnit(chimeOnOff ? "On" : "Off");
            chimeItem.setEnabled(false);
            chimeItem.setText(MCSApplication.getInstance().getString(R.string.ism));
            items.add(chimeItem);

            return items;
        }

        @Override
        public void setOn(boolean on) {
            super.setOn(on);
        }
    }


    public static class AreaSetCommand extends AbstractCalCommand {

        @Override
        public CommandFrame buildFrame(boolean getRequest) {
            // The SET type is looked up from ProtocolManager by index 4 on every build, and the
            // flag is ignored. payload is the inherited field, which this class does not fill.
            readCommand = ProtocolManager.getInstance(MCSApplication.getInstance()).getCmdByIndex(4);

            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }

        @Override
        public SensorState parseResponse(byte[] data) {
            // Any reply is treated as a SET success, and its first data byte is stored in params.
            byte areaCode = data[CommandFrame.TAIL_SIZE];
            params.clear();
            params.add(areaCode);
            state = SensorState.SET_SUCCESS;
            return state;
        }
    }


    public static class WifiConfig extends AbstractCalCommand {
        public String getSsid() {
            return ssid;
        }

        /**
         * Maps device security values 0 to 4 to display names. Both lookups return null for an
         * unknown key.
         */
        public enum SecurityMode {
            Disable(0, "Disable"),
            WEP(1, "WEP"),
            WPA_personal(2, "WPA personal"),
            WPA2_personal(3, "WPA2 personal"),
            WPA_WPA2_mixed(4, "WPA/WPA2 mixed");


            int mDeviceValue;

            public int getDeviceValue() {
                return mDeviceValue;
            }

            public String getModeName() {
                return mModeName;
            }

            String mModeName;

            SecurityMode(int deviceValue, String modeName) {
                mDeviceValue = deviceValue;
                mModeName = modeName;
            }

            public static SecurityMode getMode(String modeName) {
                SecurityMode[] modes = SecurityMode.values();
                for (int i = 0; i < modes.length; i++) {
                    if (modes[i].mModeName.equals(modeName)) {
                        return modes[i];
                    }
                }
                return null;
            }

            public static SecurityMode getMode(int deviceValue) {
                SecurityMode[] modes = SecurityMode.values();
                for (int i = 0; i < modes.length; i++) {
                    if (modes[i].mDeviceValue == deviceValue) {
                        return modes[i];
                    }
                }
                return null;
            }

            public static List<String> getModeNames() {
                List<String> modeNames = new ArrayList<>();
                SecurityMode[] modes = SecurityMode.values();
                for (int i = 0; i < modes.length; i++) {
                    modeNames.add(modes[i].mModeName);
                }
                return modeNames;
            }

            /**
             * Enum constants are shared singletons, so these setters change the constant for the
             * whole process.
             */
            public void setDeviceValue(int deviceValue) {
                this.mDeviceValue = deviceValue;
            }

            public void setModeName(String mModeName) {
                this.mModeName = mModeName;
            }
        }

        /**
         * Pending configuration. params holds the stored copy at indexes 0 to 11, in the same
         * order as these fields.
         */
        private boolean enabled;
        private byte[] ipAddress;
        private byte[] netmask;
        private byte[] gateway;
        private byte[] dnsServer;
        private int channel;
        private int channelMask;
        private int securityMode;
        private int keyLength;
        private String key;
        private String ssid;
        private String passphrase;

        public WifiConfig() {
            writeCommand = CommandType.WIFI_CFG_GET;
            readCommand = CommandType.WIFI_CFG_SET;
            // 153 bytes: the enabled flag at 0, four addresses at 1, 5, 9 and 13, channel at 17,
            // channel mask at 19, mode at 21, key length at 22, key at 23 to 86, SSID at 87 to 119
            // and passphrase at 120 to 152.
            payload = new byte[153];
        }

        /**
         * Each item pairs the local value with the stored one. itemTags records the store index of
         * each item, so revertItem can map list position back to a field.
         */
        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            // Reads every stored entry. Entries 7 and 8 are unboxed and discarded, so a null there
            // would still throw.
            boolean storedEnabled = (boolean) params.get(0);
            byte[] storedIpAddress = (byte[]) params.get(1);
            byte[] storedNetmask = (byte[]) params.get(2);
            byte[] storedGateway = (byte[]) params.get(3);
            byte[] storedDnsServer = (byte[]) params.get(4);
            int storedChannel = (int) params.get(5);
            int storedChannelMask = (int) params.get(6);
            ((Integer) params.get(7)).intValue();
            ((Integer) params.get(8)).intValue();
            String storedKey = (String) params.get(9);
            String storedSsid = (String) params.get(10);
            String storedPassphrase = (String) params.get(11);

            // security mode, key length and key are not listed here
            if (enabled != storedEnabled) {
                CalParamItem item = buildItem(enabled ? MCSApplication.getInstance().getString(R.string.wifi_enabled) :
                                MCSApplication.getInstance().getString(R.string.wifi_disabled),
                        storedEnabled ? MCSApplication.getInstance().getString(R.string.wifi_enabled) :
                                MCSApplication.getInstance().getString(R.string.wifi_disabled), R.string.wifi);
                items.add(item);
                itemTags.add(indexTag(0));
            }

            if (!isSameBytes(this.ipAddress, storedIpAddress)) {
                CalParamItem item = buildItem(ByteUtils.formatAddress(this.ipAddress), ByteUtils.formatAddress(storedIpAddress), R.string.ip_address);
                items.add(item);
                itemTags.add(indexTag(1));
            }

            if (!isSameBytes(netmask, storedNetmask)) {
                CalParamItem item = buildItem(ByteUtils.formatAddress(netmask), ByteUtils.formatAddress(storedNetmask), R.string.subnet_mask);
                items.add(item);
                itemTags.add(indexTag(2));
            }

            if (!isSameBytes(gateway, storedGateway)) {
                CalParamItem item = buildItem(ByteUtils.formatAddress(gateway), ByteUtils.formatAddress(storedGateway), R.string.gateway);
                items.add(item);
                itemTags.add(indexTag(3));
            }

            if (!isSameBytes(dnsServer, storedDnsServer)) {
                CalParamItem item = buildItem(ByteUtils.formatAddress(dnsServer), ByteUtils.formatAddress(storedDnsServer), R.string.dns_server);
                items.add(item);
                itemTags.add(indexTag(4));
            }

            if (channel != storedChannel) {
                CalParamItem item = buildItem(channel, storedChannel, R.string.server_port);
                items.add(item);
                itemTags.add(indexTag(5));
            }

            if (channelMask != storedChannelMask) {
                CalParamItem item = buildItem(channelsToString(channelMask),
                        channelsToString(storedChannelMask), R.string.wifi_channels);
                items.add(item);
                itemTags.add(indexTag(6));
            }

            // ssid and passphrase must be non-null. A null stored value simply compares unequal.
            if (!ssid.equals(storedSsid)) {
                CalParamItem item = buildItem(ssid, storedSsid, R.string.ssid);
                items.add(item);
                itemTags.add(indexTag(10));
            }

            if (!passphrase.equals(storedPassphrase)) {
                CalParamItem item = buildItem(passphrase, storedPassphrase, R.string.passphrase);
                items.add(item);
                itemTags.add(indexTag(11));
            }

            return items;
        }

        private CalParamItem buildItem(int value, int storedValue, int textId) {
            return buildItem(String.valueOf(value), String.valueOf(storedValue), textId);
        }

        // lists the numbers (1-based) of the channels whose bits are set in the mask
        private String channelsToString(int mask) {
            // Example: mask 0x0005 gives "1,3". Only bits 0 to 10 are checked.
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < 11; i++) {
                boolean hasChannel = ((1 << i) & mask) > 0;
                if (hasChannel) {
                    if (sb.length() != 0)
                        sb.append(",");
                    sb.append(String.valueOf(i + 1));
                }
            }
            return sb.toString();
        }

        private CalParamItem buildItem(String value, String storedValue, int textId) {
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(value));
            item.setUnit(String.valueOf(storedValue));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(textId));
            return item;
        }

        private Object[] indexTag(int index) {
            return new Object[]{index};
        }

        /**
         * Both arrays must be non-null. A length difference is reported before any element is
         * compared.
         */
        private boolean isSameBytes(byte[] bytes, byte[] bytes1) {
            if (bytes.length != bytes1.length) {
                return false;
            }
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] != bytes1[i]) {
                    return false;
                }
            }
            return true;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public byte[] getIpAddress() {
            return ipAddress;
        }

        public byte[] getNetmask() {
            return netmask;
        }

        public byte[] getGateway() {
            return gateway;
        }

        public byte[] getDnsServer() {
            return dnsServer;
        }

        public int getChannel() {
            return channel;
        }

        public String getSecurityModeName() {
            return SecurityMode.getMode(((Integer) params.get(7)).intValue()).mModeName;
        }

        public String getLocalSecurityModeName() {
            return SecurityMode.getMode(securityMode).mModeName;
        }

        public String getKey() {
            return key;
        }

        public String getStoredKey() {
            return (String) params.get(9);
        }

        /**
         * Reports pending changes to the security mode or the key only, the two fields that
         * getChangedItems leaves out.
         */
        public boolean hasChanged() {
            return !(securityMode == (int) params.get(7) && key.equals((String) params.get(9)));
        }

        /**
         * Restores the stored key through setKey, so keyLength is recomputed from the restored key
         * under the current mode.
         */
        public void applyStoredKey() {
            setKey((String) params.get(9));
        }

        public void applyStoredSecurityMode() {
            setSecurityMode((int) params.get(7));
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
            setChanged();
        }

        /**
         * Recomputes changed from all twelve fields. A null key, SSID or passphrase throws.
         */
        private void setChanged() {
            boolean storedEnabled = (boolean) params.get(0);
            byte[] storedIpAddress = (byte[]) params.get(1);
            byte[] storedNetmask = (byte[]) params.get(2);
            byte[] storedGateway = (byte[]) params.get(3);
            byte[] storedDnsServer = (byte[]) params.get(4);
            int storedChannel = (int) params.get(5);
            int storedChannelMask = (int) params.get(6);
            int storedSecurityMode = (int) params.get(7);
            int storedKeyLength = (int) params.get(8);
            String storedKey = (String) params.get(9);
            String storedSsid = (String) params.get(10);
            String storedPassphrase = (String) params.get(11);
            // changed when any local value differs from the stored one
            changed = !(enabled == storedEnabled
                    && isSameBytes(ipAddress, storedIpAddress)
                    && isSameBytes(netmask, storedNetmask)
                    && isSameBytes(gateway, storedGateway)
                    && isSameBytes(dnsServer, storedDnsServer)
                    && channel == storedChannel
                    && channelMask == storedChannelMask
                    && securityMode == storedSecurityMode
                    && keyLength == storedKeyLength
                    && key.equals(storedKey)
                    && ssid.equals(storedSsid)
                    && passphrase.equals(storedPassphrase)
            );
        }

        public void setEnabled(boolean enable) {
            enabled = enable;
            setChanged();
        }

        public void setGateway(byte[] gateway) {

            this.gateway = gateway;
            setChanged();
        }

        public void setIpAddress(byte[] ip) {
            ipAddress = ip;
            setChanged();
        }

        public void setNetmask(byte[] netmask) {

            this.netmask = netmask;
            setChanged();
        }

        public void setPassphrase(String passphrase) {
            this.passphrase = passphrase;
            setChanged();
        }

        public void setDnsServer(byte[] dnsServer) {

            this.dnsServer = dnsServer;
            setChanged();
        }

        public void setChannel(int channel) {
            this.channel = channel;
            setChanged();
        }

        public void setChannelMask(int channelMask) {
            this.channelMask = channelMask;
            setChanged();
        }

        /**
         * keyLength follows the mode. WEP keys are hex text, so their length is half the character
         * count (ten characters give 5). Other modes use the character count.
         */
        public void setSecurityMode(int securityMode) {
            this.securityMode = securityMode;
            if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
                setKeyLength(key.length() / 2);
            } else {
                setKeyLength(key.length());
            }
        }

        public void setSecurityModeByName(String modeName) {
            setSecurityMode(SecurityMode.getMode(modeName).mDeviceValue);
        }

        public void setKeyLength(int keyLength) {

            this.keyLength = keyLength;
            setChanged();
        }

        public void setKey(String key) {

            this.key = key;
            // Same length rule when the key changes. A null key throws.
            if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
                setKeyLength(key.length() / 2);
            } else {
                setKeyLength(key.length());
            }
        }

        @Override
        public CommandFrame buildFrame(boolean getRequest) {

            if (getRequest) {
                // A get request sends requestBytes, not the settings payload.
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                // Zeroing first pads every text field, so a shorter SSID or key leaves no bytes
                // from an earlier frame.
                clearBytes();

                payload[0] = (byte) (enabled ? 1 : 0);

                System.arraycopy(ipAddress, 0, payload, 1, 4);
                System.arraycopy(netmask, 0, payload, 5, 4);
                System.arraycopy(gateway, 0, payload, 9, 4);
                System.arraycopy(dnsServer, 0, payload, 13, 4);

                // channel and channelMask are narrowed to shorts, two bytes each.
                System.arraycopy(ByteUtils.shortToBytes((short) channel), 0, payload, 17, 2);
                System.arraycopy(ByteUtils.shortToBytes((short) channelMask), 0, payload, 19, 2);

                payload[21] = (byte) securityMode;
                payload[22] = (byte) keyLength;

                // a WEP key is kept as hex text
                byte[] keyByte;
                // WEP keys are sent as raw bytes decoded from hex, other modes as the key text in
                // the default charset. The key field has 64 bytes, and the SSID and passphrase
                // fields 33 each.
                if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
                    keyByte = hexToBytes(key);
                } else {
                    keyByte = key.getBytes();
                }

                System.arraycopy(keyByte, 0, payload, 23, keyByte.length);

                byte[] sBytes = ssid.getBytes();
                System.arraycopy(sBytes, 0, payload, 87, sBytes.length);

                byte[] pBytes = passphrase.getBytes();
                System.arraycopy(pBytes, 0, payload, 120, pBytes.length);
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        private byte[] hexToBytes(String hexText) {

            // Reads two hex digits per byte, so "A1B2" gives {0xA1, 0xB2}. An odd length makes
            // substring throw.
            byte[] bytes = new byte[hexText.length() / 2];

            for (int i = 0; i < hexText.length(); i += 2) {
                Integer integer = Integer.valueOf(hexText.substring(i, (i + 2)), 16);
                bytes[i / 2] = integer.byteValue();
            }

            return bytes;
        }

        private void clearBytes() {
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) 0;
            }
        }

        @Override
        public SensorState parseResponse(byte[] frame) {
            CommandType type = CommandType.fromValue(ByteUtils.subBytes(frame, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                // read back
                byte[] data = frame;

                params.clear();

                int offset = CommandFrame.TAIL_SIZE;
                enabled = data[offset] == 1;

                ipAddress = ByteUtils.subBytes(data, offset + 1, 4);

                netmask = ByteUtils.subBytes(data, offset + 5, 4);

                gateway = ByteUtils.subBytes(data, offset + 9, 4);

                dnsServer = ByteUtils.subBytes(data, offset + 13, 4);

                channel = ByteUtils.readShort(data, offset + 17, false);
                channelMask = ByteUtils.readShort(data, offset + 19, false);

                // Mode and key length are read as signed bytes.
                securityMode = data[offset + 21];

                keyLength = data[offset + 22];

                byte[] keyBytes = ByteUtils.subBytes(data, offset + 23, 64);
                // Clamps the key length to 0..64, so a negative or oversized byte cannot read past
                // the 64-byte field.
                int keyCopyLength = Math.max(0, Math.min(keyLength, keyBytes.length));
                byte[] keyCopy = new byte[keyCopyLength];

                System.arraycopy(keyBytes, 0, keyCopy, 0, keyCopyLength);

                if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
                    key = bytesToHex(keyCopy);
                } else {
                    key = ByteUtils.bytesToString(keyCopy);
                }

                // SSID and passphrase are 33-byte fields, each cut at its first zero byte.
                ssid = ByteUtils.bytesToString(trimEnd(ByteUtils.subBytes(data, offset + 87, 33)));
                passphrase = ByteUtils.bytesToString(trimEnd(ByteUtils.subBytes(data, offset + 120, 33)));

                // The add order fixes the store indexes used in getChangedItems, setChanged and
                // revertItem.
                params.add(enabled);
                params.add(ipAddress);
                params.add(netmask);
                params.add(gateway);
                params.add(dnsServer);
                params.add(channel);
                params.add(channelMask);
                params.add(securityMode);
                params.add(keyLength);
                params.add(key);
                params.add(ssid);
                params.add(passphrase);

                state = SensorState.GET_SUCCESS;

            } else {
                changed = false;
                // write
                params.clear();
                params.add(enabled);
                params.add(ipAddress);
                params.add(netmask);
                params.add(gateway);
                params.add(dnsServer);
                params.add(channel);
                params.add(channelMask);
                params.add(securityMode);
                params.add(keyLength);
                params.add(key);
                params.add(ssid);
                params.add(passphrase);

                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        // cuts the bytes off at the first zero byte
        private byte[] trimEnd(byte[] bytes) {
            int i = 0;
            while (i < bytes.length) {
                if (bytes[i] == 0x00)
                    break;
                i++;
            }

            // Example: {'a', 'b', 0, 'c'} gives {'a', 'b'}. An array with no zero is kept whole.
            byte[] trimmed = new byte[i];
            System.arraycopy(bytes, 0, trimmed, 0, i);

            return trimmed;
        }

        private String bytesToHex(byte[] bytes) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Upper-case hex, two digits per byte, so 0x0A gives "0A".
                String s = String.format(Locale.ENGLISH, "%X", 0xff & bytes[i]);
                if (s.length() == 1) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(s);
            }
            return stringBuilder.toString();
        }


        /**
         * restore the item at the given index to its stored value.
         *
         * @param index the index in the list of changed items.
         */
        @Override
        public void revertItem(int index) {

            // The tag holds the params index of the field. The matching setter restores the stored
            // value and recomputes changed.
            int indexTag = (int) itemTags.get(index)[0];
            switch (indexTag) {
                case 0:
                    setEnabled((boolean) params.get(0));
                    break;
                case 1:
                    setIpAddress((byte[]) params.get(1));
                    break;
                case 2:
                    setNetmask((byte[]) params.get(2));
                    break;
                case 3:
                    setGateway((byte[]) params.get(3));
                    break;
                case 4:
                    setDnsServer((byte[]) params.get(4));
                    break;
                case 5:
                    setChannel((int) params.get(5));
                    break;
                case 6:
                    setChannelMask((int) params.get(6));
                    break;
                case 7:
                    setSecurityMode((int) params.get(7));
                    break;
                case 8:
                    setKeyLength((int) params.get(8));
                    break;
                case 9:
                    setKey((String) params.get(9));
                    break;
                case 10:
                    setSsid((String) params.get(10));
                    break;
                case 11:
                    setPassphrase((String) params.get(11));
                    break;
                default:
                    break;
            }

        }
    }


    // reads the Wi-Fi MAC address
    public static class WifiMac extends AbstractCalCommand {

        private String macAddress;

        public WifiMac() {
            writeCommand = CommandType.WIFI_MAC_GET;
        }

        @Override
        public CommandFrame buildFrame(boolean getRequest) {
            if (getRequest) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] frame) {
            CommandType type = CommandType.fromValue(ByteUtils.subBytes(frame, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                // read back
                byte[] data = frame;
                params.clear();
                // Twelve bytes after TAIL_SIZE, kept as both the MAC text and the stored value.
                byte[] wifiBytes = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE, 12);
                params.add(new String(wifiBytes));

                macAddress = new String(wifiBytes);
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                // write
                params.clear();
                params.add(macAddress);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        public String getMacAddress() {
            return macAddress;
        }
    }


    public static class WirelessDeviceTypeCommand extends AbstractCalCommand{
        /**
         * Pending device type. params index 0 holds it as an Integer.
         */
        private int deviceType;
        /**
         * Sent as the first payload byte. Only setMode changes it.
         */
        protected byte mode = 0;

        public WirelessDeviceTypeCommand() {
            writeCommand = CommandType.WIRELESS_DEVICE_TYPE_GET;
            readCommand = CommandType.WIRELESS_DEVICE_TYPE_SET;
            payload = new byte[2];
        }

        private void updateChanged(){
            int storedDeviceType = (int)params.get(0);
            changed = deviceType!=storedDeviceType;
        }

        @Override
        public CommandFrame buildFrame(boolean read) {
            if(read){
                // Read frames carry the current requestBytes as their payload.
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes,writeCommand.getCmdVer());
            }else {
                // Payload: mode, then the type narrowed to one byte.
                payload[0]=mode;
                payload[1]=(byte) deviceType;
                return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            int storedDeviceType = (int)params.get(0);
            if(deviceType!=storedDeviceType){
                CalParamItem item =new CalParamItem();
                // The labels come from NetworkModeCommand.Mode, not from DeviceType.
                item.setValue(NetworkModeCommand.Mode.fromValue(deviceType).getTextForUi());
                item.setUnit(NetworkModeCommand.Mode.fromValue(storedDeviceType).getTextForUi());
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.sensor_network_mode));
                items.add(item);
            }
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            byte[] cmd = ByteUtils.subBytes(receivedBytes,CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            CommandType cmdType = CommandType.fromValue(cmd,true);
            if(cmdType.getCmdIndex() == writeCommand.getCmdIndex() ){
                params.clear();
                // The signed data byte is widened to int.
                deviceType = receivedBytes[CommandFrame.TAIL_SIZE];
                params.add(deviceType);
                state =SensorState.GET_SUCCESS;
            }else {
                changed = false;
                params.clear();
                params.add(deviceType);
                state = SensorState.SET_SUCCESS;
            }
            return  state;
        }

        @Override
        public void revertItem(int refIndex) {
            int storedDeviceType = (int)params.get(0);
            setDeviceType(storedDeviceType);
        }

        public int getDeviceType() {
            return deviceType;
        }

        /**
         * Lists DeviceType entries other than UNKNOWN that have UI text. With the constants shown,
         * that gives RTR, STD and RTR_ClosedLoop in declaration order.
         */
        public List<AreaRAELoraView.SensorItem> getSelectableTypes(){
            List<AreaRAELoraView.SensorItem> list = new ArrayList<>();
            DeviceType[] deviceTypes = DeviceType.values();
            for(int i =0;i<deviceTypes.length;i++){
                DeviceType typeItem = deviceTypes[i];
                if(!(typeItem==DeviceType.UNKNOWN)&&!StringUtil.isEmpty(typeItem.getTextForUi())){
                    AreaRAELoraView.SensorItem item = new AreaRAELoraView.SensorItem();
                    item.setSensorId(typeItem.getDeviceType());
                    item.setSensorName(typeItem.getTextForUi());
                    list.add(item);
                }
            }
            return list;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
            updateChanged();
        }

        public void setMode(byte mode) {
            this.mode = mode;
        }

        /**
         * Device types with their wire values 2, 4 and 5, and -1 for UNKNOWN. The setters mutate
         * the shared enum constants.
         */
        public enum DeviceType{
            RTR(2, "RTR","Router","Router"),
            STD(4, "STD","Standard Device","STD"),
            RTR_ClosedLoop(5, "RTR ClosedLoop","RTR mode for closed loop network","Close Loop"),
            UNKNOWN(-1, "","Invalid value",""),;
            private int mDeviceType;
            private String mName;
            private String mDescription;
            private String mTextForUi;
            DeviceType(int deviceType, String name, String description, String textForUi){
                this.mDeviceType = deviceType;
                this.mName = name;
                this.mDescription = description;
                this.mTextForUi = textForUi;
            }

            /**
             * Falls back to UNKNOWN instead of returning null.
             */
            public static DeviceType fromValue(int value){
                DeviceType[]  enumItems =  values();
                for(int i = 0; i<enumItems.length; i++){
                    DeviceType item = enumItems[i];
                    if(item.getDeviceType()==value){
                        return item;
                    }
                }
                return UNKNOWN;
            }

            public String getDescription() {
                return mDescription;
            }

            public int getDeviceType() {
                return mDeviceType;
            }

            public String getName() {
                return mName;
            }

            public String getTextForUi() {
                return mTextForUi;
            }

            public void setDescription(String description) {
                this.mDescription = description;
            }

            public void setDeviceType(int deviceType) {
                this.mDeviceType = deviceType;
            }

            public void setName(String name) {
                this.mName = name;
            }

            public void setTextForUi(String textForUi) {
                this.mTextForUi = textForUi;
            }
        }
    }


    public static class WirelessRadioAlarmCommand extends AbstractCalCommand{
        private boolean alarmOn;
        public WirelessRadioAlarmCommand(int mode) {
            writeCommand = CommandType.WIRELESS_RADIO_ALARM_GET;
            readCommand = CommandType.WIRELESS_RADIO_ALARM_SET;
            payload = new byte[1];
        }

        @Override
        public CommandFrame buildFrame(boolean read) {
            if(read){
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes,writeCommand.getCmdVer());
            }else {
                // The payload is a single byte, 1 for on and 0 for off.
                payload[0]=(byte) (alarmOn?1:0);
                return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            boolean storedAlarmOn = (boolean)params.get(0);
            if(alarmOn!=storedAlarmOn){
                CalParamItem item =new CalParamItem();
                item.setValue( MCSApplication.getInstance().getString(alarmOn?R.string.sensor_open: R.string.sensor_close));
                item.setUnit( MCSApplication.getInstance().getString(storedAlarmOn?R.string.sensor_open: R.string.sensor_close));
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.sensor_radio_alarm));
                items.add(item);
            }
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            byte[] cmd = ByteUtils.subBytes(receivedBytes,CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            CommandType cmdType = CommandType.fromValue(cmd,true);
            if(cmdType.getCmdIndex() == writeCommand.getCmdIndex() ){
                params.clear();
                // Only a data byte of exactly 1 reads as on.
                alarmOn =  receivedBytes[CommandFrame.TAIL_SIZE] ==1;
                params.add(alarmOn);
                state =SensorState.GET_SUCCESS;
            }else {
                changed = false;
                params.clear();
                params.add(alarmOn);
                state = SensorState.SET_SUCCESS;
            }
            return  state;
        }

        @Override
        public void revertItem(int refIndex) {
            boolean storedAlarmOn = (boolean)params.get(0);
            setAlarmOn(storedAlarmOn);
        }

        public boolean getAlarmOn() {
            return alarmOn;
        }

        public void setAlarmOn(boolean alarmOn) {
            this.alarmOn = alarmOn;
            boolean storedAlarmOn = (boolean)params.get(0);
            changed = alarmOn!=storedAlarmOn;
        }
    }


    public static class WirelessIntervalCommand extends AbstractCalCommand{
        private int interval;
        public WirelessIntervalCommand(){
            writeCommand = CommandType.WIRELESS_INTERVAL_GET;
            readCommand = CommandType.WIRELESS_INTERVAL_SET;
            payload = new byte[2];
        }

        @Override
        public CommandFrame buildFrame(boolean read) {
            if(read){
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes,writeCommand.getCmdVer());
            }else {
                // Narrowed to a short, so only the low 16 bits of the interval are sent.
                byte[] intervalBytes = ByteUtils.shortToBytes((short) interval);
                System.arraycopy(intervalBytes,0,payload,0,2);
                return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            int storedInterval = (int)params.get(0);
            if(interval!=storedInterval){
                CalParamItem item =new CalParamItem();
                item.setValue(String.valueOf(interval));
                item.setUnit(String.valueOf(storedInterval));
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.sensor_reporting_interval));
                items.add(item);
            }
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            byte[] cmd = ByteUtils.subBytes(receivedBytes,CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            CommandType cmdType = CommandType.fromValue(cmd,true);
            if(cmdType.getCmdIndex() == writeCommand.getCmdIndex() ){
                params.clear();
                // Read back as an int through bytesToInt from TAIL_SIZE.
                interval =  ByteUtils.bytesToInt(receivedBytes,CommandFrame.TAIL_SIZE,false);
                params.add(interval);
                state =SensorState.GET_SUCCESS;
            }else {
                changed = false;
                params.clear();
                params.add(interval);
                state = SensorState.SET_SUCCESS;
            }
            return  state;
        }

        @Override
        public void revertItem(int refIndex) {
            int storedInterval = (int)params.get(0);
            setInterval(storedInterval);

        }

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
            int storedInterval = (int)params.get(0);
            changed = interval!=storedInterval;
        }
    }


    public static class MeshChannelCommand extends AbstractCalCommand{
        private int channel;
        public MeshChannelCommand(){
            writeCommand = CommandType.MESH_CHANNEL_GET;
            readCommand = CommandType.MESH_CHANNEL_SET;
            payload = new byte[1];
        }

        @Override
        public CommandFrame buildFrame(boolean read) {
            if(read){
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes,writeCommand.getCmdVer());
            }else {
                // One payload byte. A GET reads it back sign-extended, so a channel above 127
                // returns as a negative int.
                payload[0]=(byte)channel;
                return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            int storedChannel = (int)params.get(0);
            if(channel!=storedChannel){
                CalParamItem item =new CalParamItem();
                item.setValue(String.valueOf(channel));
                item.setUnit(String.valueOf(storedChannel));
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.sensor_mesh_channel));
                items.add(item);
            }
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            byte[] cmd = ByteUtils.subBytes(receivedBytes,CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            CommandType cmdType = CommandType.fromValue(cmd,true);
            if(cmdType.getCmdIndex() == writeCommand.getCmdIndex() ){
                params.clear();
                channel =  receivedBytes[CommandFrame.TAIL_SIZE];
                params.add(channel);
                state =SensorState.GET_SUCCESS;
            }else {
                changed = false;
                params.clear();
                params.add(channel);
                state = SensorState.SET_SUCCESS;
            }
            return  state;
        }

        @Override
        public void revertItem(int refIndex) {
            int storedChannel = (int)params.get(0);
            setChannel(storedChannel);
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
            int storedChannel = (int)params.get(0);
            changed = channel!=storedChannel;
        }
    }


    public static class GasTableSetCommand extends AbstractCalCommand {
        private byte workingType;
        public GasTableSetCommand(){
            writeCommand = CommandType.ISM_WORKING_TYPE_GET;
            readCommand = CommandType.ISM_WORKING_TYPE_SET;
            payload = new byte[1];
        }

        @Override
        public CommandFrame buildFrame(boolean read) {
            if(read){
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes,writeCommand.getCmdVer());
            }else {
                payload[0] =workingType;
                return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            // Returns one item even when the pending and stored types match. 0 reads as normal and
            // other values as performance.
            byte storedWorkingType = (byte)params.get(0);
            CalParamItem item = new CalParamItem();
            item.setValue(getWorkingTypeText(workingType));
            item.setUnit(getWorkingTypeText(storedWorkingType));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.sensor_working_type));
            items.add(item);
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            byte[] cmd = ByteUtils.subBytes(receivedBytes,CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            CommandType cmdType = CommandType.fromValue(cmd,true);
            if(cmdType.getCmdIndex() == writeCommand.getCmdIndex() ){
                byte receivedType = receivedBytes[CommandFrame.TAIL_SIZE];
                params.clear();
                workingType = receivedType;
                params.add(workingType);
                state =SensorState.GET_SUCCESS;
            }else {
                changed = false;
                params.clear();
                params.add(workingType);
                state = SensorState.SET_SUCCESS;
            }
            return  state;
        }

        @Override
        public void revertItem(int refIndex) {
            byte storedWorkingType = (byte)params.get(0);
            setWorkingType(storedWorkingType);
        }

        public byte getWorkingType() {
            return workingType;
        }

        public String getWorkingTypeText(int working){
            Application application = MCSApplication.getInstance();
           return working==0? application.getString(R.string.sensor_normal) : application.getString(R.string.sensor_performance);
        }

        public void setWorkingType(byte workingType) {
            // The stored Byte is read before the field changes, then compared with the new type.
            int storedWorkingType = (byte)params.get(0);
            this.workingType = workingType;
            changed = workingType!=storedWorkingType;
        }
    }


    public static class CalibrationGetCommand extends AbstractCalCommand {
        private byte unit;
        private int value;
        public CalibrationGetCommand(){
            readCommand = CommandType.ISM_UNIT_SET;
            writeCommand = CommandType.ISM_UNIT_GET;
            payload = new byte[2];
        }

        @Override
        public CommandFrame buildFrame(boolean read) {
            if(read){
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes,writeCommand.getCmdVer());
            }else {
                // Payload: the unit from the last GET, then the value narrowed to one byte.
                payload[0] =unit;
                payload[1]=(byte) value;
                return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            int storedValue = (int) params.get(0);
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(value));
            item.setUnit(String.valueOf(storedValue));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.sensor_calibration_get));
            items.add(item);
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            byte[] cmd = ByteUtils.subBytes(receivedBytes,CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            CommandType cmdType = CommandType.fromValue(cmd,true);
            if(cmdType.getCmdIndex() == writeCommand.getCmdIndex() ){
                params.clear();
                byte unit =  ByteUtils.getByte(receivedBytes,CommandFrame.TAIL_SIZE);
                // The value is read as an int starting one byte after the unit.
                int value = ByteUtils.getInt(receivedBytes,CommandFrame.TAIL_SIZE+1);
                this.unit = unit;
                this.value = value;
                params.add(this.value);
                state =SensorState.GET_SUCCESS;
            }else {
                changed = false;
                params.clear();
                params.add(this.value);
                state = SensorState.SET_SUCCESS;
            }
            return  state;
        }

        @Override
        public void revertItem(int refIndex) {
             // Restores the stored value directly and clears changed without comparing.
             value = (int) params.get(0);
             changed = false;
        }

        public int getValue() {
            return value;
        }

        public void setValue(String value) {
            // Parses the text twice. A non-numeric string throws NumberFormatException before any
            // field changes.
            int newValCode = Integer.valueOf(value);
            int dbValCode = (int) params.get(0);
            this.value = Integer.valueOf(value);
            changed = newValCode != dbValCode;
        }
    }


    public static class GasCalibrationCommand extends AbstractCalCommand {
        /**
         * Pending value held as decimal text. params index 0 holds the stored Short.
         */
        private String network;
        public GasCalibrationCommand(){
            readCommand = CommandType.ISM_NETWORK_SET;
            writeCommand = CommandType.ISM_NETWORK_GET;
        }

        @Override
        public CommandFrame buildFrame(boolean read) {
            if(read){
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes,writeCommand.getCmdVer());
            }else {
                // Short.parseShort throws if the text is not a number in the short range.
                short value = Short.parseShort(network);
                payload = ByteUtils.shortToBytes(value);
                return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            short storedNetwork = (short) params.get(0);
            CalParamItem item = new CalParamItem();
            item.setValue(network);
            item.setUnit(String.valueOf(storedNetwork));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.sensor_network_quality));
            items.add(item);
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            byte[] cmd = ByteUtils.subBytes(receivedBytes,CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            CommandType cmdType = CommandType.fromValue(cmd,true);
            if(cmdType.getCmdIndex() == writeCommand.getCmdIndex() ){
                params.clear();
                short receivedNetwork =  ByteUtils.bytesToShort(receivedBytes,CommandFrame.TAIL_SIZE,false);
                this.network = String.valueOf(receivedNetwork);
                params.add(receivedNetwork);
                state =SensorState.GET_SUCCESS;
            }else {
                changed = false;
                params.clear();
                // The pending text is parsed again to form the new baseline.
                params.add(Short.valueOf(network));
                state = SensorState.SET_SUCCESS;
            }
            return  state;
        }

        @Override
        public void revertItem(int refIndex) {
            short storedNetwork = (short) params.get(0);
            setNetwork(String.valueOf(storedNetwork));
        }

        public String getNetwork() {
            return network;
        }

        public void setNetwork(String network) {
            // Values are compared as numbers, so "007" equals a stored 7 and is not a change.
            int newNetworkCode = Short.valueOf(network);
            int dbNetworkCode = (short) params.get(0);
            this.network = network;
            changed = newNetworkCode != dbNetworkCode;
        }
    }



    public static class ClockInfoCommand extends DateSetting {

        /**
         * DateSetting receives the SET type first and the GET type second.
         */
        public ClockInfoCommand() {
            super(CommandType.CLOCK_INFORMATION_SET, CommandType.CLOCK_INFORMATION_GET);
        }

        @Override
        public int parseCmdIndex(byte[] data) {
            // Maps reply command bytes to their command index for the inherited parsing.
            return CommandType.fromValue(data, true).getCmdIndex();
        }
    }


    /**
     * Uses BaseSetting's commands and state and changes only the label: one On or Off item,
     * returned even when nothing differs.
     */
    public static class DisplayToggleItem extends BaseSetting {
        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            boolean stored = (Boolean) params.get(0);

            CalParamItem item = new CalParamItem();
            String pendingText = this.on ? "On" : "Off";
            String storedText = stored ? "On" : "Off";
            item.setValue(pendingText);
            item.setUnit(storedText);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.IDS_SYSTEM_DISPLAY));
            items.add(item);

            return items;
        }


    }


    /**
     * Same as the display item with the sounds label. setOn delegates to the base setter.
     */
    public static class SoundToggleItem extends BaseSetting {
        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            boolean stored = (Boolean) params.get(0);
            CalParamItem item = new CalParamItem();
            String pendingText = this.on ? "On" : "Off";
            String storedText = stored ? "On" : "Off";
            item.setValue(pendingText);
            item.setUnit(storedText);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.IDS_SYSTEM_SOUNDS));
            items.add(item);

            return items;
        }

        @Override
        public void setOn(boolean on) {
            super.setOn(on);
        }
    }


    /**
     * Same pattern with the alert label: one On or Off item built from the pending and stored
     * states.
     */
    public static class AlertToggleItem extends BaseSetting {
        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            boolean stored = (Boolean) params.get(0);
            CalParamItem item = new CalParamItem();
            String pendingText = this.on ? "On" : "Off";
            String storedText = stored ? "On" : "Off";
            item.setValue(pendingText);
            item.setUnit(storedText);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.IDS_SYSTEM_ALERT));
            items.add(item);

            return items;
        }

        @Override
        public void setOn(boolean on) {
            super.setOn(on);
        }
    }


    /**
     * Same pattern with the WLAN options label, plus helpers that read or force the state.
     */
    public static class OptionToggleItem extends BaseSetting {
        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            boolean stored = (Boolean) params.get(0);
            CalParamItem item = new CalParamItem();
            String pendingText = this.on ? "On" : "Off";
            String storedText = stored ? "On" : "Off";
            item.setValue(pendingText);
            item.setUnit(storedText);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.IDS_WLAN_OPTIONS));
            items.add(item);

            return items;
        }

        @Override
        public void setOn(boolean on) {
            super.setOn(on);
        }

        /**
         * Reads element 0 of params, which must be a Boolean at this point.
         */
        public boolean readStoredState() {
            return (Boolean) params.get(0);
        }

        /**
         * Both set the state and mark changed without comparing it with params, unlike setOn.
         */
        public void turnOff() {
            this.on = false;
            this.changed = true;
        }

        public void turnOn() {
            this.on = true;
            this.changed = true;
        }
    }


    /**
     * Same pattern with the power-on label. setOn delegates to the base setter.
     */
    public static class PowerToggleItem extends BaseSetting {
        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            boolean stored = (Boolean) params.get(0);

            CalParamItem item = new CalParamItem();
            String pendingText = this.on ? "On" : "Off";
            String storedText = stored ? "On" : "Off";
            item.setValue(pendingText);
            item.setUnit(storedText);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.IDS_DEVICE_INFO_POWER_ON));
            items.add(item);

            return items;
        }


        @Override
        public void setOn(boolean on) {
            super.setOn(on);
        }
    }


    /**
     * On or off setting shared by the toggle classes above. It reads and writes one state byte for
     * the current mode, with params index 0 holding the stored Boolean.
     */
    public static class BaseSetting extends AbstractCalCommand {
        /**
         * Selector byte sent with both requests. setMode changes it, and its default is 0.
         */
        protected byte mode = 0;
        protected boolean on;

        public BaseSetting() {
            this.readCommand = CommandType.RADIO_POWER_SET;
            this.writeCommand = CommandType.RADIO_POWER_GET;
            this.requestBytes = new byte[1];
            this.payload = new byte[2];
        }


        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                // The GET request is the mode byte alone. The SET payload is the mode, then 1 or
                // 0.
                requestBytes[0] = mode;
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                payload[0] = mode;
                payload[1] = on ? (byte) 0x01 : (byte) 0x00;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] data) {
            int index = CommandFrame.HEADER_SIZE;
            byte[] cmdBytes = ByteUtils.subBytes(data, index, CommandFrame.ADDRESS_SIZE);
            CommandType type = CommandType.fromValue(cmdBytes, true);
            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();
                int dataIndex = CommandFrame.TAIL_SIZE;
                byte status = ByteUtils.readByte(data, dataIndex);
                // Any positive byte reads as on, and zero or negative values read as off.
                on = status > 0;
                params.add(on);
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                params.clear();
                params.add(on);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        @Override
        public void revertItem(int index) {
            boolean state = (Boolean) params.get(0);
            setOn(state);
        }

        public boolean isOn() {
            return on;
        }

        public void setMode(byte mode) {
            this.mode = mode;
        }

        public void setOn(boolean on) {
            this.on = on;
            // Element 0 of params must be a Boolean, as left by this class's parseResponse.
            boolean stored = (Boolean) params.get(0);
            if (this.on != stored) {
                changed = true;
            } else {
                changed = false;
            }
        }
    }


    public static class ModemSelectCommand extends AbstractCalCommand {

        private byte value;
        /**
         * Display names for modem values. setValueNames must be called before getChangedItems.
         */
        private Map<String, Byte> valueNames;

        public ModemSelectCommand() {
            this.readCommand = CommandType.PRIMARY_MODEM_SET;
            this.writeCommand = CommandType.PRIMARY_MODEM_GET;
            this.payload = new byte[1];
        }

        private void updateChanged() {
            byte stored = (Byte) params.get(0);
            changed = value != stored;
        }

        /**
         * Returns the first name whose value matches, or null. Each Byte is unboxed for the
         * comparison.
         */
        private String findName(byte value) {
            Set<String> keys = valueNames.keySet();
            String name = null;
            for (String key : keys) {
                if (valueNames.get(key) == value) {
                    name = key;
                    break;
                }
            }
            return name;
        }

        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                payload[0] = value;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            byte stored = (Byte) params.get(0);
            byte pending = value;
            if (pending != stored) {
                CalParamItem item = new CalParamItem();
                String pendingName = findName(pending);
                String storedName = findName(stored);
                item.setValue(pendingName);
                item.setUnit(storedName);
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.IDS_PRIMARY_MODEM));
                items.add(item);
                Object[] tag = new Object[1];
                tag[0] = stored;
                itemTags.add(tag);
            }
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] data) {
            int index = CommandFrame.HEADER_SIZE;
            byte[] cmdBytes = ByteUtils.subBytes(data, index, CommandFrame.ADDRESS_SIZE);
            CommandType type = CommandType.fromValue(cmdBytes, true);
            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();
                int dataIndex = CommandFrame.TAIL_SIZE;
                byte value = ByteUtils.readByte(data, dataIndex);
                params.add(value);
                this.value = value;
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                params.clear();
                params.add(this.value);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        @Override
        public void revertItem(int index) {
            // Takes the tag written by getChangedItems and ignores index. Revert needs a prior
            // getChangedItems call that produced an item.
            Object value = itemTags.get(0)[0];
            setValue((Byte) value);
        }

        public byte getValue() {
            return value;
        }

        public void setValueNames(Map<String, Byte> valueNames) {
            this.valueNames = valueNames;
        }

        public void setValue(byte value) {
            this.value = value;
            updateChanged();
        }
    }


    public static class SubModuleInfoCommand extends AbstractCalCommand {
        /**
         * Sub-module number, sent as the request byte and recorded after the value.
         */
        private byte num;
        private byte byteValue;
        private int value;

        public SubModuleInfoCommand(byte num) {
            writeCommand = CommandType.GET_SUB_MODULE_INFO;
            requestBytes = new byte[1];
            requestBytes[0] = num;
            this.num = num;
        }

        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] data) {
            int index = CommandFrame.HEADER_SIZE;
            byte[] cmdBytes = ByteUtils.subBytes(data, index, CommandFrame.ADDRESS_SIZE);
            CommandType type = CommandType.fromValue(cmdBytes, true);
            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();
                // Module 0 returns one byte, and params becomes [byte, num].
                if (num == 0) {
                    index = CommandFrame.TAIL_SIZE;
                    this.byteValue = ByteUtils.readByte(data, index);
                    params.add(this.byteValue);
                    params.add(num);
                } else {
                    // a length-prefixed string precedes the value
                    index = CommandFrame.TAIL_SIZE;
                    // For other modules, the first byte is a string length, the string is skipped,
                    // and the following int is read. A length of 5 puts the int at TAIL_SIZE + 6,
                    // and params becomes [value, num].
                    int strLen = ByteUtils.readByte(data, index);
                    index = CommandFrame.TAIL_SIZE + strLen + 1;
                    this.value = ByteUtils.readInt(data, index, false);
                    params.add(value);
                    params.add(num);
                }
                this.state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                this.state = SensorState.SET_SUCCESS;
            }
            return state;
        }
    }


    public static class GasNameCommand extends AbstractCalCommand {

        private byte id;

        private boolean enabled;
        private String name;
        /**
         * Reply flag. Only 1 means that the enabled state and the name follow.
         */
        private byte flag;

        public GasNameCommand(byte id) {
            this.id = id;
            writeCommand = CommandType.GLANCE_ITEM_INFO_GET;
            requestBytes = new byte[1];
            requestBytes[0] = id;
        }


        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] data) {
            int index = CommandFrame.HEADER_SIZE;
            byte[] cmdBytes = ByteUtils.subBytes(data, index, CommandFrame.ADDRESS_SIZE);
            CommandType type = CommandType.fromValue(cmdBytes, true);
            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();
                index = CommandFrame.TAIL_SIZE;
                this.flag = ByteUtils.readByte(data, index);
                params.add(this.flag);
                if (this.flag == 1) {
                    index = CommandFrame.TAIL_SIZE + 1;
                    this.enabled = ByteUtils.readByte(data, index) == 1;
                    // name is a zero-terminated string in a 40-byte field
                    index = CommandFrame.TAIL_SIZE + 2;
                    byte[] nameField = ByteUtils.subBytes(data, index, 40);
                    int eos = 0;
                    for (int i = 0; i < nameField.length; i++) {
                        if (nameField[i] == 0) {
                            eos = i;
                            break;
                        }
                    }
                    // The copy includes the first zero byte, so "CO" followed by zeros gives three
                    // bytes.
                    byte[] nameBytes = new byte[eos + 1];
                    System.arraycopy(nameField, 0, nameBytes, 0, nameBytes.length);
                    this.name = ByteUtils.bytesToString(nameBytes);
                    // params is [flag] alone, or [flag, enabled, name] when the flag is 1.
                    params.add(enabled);
                    params.add(name);
                }
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        public byte getItemId() {
            return id;
        }

        public String getItemName() {
            return this.name;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }


    public static class GlanceSequenceCommand extends AbstractCalCommand {

        /**
         * Pending glance order as item ids. params index 0 holds a separate list with the stored
         * order.
         */
        private List<Byte> sequenceBytes = new ArrayList<>();

        public GlanceSequenceCommand() {
            this.readCommand = CommandType.GLANCE_SEQ_SET;
            this.writeCommand = CommandType.GLANCE_SEQ_GET;
            this.requestBytes = new byte[2];
            this.requestBytes[0] = 0x00;
            this.requestBytes[1] = 0x28;
        }

        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                // Payload: 0x00, the count plus one, the ids, then 0xFF. For example, ids [3, 1,
                // 2] give {0x00, 0x04, 3, 1, 2, 0xFF}.
                payload = new byte[sequenceBytes.size() + 3];
                byte[] sequence = new byte[sequenceBytes.size()];
                for (int i = 0; i < sequenceBytes.size(); i++) {
                    sequence[i] = sequenceBytes.get(i);
                }
                payload[0] = 0x00;
                payload[1] = (byte) (sequenceBytes.size() + 1);
                System.arraycopy(sequence, 0, payload, 2, sequence.length);
                payload[payload.length - 1] = (byte) 0xFF;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            CalParamItem item = new CalParamItem();
            List<Byte> sequence = new ArrayList<>(sequenceBytes);
            // Returns one item whose extra is a copy of the pending order.
            item.setExtra(sequence);
            items.add(item);

            return items;
        }

        @Override
        public SensorState parseResponse(byte[] data) {
            int index = CommandFrame.HEADER_SIZE;
            byte[] cmdBytes = ByteUtils.subBytes(data, index, CommandFrame.ADDRESS_SIZE);
            CommandType type = CommandType.fromValue(cmdBytes, true);

            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();
                sequenceBytes.clear();
                index = CommandFrame.TAIL_SIZE;
                byte count = ByteUtils.readByte(data, index);
                index += 1;
                // the sequence ends at the first 0xFF
                int innerIndex = 0;
                // Scans from the first id for 0xFF. When none is found, innerIndex stays 0, below
                // index, so the sequence is empty.
                for (int i = index; i < data.length; i++) {
                    if (data[i] == (byte) 0xFF) {
                        innerIndex = i;
                        break;
                    }
                }
                byte[] sequenceBytes;
                if (innerIndex > index) {
                    sequenceBytes = ByteUtils.subBytes(data, index, innerIndex - index);
                } else {
                    sequenceBytes = new byte[0];
                }

                for (int i = 0; i < sequenceBytes.length; i++) {
                    this.sequenceBytes.add(sequenceBytes[i]);
                }

                List<Byte> sequence = new ArrayList<>();
                sequence.addAll(this.sequenceBytes);
                params.add(sequence);

                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                params.clear();
                // Copies the list, so later edits to sequenceBytes leave the baseline intact.
                List<Byte> sequence = new ArrayList<>(sequenceBytes);
                params.add(sequence);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        @Override
        public void revertItem(int index) {
            List<Byte> sequence = (List<Byte>) params.get(0);
            this.setSequence(sequence);
        }

        @Override
        public void setOptions(String[] options) {
            // Each option is a decimal byte. A parse error drops the whole update, because
            // setSequence runs only after every option has parsed.
            try {
                List<Byte> sequence = new ArrayList<>();
                for (int i = 0; i < options.length; i++) {
                    byte b = Byte.parseByte(options[i]);
                    sequence.add(b);
                }
                setSequence(sequence);
            } catch (Exception e) {
                // ignore.
            }
        }

        @Override
        public String[] getOptions() {
            int size = sequenceBytes.size();
            String[] options = new String[size];
            for (int i = 0; i < size; i++) {
                byte value = sequenceBytes.get(i);
                options[i] = String.valueOf(value);
            }
            return options;
        }

        public List<Byte> getSequence() {
            // Returns the live list, so changing it bypasses the changed flag.
            return sequenceBytes;
        }

        /**
         * Replaces the contents in place, then compares lengths first and elements in order.
         * params must already hold the stored list.
         */
        public void setSequence(List<Byte> sequence) {
            sequenceBytes.clear();
            sequenceBytes.addAll(sequence);
            List<Byte> stored = (List<Byte>) params.get(0);
            if (sequenceBytes.size() != stored.size()) {
                changed = true;
            } else {
                for (int i = 0; i < sequenceBytes.size(); i++) {
                    byte left = sequenceBytes.get(i);
                    byte right = stored.get(i);
                    if (left != right) {
                        changed = true;
                        return;
                    }
                }
                changed = false;
            }
        }
    }


    public static class GasSettingCommand extends AbstractCalCommand {

        private boolean on;

        public GasSettingCommand() {
            this.readCommand = CommandType.GLANCE_MODE_SET;
            this.writeCommand = CommandType.GLANCE_MODE_GET;
            this.payload = new byte[1];
        }

        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                payload[0] = on ? (byte) 0x01 : (byte) 0x00;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            boolean status = (Boolean) params.get(0);
            CalParamItem item = new CalParamItem();
            String pendingText = this.on ? "On" : "Off";
            String storedText = status ? "On" : "Off";
            item.setValue(pendingText);
            item.setUnit(storedText);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.IDS_GLANCE_SETTING));
            items.add(item);
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] data) {
            int index = CommandFrame.HEADER_SIZE;
            byte[] cmdBytes = ByteUtils.subBytes(data, index, CommandFrame.ADDRESS_SIZE);
            CommandType type = CommandType.fromValue(cmdBytes, true);
            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();
                int dataIndex = CommandFrame.TAIL_SIZE;
                byte status = ByteUtils.readByte(data, dataIndex);
                // Only a byte equal to 1 reads as on.
                on = status == 1;
                params.add(on);
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                params.clear();
                params.add(on);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public void revertItem(int index) {
            boolean status = (Boolean) params.get(0);
            this.setOn(status);
        }

        @Override
        public void setOptions(String[] options) {
            try {
                // Any nonzero byte turns the setting on. A malformed option is ignored.
                byte b = Byte.parseByte(options[0]);
                setOn(b != 0);
            } catch (Exception e) {
                // ignore.
            }
        }

        @Override
        public String[] getOptions() {
            String[] options = {on ? "1" : "0"};
            return options;
        }

        public boolean isOn() {
            return on;
        }

        public void setOn(boolean on) {
            this.on = on;

            boolean status = (Boolean) params.get(0);
            changed = (this.on != status);
        }
    }


    public static class RelayOptionCommand extends AbstractCalCommand {

        private byte option;
        /**
         * Returns null for any option other than 0 or 1, and getChangedItems passes that null on as
         * a label.
         */
        private String optionName(byte option) {
            switch (option) {
                case 0:
                    return MCSApplication.getInstance().getString(R.string.relay_normally_closed);
                case 1:
                    return MCSApplication.getInstance().getString(R.string.relay_normally_open);
            }

            return null;
        }

        private void updateChanged() {
            // params index 0 holds a Byte, which is unboxed for the comparison.
            changed = option!= (Byte)params.get(0);
        }

        public byte getOption() {
            return option;
        }

        public void setOption(byte option) {
            this.option = option;
            updateChanged();
        }

        public RelayOptionCommand() {
            this.readCommand = CommandType.RELAY_OPT_SET;
            this.writeCommand = CommandType.RELAY_OPT_GET;
            this.payload = new byte[1];
        }

        @Override
        public CommandFrame buildFrame(boolean isGet) {
            // true builds the read request, resending requestBytes as payload. false writes the
            // local option.
            if (isGet) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                payload[0] = option;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            String pendingName = null, storedName = null;
            byte current = (Byte)params.get(0);
            byte pending = option;
            if (pending != current) {
                CalParamItem item = new CalParamItem();
                pendingName = optionName(pending);
                storedName = optionName(current);
                item.setValue(pendingName);
                item.setUnit(storedName);
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.relay_configuration));
                items.add(item);

                Object[] tags = new Object[]{current};
                itemTags.add(tags);
            }

            return items;
        }

        @Override
        public void revertItem(int itemIndex) {
            // Always tag 0, since there is at most one item. getChangedItems must have found a
            // pending change first, or itemTags is empty.
            Object [] tags = itemTags.get(0);
            setOption((byte)tags[0]);
        }

        @Override
        public SensorState parseResponse(byte[] response) {
            boolean isGetAction = CommandType
                    .fromValue(ByteUtils.subArray(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == writeCommand.getCmdIndex();
            if (isGetAction) {
                params.clear();

                byte value = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);
                params.add(value);
                option = value;
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                params.clear();
                params.add(option);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }
    }


    public static class AverageTypeCommand extends AbstractCalCommand {

        private int averageType;

        public AverageTypeCommand() {
            this.readCommand = CommandType.AVERAGE_TYPE_SET;
            this.writeCommand = CommandType.AVERAGE_TYPE_GET;
            this.payload = new byte[1];
        }

        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                // Narrowed to one byte. Only 0, 1 and 2 have labels in getChangedItems.
                payload[0] = (byte) averageType;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            // Returns one item in every case. Values outside 0 to 2 leave the corresponding text
            // unset.
            int current = (Integer)params.get(0);

            CalParamItem item = new CalParamItem();
            switch (averageType) {
                case 0:
                    item.setValue(MCSApplication.getInstance().getString(R.string.average_moving));
                    break;
                case 1:
                    item.setValue(MCSApplication.getInstance().getString(R.string.average_twa));
                    break;
                case 2:
                    item.setValue(MCSApplication.getInstance().getString(R.string.average_none));
                    break;
            }
            switch (current) {
                case 0:
                    item.setUnit(MCSApplication.getInstance().getString(R.string.average_moving));
                    break;
                case 1:
                    item.setUnit(MCSApplication.getInstance().getString(R.string.average_twa));
                    break;
                case 2:
                    item.setUnit(MCSApplication.getInstance().getString(R.string.average_none));
                    break;
            }
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.average_type));
            items.add(item);

            return items;
        }

        @Override
        public void revertItem(int itemIndex) {
            setAverageType((Integer)params.get(0));
        }

        @Override
        public SensorState parseResponse(byte[] response) {
            boolean isGetAction = CommandType
                    .fromValue(ByteUtils.subArray(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == writeCommand.getCmdIndex();
            if (isGetAction) {
                params.clear();

                averageType = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);
                // Boxed as a sign-extended Integer, so device byte 0xFF is stored as -1. It must
                // stay Integer because getChangedItems, revertItem and setAverageType cast entry 0
                // that way.
                params.add((int) (byte) averageType);
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                params.clear();
                // After a SET, the pending int becomes the baseline.
                params.add(averageType);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        public int getAverageType() {
            return averageType;
        }

        public void setAverageType(int averageType) {
            this.averageType = averageType;
            int old = (int)params.get(0);
            changed = this.averageType != old;
        }

        @Override
        public String[] getOptions() {
            String [] options = new String[1];
            options[0] = String.valueOf(averageType);
            return options;
        }

        @Override
        public void setOptions(String[] options) {
            try {
                setAverageType(Integer.parseInt(options[0]));
            } catch (Exception e) {
            }
        }
    }


    public static class PowerZeroCommand extends AbstractCalCommand {
        private boolean enabled;

        public PowerZeroCommand() {
            this.readCommand = CommandType.POWER_ZERO_SET;
            this.writeCommand = CommandType.POWER_ZERO_GET;
            this.payload = new byte[1];
        }

        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                payload[0] = (byte) (enabled?1:0);
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            CalParamItem item = new CalParamItem();
            // Returns one item with Enable or Disable texts, even when nothing differs.
            boolean old = (boolean)params.get(0);
            item.setValue(enabled?"Enable":"Disable");
            item.setUnit(old?"Enable":"Disable");
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getResources().getString(R.string.zero_at_start));
            items.add(item);

            return items;
        }

        @Override
        public void revertItem(int index) {
            setEnabled((boolean)params.get(0));
        }

        @Override
        public SensorState parseResponse(byte[] response) {
            boolean isGetAction = CommandType
                    .fromValue(ByteUtils.subArray(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == writeCommand.getCmdIndex();
            if (isGetAction) {
                params.clear();

                byte value = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);
                // Only exactly 1 reads as enabled.
                enabled = value == (byte)1;
                params.add(enabled);
                ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                params.clear();
                params.add(enabled);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public String[] getOptions() {
            String [] options = new String[1];
            options[0] = enabled?"1":"0";
            return options;
        }

        @Override
        public void setOptions(String[] options) {
            try {
                setEnabled(Integer.parseInt(options[0])==1?true:false);
            } catch (Exception e) {

            }
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            boolean old = (boolean)params.get(0);
            changed = this.enabled != old;
        }
    }


    public static class SecureInPlaceCommand extends AbstractCalCommand {

        private int mode;
        /**
         * Labels for modes 0 to 3, and null for any other mode.
         */
        private String modeName(int mode) {
            switch (mode) {
                case 0:
                    return MCSApplication.getInstance().getString(R.string.secure_in_place_off);
                case 1:
                    return MCSApplication.getInstance().getString(R.string.secure_in_place_on);
                case 2:
                    return MCSApplication.getInstance().getString(R.string.secure_in_place_periodic);
                case 3:
                    return MCSApplication.getInstance().getString(R.string.secure_in_place_all);
            }

            return null;
        }

        /**
         * Public, unlike most of the change helpers here. It needs params index 0 to hold an
         * Integer.
         */
        public void updateChanged() {
            changed = mode!=(Integer) params.get(0);
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
            updateChanged();
        }

        public SecureInPlaceCommand() {
            this.readCommand = CommandType.SECURE_IN_PLACE_SET;
            this.writeCommand = CommandType.SECURE_IN_PLACE_GET;
            this.payload = new byte[1];
        }

        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                // modes 0..2 are sent as a single bit, mode 3 as no bit set
                if (mode<=2) {
                    payload[0] = (byte) (1<<mode);
                } else if (mode == 3) {
                    payload[0] = 0;
                }

                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            String pendingName = null, storedName = null;
            int current = (Integer) params.get(0);
            int pending = mode;
            if (pending != current) {
                CalParamItem item = new CalParamItem();
                pendingName = modeName(pending);
                storedName = modeName(current);
                item.setValue(pendingName);
                item.setUnit(storedName);
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.secure_in_place));
                items.add(item);

                // The tag keeps the stored mode for revertItem, which reads tag 0 because there is
                // at most one item.
                Object[] tags = new Object[]{current};
                itemTags.add(tags);
            }

            return items;
        }

        @Override
        public void revertItem(int itemIndex) {
            Object [] tags = itemTags.get(0);
            setMode((int)tags[0]);
        }

        @Override
        public SensorState parseResponse(byte[] response) {
            boolean isGetAction = CommandType
                    .fromValue(ByteUtils.subArray(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == writeCommand.getCmdIndex();

            int index = -1;
            byte mode;
            if (isGetAction) {
                params.clear();

                mode = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);
                // Scans bits 0..2, and the highest set bit wins: 0x05 gives 2 and 0x03 gives 1.
                // Bits above 2 are ignored. A byte with none of them set gives mode 3, mirroring
                // buildFrame.
                for (int i=0;i<=2;i++) {
                    if (((mode>>i)&0x1) == 1) {
                        index = i;
                    }
                }

                if (index == -1) {
                    index = 3;
                }

                // Stored as Integer to match the casts in updateChanged and getChangedItems.
                params.add(index);
                this.mode = index;
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                params.clear();
                params.add(this.mode);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }
    }


    public static class PolicyCommand extends AbstractCalCommand {

        /**
         * Four pending flags. params holds the stored four, in this order, at indexes 0 to 3.
         */
        private boolean firstFlag;
        private boolean secondFlag;
        private boolean thirdFlag;
        private boolean fourthFlag;

        public PolicyCommand() {
            this.writeCommand = CommandType.POLICY_GET;
            this.readCommand = CommandType.POLICY_SET;
            this.payload = new byte[2];
        }

        public void setSecondFlag(boolean secondFlag) {
            this.secondFlag = secondFlag;
            updateChanged();
        }

        public void setFirstFlag(boolean firstFlag) {
            this.firstFlag = firstFlag;
            updateChanged();
        }

        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                // bit 0 holds the flag, bit 1 is set when the paired flag is off
                byte flagByte = (byte)(firstFlag?1:0);
                if (!secondFlag) {
                    flagByte += 2;
                }
                // Example: firstFlag true with secondFlag false gives 0x03, and true with true
                // gives 0x01.
                payload[0] = flagByte;
                flagByte = (byte) (thirdFlag?1:0);
                if (!fourthFlag) {
                    flagByte += 2;
                }
                payload[1] = flagByte;

                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            boolean flagA = false, flagB = false;

            // The pairs are checked in order. Flags one and three use Enable texts, and flags two
            // and four use bypass texts.
            boolean current = (boolean)params.get(0);
                flagA = firstFlag;

            if (flagA!=current) {
                CalParamItem item = new CalParamItem();
                item.setValue(flagA?"Enable":"Disable");
                item.setUnit(current?"Enable":"Disable");
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.policy_bump_due));
                items.add(item);

                Object[] tags = new Object[]{0, current};
                itemTags.add(tags);
            }

            current = (boolean)params.get(1);
                flagB = secondFlag;

            if (flagB!=current) {
                CalParamItem item = new CalParamItem();
                item.setValue(flagB?MCSApplication.getInstance().getString(R.string.policy_can_bypass):MCSApplication.getInstance().getString(R.string.policy_cannot_bypass));
                item.setUnit(current?MCSApplication.getInstance().getString(R.string.policy_can_bypass):MCSApplication.getInstance().getString(R.string.policy_cannot_bypass));
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.policy_bump_due));
                items.add(item);

                Object[] tags = new Object[]{1, current};
                itemTags.add(tags);
            }

            current = (boolean)params.get(2);
                flagA = thirdFlag;

            if (flagA!=current) {
                CalParamItem item = new CalParamItem();
                item.setValue(flagA?"Enable":"Disable");
                item.setUnit(current?"Enable":"Disable");
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.policy_calibration_due));
                items.add(item);

                Object[] tags = new Object[]{2, current};
                itemTags.add(tags);
            }

            current = (boolean)params.get(3);
                flagB = fourthFlag;

            if (flagB!=current) {
                CalParamItem item = new CalParamItem();
                item.setValue(flagB?MCSApplication.getInstance().getString(R.string.policy_can_bypass):MCSApplication.getInstance().getString(R.string.policy_cannot_bypass));
                item.setUnit(current?MCSApplication.getInstance().getString(R.string.policy_can_bypass):MCSApplication.getInstance().getString(R.string.policy_cannot_bypass));
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.policy_calibration_due));
                items.add(item);

                Object[] tags = new Object[]{3, current};
                itemTags.add(tags);
            }

            return items;
        }

        @Override
        public void revertItem(int itemIndex) {
            // itemIndex is the position in the list from the latest getChangedItems, not the flag
            // number.
            Object [] tags = itemTags.get(itemIndex);
            int index = (Integer)tags[0];
            boolean value = (Boolean)tags[1];
            switch (index) {
                case 0:
                    setFirstFlag(value);
                    break;

                case 1:
                    setSecondFlag(value);
                    break;

                case 2:
                    setThirdFlag(value);
                    break;

                case 3:
                    setFourthFlag(value);
                    break;
            }
        }

        @Override
        public SensorState parseResponse(byte[] response) {
            boolean isGetAction = CommandType
                    .fromValue(ByteUtils.subArray(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == writeCommand.getCmdIndex();
            if (isGetAction) {
                params.clear();

                byte value = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);

                boolean [] flags = new boolean[4];

                flags[0] = (value&0x01)>0;
                // Bit 1 set decodes as false, the inverse of buildFrame's encoding.
                flags[1] = (value&0x02)==0;
                params.add(flags[0]);
                params.add(flags[1]);

                firstFlag = flags[0];
                secondFlag = flags[1];

                value = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE+1);

                flags[2] = (value&0x01)>0;
                flags[3] = (value&0x02)==0;
                params.add(flags[2]);
                params.add(flags[3]);

                thirdFlag = flags[2];
                fourthFlag = flags[3];

                value = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);

                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                params.clear();
                params.add(firstFlag);
                params.add(secondFlag);
                params.add(thirdFlag);
                params.add(fourthFlag);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        public void updateChanged() {
            if (firstFlag!=(boolean)params.get(0) || secondFlag!=(boolean)params.get(1) || thirdFlag!=(boolean)params.get(2) || fourthFlag!=(boolean)params.get(3)) {
                changed = true;
            } else {
                changed = false;
            }
        }

        public boolean getFourthFlag() {
            return fourthFlag;
        }

        public void setFourthFlag(boolean fourthFlag) {
            this.fourthFlag = fourthFlag;
            updateChanged();
        }

        public boolean getThirdFlag() {
            return thirdFlag;
        }

        public void setThirdFlag(boolean thirdFlag) {
            this.thirdFlag = thirdFlag;
            updateChanged();
        }

        public boolean getSecondFlag() {
            return secondFlag;
        }

        public boolean getFirstFlag() {
            return firstFlag;
        }

        @Override
        public String[] getOptions() {
            String [] options = new String[4];
            options[0] = firstFlag?"1":"0";
            options[1] = secondFlag?"1":"0";
            options[2] = thirdFlag?"1":"0";
            options[3] = fourthFlag?"1":"0";
            return options;
        }

        @Override
        public void setOptions(String[] options) {
            try {
                // Any nonzero byte sets a flag. A parse error leaves earlier flags set and skips
                // updateChanged.
                firstFlag = Byte.parseByte(options[0])==0?false:true;
                secondFlag = Byte.parseByte(options[1])==0?false:true;
                thirdFlag = Byte.parseByte(options[2])==0?false:true;
                fourthFlag = Byte.parseByte(options[3])==0?false:true;
                updateChanged();
            } catch (Exception e) {
            }
        }
    }


    public static class StartModeSetting extends AbstractCalCommand {
        private int mode;

        public StartModeSetting() {
            writeCommand = CommandType.START_MODE_GET;
            readCommand = CommandType.START_MODE_SET;

            payload = new byte[1];
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int value) {
            this.mode = value;
            // The cast unboxes the stored entry. A non-Integer there throws ClassCastException.
            int selected = (int) (Integer) params.get(0);
            changed = (mode != selected);
        }

        @Override
        public CommandFrame buildFrame(boolean query) {
            if (query) {
                // A query sends requestBytes under writeCommand. A set sends the one-byte payload
                // under readCommand.
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                payload[0] = (byte) mode;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] packet) {
            byte[] idBytes = ByteUtils.subBytes(
                    packet,
                    CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE);

            CommandType cmdType = CommandType.fromValue(idBytes, true);
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();
                // The signed byte is widened and stored as an Integer.
                mode = ByteUtils.getByte(packet, CommandFrame.TAIL_SIZE);
                int d = mode;
                params.add(d);

                state = SensorState.GET_SUCCESS;
            }
            else {
                changed = false;
                params.clear();
                params.add(mode);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            // Returns one item. 0 reads as normal and any other mode as fast.
            int shown = (int) (Integer) params.get(0);
            {
                CalParamItem item = new CalParamItem();
                String tip = MCSApplication.getInstance().getString(R.string.start_up_mode);
                item.setText(tip);

                {
                    int ch = mode == 0 ? R.string.start_mode_normal : R.string.start_mode_fast;
                    String str = MCSApplication.getInstance().getString(ch);
                    item.setValue(str);
                }

                {
                    int ch = shown == 0 ? R.string.start_mode_normal : R.string.start_mode_fast;
                    String str = MCSApplication.getInstance().getString(ch);
                    item.setUnit(str);
                }

                item.setEnabled(false);
                items.add(item);
            }

            return items;
        }

        @Override
        public void revertItem(int pos) {
            int d = (int) (Integer) params.get(0);
            setMode(d);
        }

        @Override
        public String[] getOptions() {
            // The option key comes from StartupMode for the pending mode.
            StartupMode cm = StartupMode.fromValue((byte) mode);
            return new String[]{
                    cm.getKey()
            };
        }

        @Override
        public void setOptions(String[] options) {
            try {
                // An unknown key or any other failure is swallowed and leaves the mode unchanged.
                StartupMode cm = StartupMode.fromKey(options[0]);
                setMode(cm.getByteValue().byteValue());

            } catch (Exception ex) {
            }
        }
    }


    public static class UserModeSetting extends AbstractCalCommand {
        private int mode;

        public UserModeSetting() {
            writeCommand = CommandType.USER_MODE_GET;
            readCommand = CommandType.USER_MODE_SET;

            payload = new byte[1];
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int value) {
            this.mode = value;
            int selected = (int) (Integer) params.get(0);
            changed = (mode != selected);
        }

        @Override
        public CommandFrame buildFrame(boolean query) {
            if (query) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                // the mode is sent in the high bit of the byte
                if (mode == 0) {
                    payload[0] = 0;
                } else if (mode == 1) {
                    payload[0] = (byte) 0x80;
                }
                // A mode other than 0 or 1 leaves the payload byte from the previous SET.
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] packet) {
            byte[] idBytes = ByteUtils.subBytes(
                    packet,
                    CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE);

            CommandType cmdType = CommandType.fromValue(idBytes, true);
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();
                // Any nonzero byte reads as mode 1, so 0x80 maps back to 1.
                int mode = ByteUtils.getByte(packet, CommandFrame.TAIL_SIZE) == 0 ? 0 : 1;
                this.mode = mode;
                params.add(mode);
                state = SensorState.GET_SUCCESS;
            }
            else {
                changed = false;
                params.clear();
                params.add(mode);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            int shown = (int) (Integer) params.get(0);

            {
                CalParamItem item = new CalParamItem();
                String tip = MCSApplication.getInstance().getString(R.string.user_mode);
                item.setText(tip);

                {
                    // 0 shows the advanced label, and anything else the basic label.
                    int ch = mode == 0 ? R.string.user_mode_advanced : R.string.user_mode_basic;
                    String str = MCSApplication.getInstance().getString(ch);
                    item.setValue(str);
                }

                {
                    int ch = shown == 0 ? R.string.user_mode_advanced : R.string.user_mode_basic;
                    String str = MCSApplication.getInstance().getString(ch);
                    item.setUnit(str);
                }

                item.setEnabled(false);
                items.add(item);
            }

            return items;
        }

        @Override
        public void revertItem(int pos) {
            int d = (int) (Integer) params.get(0);
            setMode(d);
        }
    }


    public static class ComfortBeepSetting extends AbstractCalCommand {
        private boolean enabled;

        public ComfortBeepSetting() {
            writeCommand = CommandType.COMFORT_BEEP_GET;
            readCommand = CommandType.COMFORT_BEEP_SET;

            payload = new byte[1];
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean value) {
            this.enabled = value;
            boolean selected = (boolean) (Boolean) params.get(0);
            changed = (enabled != selected);
        }

        @Override
        public CommandFrame buildFrame(boolean query) {
            if (query) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                payload[0] = enabled ? (byte) 0x01 : (byte) 0x00;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] packet) {
            byte[] idBytes = ByteUtils.subBytes(
                    packet,
                    CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE);

            CommandType cmdType = CommandType.fromValue(idBytes, true);
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();
                // Only a byte of exactly 1 reads as enabled.
                boolean enabled = ByteUtils.getByte(packet, CommandFrame.TAIL_SIZE) == 1;
                this.enabled = enabled;
                params.add(enabled);
                state = SensorState.GET_SUCCESS;
            }
            else {
                changed = false;
                params.clear();
                params.add(enabled);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            // Returns one item with On or Off texts, even when nothing differs.
            boolean shown = (boolean) (Boolean) params.get(0);

            {
                CalParamItem item = new CalParamItem();
                String tip = MCSApplication.getInstance().getString(R.string.comfort_beep);
                item.setText(tip);

                {
                    String str = enabled ? "On" : "Off";
                    item.setValue(str);
                }

                {
                    String str = shown ? "On" : "Off";
                    item.setUnit(str);
                }

                item.setEnabled(false);
                items.add(item);
            }

            return items;
        }

        @Override
        public void revertItem(int pos) {
            boolean d = (boolean) (Boolean) params.get(0);
            setEnabled(d);
        }
    }


    public static class ActionSetting extends AbstractCalCommand {
        /**
         * First payload byte. Its labels are alarm auto-reset for 0 and latched otherwise.
         */
        private byte dateFormat;
        /**
         * Second payload byte, labelled by getAlertModeName for values 0 to 3.
         */
        private byte alertMode;

        public ActionSetting() {
            readCommand = CommandType.ALARM_INFO_SET;
            writeCommand = CommandType.ALARM_INFO_GET;

            payload = new byte[2];
        }

        public byte getDateFormat() {
            return dateFormat;
        }

        public byte getAlertMode() {
            return alertMode;
        }

        public void setDateFormat(byte value) {
            dateFormat = value;
            updateChanged();
        }

        public void setAlertMode(byte value) {
            alertMode = value;
            updateChanged();
        }

        private void updateChanged() {
            byte fmt = (byte) (Byte) params.get(0);
            byte alertMode = (byte) (Byte) params.get(1);

            if (dateFormat == fmt && this.alertMode == alertMode) {
                changed = false;
            }
            else {
                changed = true;
            }
        }

        @Override
        public CommandFrame buildFrame(boolean query) {
            if (query) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                payload[0] = dateFormat;
                payload[1] = alertMode;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] packet) {
            byte[] idBytes = ByteUtils.subBytes(
                    packet,
                    CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE);

            CommandType cmdType = CommandType.fromValue(idBytes, true);
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();
                byte fmt = ByteUtils.getByte(packet, CommandFrame.TAIL_SIZE);
                byte alertMode = ByteUtils.getByte(packet, CommandFrame.TAIL_SIZE + 1);

                params.add(fmt);
                params.add(alertMode);

                this.dateFormat = fmt;
                this.alertMode = alertMode;

                state = SensorState.GET_SUCCESS;
            }
            else {
                changed = false;
                params.clear();
                params.add(dateFormat);
                params.add(alertMode);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public void revertItem(int pos) {
            // A tag of [0, stored] restores the first byte, and [1, stored] restores the second.
            Object[] tag = itemTags.get(pos);
            int posTag = (int) tag[0];
            byte value = (byte) tag[1];
            switch (posTag) {
                case 0:
                    setDateFormat(value);
                    break;
                case 1:
                    setAlertMode(value);
                    break;
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            byte fmt = (byte) (Byte) params.get(0);
            byte alertMode = (byte) (Byte) params.get(1);

            if (dateFormat != fmt)
            {
                CalParamItem item = new CalParamItem();
                String tip = MCSApplication.getInstance().getString(R.string.alarm_type);
                item.setText(tip);

                {
                    int ch = dateFormat == 0 ? R.string.alarm_auto_reset : R.string.alarm_latched;
                    String str = MCSApplication.getInstance().getString(ch);
                    item.setValue(str);
                }

                {
                    int ch = fmt == 0 ? R.string.alarm_auto_reset : R.string.alarm_latched;
                    String str = MCSApplication.getInstance().getString(ch);
                    item.setUnit(str);
                }

                item.setEnabled(false);
                items.add(item);
                Object[] tag = new Object[]{
                        0,
                        fmt
                };

                itemTags.add(tag);
            }

            if (this.alertMode != alertMode)
            {
                CalParamItem item = new CalParamItem();
                String tip = MCSApplication.getInstance().getString(R.string.buzzer_and_light);
                item.setText(tip);

                {
                    String str = getAlertModeName(this.alertMode);
                    item.setValue(str);
                }

                {
                    String str = getAlertModeName(alertMode);
                    item.setUnit(str);
                }

                item.setEnabled(false);
                items.add(item);
                Object[] tag = new Object[]{
                        1,
                        alertMode
                };

                itemTags.add(tag);
            }

            return items;
        }

        private String getAlertModeName(byte alertMode) {
            switch (alertMode) {
                case 0:
                    return MCSApplication.getInstance().getString(R.string.alert_mode_all_on);
                case 1:
                    return MCSApplication.getInstance().getString(R.string.alert_mode_light_only);
                case 2:
                    return MCSApplication.getInstance().getString(R.string.alert_mode_buzzer_only);
                case 3:
                    return MCSApplication.getInstance().getString(R.string.alert_mode_all_off);
            }

            return null;
        }

        @Override
        public void setOptions(String[] options) {
            try {
                // Needs exactly two keys. Any other count is ignored, and lookup failures are
                // swallowed.
                if (options != null && options.length == 2) {
                    DateFormat fmt = DateFormat.fromKey(options[0]);
                    AlertMode alertMode = AlertMode.fromKey(options[1]);

                    dateFormat = fmt.getByteValue();
                    this.alertMode = alertMode.getByteValue();
                    updateChanged();
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public String[] getOptions() {
            // Keys come from the DateFormat and AlertMode lookups of the pending bytes.
            DateFormat fmt = DateFormat.fromValue(dateFormat);
            AlertMode alertMode = AlertMode.fromValue(this.alertMode);
            return new String[]{
                    fmt.getKey(),
                    alertMode.getKey()
            };
        }
    }


    public static class PasswordSetting extends AbstractCalCommand {
        /**
         * Pending password as decimal text. params index 0 holds the stored Short.
         */
        private String password;

        public PasswordSetting() {
            writeCommand = CommandType.PASSWORD_GET;
            readCommand = CommandType.PASSWORD_SET;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String value) {
            // A non-numeric value, or one outside the short range, throws before the field
            // changes.
            final short newPwd = Short.valueOf(value);
            final short shown = (short) (Short) params.get(0);
            this.password = value;
            changed = newPwd != shown;
        }

        @Override
        public CommandFrame buildFrame(boolean query) {
            if (query) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                // Sent as the two bytes of the parsed short.
                payload = ByteUtils.shortToBytes(Short.parseShort(password));
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] packet) {
            byte[] idBytes = ByteUtils.subBytes(
                    packet,
                    CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE);

            CommandType cmd = CommandType.fromValue(idBytes, true);
            int index = cmd.getCmdIndex();
            if (index == writeCommand.getCmdIndex()) {
                params.clear();
                short storedPassword = ByteUtils.bytesToShort(packet, CommandFrame.TAIL_SIZE, false);
                // Shown with four digits, so 42 becomes "0042".
                password = String.format(Locale.ENGLISH, "%04d", storedPassword);
                params.add(storedPassword);
                state = SensorState.GET_SUCCESS;
            }
            else {
                changed = false;
                params.clear();
                params.add(Short.valueOf(password));
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            short shown = (short) (Short) params.get(0);
            // A numeric comparison, so "0042" equals a stored 42.
            if (Integer.valueOf(password) != shown) {
                CalParamItem item = new CalParamItem();
                item.setValue(password);
                String storedText = String.format(Locale.ENGLISH, "%04d", shown);
                item.setUnit(storedText);
                item.setEnabled(false);

                String tip = MCSApplication.getInstance().getString(R.string.password);
                item.setText(tip);

                items.add(item);
                Object[] tag = new Object[]{
                        shown
                };

                itemTags.add(tag);
            }

            return items;
        }

        @Override
        public void revertItem(int pos) {
            Object[] tag = itemTags.get(pos);
            short value = (short) tag[0];
            // The stored short is formatted back to four digits before setPassword parses it
            // again.
            String s = String.format(Locale.ENGLISH, "%04d", value);
            setPassword(s);
        }
    }


    public static class SiteUserSetting extends AbstractCalCommand {
        private String site;
        private String user;

        public SiteUserSetting() {
            writeCommand = CommandType.SITE_USER_GET;
            readCommand = CommandType.SITE_USER_SET;
            payload = new byte[17];
            // separator between the site and the user
            payload[8] = ',';
        }

        public String getSite() {
            return site;
        }

        public String getUser() {
            return user;
        }

        public void setSite(String value) {
            this.site = value;
            updateChanged();
        }

        public void setUser(String value) {
            this.user = value;
            updateChanged();
        }

        public void updateChanged() {
            String site = (String) params.get(0);
            String user = (String) params.get(1);
            // Both strings must be non-null, and each is compared with equals.
            changed = !this.site.equals(site) || !this.user.equals(user);
        }

        @Override
        public CommandFrame buildFrame(boolean query) {
            if (query) {
                return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
            } else {
                // Exactly 8 bytes are copied into slots 0-7, in the platform default charset: a
                // shorter site is padded with zero bytes, and any bytes past 8 are dropped.
                System.arraycopy(Arrays.copyOf(site.getBytes(), 8), 0, payload, 0, 8);
                // User fills slots 9-16, after the ',' at index 8, the same way.
                System.arraycopy(Arrays.copyOf(user.getBytes(), 8), 0, payload, 9, 8);
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] packet) {
            byte[] idBytes = ByteUtils.subBytes(
                    packet,
                    CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE);

            CommandType cmdType = CommandType.fromValue(idBytes, true);
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                params.clear();
                // The site is the eight bytes after TAIL_SIZE, and the user the eight bytes after
                // the separator at TAIL_SIZE + 8.
                site = ByteUtils.bytesToString(
                        ByteUtils.subBytes(
                                packet,
                                CommandFrame.TAIL_SIZE,
                                8));
                user = ByteUtils.bytesToString(ByteUtils.subBytes(
                        packet,
                        CommandFrame.TAIL_SIZE + 9,
                        8));

                params.add(new String(site));
                params.add(new String(user));
                state = SensorState.GET_SUCCESS;
            }
            else {
                changed = false;
                params.clear();
                params.add(new String(site));
                params.add(new String(user));
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            String site = (String) params.get(0);
            String user = (String) params.get(1);
            if (!this.site.equals(site)) {
                CalParamItem item = new CalParamItem();
                item.setValue(this.site);
                item.setUnit(site);

                String tip = MCSApplication.getInstance().getString(R.string.site_id);
                item.setText(tip);
                item.setEnabled(false);

                items.add(item);
                Object[] tag = new Object[]{
                        0,
                        site
                };

                itemTags.add(tag);
            }

            if (!this.user.equals(user)) {
                CalParamItem item = new CalParamItem();
                item.setValue(this.user);
                item.setUnit(user);

                String tip = MCSApplication.getInstance().getString(R.string.user_id);
                item.setText(tip);
                item.setEnabled(false);

                items.add(item);
                Object[] tag = new Object[]{
                        1,
                        user
                };

                itemTags.add(tag);
            }

            return items;
        }

        @Override
        public void revertItem(int pos) {
            Object[] tag = itemTags.get(pos);
            int field = (int) tag[0];
            String value = (String) tag[1];
            switch (field) {
                case 0:
                    setSite(value);
                    break;
                case 1:
                    setUser(value);
                    break;
            }
        }

        @Override
        public String[] getOptions() {
            return new String[]{
                    site,
                    user
            };
        }

        @Override
        public void setOptions(String[] options) {
            try {
                // Assigns both fields before comparing. A missing second option leaves the site
                // updated and skips updateChanged.
                site = options[0];
                user = options[1];
                updateChanged();
            } catch (Exception ex) {
            }
        }
    }

	
	public static class LcdContrastSetting extends AbstractCalCommand{
		private byte value = 0;
		
		public LcdContrastSetting() {
			super();
			writeCommand = CommandType.LCD_CONTRAST_GET;
			readCommand = CommandType.LCD_CONTRAST_SET;
		}

		@Override
		public CommandFrame buildFrame(boolean isCreateRead) {
			if(isCreateRead){
				return new CommandFrame(writeCommand.getCmdValue(), super.requestBytes,writeCommand.getCmdVer());
			}
			// A new one-byte payload is built for each SET.
			payload = new byte[1];
			payload[0] = value;
			
			return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
		}
		
		@Override
		public SensorState parseResponse(byte[] rawData) {
			CommandType cmd = CommandType.fromValue(ByteUtils.subBytes(rawData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			if(cmd.getCmdIndex() == writeCommand.getCmdIndex()){
				params.clear();
				value = ByteUtils.getByte(rawData, CommandFrame.TAIL_SIZE);
				// This Byte is what getChangedItems and setValue unbox.
				params.add(value);
				state = SensorState.GET_SUCCESS;
			}else{
				changed = false;
				params.clear();
				params.add(value);
				state = SensorState.SET_SUCCESS;
			}
			return state;
		}

		@Override
		public List<CalParamItem> getChangedItems() {
			items.clear();
			itemTags.clear();
			byte oldVal = (Byte)params.get(0);
			if(oldVal != value){
				CalParamItem item = new CalParamItem();
				item.setValue(String.valueOf(value));
				item.setUnit(String.valueOf(oldVal));
				item.setEnabled(false);
				item.setText(MCSApplication.getInstance().getString(R.string.lcd_contrast));
				items.add(item);
				
				Object[] data = new Object[1];
				data[0] = oldVal;
				itemTags.add(data);
			}
			return items;
		}

		@Override
		public String[] getOptions() {
			String[] strs = new String[1];
			strs[0] = String.valueOf(value);
			return strs;
		}

		@Override
		public void setOptions(String[] options) {
			try {
				setValue(Byte.parseByte(options[0]));
			} catch (Exception e) {
			}
		}

		@Override
		public void revertItem(int index) {
			// Tag 0 holds the stored value, so getChangedItems must have produced an item first.
			Object[] data = itemTags.get(0);
			setValue((byte)data[0]);
		}

		public byte getValue() {
			return value;
		}

		public void setValue(byte value) {
			this.value = value;
			byte oldVal = (Byte)params.get(0);
			changed = value != oldVal;
		}
	}

	
	public static class LanguageIndexSetting extends AbstractCalCommand{
		private byte value;

		public LanguageIndexSetting(){
			super();
			writeCommand = CommandType.LANGUAGE_INDEX_GET;
			readCommand = CommandType.LANGUAGE_INDEX_SET;
			payload = new byte[1];
		}
		
		private void checkChanged(){
			byte oldVal = (Byte)params.get(0);
			if(value != oldVal){
				changed = true;
			}else{
				changed = false;
			}
		}
		
		/**
		 * Labels for language codes 0x00 to 0x12, and null for any other code.
		 */
		private String getName(byte val){
			switch (val) {
			case 0x00:
				return MCSApplication.getInstance().getString(R.string.english);
			case 0x01:
				return MCSApplication.getInstance().getString(R.string.spanish);
			case 0x02:
				return MCSApplication.getInstance().getString(R.string.french);
			case 0x03:
				return MCSApplication.getInstance().getString(R.string.german);
			case 0x04:
				return MCSApplication.getInstance().getString(R.string.chinese);
			case 0x05:
				return MCSApplication.getInstance().getString(R.string.italian);
			case 0x06:
				return MCSApplication.getInstance().getString(R.string.russian);
			case 0x07:
				return MCSApplication.getInstance().getString(R.string.portuguese);
			case 0x08:
				return MCSApplication.getInstance().getString(R.string.korean);
			case 0x09:
				return MCSApplication.getInstance().getString(R.string.dutch);
			case 0x0A:
				return MCSApplication.getInstance().getString(R.string.japanese);
			case 0x0B:
				return MCSApplication.getInstance().getString(R.string.arabic);
			case 0x0C:
				return MCSApplication.getInstance().getString(R.string.swedish);
			case 0x0D:
				return MCSApplication.getInstance().getString(R.string.norwegian);
			case 0x0E:
				return MCSApplication.getInstance().getString(R.string.danish);
			case 0x0F:
				return MCSApplication.getInstance().getString(R.string.indonesian);
			case 0x10:
				return MCSApplication.getInstance().getString(R.string.polish);
			case 0x11:
				return MCSApplication.getInstance().getString(R.string.czech);
			case 0x12:
				return MCSApplication.getInstance().getString(R.string.turkish);
			default:
				break;
			}
			return null;
		}

		@Override
		public void revertItem(int index) {
			Object[] data = itemTags.get(0);
			setValue((byte)data[0]);
		}

		@Override
		public CommandFrame buildFrame(boolean isCreateRead) {
			if(isCreateRead){
				return new CommandFrame(writeCommand.getCmdValue(), super.requestBytes,writeCommand.getCmdVer());
			}
			payload[0] = value;
			return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
		}
		
		@Override
		public SensorState parseResponse(byte[] rawData) {
			CommandType cmd = CommandType.fromValue(ByteUtils.subBytes(rawData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			if(cmd.getCmdIndex() == writeCommand.getCmdIndex()){
				params.clear();
				byte newVal = ByteUtils.getByte(rawData, CommandFrame.TAIL_SIZE);
				params.add(newVal);
				value= newVal;
				state = SensorState.GET_SUCCESS;
			}else{
				changed = false;
				params.clear();
				params.add(value);
				state = SensorState.SET_SUCCESS;
			}
			return state;
		}
		
		@Override
		public List<CalParamItem> getChangedItems() {
			items.clear();
			itemTags.clear();
			byte oldVal = (Byte)params.get(0);
			if(value != oldVal){
				CalParamItem item = new CalParamItem();
				String pre = getName(value);
				String back = getName(oldVal);
				item.setValue(pre);
				item.setUnit(back);
				item.setEnabled(false);
				item.setText(MCSApplication.getInstance().getString(R.string.language));
				items.add(item);
				
				Object[] data = new Object[1];
				data[0] = oldVal;
				itemTags.add(data);
			}
			return items;
		}

		public byte getValue() {
			return value;
		}

		public void setValue(byte value) {
			this.value = value;
			checkChanged();
		}
		
	}

	
	/**
	 * 支持的语言列表
	 *
	 */
	public static class LanguageListSetting extends AbstractCalCommand{
		/**
		 * Language codes reported by the device. Null until a GET reply arrives.
		 */
		private byte[] languageList;
		
		public LanguageListSetting(){
			super();
			writeCommand = CommandType.LANGUAGE_LIST_GET;
		}

		@Override
		public CommandFrame buildFrame(boolean isCreateRead) {
			if(isCreateRead){
				return new CommandFrame(writeCommand.getCmdValue(), super.requestBytes,writeCommand.getCmdVer());
			}
			return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
		}
		
		@Override
		public SensorState parseResponse(byte[] rawData) {
			CommandType cmd = CommandType.fromValue(ByteUtils.subBytes(rawData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			if(cmd.getCmdIndex() == writeCommand.getCmdIndex()){
				params.clear();
				
				// 以第一个 0x7d 的位置计算列表长度
				int length = -1;
				for(int i=0;i<rawData.length;i++){
					if(rawData[i] == (byte)0x7d){
						length = i;
						break;
					}
				}
				
				// The list length is that position minus 9, and the codes are copied from
				// TAIL_SIZE. For example, a first 0x7d at position 14 gives five codes.
				length = length - 9;
				byte[] newVal = ByteUtils.subBytes(rawData, CommandFrame.TAIL_SIZE, length);
				params.add(newVal);
				languageList = newVal;
				state = SensorState.GET_SUCCESS;
			}else{
				changed = false;
				state = SensorState.SET_SUCCESS;
			}
			return state;
		}

		public byte[] getLanguageList() {
			return languageList;
		}

		/**
		 * Linear search, so the list must have been read first.
		 */
		public boolean containsLanguage(byte index){
			for(int i=0;i<languageList.length;i++){
				if(languageList[i] == index){
					return true;
				}
			}
			return false;
		}
	}

	
	/**
	 *	时间格式
	 */
	public static class TimeFormatSetting extends AbstractCalCommand{
		private byte value;
		
		public TimeFormatSetting(){
			super();
			writeCommand =  CommandType.TIME_FORMAT_GET;
			readCommand = CommandType.TIME_FORMAT_SET;
			payload = new byte[1];
		}
		
		private void checkChanged(){
			byte oldVal = (Byte)params.get(0);
			if(value != oldVal){
				changed = true;
			}else{
				changed = false;
			}
		}
		
		/**
		 * Labels for 0 and 1 only, and null for any other value.
		 */
		private String getName(byte val){
			switch (val) {
			case 0x00:
				return MCSApplication.getInstance().getString(R.string.time_format_12);
			case 0x01:
				return MCSApplication.getInstance().getString(R.string.time_format_24);
			default:
				break;
			}
			return null;
		}
		
		@Override
		public List<CalParamItem> getChangedItems() {
			items.clear();
			itemTags.clear();
			byte oldVal = (Byte)params.get(0);
			if(value != oldVal){
				CalParamItem item = new CalParamItem();
				String pre = getName(value);
				String back = getName(oldVal);
				item.setValue(pre);
				item.setUnit(back);
				item.setEnabled(false);
				item.setText(MCSApplication.getInstance().getString(R.string.time_format));
				items.add(item);
				
				Object[] data = new Object[1];
				data[0] = oldVal;
				itemTags.add(data);
			}
			return items;
		}

		@Override
		public CommandFrame buildFrame(boolean isCreateRead) {
			if(isCreateRead){
				return new CommandFrame(writeCommand.getCmdValue(), super.requestBytes,writeCommand.getCmdVer());
			}
			payload[0] = value;
			return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
		}
		
		@Override
		public SensorState parseResponse(byte[] rawData) {
			CommandType cmd = CommandType.fromValue(ByteUtils.subBytes(rawData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			if(cmd.getCmdIndex() == writeCommand.getCmdIndex()){
				params.clear();
				byte newVal = ByteUtils.getByte(rawData, CommandFrame.TAIL_SIZE);
				params.add(newVal);
				value = newVal;
				state = SensorState.GET_SUCCESS;
			}else{
				changed = false;
				params.clear();
				params.add(value);
				state = SensorState.SET_SUCCESS;
			}
			return state;
		}

		@Override
		public void revertItem(int index) {
			Object[] data = itemTags.get(0);
			setValue((byte)data[0]);
		}

		public byte getValue() {
			return value;
		}

		public void setValue(byte value) {
			this.value = value;
			checkChanged();
		}
	}

	
	public static class DateFormatSetting extends AbstractCalCommand{
		private byte value;
		
		public DateFormatSetting(){
			super();
			readCommand = CommandType.DATE_FORMAT_SET;
			writeCommand = CommandType.DATE_FORMAT_GET;
			payload = new byte[1];
		}
		
		private void checkChanged(){
			// Skips the comparison when nothing is stored, so changed keeps its previous value
			// until a GET.
			if(params.size() >= 1){
				byte oldVal = (Byte)params.get(0);
				if(value != oldVal){
					changed = true;
				}else{
					changed = false;
				}
			}
		}
		
		private String getName(byte val){
			switch (val) {
			case 0x00:
				return MCSApplication.getInstance().getString(R.string.date_format_mm_dd_yyyy);
			case 0x01:
				return MCSApplication.getInstance().getString(R.string.date_format_dd_mm_yyyy);
			case 0x02:
				return MCSApplication.getInstance().getString(R.string.date_format_yyyy_mm_dd);
			default:
				break;
			}
			return null;
		}
		
		@Override
		public List<CalParamItem> getChangedItems() {
			items.clear();
			itemTags.clear();
			byte oldVal = (Byte)params.get(0);
			if(value != oldVal){
				CalParamItem item = new CalParamItem();
				String pre = getName(value);
				String back = getName(oldVal);
				item.setValue(pre);
				item.setUnit(back);
				item.setEnabled(false);
				item.setText(MCSApplication.getInstance().getString(R.string.date_format));
				items.add(item);
				
				Object[] data = new Object[1];
				data[0] = oldVal;
				itemTags.add(data);
			}
			return items;
		}

		@Override
		public void revertItem(int index) {
			Object[] data = itemTags.get(0);
			setValue((byte)data[0]);
		}

		@Override
		public CommandFrame buildFrame(boolean isCreateRead) {
			if(isCreateRead){
				return new CommandFrame(writeCommand.getCmdValue(), super.requestBytes,writeCommand.getCmdVer());
			}
			payload[0] = value;
			return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
		}
		
		@Override
		public SensorState parseResponse(byte[] rawData) {
			CommandType cmd = CommandType.fromValue(ByteUtils.subBytes(rawData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			if(cmd.getCmdIndex() == writeCommand.getCmdIndex()){
				params.clear();
				byte newVal = ByteUtils.getByte(rawData, CommandFrame.TAIL_SIZE);
				params.add(newVal);
				value = newVal;
				state = SensorState.GET_SUCCESS;
			}else{
				changed = false;
				params.clear();
				params.add(value);
				state = SensorState.SET_SUCCESS;
			}
			return state;
		}

		public byte getValue() {
			return value;
		}

		public void setValue(byte value) {
			this.value = value;
			checkChanged();
		}
	}

	
	/**
	 * OTA固件控制
	 */
	public static class OtaFirmwareControl extends ModeSetting{

		/**
		 * Passes the OTA control command type to ModeSetting, which supplies all of the behavior.
		 */
		public OtaFirmwareControl() {
			super(CommandType.OTA_FW_CONTROL);
		}
	}
}
