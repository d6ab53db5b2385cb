package com.honeywell.his.ha.dc.c.p.a.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.device.command.DateSetting;
import com.honeywell.his.device.command.ModeSetting;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import java.util.List;

/**
 * 设备上的参数设置
 *
 */
public class DeviceSettings {

	/**
	 * Shared by every setting class here. Each successful parse clears it and stores its own
	 * reply, so it only holds the value of the setting parsed most recently. getChangedItems,
	 * setValue and checkChanged compare against its first entry.
	 */
	private static CalReferenceParsedInfo store;
	
	public static class LcdContrastSetting extends AbstractCalCommand{
		private byte value = 0;
		
		public LcdContrastSetting() {
			super();
			// The field names are crossed: writeCommand holds the GET command and is used to build
			// the read frame, while readCommand holds SET and carries the new value.
			writeCommand = CommandType.LCD_CONTRAST_GET;
			readCommand = CommandType.LCD_CONTRAST_SET;
		}

		@Override
		public CommandFrame createFrame(boolean isCreateRead) {
			if(isCreateRead){
				return new CommandFrame(writeCommand.getCmdValue(), super.receivedBytes,writeCommand.getCmdVer());
			}
			payload = new byte[1];
			payload[0] = value;
			
			return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
		}
		
		@Override
		public SensorState parse(byte[] rawData) {
			// Identifies the reply by the command bytes after the header. A GET reply becomes the
			// baseline. Any other reply counts as a SET acknowledgement, so the local value
			// becomes the new baseline and changed is cleared.
			CommandType cmd = CommandType.fromValue(ByteUtils.subBytes(rawData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			if(cmd.getCmdIndex() == writeCommand.getCmdIndex()){
				store.clear();
				value = ByteUtils.getByte(rawData, CommandFrame.TAIL_SIZE);
				store.add(value);
				state = SensorState.GET_SUCCESS;
			}else{
				changed = false;
				store.clear();
				store.add(value);
				state = SensorState.SET_SUCCESS;
			}
			return state;
		}

		@Override
		public List<CalParamItem> getChangedItems() {
			// Rebuilds the lists on each call, so they hold at most one entry. The unit field
			// carries the previous device value for display beside the new one.
			items.clear();
			itemTags.clear();
			// Expects a GET parse to have filled store first.
			byte unEffectedVal = (Byte)store.get(0);
			if(unEffectedVal != value){
				CalParamItem item = new CalParamItem();
				item.setValue(String.valueOf(value));
				item.setUnit(String.valueOf(unEffectedVal));
				item.setEnabled(false);
				item.setText(MCSApplication.getInstance().getString(2131755652));
				items.add(item);
				
				Object[] data = new Object[1];
				data[0] = unEffectedVal;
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
			// A value outside -128..127, a non-number or an empty array is ignored and the value
			// is left unchanged.
			try {
				setValue(Byte.parseByte(options[0]));
			} catch (Exception e) {
			}
		}

		@Override
		public void revert(int index) {
			// The index is ignored: it restores the single tag from the last getChangedItems call
			// and expects that call to have added one.
			Object[] data = itemTags.get(0);
			setValue((byte)data[0]);
		}

		public byte getValue() {
			return value;
		}

		public void setValue(byte value) {
			this.value = value;
			byte oldVal = (Byte)store.get(0);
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
		
		/**
		 * Reads store unguarded, so it fails if no reply has been parsed yet. DateFormatSetting
		 * checks the size instead.
		 */
		private void checkChanged(){
			byte oldVal = (Byte)store.get(0);
			if(value != oldVal){
				changed = true;
			}else{
				changed = false;
			}
		}
		
		private String getName(byte val){
			switch (val) {
			case 0x00:
				return MCSApplication.getInstance().getString(2131755413);
			case 0x01:
				return MCSApplication.getInstance().getString(2131756166);
			case 0x02:
				return MCSApplication.getInstance().getString(2131755484);
			case 0x03:
				return MCSApplication.getInstance().getString(2131755512);
			case 0x04:
				return MCSApplication.getInstance().getString(2131755250);
			case 0x05:
				return MCSApplication.getInstance().getString(2131755636);
			case 0x06:
				return MCSApplication.getInstance().getString(2131756058);
			case 0x07:
				return MCSApplication.getInstance().getString(2131755943);
			case 0x08:
				return MCSApplication.getInstance().getString(2131755639);
			case 0x09:
				return MCSApplication.getInstance().getString(2131755399);
			case 0x0A:
				return MCSApplication.getInstance().getString(2131755637);
			case 0x0B:
				return MCSApplication.getInstance().getString(2131755096);
			case 0x0C:
				return MCSApplication.getInstance().getString(2131756203);
			case 0x0D:
				return MCSApplication.getInstance().getString(2131755868);
			case 0x0E:
				return MCSApplication.getInstance().getString(2131755309);
			case 0x0F:
				return MCSApplication.getInstance().getString(2131755544);
			case 0x10:
				return MCSApplication.getInstance().getString(2131755939);
			case 0x11:
				return MCSApplication.getInstance().getString(2131755308);
			case 0x12:
				return MCSApplication.getInstance().getString(2131756242);
			default:
				break;
			}
			// Values outside 0x00..0x12 give null, which then fills the item's value or unit.
			return null;
		}

		@Override
		public void revert(int index) {
			Object[] data = itemTags.get(0);
			setValue((byte)data[0]);
		}

		@Override
		public CommandFrame createFrame(boolean isCreateRead) {
			if(isCreateRead){
				return new CommandFrame(writeCommand.getCmdValue(), super.receivedBytes,writeCommand.getCmdVer());
			}
			// Reuses the one-byte payload from the constructor, so an earlier frame's payload
			// reflects later changes.
			payload[0] = value;
			return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
		}
		
		@Override
		public SensorState parse(byte[] rawData) {
			CommandType cmd = CommandType.fromValue(ByteUtils.subBytes(rawData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			if(cmd.getCmdIndex() == writeCommand.getCmdIndex()){
				store.clear();
				byte newVal = ByteUtils.getByte(rawData, CommandFrame.TAIL_SIZE);
				store.add(newVal);
				value= newVal;
				state = SensorState.GET_SUCCESS;
			}else{
				changed = false;
				store.clear();
				store.add(value);
				state = SensorState.SET_SUCCESS;
			}
			return state;
		}
		
		@Override
		public List<CalParamItem> getChangedItems() {
			items.clear();
			itemTags.clear();
			byte oldVal = (Byte)store.get(0);
			if(value != oldVal){
				CalParamItem item = new CalParamItem();
				String pre = getName(value);
				String back = getName(oldVal);
				item.setValue(pre);
				item.setUnit(back);
				item.setEnabled(false);
				item.setText(MCSApplication.getInstance().getString(2131755644));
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
		private byte[] languageList;
		
		public LanguageListSetting(){
			super();
			writeCommand = CommandType.LANGUAGE_LIST_GET;
		}

		@Override
		public CommandFrame createFrame(boolean isCreateRead) {
			if(isCreateRead){
				return new CommandFrame(writeCommand.getCmdValue(), super.receivedBytes,writeCommand.getCmdVer());
			}
			return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
		}
		
		@Override
		public SensorState parse(byte[] rawData) {
			CommandType cmd = CommandType.fromValue(ByteUtils.subBytes(rawData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			if(cmd.getCmdIndex() == writeCommand.getCmdIndex()){
				store.clear();
				
				// 以第一个 0x7d 的位置计算列表长度
				int length = -1;
				for(int i=0;i<rawData.length;i++){
					if(rawData[i] == (byte)0x7d){
						length = i;
						break;
					}
				}
				
				length = length - 9;
				byte[] newVal = ByteUtils.subBytes(rawData, CommandFrame.TAIL_SIZE, length);
				store.add(newVal);
				languageList = newVal;
				state = SensorState.GET_SUCCESS;
			}else{
				// A non-GET reply leaves store and languageList as they were.
				changed = false;
				state = SensorState.SET_SUCCESS;
			}
			return state;
		}

		public byte[] getLanguageList() {
			return languageList;
		}

		/**
		 * Expects a GET reply to have set languageList.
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
			byte oldVal = (Byte)store.get(0);
			if(value != oldVal){
				changed = true;
			}else{
				changed = false;
			}
		}
		
		private String getName(byte val){
			switch (val) {
			case 0x00:
				return MCSApplication.getInstance().getString(2131756215);
			case 0x01:
				return MCSApplication.getInstance().getString(2131756216);
			default:
				break;
			}
			return null;
		}
		
		@Override
		public List<CalParamItem> getChangedItems() {
			items.clear();
			itemTags.clear();
			byte oldVal = (Byte)store.get(0);
			if(value != oldVal){
				CalParamItem item = new CalParamItem();
				String pre = getName(value);
				String back = getName(oldVal);
				item.setValue(pre);
				item.setUnit(back);
				item.setEnabled(false);
				item.setText(MCSApplication.getInstance().getString(2131756214));
				items.add(item);
				
				Object[] data = new Object[1];
				data[0] = oldVal;
				itemTags.add(data);
			}
			return items;
		}

		@Override
		public CommandFrame createFrame(boolean isCreateRead) {
			if(isCreateRead){
				return new CommandFrame(writeCommand.getCmdValue(), super.receivedBytes,writeCommand.getCmdVer());
			}
			payload[0] = value;
			return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
		}
		
		@Override
		public SensorState parse(byte[] rawData) {
			CommandType cmd = CommandType.fromValue(ByteUtils.subBytes(rawData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			if(cmd.getCmdIndex() == writeCommand.getCmdIndex()){
				store.clear();
				byte newVal = ByteUtils.getByte(rawData, CommandFrame.TAIL_SIZE);
				store.add(newVal);
				value = newVal;
				state = SensorState.GET_SUCCESS;
			}else{
				changed = false;
				store.clear();
				store.add(value);
				state = SensorState.SET_SUCCESS;
			}
			return state;
		}

		@Override
		public void revert(int index) {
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
			// Before any reply is stored, setValue only records the value and leaves changed as it
			// was.
			if(store.size() >= 1){
				byte oldVal = (Byte)store.get(0);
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
				return MCSApplication.getInstance().getString(2131755328);
			case 0x01:
				return MCSApplication.getInstance().getString(2131755327);
			case 0x02:
				return MCSApplication.getInstance().getString(2131755329);
			default:
				break;
			}
			return null;
		}
		
		@Override
		public List<CalParamItem> getChangedItems() {
			items.clear();
			itemTags.clear();
			byte oldVal = (Byte)store.get(0);
			if(value != oldVal){
				CalParamItem item = new CalParamItem();
				String pre = getName(value);
				String back = getName(oldVal);
				item.setValue(pre);
				item.setUnit(back);
				item.setEnabled(false);
				item.setText(MCSApplication.getInstance().getString(2131755326));
				items.add(item);
				
				Object[] data = new Object[1];
				data[0] = oldVal;
				itemTags.add(data);
			}
			return items;
		}

		@Override
		public void revert(int index) {
			Object[] data = itemTags.get(0);
			setValue((byte)data[0]);
		}

		@Override
		public CommandFrame createFrame(boolean isCreateRead) {
			if(isCreateRead){
				return new CommandFrame(writeCommand.getCmdValue(), super.receivedBytes,writeCommand.getCmdVer());
			}
			payload[0] = value;
			return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
		}
		
		@Override
		public SensorState parse(byte[] rawData) {
			CommandType cmd = CommandType.fromValue(ByteUtils.subBytes(rawData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
			if(cmd.getCmdIndex() == writeCommand.getCmdIndex()){
				store.clear();
				byte newVal = ByteUtils.getByte(rawData, CommandFrame.TAIL_SIZE);
				store.add(newVal);
				value = newVal;
				state = SensorState.GET_SUCCESS;
			}else{
				changed = false;
				store.clear();
				store.add(value);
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
	
	public static class ClockInfoCommand extends DateSetting{

		public ClockInfoCommand() {
			super(CommandType.CLOCK_INFORMATION_SET,
					CommandType.CLOCK_INFORMATION_GET);
		}

		@Override
		public int parseCmdIndex(byte[] rawData) {
			// Looks the command up from the start of rawData, not at HEADER_SIZE as the other
			// settings do.
			CommandType type = CommandType.fromValue(rawData, true);
			return type.getCmdIndex();
		}
	}
	
	/**
	 * OTA固件控制
	 */
	public static class OtaFirmwareControl extends ModeSetting{

		public OtaFirmwareControl() {
			super(CommandType.OTA_FW_CONTROL);
		}
	}
	
	public static class AreaSetCommand extends AbstractCalCommand{

		@Override
		public CommandFrame createFrame(boolean isCreateRead) {
			// The command is looked up by index 4 at each build, and isCreateRead is ignored, so
			// read and write produce the same frame.
			readCommand = ProtocolManager.getInstance(MCSApplication.getInstance()).getCmdByIndex(4);
			return new CommandFrame(readCommand.getCmdValue(), super.payload,readCommand.getCmdVer());
		}
		
		@Override
		public SensorState parse(byte[] rawData) {
			// The reply byte is stored for callers. State is SET_SUCCESS whatever its value.
			byte errCode = rawData[CommandFrame.TAIL_SIZE];
			
			store.clear();
			store.add(errCode);
			state = SensorState.SET_SUCCESS;
			
			return state;
		}
		
	}

}
