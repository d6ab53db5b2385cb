/*
 * Reads one or more firmware image files whole into memory and splits each into a fixed 41-byte
 * header and a chain of named sections, inflating compressed sections through NDKTool. Sections
 * are sorted by name prefix into bin, sign and other lists, and the layout record at the start of
 * the first bin section fills a VersionInfo. The constructor does all of this at once: when
 * loadFiles hits an IOException it leaves images null, and parsing is skipped. Signature buffers
 * are built from each image's leading bytes plus 16 bytes taken from its sign section.
 */
package com.honeywell.his.ha.dc.c.h.a.multirae.upgrade;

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

public class FirmwareFile {

    /**
     * One section record: offsetInFile is where its 4-byte name length starts and dataOffset is
     * where its payload starts. data always holds the full size bytes, inflated when compressed is
     * set.
     */
    public static class FileSection {
        public int nameLength;
        public String name;
        public boolean compressed;
        public int compressedSize;
        public int size;
        public int dataOffset;
        public byte[] data;
        public int offsetInFile;
    }

    /**
     * Fields of the fixed header. Product starts at 22, so the build date takes bytes 18 to 21,
     * and the 16-byte serial ends the header at 41.
     */
    public static class FirmwareHeader {
        public String model;
        public int formatVersion;
        public int hardwareRevision;
        public Date buildDate;
        public String product;
        public String serial;
        public int headerEnd;
    }

    public enum FileType {
        Ini(0,"IniFile"),
        Hex(1,"HexFile"),
        Bin(2,"BinFile"),
        ExtendIni(3,"ExtendIniFile"),
        Sign(4,"SIGN"),
        Unknown(5,"Unknown");

        public int mType;
        public String mFileName;//文件名称

        FileType(int type, String fileName) {
            mType = type;
            mFileName = fileName;
        }

        /**
         * Returns the first type, in declaration order, whose mFileName is a prefix of fileName,
         * e.g. "BinFile_app" gives Bin; when nothing matches it returns Unknown. A null name
         * throws.
         */
        public static FileType FileTypeOf(String fileName) {
            FileType aRet = Unknown;
            for (FileType aType : FileType.values()) {
                if (fileName.startsWith(aType.mFileName)) {
                    aRet = aType;
                    break;
                }
            }
            return aRet;
        }
    }

    /**
     * Parses the layout record at the start of a bin payload; totalLength is that record's byte
     * length, which later sets how many bytes the check command sends.
     */
    public static class VersionInfo{
        public int totalLength;
        private String versionText;

        private int tagLength;
        private int pairCount;
        private int recordCount;

        /**
         * Major and minor are single bytes at +8 and +9 and the revision is the raw char at +10,
         * e.g. 2, 1, 'a' gives "2.1a".
         */
        private void parseVersionText(byte[] data, int dataOffset){
            int offset = dataOffset;
            int major = ByteUtils.readByte(data,offset+8);
            int minor = ByteUtils.readByte(data,offset+9);
            char revision = (char)data[offset+10];
            versionText = major+"."+minor+(revision+"");
        }

        public String getVersionText(){
            return versionText;
        }

        /**
         * Each count sits just past the variable part before it: tagLength at +14, pairCount at
         * +15+tagLength, recordCount at +16+tagLength+pairCount*4. E.g. tag 3, pairs 2, records 1
         * gives 15+3+1+8+1+14 = 42.
         */
        public void parseLayout(byte[] data, int dataOffset){
            int offset = dataOffset;
            parseVersionText(data,offset);
            offset+=14;
            tagLength = ByteUtils.readByte(data,offset);
            offset+=1;
            pairCount = ByteUtils.readByte(data,offset+tagLength);
            offset+=1;
            recordCount = ByteUtils.readByte(data,offset+tagLength+pairCount*4);

            totalLength = 15+tagLength+1+pairCount*4+1+recordCount*14;
        }

    }

    private FirmwareHeader header;

    public List<FileSection> getBinSections() {
        return binSections;
    }

    public byte[][] images;
    private String[] filePaths;

    private List<FileSection> otherSections = new ArrayList();
    private List<FileSection> binSections = new ArrayList();
    private List<FileSection> signSections = new ArrayList();
    private byte[][] signatures;

    private VersionInfo versionInfo;

    public FirmwareFile(List<String> filePaths){
        new Initializer(R.raw.raecodesigning);
        if(filePaths!=null){
            this.filePaths = new String[filePaths.size()];
            for(int i =0;i<filePaths.size();i++){
                this.filePaths[i] = filePaths.get(i);
            }
        }

        versionInfo = new VersionInfo();

        loadFiles();

        if(images!=null) {
            parseSections();
            if(binSections.size()>0) {
                // dataOffset is absolute within the image, so the layout is read in place from
                // images[0] and not from the copied section data.
                versionInfo.parseLayout(images[0],binSections.get(0).dataOffset);
            }
        }
    }

    public boolean isValid(){
        return true;
    }

    /**
     * Each buffer is sized to the file length and filled with one read call. Any IOException drops
     * every image by setting images to null.
     */
    private void loadFiles(){
        try{
            images = new byte[filePaths.length][];

            for(int i = 0;i<filePaths.length;i++){
                File file = new File(filePaths[i]);
                images[i] = new byte[(int)file.length()];
                FileInputStream inputStream = new FileInputStream(file);
                inputStream.read(images[i]);
                inputStream.close();
            }
        }catch (IOException e){
            images = null;
        }
    }

    /**
     * Takes the name after the last '/' of the first path only.
     */
    public String getFileName(){
        return filePaths[0].substring(filePaths[0].lastIndexOf('/')+1);
    }

    public VersionInfo getVersionInfo(){
        return versionInfo;
    }

    /**
     * header is overwritten for each image, so after the loop it holds the last image's header.
     */
    public void parseSections(){
        for(int i =0;i<images.length;i++){
            //（1）	头
            header = new FirmwareHeader();
            header.model = ByteUtils.bytesToString(ByteUtils.subBytes(images[i], 0,16));//型号名称
            header.buildDate = DateUtils.toDate(ByteUtils.readLong(images[i],18,true));//编译日期
            header.formatVersion = ByteUtils.readByte(images[i],16);//格式版本
            header.hardwareRevision = ByteUtils.readByte(images[i],17);//硬件修订版本
            header.product = ByteUtils.bytesToString(ByteUtils.subBytes(images[i],22,3));//程序
            header.serial = ByteUtils.bytesToString(ByteUtils.subBytes(images[i],25, 16));//序列号
            header.headerEnd = 41;

            //（2）	多头
            int pos = header.headerEnd;
            // Record layout: 4-byte name length, name, 4-byte compressed flag (1 means
            // compressed), 4-byte size, 4-byte compressed size, then the payload. E.g. a 7-byte
            // name at pos 41 puts the name at 45–51, the flag at 52, the size at 56, the
            // compressed size at 60 and the data at 64.
            while (pos < images[i].length){
                FileSection section = new FileSection();
                section.offsetInFile = pos;
                section.nameLength = ByteUtils.readInt(images[i],pos,true);
                int start = pos+4;
                int nameLen = section.nameLength;
                section.name = ByteUtils.bytesToString(ByteUtils.subBytes(images[i],start,nameLen));
                pos=start+nameLen;
                section.compressed = ByteUtils.readInt(images[i], pos, true)==1;//是否压缩
                pos+=4;
                section.size = ByteUtils.readInt(images[i], pos, true);//大小
                pos+=4;
                section.compressedSize = ByteUtils.readInt(images[i], pos, true);//压缩大小
                pos+=4;
                section.dataOffset = pos;
                // pos moves past the stored bytes (compressedSize), while the inflated data is
                // asked to be size bytes long.
                if(section.compressed) {
                    pos+=section.compressedSize;
                    section.data = NDKTool.decompress(ByteUtils.subBytes(images[i], section.dataOffset, section.compressedSize),section.compressedSize,section.size);
                }else {
                    pos+=section.size;
                    section.data = ByteUtils.subBytes(images[i],section.dataOffset,section.size);
                }

                FileType.FileTypeOf(section.name);
                // Only the "BinFile" and "SIGN" prefixes get their own lists; Ini, Hex, ExtendIni
                // and unknown sections all go to otherSections.
                if(section.name.startsWith(FileType.Bin.mFileName)){
                    binSections.add(section);
                }else if(section.name.startsWith(FileType.Sign.mFileName)){
                    signSections.add(section);
                }else {
                    otherSections.add(section);
                }
            }
        }
        // Signature i comes from images[i]: the bytes before its sign section, with bytes 25–40
        // (the serial's place in the header) replaced by the 16 bytes at 64 past the sign data.
        if(signSections.size()>0){
            signatures = new byte[signSections.size()][];
            for(int i =0;i<signSections.size();i++){
                FileSection section = signSections.get(i);
                signatures[i] = new byte[section.offsetInFile];
                System.arraycopy(images[i],0,signatures[i],0,section.offsetInFile);
                int start = section.dataOffset;
                System.arraycopy(images[i],start+64,signatures[i],25,16);
            }
        }
    }
}
