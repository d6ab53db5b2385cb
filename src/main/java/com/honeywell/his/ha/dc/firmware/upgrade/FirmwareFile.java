/*
 * Loads a firmware package into memory and splits it into a 41-byte header followed by a chain of
 * length-prefixed entries. The constructor reads the whole file and runs parse(), which fills the
 * header and sorts entries into bin entries, one sign entry and the rest. It then decodes the
 * version block at the start of the first bin entry's payload. Every offset indexes into the
 * shared fileData array, which callers read directly to fetch entry bytes.
 */
package com.honeywell.his.ha.dc.firmware.upgrade;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.init.Initializer;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FirmwareFile {

	/**
	 * Holds the whole file, or null when reading failed; in that case nothing is parsed and the
	 * entry lists stay empty.
	 */
	public byte[] fileData;

	private List<FileEntry> entries = new ArrayList<FileEntry>();
	private List<FileEntry> binEntries = new ArrayList<FileEntry>();
	private FileEntry signEntry;
	private FirmwareHeader headerInfo;
	private String path;
	private FileHeader versionInfo;
	private byte[] signData;

	/**
	 * position is where the entry's 4-byte name length starts and dataOffset is where its payload
	 * starts. The payload spans dataSize bytes when compressed, otherwise rawSize bytes.
	 */
	public static class FileEntry {
		public int position;
		public int length;
		public String name;
		public boolean compressed;
		public int rawSize;
		public int dataSize;
		public int dataOffset;
	}

	public static class FirmwareHeader {
		public String model;
		public int majorVersion;
		public int minorVersion;
		public Date buildDate;
		public String buildInfo;
		public String signatureOffset;
		public int signOffset;
	}

	public static class FileHeader {
		private int flags;
		private int sectionCount;
		private int entryCount;
		public int totalLength;
		private String versionString;

		/**
		 * Reads major and minor at +8 and +9 and a suffix character at +10, padding a one-digit
		 * minor with a zero, so 1, 5 and 'A' give "1.05A".
		 */
		private void parseVersion(byte[] data, int position) {
			byte majorVersion = ByteUtils.readByte(data, position + 8);
			byte minorVersion = ByteUtils.readByte(data, position + 9);
			char suffix = (char) data[position + 10];
			String minVersion = String.valueOf(minorVersion);
			minVersion = (minVersion.length() == 2 ? minVersion : "0" + minVersion);
			versionString = majorVersion + "." + minVersion + suffix;
		}

		public String getVersion() {
			return versionString;
		}

		/**
		 * Walks a variable-length block: sectionCount at +14, entryCount after sectionCount bytes,
		 * then flags after entryCount 4-byte items. With sectionCount 2, entryCount 3 and flags 1,
		 * the counts sit at +14, +17 and +30, and totalLength is 2+15+1+12+1+14 = 45.
		 */
		public void parse(byte[] data, int position) {
			int tempPos = position;
			parseVersion(data, tempPos);

			tempPos += 14;
			sectionCount = ByteUtils.readByte(data, tempPos);

			tempPos++;
			entryCount = ByteUtils.readByte(data, tempPos + sectionCount);

			tempPos += sectionCount + 1;
			flags = ByteUtils.readByte(data, tempPos + entryCount * 4);

			totalLength = sectionCount + 15 + 1 + entryCount * 4 + 1 + flags * 14;
		}
	}

	public enum FileType {
		Ini (0, "IniFile"),
		Hex (1, "HexFile"),
		Bin (2, "BinFile"),
		ExtendIni (3, "ExtendIniFile"),
		Sign (4, "SIGN"),
		Unknown (5, "Unknown");

		public int mType;
		public String mFileName;

		FileType(int type, String fileName) {
			mType = type;
			mFileName = fileName;
		}

		/**
		 * Matches by prefix in declaration order, so "BinFile2" maps to Bin; a name matching no
		 * prefix falls to Unknown and is filed with the ordinary entries.
		 */
		public static FileType FileTypeOf (String fileName) {
			for (FileType in : FileType.values()) {
				if (fileName.startsWith(in.mFileName)) {
					return in;
				}
			}

			return Unknown;
		}
	}

	/**
	 * parse() needs fileData first, and the version block can only be found once bin entries are
	 * known. A package with no bin entries leaves versionInfo with a null version and a
	 * totalLength of 0.
	 */
	public FirmwareFile(String path) {
		new Initializer(R.raw.raecodesigning);
		this.path = path;
		versionInfo = new FileHeader();
		readFile();
		if (fileData != null) {
			parse();
			if (getBinEntries().size() > 0) {
				FileEntry firstBinFile = getBinEntries().get(0);
				versionInfo.parse(fileData, firstBinFile.dataOffset);
			}
		}
	}

	/**
	 * Any IOException, including a missing file, sets fileData to null so the constructor skips
	 * parsing.
	 */
	private void readFile() {
		try {
			File file = new File(path);
			fileData = new byte[(int) file.length()];
			FileInputStream sream = new FileInputStream(file);
			sream.read(fileData);
			sream.close();
		} catch (IOException e) {
			fileData = null;
		}
	}

	public List<FileEntry> getBinEntries() {
		return binEntries;
	}

	public String getFileName() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public FileHeader getVersionInfo() {
		return versionInfo;
	}

	public boolean isValid() {
		return true;
	}

	/**
	 * The header holds a 16-byte model, major at 16, minor at 17, a build date read from 18, 3
	 * bytes of build info at 22 and a 16-byte field at 25, for 41 bytes in all. The first entry
	 * starts at 41, which is the value stored in signOffset.
	 */
	public void parse() {
		headerInfo = new FirmwareHeader();
		int tempPos = 0;

		byte[] tempArr = ByteUtils.copyBytes(fileData, tempPos, 16);
		headerInfo.model = ByteUtils.bytesToString(tempArr);

		headerInfo.majorVersion = ByteUtils.readByte(fileData, tempPos + 16);
		headerInfo.minorVersion = ByteUtils.readByte(fileData, tempPos + 17);
		long date = ByteUtils.readLong(fileData, tempPos + 18, true);
		headerInfo.buildDate = DateUtils.toDate(date);

		tempArr = ByteUtils.copyBytes(fileData, tempPos + 22, 3);
		headerInfo.buildInfo = ByteUtils.bytesToString(tempArr);

		tempArr = ByteUtils.copyBytes(fileData, tempPos + 25, 16);
		headerInfo.signatureOffset = ByteUtils.bytesToString(tempArr);

		tempPos += 41;

		headerInfo.signOffset = tempPos;

		// Each entry is a 4-byte name length, the name, three 4-byte ints (compressed flag, raw
		// size, data size), then the payload. For a 7-byte name at 41, the ints sit at 52, 56 and
		// 60, dataOffset is 64, and the next entry starts at 64 plus the payload size.
		while (tempPos < fileData.length) {
			FileEntry entry = new FileEntry();
			entry.position = tempPos;

			// read name
			entry.length = ByteUtils.readInt(fileData, tempPos, true);
			tempPos += 4;

			entry.name = ByteUtils.bytesToString(ByteUtils.copyBytes(fileData, tempPos, entry.length));
			tempPos += entry.length;

			// read sign, raw size, data size
			entry.compressed = ByteUtils.readInt(fileData, tempPos, true) == 1;
			tempPos += 4;

			entry.rawSize = ByteUtils.readInt(fileData, tempPos, true);
			tempPos += 4;

			entry.dataSize = ByteUtils.readInt(fileData, tempPos, true);
			tempPos += 4;

			// skip data segment and goto next entry.
			entry.dataOffset = tempPos;
			tempPos += entry.compressed ? entry.dataSize : entry.rawSize;

			switch (FileType.FileTypeOf(entry.name)) {
			case Bin:
				binEntries.add(entry);
				break;
			case Sign:
				signEntry = entry;
				break;
			default:
				entries.add(entry);
				break;
			}
		}

		// signData is the file up to the start of the sign entry, with header bytes 25-40 replaced
		// by the 16 bytes found 64 bytes into the sign entry's payload.
		if (signEntry != null) {
			signData = new byte[signEntry.position];
			System.arraycopy(fileData, 0, signData, 0, signData.length);
			System.arraycopy(fileData, signEntry.dataOffset + 64, signData, 25, 16);
		}
	}
}
