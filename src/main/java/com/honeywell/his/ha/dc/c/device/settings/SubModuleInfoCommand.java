/*
 * Requests sub-module information for the mode byte passed to the constructor; that byte is the
 * whole request payload and also chooses how the reply is decoded. Mode 0 yields a one-byte
 * sub-module id. Any other mode yields an unsigned 16-bit value and, in long enough replies, a
 * name. params receives the decoded value, then the mode, then the name when one is read.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class SubModuleInfoCommand extends AbstractCalCommand {

	private byte subModuleId;
	private int value;
	private byte mode;
	private boolean flag;
	private String name;
	
	public SubModuleInfoCommand( byte mode )
	{
		writeCommand = DeviceCommand.GET_SUB_MODULE_INFO;
		requestBytes = new byte[]{mode};
		this.mode = mode;
		flag = false;
	}
	
	@Override
	public CommandFrame buildFrame(boolean send) {
		if( send )
		{
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		else
		{
			return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
		}
	}

	@Override
	public SensorState parseResponse(byte[] responseBytes) {
		byte[] addressBytes = ByteUtils.subBytes(responseBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
		DeviceCommand deviceCommand = DeviceCommand.fromValue(addressBytes, true);
		if( deviceCommand.getCmdIndex() == writeCommand.getCmdIndex() )
		{
			// params is refilled on every get reply; the set branch leaves it unchanged.
			params.clear();
			if( mode == 0 )
			{
				subModuleId = ByteUtils.readByte(responseBytes, CommandFrame.TAIL_SIZE);
				params.add(subModuleId);
				params.add(mode);
			}
			else
			{
				// The value is read two bytes past TAIL_SIZE as unsigned, so it ranges from 0 to
				// 65535.
				int bssid = ByteUtils.readUnsignedShort(responseBytes, CommandFrame.TAIL_SIZE + 2, false);
				value = bssid;
				params.add(value);
				params.add(mode);
				// The name is decoded only when the reply has at least 32 bytes. Shorter replies
				// leave name at its previous value (null at first) and params with two entries.
				if( responseBytes.length >= 32 )
				{
					byte[] nameBytes = ByteUtils.subBytes(responseBytes, CommandFrame.TAIL_SIZE + 6, 20);
					int realSize = 0;
					// Counts the bytes before the first zero within the 20-byte field.
					for( int i = 0; i < nameBytes.length; i++ )
					{
						if( nameBytes[i] != 0 )
						{
							realSize ++;
							continue;
						}
						else
						{
							break;
						}
					}
					//no zero terminator: keep only the first byte
					if( realSize == nameBytes.length )
					{
						realSize = 0;
					}
					// One byte past the counted ones is copied, so the terminating zero is kept.
					// For example, for 'A', 'B', 0, realSize is 2 and three bytes go to
					// bytesToString.
					byte[] trimmedBytes = new byte[realSize+1];
					System.arraycopy(nameBytes, 0, trimmedBytes, 0, realSize+1);
					String nameStr = ByteUtils.bytesToString(trimmedBytes);
					setName(nameStr);
					params.add(nameStr);
				}
			}
			state = SensorState.GET_SUCCESS;
		}
		else
		{
			changed = false;
			state = SensorState.SET_SUCCESS;
		}
		return state;
	}

    public Boolean getFlag() {
        return this.flag;
    }

    public String getName() {
        return this.name;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setName(String name) {
        this.name = name;
    }
}
