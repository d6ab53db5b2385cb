/*
 * A title-only row with no content of its own; its refresh only reports the command as
 * unsupported.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import android.content.Context;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.c.device.settings.UnsupportedCommand;

public class ClearDatalogView extends BaseLayout implements Refreshable{
    /**
     * Not checked for null at construction, but refresh dereferences it.
     */
    private UnsupportedCommand command;

    protected ClearDatalogView(Context context,UnsupportedCommand command,int color,boolean enabled){
        super(context,color,false,enabled);
        this.command = command;
    }

    /**
     * Reports the command as unsupported.
     */
    @Override
    public void refresh() {
        command.notSupported(true);
    }
}
