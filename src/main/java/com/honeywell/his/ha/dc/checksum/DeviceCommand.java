/*
 * Builds and parses framed device messages whose payload is ASCII hex text. The static factories
 * pick a numeric type code: 0 property request, 1 property response, 2 action request, 3 action or
 * status response, 6 upload request, 7 upload response, 8 download request, 9 download response.
 * Request objects hold a list of command entries that generateSendCmd writes out by type and then
 * wraps with start marker, header, four-char length, checksum and end marker. Response objects are
 * built from raw received bytes, and parseResponse fills the same entry list plus the file offset
 * and CRC fields.
 */
package com.honeywell.his.ha.dc.checksum;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class DeviceCommand extends CommandFrame {
	
	/**
	 * One command and its optional parameter bytes; a null params means the entry is written with
	 * no value ('?' in property requests, bare command in action requests).
	 */
	public static class CommandEntry {

		private byte[] cmdBytes;
		private byte[] params;

		public byte[] getCmdBytes() {
			return cmdBytes;
		}

		public byte[] getParams() {
			return params;
		}

		public void setCmdBytes(byte[] cmdBytes) {
			this.cmdBytes = cmdBytes;
		}

		public void setParams(byte[] params) {
			this.params = params;
		}

		public CommandEntry(byte[] cmdBytes, byte[] params) {
			super();
			this.cmdBytes = cmdBytes;
			this.params = params;
		}

		public CommandEntry() {
			super();
		}
	}

	/**
	 * Frame delimiters: the first byte and the last byte of every frame that generateSendCmd
	 * produces.
	 */
	private static byte startMarker = 0x3c;
	private static byte endMarker = 0x3e;
	
	private static byte[] header = new byte[]{(byte)0x61, (byte)0x30, 
											  (byte)0x31, (byte)0x38, 
											  (byte)0x30, (byte)0x30, (byte)0x31};//a018001
	/**
	 * Payload length read from the frame's length field; set only by parseResponse and stays 0
	 * when the frame is too short to parse.
	 */
	private int mCmdLength = 0;
	private List<CommandEntry> mCmdsAndParams = new ArrayList<CommandEntry>();
	/**
	 * File offset for upload and download frames; -1 means no offset was given.
	 */
	private int mCurrentFileOffset = -1;
	private byte[] mFileSubDataCrc;
	/**
	 * When true, parameter bytes are written as two hex chars per byte, otherwise copied raw; both
	 * length calculators and generateSendCmd read it, so set it before building the frame.
	 */
	private boolean mParamShouldTransfer2AscBytes = true;
	private int mType;
	
	private void init() {
		
	}
	
	/**
	 * Turns two ASCII chars into one byte via ByteUtils.asciiToByte; decodeAsciiRange and getCmd
	 * both decode through this.
	 */
	public static byte ascBytes2CmdByte(byte highByte, byte lowByte) {
		
		return (byte) (ByteUtils.asciiToByte(highByte, lowByte));
	}

	/**
	 * 
	 * @param encodedAscii ascii chars
	 * @return bytes decoded from each pair of ascii chars
	 */
	private static byte[] decodeAscii(byte[] encodedAscii) {
		
		if (encodedAscii == null)
			return null;

		return decodeAsciiRange(encodedAscii, 0, encodedAscii.length);
	}
	
	public static DeviceCommand createActionRequestCMD(byte[] cmd) {
		
		return new DeviceCommand(cmd, null, null, -1, 2);
	}
	
	/**
	 * The list must not be empty, because the constructor reads its first entry for the
	 * superclass.
	 */
	public static DeviceCommand createActionRequestCMD(List<CommandEntry> cmds) {
		
		return new DeviceCommand(cmds, null, -1, 2);
	}
	
	public static DeviceCommand createActionRequestCMD(byte[] cmd, byte[] param) {
		
		return new DeviceCommand(cmd, param, null, -1, 2);
	}
	
	public static DeviceCommand createActionResponseCMD(byte[] cmd) {
		
		return new DeviceCommand(cmd, 3);
	}
	
	/**
	 * download file with offset 
	 */
	public static DeviceCommand createFileDownloadRequestCMD(byte[] cmd, byte[] crc, int currentStartPosition) {
		
		return new DeviceCommand(cmd, null, crc, currentStartPosition, 8);
	}
	
	public static DeviceCommand createFileDownloadResponseCMD(byte[] cmd) {
		
		return new DeviceCommand(cmd, 9);
	}
	
	public static DeviceCommand createFileUploadRequestCMD(byte[] cmd, 
															byte[] crc, 
															int currentStartPosition, 
															byte[] param) {
		
		return new DeviceCommand(cmd, param, crc, currentStartPosition, 6);
	}
	
	public static DeviceCommand createFileUploadResponseCMD(byte[] cmd) {
		
		return new DeviceCommand(cmd, 7);
	}
	
	public static DeviceCommand createPropertyRequestCMD(byte[] cmd) {

		return new DeviceCommand(cmd, null, null, -1, 0);
	}
	
	public static DeviceCommand createPropertyRequestCMD(List<CommandEntry> cmds) {

		return new DeviceCommand(cmds, null, -1, 0);
	}
	
	public static DeviceCommand createPropertyRequestCMD(byte[] cmd, byte[] param) {

		return new DeviceCommand(cmd, param, null, -1, 0);
	}
	
	public static DeviceCommand createPropertyResponseCMD(byte[] cmd) {

		return new DeviceCommand(cmd, 1);
	}
	
	/*
	 * event 
	 * may multi C= & separated by ";"
	 */
	public static DeviceCommand createStatusResponseCMD(byte[] cmd) {
		
		return new DeviceCommand(cmd, 3);
	}
	
	/**
	 * 
	 * @param data is ascii-encoded bytes.
	 * <br/>the chars are number from '0' to '9' or capital letters from 'A' to 'F'
	 * @return decoded bytes
	 */
	private static byte[] decodeAsciiRange(byte[] data, int start, int endExcluded) {
		
		if (data == null || start < 0 || endExcluded < start || data.length < endExcluded) {
			return null;
		}
		
		int len = (endExcluded - start);
		//is the length even? if not we transfer half byte->byte this group.
		boolean padding = len % 2 == 1;
		int needLen = len / 2 + (padding? 1 : 0);
		byte[] result = new byte[needLen];
		
		for (int i=0; i<result.length; i++) {
			
			if (i == 0 && padding) {
				
				result[i] = ascBytes2CmdByte((byte)'0', data[start]);
			} else {
				
				// With padding every pair index shifts back by one, because the first output byte
				// used just one input char.
				result[i] = ascBytes2CmdByte(data[i * 2 + start - (padding ? 1 : 0)], data[i * 2 + start + 1 - (padding ? 1 : 0)]);
			}
		}

		return result;
	}
	
	/**
	 * Size of an action-request payload: per entry 2 chars per command byte, plus '=' and the
	 * encoded params when params exist, plus one ';'; the final -1 drops the separator after the
	 * last entry. Example: one 2-byte command with a 1-byte hex param gives 4+1+2+1-1 = 6. An
	 * empty list yields -1.
	 */
	private int getPayloadLength() {
		
		int payloadLength = 0;
		for (CommandEntry ce : mCmdsAndParams) {
			
			int cmdLength = ce.getCmdBytes().length * 2;//transfer to ascii bytes.
			int paramLength = 0;
			if (ce.getParams() != null) {
				
				paramLength = ce.getParams().length 
								* ((mParamShouldTransfer2AscBytes)? 2 : 1);
				paramLength += 1;//1 for '=' char
			}
			
			payloadLength += (cmdLength + paramLength + 1);//1 for ';' char
		}
		return payloadLength - 1;
	}

	/**
	 * Same as getPayloadLength except every entry gets one separator char ('?' or '='), matching
	 * the property-request layout. Example: a 2-byte command with no params gives 4+1+1-1 = 4...
	 * plus the ';' removed, so "1001?" counts 5 for a single entry.
	 */
	private int getSendCmdLength() {

		int payloadLength = 0;
		for (CommandEntry ce : mCmdsAndParams) {

			int cmdLength = ce.getCmdBytes().length * 2;//transfer to ascii bytes.
			cmdLength += 1;//for separator '=' or '?'
			int paramLength = 0;
			if (ce.getParams() != null) {

				paramLength = ce.getParams().length
						* ((mParamShouldTransfer2AscBytes)? 2 : 1);
			}

			payloadLength += (cmdLength + paramLength + 1);//1 for ';' char
		}
		return payloadLength - 1;
	}
	
	/**
	 * Starts searching after searchBegin, so the char at searchBegin itself is never matched;
	 * returns -1 when the char is absent.
	 */
	private static int indexOfChar(byte[] data, int searchBegin, char chr) {
		
		if (data == null)
			return -1;
		
		for (int i=searchBegin+1; i<data.length; i++) {
			
			if (data[i] == (byte)chr)
				return i;
		}
		
		return -1;
	}

	/**
	 * @return ascii-encoded bytes
	 */
	private static byte[] encodeAscii(byte[] data, boolean needCapital) {

		return ByteUtils.toAsciiBytes(data, needCapital);
	}
	
	/**
	 * The payload starts at index 12: index 0 is the start marker, 1–7 the header, 8–11 the length
	 * field.
	 */
	public static byte[] getCmd(byte[] sourceBytes) {
		
		return getCmd(sourceBytes, 12);
	}
	
	/**
	 * Reads four ASCII chars at offset and decodes them into a two-byte command; the source must
	 * hold at least offset+4 bytes.
	 */
	public static byte[] getCmd(byte[] sourceBytes, int offset) {
		
		return new byte[]{
				ascBytes2CmdByte(sourceBytes[offset], sourceBytes[offset+1]),
				ascBytes2CmdByte(sourceBytes[offset+2], sourceBytes[offset+3])};
	}
	
	/**
	 * The pattern also matches the empty string, so "" counts as numeric.
	 */
	public static boolean isNumeric(String str){ 
		Pattern pattern = Pattern.compile("[0-9]*"); 
		
		return pattern.matcher(str).matches();    
	} 
	
	/**
	 * Reads the four hex chars at positions 8–11 after checking the literal "<a018001" prefix; for
	 * example "0010" gives 16. Any mismatch, short input or parse error gives -1.
	 */
	public static int parseLength(byte[] responseBytes) {
		
		if (responseBytes.length >= 12) {
			
			int len = 0;
			try {
				String checkTxt = ByteUtils.bytesToString(responseBytes);
				if (checkTxt.startsWith("<a018001")) {
					
					String lenStr = checkTxt.substring(8, 12);
					len = Integer.valueOf(lenStr, 16);
				} else {
					len = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				len = -1;
			}
			return len;
		} else {
			return -1;
		}
	}
	
	/**
	 * Scans for each '=', takes the four chars before it as the command text, resolves it through
	 * the other DeviceCommand class's fromCmd, and decodes the text up to the next ';' (or the
	 * end) as hex params. An empty value leaves params null; segments without '=' are skipped.
	 */
	private void parseCmdParams(byte[] data) {
		
		mCmdsAndParams.clear();
		String str = new String(data);
		mCmdsAndParams.clear();
		int indexOfEqual = -1;
		byte[] params = null;
		
		for (int i=0; i<str.length(); i++) {
			
			indexOfEqual = str.indexOf('=', i);
			if (indexOfEqual < 0)
				break;
			// Jumping i to the '=' makes the loop's i++ resume the next search just past it.
			i = indexOfEqual;
			String cmdStr = str.substring(indexOfEqual - 4, indexOfEqual);
			com.honeywell.his.ha.dc.command.device.DeviceCommand command = com.honeywell.his.ha.dc.command.device.DeviceCommand.fromCmd(cmdStr);
			
			int indexOfSemicolon = str.indexOf(';', indexOfEqual);
			if (indexOfSemicolon == -1)
				indexOfSemicolon = str.length();
			
			if (indexOfSemicolon - indexOfEqual > 1) {
				String ascii = str.substring(indexOfEqual + 1, indexOfSemicolon);
				params = decodeAscii(ascii.getBytes());
			} else {
				params = null;
			}

			mCmdsAndParams.add(new CommandEntry(command.getCmdBytes(), params));
		}
	}
	
	private void parseResponse(byte[] rawBytes) {
		
		// Frames of 21 bytes or less (header 7 plus 14) are ignored, leaving the entry list empty.
		if (rawBytes.length <= header.length + 1 + 4 + 4 + 4 + 1)
			return;
		
		mCmdLength = parseLength(rawBytes);
		switch (mType) {
		case 1: // property response
		case 3: // action / status response
		case 5:
			// Action, status and property responses take the payload region from index 12, sized
			// by the parsed length.
			parseCmdParams(ByteUtils.subBytes(rawBytes, 12, mCmdLength));
			break;
		case 7: // file upload response
			// Upload responses carry a four-char command at 12–15 and '=' at 16, then the hex
			// offset up to the first ',' and a four-char CRC after it.
			if (rawBytes.length > 12+4 
				&& rawBytes[12+4] == (byte)'=') {
				int middleMarkPosition = 0;
				// Search begins at 17 but indexOfChar skips that index, so the first offset digit
				// is never taken for the comma.
				middleMarkPosition = indexOfChar(rawBytes, 12+4 + 1, ',');

				mCurrentFileOffset = ByteUtils.bytesToInt(decodeAsciiRange(rawBytes, 12+4 + 1, middleMarkPosition), 0, false);
				mFileSubDataCrc = decodeAsciiRange(rawBytes, middleMarkPosition + 1, middleMarkPosition + 5);

				byte[] fileMsgHeaderTagBytes = getCmd(rawBytes, 12);
				mCmdsAndParams.add(new CommandEntry(fileMsgHeaderTagBytes, null));
			}
			
			break;
		case 9: // file download response
			// Download responses hold offset, CRC and data separated by commas after the '='.
			if (rawBytes.length > 12+4 
					&& rawBytes[12+4] == (byte)'=') {
				int middleMarkPosition = 0;
				middleMarkPosition = indexOfChar(rawBytes, 12+4 + 1, ',');

				mCurrentFileOffset = ByteUtils.bytesToInt(decodeAsciiRange(rawBytes, 12+4 + 1, middleMarkPosition), 0, false);
				
				int crcStartPosition = middleMarkPosition + 1;
				middleMarkPosition = indexOfChar(rawBytes, crcStartPosition, ',');
				mFileSubDataCrc = decodeAsciiRange(rawBytes, crcStartPosition, middleMarkPosition);
				
				// The data runs from after the second comma up to the last five bytes, which are
				// the four checksum chars and the end marker; it stays ASCII text.
				byte[] icapData = ByteUtils.subBytes(rawBytes, middleMarkPosition + 1, rawBytes.length - 2 - 3 - (middleMarkPosition + 1));
				mCmdsAndParams.add(new CommandEntry(getCmd(rawBytes), icapData));
			}

			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the payload for mType, then frames it. The payload length written into the header is
	 * the payload array's own length.
	 */
	public byte[] generateSendCmd() {
		
		byte[] rawBytes = null;
		boolean encodeCap = true;
		switch (mType) {
		case 0: // property request
		case 4:
			// Property requests: uppercase hex command, then '?' for a query or '=' plus params,
			// with ';' between entries. Example: cmd {0x10,0x01} with no params writes "1001?".
			rawBytes = new byte[getSendCmdLength()];
			int rawBytesOffset = 0;
			for (CommandEntry ce : mCmdsAndParams) {

				byte[] realCmdBytes = ce.getCmdBytes();
				byte[] paramBytes = ce.getParams();

				byte[] realCmdAsciiBytes = encodeAscii(realCmdBytes, encodeCap);
				System.arraycopy(realCmdAsciiBytes, 0, rawBytes, rawBytesOffset, realCmdAsciiBytes.length);
				rawBytesOffset += realCmdAsciiBytes.length;

				if (paramBytes == null) {
					rawBytes[rawBytesOffset] = '?';
					rawBytesOffset++;
				} else {
					rawBytes[rawBytesOffset] = '=';
					rawBytesOffset++;

					if (mParamShouldTransfer2AscBytes)
						paramBytes = encodeAscii(paramBytes, encodeCap);
					System.arraycopy(paramBytes, 0, rawBytes, rawBytesOffset,
							paramBytes.length);
					rawBytesOffset += paramBytes.length;
				}

				// Identity comparison against the last list element places separators between
				// entries and not after the last one.
				if (mCmdsAndParams.get(mCmdsAndParams.size() - 1) != ce) {
					rawBytes[rawBytesOffset] = ';';
					rawBytesOffset += 1;
				}
			}
			break;
		// Action requests use lowercase hex and write a parameterless entry as the bare command
		// with no separator.
		case 2: // action request
			rawBytes = new byte[getPayloadLength()];
			int offset = 0;
			for (CommandEntry ce : mCmdsAndParams) {
				
				byte[] realCmdBytes = ce.getCmdBytes();
				byte[] paramBytes = ce.getParams();
				if (paramBytes != null) {
					
					String cmdInChars = ByteUtils.bytesToString(encodeAscii(realCmdBytes, false)).toUpperCase();
					String checkStr = "24D5";
					// An entry whose command encodes to "24D5" is written as "24D5=1" whatever its
					// params hold; the array is shrunk by the entry's normal size and regrown by
					// the six chars written.
					if (cmdInChars.equals(checkStr)) {
						
						int entryLength = realCmdBytes.length * 2 + 1 + paramBytes.length * (mParamShouldTransfer2AscBytes ? 2 : 1);
						rawBytes = Arrays.copyOf(rawBytes, rawBytes.length - entryLength + checkStr.length() + 2);
						byte[] checkBytes = ByteUtils.stringToBytes(checkStr + "=1", false);
						System.arraycopy(checkBytes, 0, rawBytes, offset, checkBytes.length);
						offset += checkBytes.length;
					} else {
					
						byte[] realCmdAsciiBytes = encodeAscii(realCmdBytes, false);
						System.arraycopy(realCmdAsciiBytes, 0, rawBytes, offset, realCmdAsciiBytes.length);
						offset += realCmdAsciiBytes.length;
	
						if (mParamShouldTransfer2AscBytes)
							paramBytes = encodeAscii(ce.getParams(), false);
						rawBytes[offset] = '=';
						offset++;
						System.arraycopy(paramBytes, 0, rawBytes, offset, paramBytes.length);
						offset += paramBytes.length;
					}
				} else {
					byte[] realCmdAsciiBytes = encodeAscii(realCmdBytes, false);
					System.arraycopy(realCmdAsciiBytes, 0, rawBytes, offset, realCmdAsciiBytes.length);
					offset += realCmdAsciiBytes.length;
				}
				
				if (mCmdsAndParams.get(mCmdsAndParams.size() - 1) != ce) {
					rawBytes[offset] = ';';
					offset++;
				}
			}
			break;
		
		//download file
		case 8:
			// Download request payload is command hex, '?', the offset in unpadded lowercase hex,
			// ',', and four CRC chars. Example: offset 0x1F4 gives "1f4", so 3+10 = 13 bytes.
			byte[] byteCommand = Integer.toHexString(mCurrentFileOffset).getBytes();
			if (byteCommand == null)
				return null;
				
			// The extra 10 bytes assume a two-byte command (4 chars), one '?', one ',' and a
			// two-byte CRC (4 chars).
			rawBytes = new byte[byteCommand.length + 10];
			byte[] cmdBytes = mCmdsAndParams.get(0).getCmdBytes();
			byte[] cmdAsciiBytes = encodeAscii(cmdBytes, encodeCap);
			System.arraycopy(cmdAsciiBytes, 0, rawBytes, 0, cmdAsciiBytes.length);
			
			int writeOffset = cmdBytes.length * 2;
			rawBytes[writeOffset] = '?';
			writeOffset += 1;
			System.arraycopy(byteCommand, 0, rawBytes, writeOffset, byteCommand.length);
			
			byte[] crcAsciiBytes = encodeAscii(mFileSubDataCrc, false);
			rawBytes[rawBytes.length - 5] = ',';
			System.arraycopy(crcAsciiBytes, 0, rawBytes, rawBytes.length - 4, crcAsciiBytes.length);
			break;
		//upload file
		case 6:
			// Upload offsets are left-padded to eight hex digits, so 0x1F4 becomes "000001f4".
			String hexOffset = Integer.toHexString(mCurrentFileOffset);
			if (hexOffset.length() < 8) {
				StringBuilder sb = new StringBuilder("");
				for (int i=0; i<8-hexOffset.length(); i++) {
					sb.append("0");
				}
				hexOffset = sb.append(hexOffset).toString();
			}
			byte[] byteCommand1 = hexOffset.getBytes();
			
			if (byteCommand1 == null)
				return null;
			
			byte[] cmdBytes1 = mCmdsAndParams.get(0).getCmdBytes();
			byte[] uploadData = mCmdsAndParams.get(0).getParams();

			if (uploadData != null) {
				// With data: command (4) + '=' + offset (8) + ',' + CRC (4) + ',' + the raw data
				// bytes, hence 8+11+data length.
				rawBytes = new byte[byteCommand1.length + 11 + uploadData.length];
				byte[] cmdAsciiBytes1 = encodeAscii(cmdBytes1, encodeCap);
				System.arraycopy(cmdAsciiBytes1, 0, rawBytes, 0, cmdAsciiBytes1.length);

				int offset1 = cmdAsciiBytes1.length;
				rawBytes[cmdBytes1.length * 2] = '=';
				System.arraycopy(byteCommand1, 0, rawBytes, cmdBytes1.length * 2 + 1, byteCommand1.length);
				offset1 += 1 + byteCommand1.length;

				rawBytes[offset1] = ',';
				offset1 += 1;
				// The CRC sent is computed by Crc16.crc16 from the stored CRC and the upload data,
				// not copied from the stored field.
				byte[] crcBytes2 = Crc16.crc16(mFileSubDataCrc, uploadData);
				byte[] crcAsciiBytes2 = encodeAscii(crcBytes2, false);
				System.arraycopy(crcAsciiBytes2, 0, rawBytes, offset1, crcAsciiBytes2.length);
				offset1 += crcAsciiBytes2.length;

				rawBytes[offset1] = ',';
				offset1 += 1;
				System.arraycopy(uploadData, 0, rawBytes, offset1, uploadData.length);
			} else {
				// Without data: command, '=', offset, ',', the value 200 as four uppercase hex
				// chars, ',', and the stored CRC; 4+1+1+4+1+4 = 15 plus the offset.
				rawBytes = new byte[byteCommand1.length + 15];

				byte[] cmdAsciiBytes1 = encodeAscii(cmdBytes1, encodeCap);
				System.arraycopy(cmdAsciiBytes1, 0, rawBytes, 0, cmdAsciiBytes1.length);
				
				int offset1 = cmdAsciiBytes1.length;
				rawBytes[offset1] = '=';
				offset1 += 1;
				System.arraycopy(byteCommand1, 0, rawBytes, offset1, byteCommand1.length);
				offset1 += byteCommand1.length;
				
				rawBytes[offset1] = ',';
				offset1 += 1;
				byte[] slen = ByteUtils.shortToBytes((short)200);
				byte[] bytesLength = encodeAscii(slen, true);
				System.arraycopy(bytesLength, 0, rawBytes, offset1, bytesLength.length);
				offset1 += bytesLength.length;
				
				rawBytes[offset1] = ',';
				offset1 += 1;
				byte[] crcAsciiBytes2 = encodeAscii(mFileSubDataCrc, false);
				System.arraycopy(crcAsciiBytes2, 0, rawBytes, offset1, crcAsciiBytes2.length);
			}
			break;
		default:
			break;
		}
		
		// Checksummed block: header, four ASCII length chars, payload; the start marker is added
		// only afterwards, so it is outside the checksum.
		byte[] frameHeader = new byte[header.length + 4 + rawBytes.length];
		System.arraycopy(header, 0, frameHeader, 0, header.length);
		byte[] lengthBytes = ByteUtils.shortToAsciiBytes((short) rawBytes.length, true);

		System.arraycopy(lengthBytes, 0, frameHeader, header.length, lengthBytes.length);

		System.arraycopy(rawBytes, 0, frameHeader, header.length + 4, rawBytes.length);
		byte[] checksum = encodeAscii(Crc16.checksum(frameHeader), false);
		
		// Six extra bytes: one start marker, four checksum chars before the end, and one end
		// marker.
		byte[] sendCommand = new byte[frameHeader.length + 6];
		sendCommand[0] = startMarker;
		System.arraycopy(frameHeader, 0, sendCommand, 1, frameHeader.length);
		System.arraycopy(checksum, 0, sendCommand, sendCommand.length - 5, checksum.length);
		sendCommand[sendCommand.length - 1] = endMarker;

		return sendCommand;
	}

	@Override
	public byte[] getCmd() {

		if (mCmdsAndParams.size() > 0)
			return mCmdsAndParams.get(0).getCmdBytes();
		
		return null;
	}
	
	/**
	 * Returns the live list, so caller changes alter what generateSendCmd writes.
	 */
	public List<CommandEntry> getCmdsAndParams() {
		
		return mCmdsAndParams;
	}
	
	public int getCurrentFileOffset() {
		
		return mCurrentFileOffset;
	}
	
	public byte[] getFileSubDataCrc() {
		
		return mFileSubDataCrc;
	}
	
	/**
	 * @return when cmdBytes like "1001=000102030405...", this method will return <br/>
	 * "000102030405...". Maybe you need decode the bytes before send them
	 */
	public byte[] getIcapData() {
		
		if (mCmdsAndParams.size() >= 1)
			return mCmdsAndParams.get(0).getParams();
		
		return null;
	}
	
	public byte[] getSendBytes() {
		
		return null;
	}
	
	@Override
	public byte[] getSendCmd() {
		
		return generateSendCmd();
	}
	
	public int getType() {
		
		return mType;
	}
	
	public void setCurrentFileOffset(int currentFileOffset) {
		
		this.mCurrentFileOffset = currentFileOffset;
	}
	
	public void setFileSubDataCrc(byte[] fileSubDataCrc) {
		
		this.mFileSubDataCrc = fileSubDataCrc;
	}
	
	public void setParamShouldTransfer2AscBytes(boolean paramShouldTransfer2AscBytes) {
		
		this.mParamShouldTransfer2AscBytes = paramShouldTransfer2AscBytes;
	}
	
	/**
	 * Response constructor: decodes the command at index 12 before parsing, so data shorter than
	 * 16 bytes throws here.
	 */
	private DeviceCommand(byte[] data, int type) {
		
		super(getCmd(data), null);
		mType = type;
		parseResponse(data);
	}

	/**
	 * Request constructor from a list; a missing CRC defaults to two 0xFF bytes, which upload and
	 * download requests then send.
	 */
	private DeviceCommand(List<CommandEntry> cmds, 
			byte[] fileSubDataCrc, int currentFileOffset, int type) {
		super(cmds.get(0).getCmdBytes(), null);
		
		mCmdsAndParams.addAll(cmds);
		mCurrentFileOffset = currentFileOffset;
		if (fileSubDataCrc != null) {
			
			mFileSubDataCrc = fileSubDataCrc;
		} else {
			
			mFileSubDataCrc = new byte[]{-1, -1};
		}
		
		mType = type;

		init();
	}

	/**
	 * Single-entry request constructor; uploadData becomes the entry's params, which upload
	 * requests write as file data and other requests as parameters.
	 */
	private DeviceCommand(byte[] cmdBytes, 
								byte[] uploadData, 
								byte[] fileSubDataCrc, int currentFileOffset, int type) {
		super(cmdBytes, null);
		
		mCmdsAndParams.add(new CommandEntry(cmdBytes, uploadData));
		mCurrentFileOffset = currentFileOffset;
		if (fileSubDataCrc != null) {
			
			mFileSubDataCrc = fileSubDataCrc;
		} else {
			
			mFileSubDataCrc = new byte[]{-1, -1};
		}
		
		mType = type;

		init();
	}
}
