/*
 * Loads an RFP firmware package fully into memory and splits it into a fixed 41-byte header
 * followed by a chain of named sections. Sections are sorted by name prefix into bin sections, one
 * sign section and the rest. The constructor then parses the bin header at the start of the first
 * bin section. The upgrade manager reads the raw data array directly, at offsets taken from
 * getBinSections, so data must stay unchanged while a run uses it.
 */
package com.honeywell.his.ha.dc.firmware.upgrade3;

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

/**
 * It parse the file and set offset values.
 */
public class RfpFile {
    private String path;
    private RfpHeader head;
    private List<FileSection> otherSections = new ArrayList<>();
    private List<FileSection> binSections = new ArrayList<>();
    private byte[] signature;
    /**
     * Whole file contents; null when reading failed, in which case no sections are parsed.
     */
    public byte[] data;

    private FileHeader header;
    private FileSection signFile;

    public RfpFile(String filePath) {
        // string resource id
        new Initializer(R.raw.raecodesigning);
        this.path = filePath;
        header = new FileHeader();
        readFile();
        if(data != null) {
            parse();
            if(binSections.size() > 0){
                header.parse(data, binSections.get(0).dataOffset);
            }
        }
    }

    public boolean isValid() {
        // Returns true whether or not reading and parsing succeeded.
        return true;
    }

    /**
     * read File data
     */
    private void readFile() {
        try {
            File file = new File(path);
            // The buffer is sized from the file length and filled by one read call; any
            // IOException leaves data null.
            data = new byte[(int) file.length()];
            FileInputStream fs = new FileInputStream(file);
            fs.read(data);
            fs.close();
        } catch (IOException e) {
            data = null;
        }
    }

    public List<FileSection> getBinSections() {
        return binSections;
    }

    public String getFileName(){
        // Returns the text after the last occurrence of the character 0x2f; when there is none,
        // lastIndexOf gives -1 and the whole path is returned.
        int index = path.lastIndexOf(0x2f);
        return path.substring(index + 1);
    }

    public FileHeader getHeader() {
        return header;
    }

    /**
     * parse the file
     */
    public void parse() {
        head = new RfpHeader();
        // Fixed header layout: bytes 0-15 instrument id, 16 major, 17 minor, 18-21 release
        // timestamp, 22-24 version text and 25-40 product code, 41 bytes in all.
        byte[] instrumentIDBytes = ByteUtils.subBytes(data, 0, 16);
        head.instrumentId = ByteUtils.bytesToString(instrumentIDBytes);
        head.majorVersion = ByteUtils.getByte(data, 16);
        head.minorVersion = ByteUtils.getByte(data, 17);
        long timestamp = ByteUtils.toUnsignedInt(data, 18, true);
        head.releaseDate = DateUtils.toDate(timestamp);
        byte[] versionBytes = ByteUtils.subBytes(data, 22, 3);
        head.versionText = ByteUtils.bytesToString(versionBytes);
        byte[] productCodeBytes = ByteUtils.subBytes(data, 25, 16);
        head.productCode = ByteUtils.bytesToString(productCodeBytes);
        head.headerLength = 41;
        int offset = head.headerLength;
        // Each entry holds a 4-byte name length, the name, a 4-byte payload flag, a 4-byte total
        // size, a 4-byte data length and then its data. Example: an entry at 41 with a 7-byte name
        // has its flag at 52, total size at 56, data length at 60 and dataOffset 64.
        while (offset < data.length) {
            FileSection section = new FileSection();
            section.entryOffset = offset;
            int nameLength = ByteUtils.toInt(data, offset, true);
            offset += 4;
            byte[] nameBytes = ByteUtils.subBytes(data, offset, nameLength);
            section.name = ByteUtils.bytesToString(nameBytes);
            section.nameLength = nameLength;
            offset += section.nameLength;
            int value = ByteUtils.toInt(data, offset, true);
            section.hasPayload = value == 1;
            offset += 4;
            value = ByteUtils.toInt(data, offset, true);
            section.totalSize = value;
            offset += 4;
            value = ByteUtils.toInt(data, offset, true);
            section.dataLength = value;
            offset += 4;
            section.dataOffset = offset;
            // With a payload, the stored dataLength bytes follow; without one, the entry still
            // spans totalSize bytes.
            offset += section.hasPayload ? section.dataLength : section.totalSize;
            // The FileTypeOf result is not used; the checks below match name prefixes directly,
            // and a later SIGN section replaces an earlier one.
            FileType.FileTypeOf(section.name);
            if(section.name.startsWith(FileType.Bin.mFileName)){
                binSections.add(section);
            } else if(section.name.startsWith(FileType.Sign.mFileName)){
                signFile = section;
            } else {
                otherSections.add(section);
            }
        }

        if(signFile != null){
            // The signature buffer copies every byte before the sign section's entry, then
            // overwrites bytes 25-40, the product code field, with 16 bytes taken 64 bytes into
            // the sign section's data.
            signature = new byte[signFile.entryOffset];
            System.arraycopy(data,0, signature,0,signature.length);
            System.arraycopy(data,signFile.dataOffset + 64, signature, 25,16);
        }
    }

    /**
     * Header of a bin section.
     */
    public static class FileHeader {
        private String version;
        private int blockLength;
        private int entryCount;
        private List<Integer> offsets = new ArrayList<>();
        private int extraCount;
        public int firmwareOffset;

        private void parseVersion(byte[] data, int offset){
            // The version is built from two numbers and a character at 8, 9 and 10 bytes past the
            // start; for example, 2, 5 and 'A' give "2.5A".
            int major = (int)ByteUtils.getByte(data, offset+8);
            int minor = (int)ByteUtils.getByte(data, offset+9);
            char suffix = (char)data[offset+10];
            version = major + "." + minor + suffix;
        }

        public String getVersion(){
            return version;
        }

        public List<Integer> getOffsets() {
            return offsets;
        }

        /**
         * Layout from the section start: version bytes, a block length byte at 14, that many block
         * bytes, an entry count, 4-byte entries, an extra count and 14-byte extras. Each call
         * appends to offsets.
         */
        public void parse(byte[] data, int offset){
            parseVersion(data, offset);
            offset += 14;
            blockLength = ByteUtils.getByte(data, offset);
            offset += 1;
            entryCount = ByteUtils.getByte(data,offset + blockLength);
            for(int i = 0; i < entryCount; i++){
                long value = ByteUtils.toLong(data,offset + 1+ blockLength + i * 4,4, false);
                offsets.add((int)value);
            }
            extraCount = ByteUtils.getByte(data, offset + 1+blockLength + entryCount * 4);
            // firmwareOffset is the total header length. Example: blockLength 3, entryCount 2 and
            // extraCount 1 give 15+3+1+8+1+14 = 42, so the header spans bytes 0-41 of the section.
            firmwareOffset = 15+blockLength + 1 + 4 * entryCount + 1 + 14 * extraCount;
        }
    }

    /**
     * The enum indicating file type.
     */
    public enum FileType{
        Ini(0, "IniFile"),
        Hex(1,"HexFile"),
        Bin(2,"BinFile"),
        ExtendIni(3,"ExtendIniFile"),
        Sign(4,"SIGN"),
        Unknown(5,"Unknown");
        public String mFileName;
        public int mType;
        FileType(int type, String name){
            this.mType = type;
            this.mFileName = name;
        }

        /**
         * Returns the first type, in declaration order, whose name is a prefix of the given name,
         * or Unknown.
         */
        public static FileType FileTypeOf(String name){
            for(FileType type : values()){
                if(name.startsWith(type.mFileName)){
                    return type;
                }
            }
            return Unknown;
        }
    }

    /**
     * It represent a section of the file.
     */
    public static class FileSection {
        // start position of this section.
        public int entryOffset;
        // the length of name
        public int nameLength;
        // name of this section.
        public String name;
        // do this section has payload?
        public boolean hasPayload;
        // data length of this section.
        public int totalSize;
        // stored data length when this section has payload.
        public int dataLength;
        // data offset of this section.
        public int dataOffset;
    }

    /**
     * It represent a RFP format file header.
     */
    public static class RfpHeader{
        // instrument id.
        public String instrumentId;

        // major version of this file.
        public int majorVersion;

        // minor version of this file.
        public int minorVersion;

        // release data;
        public Date releaseDate;

        // version text.
        public String versionText;

        // product code.
        public String productCode;

        // the length of this header.
        public int headerLength;
    }
}
