package com.honeywell.his.ha.dc.framework.app;

import java.util.Date;

/**
 * A report's gas lot: lot number, expiry date, inlet, its gas and which sensor each test matched.
 */
public interface FragmentHost {
    String getmLotNo();

    Date getmExpDate();

    short getmInlet();

    ActivityHost getmGas();

    int getMatchSensorIndex(int type);
}
