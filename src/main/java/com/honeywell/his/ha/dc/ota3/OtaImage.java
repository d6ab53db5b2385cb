/*
 * Data holder for one firmware image: name, version, data bytes with header and body sizes, and a
 * starting MTU.
 */
package com.honeywell.his.ha.dc.ota3;

public class OtaImage {
    private String name = "";
    private String version = "";
    /**
     * The default 20 becomes the updater's initial block size, leaving 15 payload bytes per
     * package.
     */
    private int mtu = 20;
    private int headerSize;
    private int bodySize;
    /**
     * Header bytes come first, then the body. The updater counts body packages from the length
     * minus the header size.
     */
    private byte[] imageData;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLabel(String version) {
    }

    public int getMtu() {
        return this.mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public int getHeaderSize() {
        return this.headerSize;
    }

    public void setHeaderSize(int headerSize) {
        this.headerSize = headerSize;
    }

    public int getBodySize() {
        return this.bodySize;
    }

    public void setBodySize(int bodySize) {
        this.bodySize = bodySize;
    }

    public byte[] getImageData() {
        return this.imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
