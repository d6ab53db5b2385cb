package com.honeywell.his.ha.dc.app.setup.view.lam;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.c.device.settings.UnsupportedCommand;

public class ClearDatalogView extends BaseLayout implements Refreshable{
    private UnsupportedCommand command;

    protected ClearDatalogView(){
        super(null,0,false,false);
    }

    /**
     * Reports the command as unsupported. throw null then raises a NullPointerException, so
     * refresh never returns normally.
     */
    @Override
    public void refresh() {
        command.notSupported(true);
        throw null;
    }
}
