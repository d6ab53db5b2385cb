/*
 * Maps the 16-bit product id carried in the top half of an instrument id to a known product,
 * falling back to UNKNOWN, and answers whether that product has a pump.
 */
package com.honeywell.his.ha.dc.protocol.command;

public enum ProductType {

    RIGRAT_DIFFUSION("RigRat Diffusion", (short) 0x106), RIGRAT_PUMP("RigRat Pump",
            (short) 0x105), UNKNOWN("", (short) -1);

    private String mName;
    private short mID;

    ProductType(String name, short id) {
        this.mName = name;
        this.mID = id;
    }

    public short getID() {
        return this.mID;
    }

    public String getName() {
        return this.mName;
    }

    public static ProductType fromID(short id) {
        // Linear scan over values(); any id that is not listed ends at UNKNOWN.
        for (ProductType type : ProductType.values()) {
            if (type.getID() == id) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * instrumentId rule:
     * high 16 bits are productID
     * low 16 bits should not care
     */
    public static ProductType fromID(int instrumentId) {
        // Unsigned shift then short cast: 0x01050042 gives 0x0105, so RIGRAT_PUMP; 0xFFFF0000
        // casts to -1 and yields UNKNOWN.
        return fromID((short) (instrumentId >>> 16));
    }

    public static boolean supportPump(short id) {
        // True only for id 0x105.
        return fromID(id) == RIGRAT_PUMP;
    }

    public static boolean supportPump(int instrumentId) {
        return fromID(instrumentId) == RIGRAT_PUMP;
    }
}
