/*
 * Loads a firmware package file into memory and splits it into a fixed 41-byte header followed by
 * length-prefixed sections. Any section flagged as compressed is expanded through the native
 * decompressor. Sections whose names start with the Bin prefix are kept in order in binSections,
 * the one starting with the sign prefix becomes signSection, and all others go to sections. The
 * constructor runs the whole pipeline: read the file, parse it, then parse the version block at
 * the start of the first bin section. A failed read leaves data null, so nothing is parsed and
 * both lists stay empty.
 */
package com.honeywell.his.ha.dc.c.h.firmware.upgrade;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.init.Initializer;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.ndk.NDKTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FirmwareImage {
    private String filePath;
    private byte[] data;
    private FirmwareHeader header;
    private List<FirmwareSection> sections = new ArrayList<>();
    private List<FirmwareSection> binSections = new ArrayList<>();
    private FirmwareSection signSection;
    private byte[] signature;

    private FirmwareVersion version;

    /**
     * Work is done eagerly here, so callers get either a fully parsed image or, when the file
     * could not be read, one with no sections and a FirmwareVersion whose text stays null.
     */
    public FirmwareImage(String filePath) {
        new Initializer(R.raw.raecodesigning);

        this.filePath = filePath;

        version = new FirmwareVersion();
        readFile();

        if (data != null) {
            // parse the data
            parse();
            if (binSections.size() > 0) {
                version.parse(binSections.get(0).data);
            }
        }
    }

    // load the firmware file into data buffer.
    private void readFile() {
        try {
            File file = new File(filePath);
            // The buffer is sized from the file length cast to int and filled by one read call;
            // any IOException sets data to null, which the constructor checks to skip parsing.
            data = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(data);
            fis.close();
        } catch (IOException e) {
            data = null;
        }
    }

    public List<FirmwareSection> getBinSections() {
        return binSections;
    }

    public String getFileName() {
        // Returns the text after the last '/'; when the path has no slash lastIndexOf gives -1, so
        // the whole path is returned.
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    public FirmwareVersion getVersion() {
        return version;
    }

    public void parse() {
        /*
         * Parse header.
         */
        header = new FirmwareHeader();
        // Header layout: bytes 0-15 model text, 16 major version, 17 minor version, 18-21 release
        // date, 22-24 vendor, 25-40 hardware id, 41 bytes in all.
        byte[] temp = ByteUtils.subBytes(data, 0, 16);
        header.model = ByteUtils.toText(temp);
        header.majorVersion = ByteUtils.getByte(data, 16);
        header.minorVersion = ByteUtils.getByte(data, 17);
        long dateValue = ByteUtils.getLong(data, 18, true);
        header.releaseDate = DateUtils.toDate(dateValue);
        temp = ByteUtils.subBytes(data, 22, 3);
        header.vendor = ByteUtils.toText(temp);
        temp = ByteUtils.subBytes(data, 25, 16);
        header.hardwareId = ByteUtils.toText(temp);
        header.dataLength = 41;

        int position = 41;
        // Each section record is a 4-byte name length, the name, a 4-byte compressed flag (1 means
        // compressed), a 4-byte original size, a 4-byte compressed size and then the payload. For
        // example, a 7-byte name at position 41 puts the name at 45, the flag at 52, the sizes at
        // 56 and 60, and the payload at 64.
        while (position < data.length) {
            FirmwareSection section = new FirmwareSection();
            section.headerOffset = position;
            section.nameLength = ByteUtils.getInt(data, position, true);
            position += 4;
            section.name = ByteUtils.toText(ByteUtils.subBytes(data, position, section.nameLength));
            position += section.nameLength;
            section.compressed = (ByteUtils.getInt(data, position, true) == 1);
            position += 4;
            section.originalSize = ByteUtils.getInt(data, position, true);
            position += 4;
            section.compressedSize = ByteUtils.getInt(data, position, true);
            position += 4;
            section.dataOffset = position;
            byte[] v = null;
            if (section.compressed) {
                // Compressed sections advance position by compressedSize but store the
                // decompressed bytes, so section.data follows originalSize in both branches.
                v = NDKTool.decompress(ByteUtils.subBytes(data, position, section.compressedSize), section.compressedSize,
                        section.originalSize);
                position += section.compressedSize;
            } else {
                v = ByteUtils.subBytes(data, position, section.originalSize);
                position += section.originalSize;
            }

            section.data = v;
            FileType.FileTypeOf(section.name);
            // Classification is by name prefix: bin sections keep file order, a later SIGN section
            // replaces an earlier one, and everything else goes to sections.
            if (section.name.startsWith(FileType.Bin.mFileName)) {
                binSections.add(section);
            } else if (section.name.startsWith(FileType.Sign.mFileName)) {
                signSection = section;
            } else {
                sections.add(section);
            }
        }

        if (null != signSection) {
            // The signature buffer is every byte before the SIGN section's record header. Its
            // hardware id bytes (offsets 25-40) are then overwritten by the 16 bytes found 64
            // bytes into the SIGN section's stored payload in the file.
            signature = new byte[signSection.headerOffset];
            System.arraycopy(data, 0, signature, 0, signature.length);
            System.arraycopy(data, signSection.dataOffset + 64, signature, 25, 16);
        }

    }

    public boolean isValid() {
        return true;
    }

    public static class FirmwareHeader {
        public String model;
        public int majorVersion;
        public int minorVersion;
        public Date releaseDate;
        public String vendor;
        public String hardwareId;
        public int dataLength;
    }

    public static class FirmwareSection {
        public String name;
        public int nameLength;
        public boolean compressed;
        public int originalSize;
        public int compressedSize;
        public byte[] data;
        public int dataOffset;
        public int headerOffset;
    }

    public enum FileType {
        Ini(0, "IniFile"), Hex(1, "HexFile"), Bin(2, "BinFile"), ExtendIni(3, "ExtendIniFile"), Sign(4, "SIGN"), Unknown(
                5, "Unknown");
        public int mType;
        public String mFileName;

        private FileType(int type, String name) {
            mType = type;
            mFileName = name;
        }

        /**
         * Returns the first type, in declaration order, whose name is a prefix of fileName, or
         * Unknown when none matches.
         */
        public static FileType FileTypeOf(String fileName) {
            for (FileType type : values()) {
                if (fileName.startsWith(type.mFileName)) {
                    return type;
                }
            }
            return Unknown;
        }
    }

    public static class FirmwareVersion {
        private int stringOffset;

        private int sectionCount;
        private int signCount;
        public int totalLength;
        private String versionText;

        /**
         * Builds text as major, a dot, a two-digit minor and then the character at byte 10. For
         * example, bytes 2, 5 and 'a' give "2.05a", while minor 12 gives "2.12a".
         */
        private void buildVersionText(byte[] data) {
            byte majorVersion = ByteUtils.getByte(data, 8);
            byte minorVersion = ByteUtils.getByte(data, 9);
            char specVersion = (char) data[10];

            versionText = majorVersion + "."
                    + ((minorVersion < 10) ? "0" + minorVersion : minorVersion)
                    + specVersion;
        }

        public String getVersionText() {
            return versionText;
        }

        /**
         * The byte at 14 gives stringOffset, and the section count sits at stringOffset + 15. It
         * is followed by sectionCount 4-byte entries, a sign count byte and 14 bytes per sign. For
         * stringOffset 10, sectionCount 2 and signCount 1, the counts are read at 25 and 34 and
         * totalLength is 10 + 15 + 8 + 1 + 14 = 48.
         */
        public void parse(byte[] data) {
            buildVersionText(data);
            stringOffset = ByteUtils.getByte(data, 14);
            sectionCount = ByteUtils.getByte(data, stringOffset + 14 + 1);
            signCount = ByteUtils.getByte(data, (stringOffset + 14 + 1) + sectionCount * 4 + 1);

            totalLength = stringOffset + 14 + 1 + sectionCount * 4 + 1 + signCount * 14;
        }
    }
}
