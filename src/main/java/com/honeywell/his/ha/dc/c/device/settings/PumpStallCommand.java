/*
 * Reads and writes a pump stall table made of a count byte followed by three runs of two-byte
 * entries: temperature, stall high speed and stall low speed. parseResponse loads the arrays from
 * a get reply, bounded by the reply length, and keeps them in params as the device snapshot.
 * buildFrame(false) concatenates the arrays back into a set payload. getChangedItems compares only
 * the first entry of each array with that snapshot, and revertItem restores a whole device array
 * through itemTags, whose order follows the returned items.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;

public class PumpStallCommand extends AbstractCalCommand {
	
	private byte[] temperature;
	private byte[] stallHighSpeed;
	private byte[] stallLowSpeed;
	private byte count;

	/**
	 * No payload is allocated here; buildFrame(false) sizes a new one from the arrays on each
	 * call.
	 */
	public PumpStallCommand() {
		writeCommand = DeviceCommand.PUMP_STALL_GET;
		readCommand = DeviceCommand.PUMP_STALL_SET;
	}

	@Override
	public CommandFrame buildFrame(boolean send) {
		if( send )
		{
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		else
		{
			// Layout is the count byte then the three arrays. With count 2 that is 1 + 4 + 4 + 4 =
			// 13 bytes. All three arrays must have been set by parseResponse first.
			payload = new byte[temperature.length+1+stallHighSpeed.length+stallLowSpeed.length];
			payload[0] = count;
			System.arraycopy(temperature, 0, payload, 1, temperature.length);
			System.arraycopy(stallHighSpeed, 0, payload, temperature.length+1, stallHighSpeed.length);
			System.arraycopy(stallLowSpeed, 0, payload, temperature.length+1+stallHighSpeed.length, stallLowSpeed.length);
			Log.log(Log.LogLevel.ERROR, "mtagg", "AssembleCMD parseCMD: mSetParam = " + ByteUtils.toHexString(payload));
			return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
		}
	}

	@Override
	public List<CalParamItem> getChangedItems() {
		items.clear();
		itemTags.clear();
		//Temperature : byte[]
		byte[] deviceTemperature = (byte[])params.get(0);
		// Only the first two-byte entry of each array is compared, so differences further in
		// produce no item.
		int oldTempter = firstEntry(deviceTemperature);
		int tempter = firstEntry(temperature);
		if( oldTempter != tempter )
		{
			CalParamItem item = new CalParamItem();
			item.setText(MCSApplication.getInstance().getString(R.string.str_pump_stall_temp));
			// Both sides are shown as the int from firstEntry, so an array shorter than two bytes
			// shows as 0.
			item.setUnit(String.valueOf(oldTempter));
			item.setValue(String.valueOf(tempter));
			item.setEnabled(false);
			items.add(item);
			
			Object[] tag = new Object[2];
			tag[0] = 0;
			// The tag keeps the device array, which revertItem writes back into the field.
			tag[1] = deviceTemperature;
			itemTags.add(tag);
		}
		//StallHighSpeed : byte[]
		byte[] deviceStallHighSpeed = (byte[])params.get(1);
		int oldSpeed = firstEntry(deviceStallHighSpeed);
		int stallhighspeed = firstEntry(stallHighSpeed);
		if( oldSpeed != stallhighspeed )
		{
			CalParamItem item = new CalParamItem();
			item.setText(MCSApplication.getInstance().getString(R.string.str_pump_stall_high_speed));
			item.setUnit(String.valueOf(oldSpeed));
			item.setValue(String.valueOf(stallhighspeed));
			item.setEnabled(false);
			items.add(item);
			
			Object[] tag = new Object[2];
			tag[0] = 1;
			tag[1] = deviceStallHighSpeed;
			itemTags.add(tag);
		}
		//StallLowSpeed : byte[]
		byte[] deviceStallLowSpeed = (byte[])params.get(2);
		oldSpeed = firstEntry(deviceStallLowSpeed);
		int stalllowspeed = firstEntry(stallLowSpeed);
		if( oldSpeed != stalllowspeed )
		{
			CalParamItem item = new CalParamItem();
			item.setText(MCSApplication.getInstance().getString(R.string.str_pump_stall_low_speed));
			item.setUnit(String.valueOf(oldSpeed));
			item.setValue(String.valueOf(stalllowspeed));
			item.setEnabled(false);
			items.add(item);
			
			Object[] tag = new Object[2];
			tag[0] = 2;
			tag[1] = deviceStallLowSpeed;
			itemTags.add(tag);
		}
		return items;
	}

	@Override
	public SensorState parseResponse(byte[] responseBytes) {
		byte[] addressBytes = ByteUtils.subBytes(responseBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
		DeviceCommand deviceCommand = DeviceCommand.fromValue(addressBytes, true);
		// A command index equal to writeCommand's marks a get reply; anything else is taken as the
		// set acknowledgement.
		if( deviceCommand.getCmdIndex() == writeCommand.getCmdIndex() )
		{
			params.clear();
			//entry count
			count = responseBytes.length > CommandFrame.TAIL_SIZE ? ByteUtils.readByte(responseBytes, CommandFrame.TAIL_SIZE) : 0;
			// The raw count is lowered to what the reply actually holds, at six bytes per entry,
			// so the three subBytes calls below stay inside the reply.
			count = (byte) boundedEntryCount(count, responseBytes.length);
			//Temperature
			temperature = ByteUtils.subBytes(responseBytes, CommandFrame.TAIL_SIZE + 1, count*2);
			//StallHighSpeed
			int offset = CommandFrame.TAIL_SIZE + 1 + count*2;
			// Each run is count*2 bytes. With count 2, temperature sits at TAIL_SIZE+1..+4, high
			// speed at +5..+8 and low speed at +9..+12.
			stallHighSpeed = ByteUtils.subBytes(responseBytes, offset, count*2);
			//StallLowSpeed
			offset = CommandFrame.TAIL_SIZE + 1 + count*2 + count*2;
			stallLowSpeed = ByteUtils.subBytes(responseBytes, offset , count*2);

			Log.log(Log.LogLevel.ERROR, "mtagg", "PumpStallCommandMode parseCMD: mTemperature = " + ByteUtils.toHexString(temperature)
     		   + " mStallHighSpeed =" + ByteUtils.toHexString(stallHighSpeed) + " mStallLowSpeed =" +ByteUtils.toHexString(stallLowSpeed) );
			params.add(temperature);
			params.add(stallHighSpeed);
			params.add(stallLowSpeed);
			state = SensorState.GET_SUCCESS;
		}
		else
		{
			// A set reply makes the current arrays the new snapshot, so params then holds the same
			// array objects as the fields.
			changed = false;
			params.clear();
			params.add(temperature);
			params.add(stallHighSpeed);
			params.add(stallLowSpeed);
			state = SensorState.SET_SUCCESS;
		}
		return state;
	}

	/**
	 * Reads the count as unsigned, then lowers it to the number of whole six-byte entries after
	 * the count byte. For example, with TAIL_SIZE + 15 bytes and a raw count of 3, the 18 bytes
	 * needed exceed the 14 available, so the result is 14 / 6 = 2. A reply no longer than
	 * TAIL_SIZE + 1 gives 0.
	 */
	private static int boundedEntryCount(byte rawCount, int responseLength) {
		int entries = rawCount & 0xFF;
		int available = Math.max(responseLength - CommandFrame.TAIL_SIZE - 1, 0);
		if( entries * 6 > available )
		{
			entries = available / 6;
		}
		return entries;
	}

	@Override
	public void revertItem(int option) {
		// option indexes the items list from getChangedItems, and tag[0] names the array to
		// restore. The field is pointed at the device array object that getChangedItems took from
		// params.
		Object tag[] = itemTags.get(option);
		int index = (Integer)tag[0];
		switch (index) {
		case 0:
			temperature = (byte[]) tag[1];
			break;
		case 1:
			stallHighSpeed = (byte[]) tag[1];
			break;
		case 2:
			stallLowSpeed = (byte[]) tag[1];
			break;
		default:
			break;
		}
	}
	
	public int getStallHighSpeed() {
		return firstEntry(stallHighSpeed);
	}

	public int getStallLowSpeed() {
		return firstEntry(stallLowSpeed);
	}

	/**
	 * Reads the leading two bytes as a short and widens it to int. Shorter or empty arrays, such
	 * as those produced by a count of 0, give 0.
	 */
	private static int firstEntry(byte[] entries) {
		return entries.length >= 2 ? ByteUtils.readShort(entries, 0, false) : 0;
	}

	/**
	 * Reads a short from the first two bytes, as the speed getters do.
	 */
	public short getTemperature() {
		return ByteUtils.readShort(temperature, 0, false);
	}
}
