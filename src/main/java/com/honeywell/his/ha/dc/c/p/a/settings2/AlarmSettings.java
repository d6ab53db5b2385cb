/*
 * Keeps an instrument's alarm configuration as editable fields next to a snapshot of the last
 * values read from or written to the device. parseResponse stores that snapshot in params at
 * indexes 0 to 7, in the order enabled, range, type, value, high, low, stel, twa. A read starts
 * with buildFrame(true), and parseResponse then decodes the reply in the short or long layout
 * named by its mode byte, refreshing both the fields and the snapshot. Each setter changes fields
 * and calls updateDirty to recompute changed against the snapshot, so params must hold the eight
 * entries before any setter runs. getChangedItems turns the differences into display rows with
 * parallel tags, which revertItem later uses to put stored values back.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

public class AlarmSettings extends AbstractCalCommand {
	/**
	 * Layout of the last decoded reply. It starts at 0, and buildFrame sends the long layout for
	 * any value other than MODE_SHORT, while getOptions returns null for any value other than the
	 * two modes.
	 */
	private int    mode;

	private boolean enabled;
	/**
	 * These values must equal the mode byte the device puts just before the reply data, because
	 * parseResponse compares that byte against them.
	 */
	private static int MODE_SHORT = 2;
	private static int MODE_LONG  = 3;

	/**
	 * A value of -1 marks range, type and value as not yet known. A short reply never sets them,
	 * and getChangedItems skips the range row and the type row while they stay -1.
	 */
	private int    range     = -1;
	private int    alarmType1 = -1;
	private int    alarmValue1 = -1;
	private int    highAlarm;
	private int    lowAlarm;
	private int    stelAlarm;
	private int    twaAlarm;


	public int getHighAlarm() {
		return highAlarm;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Puts the value back to snapshot entry 3, so params must already hold the eight snapshot
	 * values.
	 */
	public void restoreAlarmValue1() {
		setAlarmValue1((Integer) params.get(3));
		updateDirty();
	}

	/**
	 * Restores STEL from snapshot entry 6, with the same precondition as restoreAlarmValue1.
	 */
	public void restoreStelAlarm() {
		setStelAlarm((Integer) params.get(6));
		updateDirty();
	}

	public void setAlarmType1(int _alarmType1) {
		alarmType1 = _alarmType1;
		updateDirty();
	}
	/**
	 * Sets both fields in one step so updateDirty runs once for the pair. revertItem uses it for
	 * tag 2 because type and value form a single row in getChangedItems.
	 */
	public void setAlarmTypeAndValue1(int _alarmType1,int _alarmValue) {
		alarmType1 = _alarmType1;
		alarmValue1 = _alarmValue;
		updateDirty();
	}
	public void setAlarmValue1(int _alarmValue1) {
		alarmValue1 = _alarmValue1;
		updateDirty();
	}

	public void setRange(int range) {
		this.range = range;
		updateDirty();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateDirty();
	}

	public void setLowAlarm(int alarm) {
		this.lowAlarm = alarm;
		updateDirty();
	}
	/**
	 * Low and STEL are set together because the low row treats lowAlarm as a selector and, for
	 * selector 3, shows stelAlarm as its level.
	 */
	public void setLowAndStelAlarm(int alarm, int stelAlarm) {
		this.lowAlarm = alarm;
		this.stelAlarm = stelAlarm;
		updateDirty();
	}

	public void setStelAlarm(int stelAlarm) {
		this.stelAlarm = stelAlarm;
		updateDirty();
	}

	public void setTwaAlarm(int twaAlarm) {
		this.twaAlarm = twaAlarm;
		updateDirty();
	}

	public void setHighAlarm(int highAlarm) {
		this.highAlarm = highAlarm;
		updateDirty();
	}

	/**
	 * The SET code goes in readCommand and the GET code in writeCommand. buildFrame and
	 * parseResponse depend on this pairing for both the request code and the reply check.
	 */
	public AlarmSettings() {
		readCommand = CommandCode.WORKER_DOWN_SET;
		writeCommand = CommandCode.WORKER_DOWN_GET;
	}


	@Override
	public CommandFrame buildFrame(boolean isSet) {
		// When isSet is true this builds the GET request from requestBytes. When false it sends
		// the current fields with the SET code.
		if (isSet) {
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		else {
			// Each field is cast to a byte, keeping only its low 8 bits, so a high alarm of 300
			// goes out as 44. The short order here matches what parseResponse reads for mode 2.
			if (mode == MODE_SHORT) {
				// short layout: enabled, high, twa, low, stel
				payload =new  byte[5];
				payload[0] = enabled ?(byte) 0x01 : 00;
				payload[1] = (byte) highAlarm;
				payload[2] = (byte) twaAlarm;
				payload[3] = (byte) lowAlarm;
				payload[4] = (byte) stelAlarm;
			}
			else {
				// long layout: enabled, range (2 bytes), type, value, high, low, stel, twa
				payload =new  byte[9];
				payload[0] = enabled ?(byte) 0x01 : 00;
				// range is cast to short and written as two bytes at indexes 1 and 2, mirroring
				// the two-byte read at TAIL_SIZE + 1 in a long reply.
				System.arraycopy(ByteUtils.shortToBytes((short) range), 0, payload, 1, 2);
				payload[3] = (byte) alarmType1;
				payload[4] = (byte) alarmValue1;
				payload[5] = (byte) highAlarm;
				payload[6] = (byte) lowAlarm;
				payload[7] = (byte) stelAlarm;
				payload[8] = (byte) twaAlarm;
			}

			// payload is replaced on every call, so the frame always carries the current field
			// values.
			return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
		}
	}

	@Override
	public List<CalParamItem> getChangedItems() {
		// items and itemTags are rebuilt together so that item i and tag i describe the same row,
		// and revertItem indexes itemTags by that position.
		items.clear();
		itemTags.clear();

		// These are the snapshot values in params order, and the casts need parseResponse to have
		// filled params first.
		boolean bEnable = (Boolean) params.get(0);
		int storedRange = (Integer) params.get(1);
		int storedAlarmType1 = (Integer) params.get(2);
		int storedAlarmValue1 = (Integer) params.get(3);
		int iHighAlarm = (Integer) params.get(4);
		int iLowAlarm = (Integer) params.get(5);
		int iStelAlarm = (Integer) params.get(6);
		int iTwaAlarm = (Integer) params.get(7);
		CalParamItem calParamItem;
		Object[]     objArray;

		// Each row shows the current value as its value and the stored value as its unit. The tag
		// starts with the params index of the field, and for enabled it keeps the stored flag.
		if (enabled != bEnable) {
			calParamItem = new CalParamItem();
			calParamItem.setValue(enabled ? "On" : "Off");
			calParamItem.setUnit(bEnable ? "On" : "Off");
			calParamItem.setText(MCSApplication.getInstance().getString(R.string.cal_task_alarm_state));
			calParamItem.setEnabled(false);
			items.add(calParamItem);

			objArray = new Object[] {0, bEnable};
			itemTags.add(objArray);
		}

		// A range of -1 means no range was ever decoded or set, so no row is made for it.
		if (range != -1 && range != storedRange) {
			calParamItem = new CalParamItem();
			calParamItem.setValue(String.valueOf(range));
			calParamItem.setUnit(String.valueOf(storedRange));
			calParamItem.setText(MCSApplication.getInstance().getString(R.string.panel_range));
			calParamItem.setEnabled(false);
			items.add(calParamItem);

			objArray = new Object[] {1, storedRange};
			itemTags.add(objArray);
		}
		// Type and value share one row under tag 2, and they are compared only when both are
		// known, that is, not -1.
		if (this.alarmType1 != -1 ){
			if(  this.alarmValue1 != -1) {
				if ((this.alarmType1 != storedAlarmType1) || (storedAlarmValue1 != this.alarmValue1)) {
					calParamItem = new CalParamItem();
					// Types 0 to 3 map to the normally-close, normally-open, off and level labels,
					// and the level label shows the value. Any other type leaves the row's value
					// unset.
					if (this.alarmType1 == 0) {
						calParamItem.setValue(String.valueOf(MCSApplication.getInstance().getString(R.string.command_alarm_normally_close)));
					} else if (this.alarmType1 == 1) {
						calParamItem.setValue(String.valueOf(MCSApplication.getInstance().getString( R.string.command_alarm_normally_open)));
					}else  if (this.alarmType1 == 2){
						calParamItem.setValue(String.valueOf(MCSApplication.getInstance().getString( R.string.command_alarm_off)));
					}else  if (this.alarmType1 == 3){
						calParamItem.setValue(MCSApplication.getInstance().getString( R.string.panel_level) + ": "+ String.valueOf(this.alarmValue1));
					}
					// The stored side uses the same mapping, with the stored value shown for type
					// 3.
					if (storedAlarmType1 == 0) {
						calParamItem.setUnit(String.valueOf(MCSApplication.getInstance().getString( R.string.command_alarm_normally_close)));
					} else if (storedAlarmType1 == 1) {
						calParamItem.setUnit(String.valueOf(MCSApplication.getInstance().getString( R.string.command_alarm_normally_open)));
					}else{
						if (storedAlarmType1 == 2) {
							calParamItem.setUnit(String.valueOf(MCSApplication.getInstance().getString(R.string.command_alarm_off)));
						} else if (storedAlarmType1 == 3) {
							calParamItem.setUnit(MCSApplication.getInstance().getString(R.string.panel_level) + ": " + String.valueOf(storedAlarmValue1));
						}
					}
					calParamItem.setText(MCSApplication.getInstance().getString( R.string.cal_task_alarm_type1));
					calParamItem.setEnabled(false);
					items.add(calParamItem);

					objArray = new Object[]{2, storedAlarmType1, storedAlarmValue1};
					itemTags.add(objArray);
				}
			}

		}

		// For example, a high alarm of 50 against a stored 30 gives value "50", unit "30" and tag
		// {4, 30}.
		if (highAlarm != iHighAlarm) {
			calParamItem = new CalParamItem();
			calParamItem.setValue(String.valueOf(highAlarm));
			calParamItem.setUnit(String.valueOf(iHighAlarm));
			calParamItem.setText(MCSApplication.getInstance().getString(R.string.oled_high_alarm));
			calParamItem.setEnabled(false);
			items.add(calParamItem);

			objArray = new Object[] {4, iHighAlarm};
			itemTags.add(objArray);
		}

		// Low and STEL share one row under tag 5 because lowAlarm picks the label: 0 to 3 give the
		// stp, twa, off and level labels, and only 3 shows stelAlarm. A change to either field
		// produces the row.
		if (lowAlarm != iLowAlarm || stelAlarm != iStelAlarm) {
			calParamItem = new CalParamItem();

			if (lowAlarm == 0) {
				calParamItem.setValue(String.valueOf(MCSApplication.getInstance().getString( R.string.command_alarm_type_stp)));
			} else if (lowAlarm == 1) {
				calParamItem.setValue(String.valueOf(MCSApplication.getInstance().getString( R.string.command_alarm_type_twa)));
			}
			else if (lowAlarm == 2){
				calParamItem.setValue(String.valueOf(MCSApplication.getInstance().getString(R.string.command_alarm_type_off)));
			}
			else if (lowAlarm == 3){
				calParamItem.setValue(MCSApplication.getInstance().getString( R.string.panel_level)+": "+String.valueOf(this.stelAlarm));
			}

			if (iLowAlarm == 0) {
				calParamItem.setUnit(String.valueOf(MCSApplication.getInstance().getString( R.string.command_alarm_type_stp)));
			} else if (iLowAlarm == 1) {
				calParamItem.setUnit(String.valueOf(MCSApplication.getInstance().getString( R.string.command_alarm_type_twa)));
			}else  if(iLowAlarm == 2){
				calParamItem.setUnit(String.valueOf(MCSApplication.getInstance().getString(R.string.command_alarm_type_off)));
			}else  if(iLowAlarm == 3){
				calParamItem.setUnit(MCSApplication.getInstance().getString(R.string.panel_level) + ": " + String.valueOf(iStelAlarm));
			}

			calParamItem.setText(MCSApplication.getInstance().getString( R.string.outdoor_particle_Oled_low_alert_name));
			calParamItem.setEnabled(false);
			items.add(calParamItem);

			objArray = new Object[] {5, iLowAlarm, iStelAlarm};
			itemTags.add(objArray);
		}

		// TWA uses tag 7. Tags 3 and 6 never occur, because value and STEL are folded into the
		// rows for tags 2 and 5.
		if (twaAlarm != iTwaAlarm) {
			calParamItem = new CalParamItem();
			calParamItem.setValue(String.valueOf(twaAlarm));
			calParamItem.setUnit(String.valueOf(iTwaAlarm));
			calParamItem.setText(MCSApplication.getInstance().getString(R.string.outdoor_particle_Oled_twa_alert_name));
			calParamItem.setEnabled(false);
			items.add(calParamItem);

			objArray = new Object[] {7, iTwaAlarm};
			itemTags.add(objArray);
		}

		return items;
	}

	@Override
	public String[] getOptions() {
		// The short form has six entries: mode, enabled as "1" or "0", range, type, value and
		// high. The long form adds low, stel and twa for nine, the same counts setOptions reads.
		if (mode == MODE_SHORT) {
			return new String[] {
							String.valueOf(mode),
							enabled ? "1" : "0",
							String.valueOf(range),
							String.valueOf(alarmType1),
							String.valueOf(alarmValue1),
							String.valueOf(highAlarm)};
		}
		else if (mode ==MODE_LONG) {
			return new String[] {
							String.valueOf(mode),
							enabled ? "1" : "0",
							String.valueOf(range),
							String.valueOf(alarmType1),
							String.valueOf(alarmValue1),
							String.valueOf(highAlarm),
							String.valueOf(lowAlarm),
							String.valueOf(stelAlarm),
							String.valueOf(twaAlarm)};
		}


		return null;
	}

	@Override
	public SensorState parseResponse(byte [] data) {
		boolean isSuccess;
		// The command code sits right after the header. A match with the GET code's index marks a
		// read reply, and any other code is taken as the answer to a set.
		int     commandIndex 	    = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
		int     getCommandIndex 	= writeCommand.getCmdIndex();
		isSuccess   				= commandIndex == getCommandIndex;

		if (isSuccess) {
			params.clear();
			// the byte before the data tells the layout
			int replyMode = data[CommandFrame.TAIL_SIZE -1];
			// For example, a short reply with data bytes 1, 0, 40, 2, 5 gives enabled true, high
			// 30, twa 40, low 2 and stel 5. A mode byte that is neither value leaves every field
			// as it was, but the snapshot is still rebuilt from the fields and GET_SUCCESS is
			// returned.
			if(replyMode==MODE_SHORT) {
				this.mode =  MODE_SHORT;
				this.enabled = ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE) > 0;
				// zero falls back to 30
				highAlarm = (ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE + 1) == 0) ? 30 : ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE + 1);
				// As with high, a twa byte of zero is stored as 30, while low and stel keep zero
				// as read.
				twaAlarm = (ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE + 2) !=0) ? ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE + 2): 30;
				lowAlarm = (ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE + 3));
				stelAlarm = ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE + 4);
			}
			else if(replyMode==MODE_LONG){
				this.mode =  MODE_LONG;
				this.enabled = ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE) > 0;
				// range, type and value are carried only in the long layout.
				range = ByteUtils.readShortAsInt(data, CommandFrame.TAIL_SIZE + 1, false);
				alarmType1 = ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE + 3);
				alarmValue1 = ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE + 4);
				highAlarm = (ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE + 5) == 0) ? 30 : ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE + 5);
				lowAlarm = ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE + 6);
				stelAlarm = ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE + 7);
				twaAlarm = (ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE + 8) !=0) ? ByteUtils.readByteAsInt(data, CommandFrame.TAIL_SIZE + 8) : 30;
			}
			// The snapshot is rebuilt in the fixed order that updateDirty and getChangedItems read
			// by index.
			params.add(enabled);
			params.add(range);
			params.add(alarmType1);
			params.add(alarmValue1);
			params.add(highAlarm);
			params.add(lowAlarm);
			params.add(stelAlarm);
			params.add(twaAlarm);

			state = SensorState.GET_SUCCESS;
		}
		else {
			// The values just sent become the new snapshot and changed is cleared, so no edit
			// shows as pending after a set.
			changed = false;
			params.clear();
			params.add(enabled);
			params.add(range);
			params.add(alarmType1);
			params.add(alarmValue1);
			params.add(highAlarm);
			params.add(lowAlarm);
			params.add(stelAlarm);
			params.add(twaAlarm);

			state = SensorState.SET_SUCCESS;
		}

		return state;
	}

	@Override
	public void revertItem(int index) {
		int     tag;
		// index is a position in the list from the last getChangedItems call. Each setter below
		// reruns updateDirty, and a tag with no case does nothing.
		Object[] options = itemTags.get(index);

		tag = (Integer) options[0];
		switch (tag) {
		case 0: {
			boolean enable = (Boolean) options[1];
			setEnabled(enable);
			break;
		}
		case 1: {
			int storedRange = (Integer)options[1];
			setRange(storedRange);
			break;
		}
		case 2:{
			int storedAlarmType1 = (Integer)options[1];
			int storedAlarmValue1 = (Integer)options[2];
			setAlarmTypeAndValue1(storedAlarmType1,storedAlarmValue1);
			break;
		}
		case 4 :{
			int _highAlarm = (Integer)options[1];
			setHighAlarm(_highAlarm);
			break;
		}
		case 5 : {
			int iLowAlarm = (Integer) options[1];
			int iStelAlarm = (Integer) options[2];
			setLowAndStelAlarm(iLowAlarm, iStelAlarm);
			break;
		}
		case 7 : {
			int iTwaAlarm = (Integer) options[1];
			setTwaAlarm(iTwaAlarm);
			break;
		}
		}
	}

	@Override
	public void setOptions(String[] options) {
		try {
			// The parsed mode only decides how many entries to read; the mode field is left as it
			// is.
			int mode = (Integer.parseInt(options[0]));
			// Long input needs nine entries and short input six. A bad number or a short array
			// throws and the exception is swallowed, so fields assigned before the failure keep
			// their new values and updateDirty is skipped.
			if(mode == MODE_LONG) {
				this.enabled = Integer.parseInt(options[1]) == 1;
				this.range = (Integer.parseInt(options[2]));
				this.alarmType1 = (Integer.parseInt(options[3]));
				this.alarmValue1 = (Integer.parseInt(options[4]));
				this.highAlarm = Integer.parseInt(options[5]);
				this.lowAlarm = Integer.parseInt(options[6]);
				this.stelAlarm = Integer.parseInt(options[7]);

				this.twaAlarm = Integer.parseInt(options[8]);
			}else if(mode == MODE_SHORT) {
				this.enabled = Integer.parseInt(options[1]) == 1;
				this.range = (Integer.parseInt(options[2]));
				this.alarmType1 = (Integer.parseInt(options[3]));
				this.alarmValue1 = (Integer.parseInt(options[4]));
				this.highAlarm = Integer.parseInt(options[5]);
			}
			updateDirty();
		} catch(Exception ignore){

		}
	}

	public void updateDirty() {
		boolean bEnable = (Boolean) params.get(0);
		int storedRange = (Integer) params.get(1);
		int storedAlarmType1 = (Integer) params.get(2);
		int storedAlarmValue1 = (Integer) params.get(3);
		int iHighAlarm = (Integer) params.get(4);
		int iLowAlarm = (Integer) params.get(5);
		int iStelAlarm = (Integer) params.get(6);
		int iTwaAlarm = (Integer) params.get(7);
		// changed is true when any field differs from its snapshot. For example, high 50 against a
		// stored 30 gives true, and setting high back to 30 gives false again.
		changed = !(enabled == bEnable && range == storedRange && this.alarmType1 == storedAlarmType1&&
					storedAlarmValue1 == this.alarmValue1 &&
		highAlarm == iHighAlarm && lowAlarm == iLowAlarm && stelAlarm == iStelAlarm && twaAlarm == iTwaAlarm);
	}

	public int getAlarmType1() {
		return alarmType1;
	}

	public int getAlarmValue1() {
		return alarmValue1;
	}

	public int getRange() {
		return range;
	}

	public int getLowAlarm() {
		return lowAlarm;
	}

	public int getStelAlarm() {
		return stelAlarm;
	}

	public int getTwaAlarm() {
		return twaAlarm;
	}
}
