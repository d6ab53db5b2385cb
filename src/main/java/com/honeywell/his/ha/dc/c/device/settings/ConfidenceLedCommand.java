/*
 * Holds the confidence LED settings (on/off, brightness, blink on/off, blink rate) and tracks how
 * the locally edited values differ from the last values the device reported. parseResponse handles
 * both reply types. A get reply loads the four fields and the params snapshot from the reply. A
 * set reply makes the current fields the new snapshot. The setters and setOptions edit fields and
 * recompute changed against params, so a reply must be parsed before any of them are called.
 * getChangedItems and revertItem share itemTags, which is built in the same order as the returned
 * items.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;

public class ConfidenceLedCommand extends AbstractCalCommand {
	//confidence led on/off
	private boolean 	ledOn = false;
	//confidence led brightness
	private byte 		brightness = 0;
	//Blink enabled
	private boolean 	blink = false;
	//Blink Rate
	private byte 		blinkRate = 0;

	public ConfidenceLedCommand() {
		// The get is sent when buildFrame is called with true, and the set with the fields
		// when it is called with false.
		writeCommand = DeviceCommand.CONFIDENCE_LED_GET;
		readCommand = DeviceCommand.CONFIDENCE_LED_SET;
		
		// Sized for the four bytes that buildFrame(false) writes on each call. The same array is
		// refilled each time rather than rebuilt.
		payload = new byte[4];
	}

	/**
	 * Needs params filled by parseResponse first. With fewer than four entries, or other types, the
	 * reads throw.
	 */
	private void checkChanged() {
		boolean ledOn = (Boolean)params.get(0);
		byte brightness = (Byte) params.get(1);
		boolean blink =   (Boolean)params.get(2);
		byte    blinkRate = (Byte) params.get(3);
		// changed is set when any one of the four fields differs from the device snapshot. It is
		// cleared only when all four match, so editing a value back to the device value clears it
		// again.
		if( this.ledOn != ledOn || this.brightness != brightness || this.blink != blink || this.blinkRate != blinkRate )
		{
			changed = true;
		}
		else
		{
			changed = false;
		}
	}
	
	
	/**
	 * Like the other setters, this recomputes changed over all four fields, not just the one it
	 * sets.
	 */
	public void setBlink(boolean blink) {
		this.blink = blink;
		checkChanged();
	}

	public void setBlinkRate(byte blinkRate) {
		this.blinkRate = blinkRate;
		checkChanged();
	}

	@Override
	public CommandFrame buildFrame(boolean send) {
		if( send )
		{
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		else
		{
			// The byte order must match the offsets that parseResponse reads, TAIL_SIZE + 0 to + 3.
			payload[0] = (byte) (ledOn?1:0);
			payload[1] = brightness;
			payload[2] = (byte) (blink?1:0);
			payload[3] = blinkRate;
			return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
		}
	}

	@Override
	public List<CalParamItem> getChangedItems() {
		// Both lists are rebuilt together, so position n in items and position n in itemTags
		// describe the same field. revertItem looks up the tag by that position.
		items.clear();
		itemTags.clear();
		// The casts rely on params holding a snapshot in the order ledOn, brightness, blink,
		// blinkRate, which is the order parseResponse adds them in either branch.
		boolean deviceLedOn = (Boolean)params.get(0);
		byte deviceBrightness = (Byte) params.get(1);
		boolean deviceBlink = (Boolean)params.get(2);
		byte deviceBlinkRate = (Byte)params.get(3);
		
		if( deviceLedOn != ledOn )
		{
			CalParamItem item = new CalParamItem();
			item.setEnabled(false);
			item.setText(MCSApplication.getInstance().getString(R.string.confidence_led));
			// The unit slot carries the device value and the value slot carries the local edit.
			// For example, with the device on and the local field off, unit gets str_enable and
			// value gets str_disable.
			item.setUnit(MCSApplication.getInstance().getString(deviceLedOn?R.string.str_enable:R.string.str_disable));
			item.setValue(MCSApplication.getInstance().getString(ledOn?R.string.str_enable:R.string.str_disable));
			items.add(item);
			
			// tag[0] is the index that revertItem switches on, and tag[1] is the device value.
			Object[] tag = new Object[2];
			tag[0] = 0;
			tag[1] = deviceLedOn;
			itemTags.add(tag);
		}
		if( deviceBrightness != brightness )
		{
			CalParamItem item = new CalParamItem();
			item.setEnabled(false);
			item.setText(MCSApplication.getInstance().getString(R.string.confidence_led_brightness));
			// Bytes print as signed values, so a device brightness byte of 0xC8 shows as -56.
			item.setUnit(String.valueOf(deviceBrightness));
			item.setValue(String.valueOf(brightness));
			items.add(item);
			
			Object[] tag = new Object[2];
			tag[0] = 1;
			tag[1] = deviceBrightness;
			itemTags.add(tag);
		}
		if( deviceBlink != blink )
		{
			CalParamItem item = new CalParamItem();
			item.setEnabled(false);
			item.setText(MCSApplication.getInstance().getString(R.string.str_blink));
			item.setUnit(MCSApplication.getInstance().getString(deviceBlink?R.string.str_enable:R.string.str_disable));
			item.setValue(MCSApplication.getInstance().getString(blink?R.string.str_enable:R.string.str_disable));
			items.add(item);
			
			Object[] tag = new Object[2];
			tag[0] = 2;
			tag[1] = deviceBlink;
			itemTags.add(tag);
		}
		if( deviceBlinkRate != blinkRate )
		{
			CalParamItem item = new CalParamItem();
			item.setEnabled(false);
			item.setText(MCSApplication.getInstance().getString(R.string.str_blink_rate));
			item.setUnit(String.valueOf(deviceBlinkRate));
			item.setValue(String.valueOf(blinkRate));
			items.add(item);
			
			Object[] tag = new Object[2];
			tag[0] = 3;
			tag[1] = deviceBlinkRate;
			itemTags.add(tag);
		}
		return items;
	}

	@Override
	public String[] getOptions() {
		// Booleans become "1" or "0" and bytes become signed decimal strings, which is the form
		// setOptions parses back. For example, a blink rate byte of 0xFF gives "-1", which
		// Byte.parseByte accepts.
		return new String[] {
				(ledOn?"1":"0"),
				String.valueOf(brightness),
				(blink?"1":"0"),
				String.valueOf(blinkRate)
		};
	}

	@Override
	public SensorState parseResponse(byte[] responseBytes) {
		byte[] addressBytes = ByteUtils.subBytes(responseBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
		DeviceCommand deviceCommand = DeviceCommand.fromValue(addressBytes, true);
		// A reply whose command index equals writeCommand's is a get reply and reloads every
		// field. Any other reply is treated as the acknowledgement of a set.
		if( deviceCommand.getCmdIndex() == writeCommand.getCmdIndex() )
		{
			params.clear();
			// Only the value 1 counts as on; 0, 2 or any other byte reads as off.
			ledOn = (ByteUtils.readByte(responseBytes, CommandFrame.TAIL_SIZE) == 1);
			params.add(ledOn);
			brightness = ByteUtils.readByte(responseBytes, CommandFrame.TAIL_SIZE + 1);
			params.add(brightness);
			blink = (ByteUtils.readByte(responseBytes, CommandFrame.TAIL_SIZE + 2) == 1);
			params.add(blink);
			blinkRate = ByteUtils.readByte(responseBytes, CommandFrame.TAIL_SIZE + 3);
			params.add(blinkRate);
			state = SensorState.GET_SUCCESS;
		}
		else
		{
			// After a set, the local fields become the device baseline. params is rebuilt from
			// them, so later comparisons start from no difference.
			changed = false;
			params.clear();
			params.add(ledOn);
			params.add(brightness);
			params.add(blink);
			params.add(blinkRate);
			state = SensorState.SET_SUCCESS;
		}
		return state;
	}

	@Override
	public void revertItem(int option) {
		// option is a position in the list last returned by getChangedItems, not a field index.
		// For example, if only brightness and blink rate differed, option 1 gets the tag with
		// index 3 and restores blinkRate.
		Object tag[] = itemTags.get(option);
		int index = (Integer)tag[0];
		switch (index) {
		case 0:
			this.ledOn = (Boolean)tag[1];
			break;
		case 1:
			this.brightness = (Byte)tag[1];
			break;
		case 2:
			this.blink = (Boolean)tag[1];
			break;
		case 3:
			this.blinkRate = (Byte)tag[1];
			break;
		default:
			break;
		}
	}

	@Override
	public void setOptions(String[] options) {
		try {
			// Any string other than exactly "1" turns the LED off.
			this.ledOn = options[0].equals("1");
			// Byte.parseByte throws for text outside -128..127, such as "200", and the catch
			// swallows it. ledOn then keeps its new value, the later fields stay untouched, and
			// changed is not recomputed.
			this.brightness = Byte.parseByte(options[1]);
			this.blink = options[2].equals("1");
			this.blinkRate = Byte.parseByte(options[3]);
			checkChanged(); 
		} catch (Exception e) {
		}
	}

	public byte getBrightness() {
		return brightness;
	}

	public boolean getOn() {
		return ledOn;
	}

	public boolean getBlink() {
		return blink;
	}

	public byte getBlinkRate() {
		return blinkRate;
	}

	public void setBrightness(byte brightness) {
		this.brightness = brightness;
		checkChanged();
	}

	public void setOn(boolean ledOn) {
		this.ledOn = ledOn;
		checkChanged();
	}
}
