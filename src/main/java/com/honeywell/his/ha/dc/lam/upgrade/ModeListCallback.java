/*
 * Receives the end of a SubModuleManager run: the responses collected and a polling mode, "1" on
 * success, "0" on failure.
 */
package com.honeywell.his.ha.dc.lam.upgrade;

import com.honeywell.his.device.command.AbstractCalCommand;

import java.util.List;

public interface ModeListCallback {

    void onSuccess(List<AbstractCalCommand> commands, String pollingMode);

    void onFailure(List<AbstractCalCommand> commands, String pollingMode);

}
