/*
 * Loads a firmware package file entirely into memory and splits it into sections. The constructor
 * runs the whole parse in a fixed order: read the file, decode a 41-byte leading info block, walk
 * the length-prefixed section records that follow, then parse a FirmwareHeader from the data of
 * the first bin section. Sections are sorted by name prefix into bin sections, one sign section
 * and the rest, and compressed ones are expanded through NDKTool. If reading fails, rawData stays
 * null and no section, info or header field is filled.
 */
package com.honeywell.his.ha.dc.c.h.a.h.upgrade;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.init.Initializer;
import com.honeywell.his.ha.dc.ndk.NDKTool;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FirmwareImage {
    /**
     * RFP file path
     */
    private String path;
    /**
     * RFP file header
     */
    private FirmwareHeader header;
    /**
     * RFP file raw data. Stored in memory
     */
    private byte[] rawData;
    /**
     * Signature data
     */
    private byte[] signBlock;

    /**
     * RFP file type enumerations
     */
    public enum FileType {
        /**
         * Configure file
         */
        Ini(0, "IniFile"),
        /**
         * Hex file
         */
        Hex(1, "HexFile"),
        /**
         * Bin file
         */
        Bin(2, "BinFile"),
        /**
         * Extend configure file
         */
        ExtendIni(3, "ExtendIniFile"),
        /**
         * Signature data
         */
        Sign(4, "SIGN"),
        /**
         * Unknown type data
         */
        Unknown(5, "Unknown");
        /**
         * Numeric code of the kind; mFileName is the prefix a section name must start with to be
         * of this kind.
         */
        public int mType;
        public String mFileName;

        FileType(int type, String fileName) {
            mType = type;
            mFileName = fileName;
        }

        /**
         * Returns the first constant, in declaration order, whose mFileName prefixes the given
         * name, or Unknown when none does; for example "BinFile_main" gives Bin and "readme" gives
         * Unknown.
         */
        public static FileType FileTypeOf(String fileName) {
            for (FileType fileType : FileType.values()) {
                if (fileName.startsWith(fileType.mFileName)) return fileType;
            }
            return Unknown;
        }
    }

    /**
     * RFP file header entity
     */
    public static class FirmwareHeader {
        /**
         * Table offset in the file
         */
        private int tableOffset;
        /**
         * Number of the section
         */
        private int entryCount;
        /**
         * Number of the extra
         */
        private int extraCount;
        /**
         * Firmware version
         */
        private String version;
        /**
         * RFP file header length
         */
        public int totalLength;

        /**
         * Parse firmware version
         *
         * @param data Firmware data
         */
        private void parseVersion(byte[] data) {
            // Bytes 8 and 9 are major and minor, and byte 10 is taken as one character; the minor
            // number is padded to two digits, so 2, 5, 'A' gives "2.05A" while 2, 12, 'A' gives
            // "2.12A".
            int majorVersion = ByteUtils.getByte(data, 8);
            int minorVersion = ByteUtils.getByte(data, 9);
            char milestone = (char) data[10];
            StringBuilder sb = new StringBuilder();
            sb.append(majorVersion).append(".").append(minorVersion < 10 ? "0" : "").append(minorVersion).append(milestone);
            version = sb.toString();
        }

        /**
         * Get formatted firmware version
         */
        public String getVersion() {
            return version;
        }

        /**
         * Parse firmware data
         *
         * @param data Firmware data section
         */
        public void parseHeader(byte[] data) {
            // Byte 14 holds the table offset, the entry count byte sits at tableOffset + 15, then
            // come entryCount 4-byte entries, one extra count byte and extraCount 14-byte entries.
            // With tableOffset 10, 3 entries and 2 extras the counts are read at 25 and 38 and
            // totalLength is 10 + 15 + 1 + 12 + 1 + 28 = 67.
            parseVersion(data);
            tableOffset = ByteUtils.getByte(data, 14);
            entryCount = ByteUtils.getByte(data, tableOffset + 15);
            extraCount = ByteUtils.getByte(data, tableOffset + 15 + 1 + entryCount * 4);
            // The upgrade manager sends exactly this many leading bytes of a bin section in its
            // check command.
            totalLength = tableOffset + 15 + 1 + entryCount * 4 + 1 + extraCount * 14;
        }
    }

    /**
     * Firmware Section Information
     */
    public static class FirmwareSection {
        /**
         * File name length
         */
        public int nameLength;
        /**
         * File name
         */
        public String name;
        /**
         * If it is compressed
         */
        public boolean compressed;
        /**
         * Uncompressed data length
         */
        public int length;
        /**
         * Compressed data length
         */
        public int rawLength;
        /**
         * Zip data location
         */
        public int dataOffset;
        /**
         * Section offset
         */
        public int offset;
        /**
         * Section Data
         */
        public byte[] data;
    }

    /**
     * RFP File Image Information
     */
    public static class ImageInfo {
        /**
         * RFP Model
         */
        public String productCode;
        /**
         * RFP Major Version
         */
        public int majorVersion;
        /**
         * RFP Minor Version
         */
        public int minorVersion;
        /**
         * RFP Release Time
         */
        public Date releaseDate;
        /**
         * RFP Hardware Information
         */
        public String hardwareModel;
        /**
         * RFP Signature
         */
        public String signature;
        /**
         * RFP Header Size
         */
        public int headerSize;
    }

    /**
     * Bin Section
     */
    private List<FirmwareSection> binSections = new ArrayList<>();
    private List<FirmwareSection> otherSections = new ArrayList<>();

    /**
     * Section whose name starts with "SIGN"; if several do, the last one read wins. It stays null
     * when none is present, and then signBlock is never built.
     */
    private FirmwareSection signSection;
    /**
     * RFP File Information
     */
    private ImageInfo signInfo;

    public FirmwareImage(String filePath) {
        new Initializer(R.raw.raecodesigning);

        path = filePath;
        header = new FirmwareHeader();
        readFile();
        // Parsing is skipped after a read failure; with no bin section the header keeps its
        // defaults, a null version and a totalLength of 0.
        if (rawData != null) {
            parseSections();
            if (binSections.size() > 0) header.parseHeader(binSections.get(0).data);
        }
    }

    /**
     * Read RFP file
     */
    private void readFile() {
        try {
            File file = new File(path);
            rawData = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(rawData);
            fis.close();
        } catch (IOException e) {
            rawData = null;
        }
    }

    /**
     * Get Bin Section
     */
    public List<FirmwareSection> getBinSections() {
        return binSections;
    }

    /**
     * Get File name
     */
    public String getFileName() {
        // Text after the last '/', or the whole path when there is none, since -1 + 1 is 0:
        // "/sdcard/fw/a.rfp" gives "a.rfp".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Get File Header
     */
    public FirmwareHeader getHeader() {
        return header;
    }

    /**
     * Parse Sections
     */
    public void parseSections() {
        signInfo = new ImageInfo();
        // Leading info block: a 16-byte product code, major and minor bytes at 16 and 17, a 4-byte
        // release time at 18, a 3-byte hardware model at 22 and a 16-byte signature at 25.
        byte[] range = ByteUtils.subBytes(rawData, 0, 16);
        signInfo.productCode = ByteUtils.bytesToString(range);
        signInfo.majorVersion = ByteUtils.getByte(rawData, 16);
        signInfo.minorVersion = ByteUtils.getByte(rawData, 17);
        long time = ByteUtils.bytesToLong(rawData, 18, true);
        signInfo.releaseDate = DateUtils.toDate(time);
        signInfo.hardwareModel = ByteUtils.bytesToString(ByteUtils.subBytes(rawData, 22, 3));
        signInfo.signature = ByteUtils.bytesToString(ByteUtils.subBytes(rawData, 25, 16));
        // 16 + 1 + 1 + 4 + 3 + 16 = 41, the position where the first section record begins.
        signInfo.headerSize = 41;

        // Each record is a 4-byte name length, the name, a 4-byte compressed flag (only 1 means
        // compressed), a 4-byte decoded length, a 4-byte stored length, then the data. A record at
        // 41 named "BinFile1" with 100 uncompressed bytes has its data at 65 and the next record
        // at 165; the loop ends once offset reaches the end of the buffer.
        for (int offset = signInfo.headerSize; offset < rawData.length; ) {
            FirmwareSection section = new FirmwareSection();
            section.offset = offset;
            offset += 4;
            section.nameLength = ByteUtils.bytesToInt(rawData, section.offset, true);
            section.name = ByteUtils.bytesToString(ByteUtils.subBytes(rawData, offset, section.nameLength));
            offset += section.nameLength;
            section.compressed = ByteUtils.bytesToInt(rawData, offset, true) == 1;
            offset += 4;
            section.length = ByteUtils.bytesToInt(rawData, offset, true);
            offset += 4;
            section.rawLength = ByteUtils.bytesToInt(rawData, offset, true);
            offset += 4;
            section.dataOffset = offset;
            if (section.compressed) {
                // Compressed data takes rawLength bytes in the file and expands to length bytes,
                // so the cursor moves by rawLength; uncompressed data moves it by length instead.
                section.data = NDKTool.decompress(ByteUtils.subBytes(rawData, offset, section.rawLength), section.rawLength, section.length);
                offset += section.rawLength;
            } else {
                section.data = ByteUtils.subBytes(rawData, offset, section.length);
                offset += section.length;
            }
            FileType.FileTypeOf(section.name);
            if (section.name.startsWith(FileType.Bin.mFileName)) binSections.add(section);
            else if (section.name.startsWith(FileType.Sign.mFileName)) signSection = section;
            else otherSections.add(section);
        }

        // signBlock is every byte before the sign section record, which always includes the
        // 41-byte info block, with that block's signature field (bytes 25 to 40) overwritten by
        // the 16 bytes found 64 bytes into the sign section's stored data. A sign record at offset
        // 5000 gives a 5000-byte block.
        if (signSection != null) {
            signBlock = new byte[signSection.offset];
            System.arraycopy(rawData, 0, signBlock, 0, signSection.offset);
            System.arraycopy(rawData, signSection.dataOffset + 64, signBlock, 25, 16);
        }
    }

    /**
     * Check Data Legality
     */
    public boolean isValid()
    {
        return true;
    }
}
