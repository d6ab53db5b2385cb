/*
 * Maps each command name sent from the web layer to one handler object. The map is built once when
 * the class loads, and each handler is shared by every request with that name. CMAPConnector looks
 * handlers up here for each incoming request.
 */
package com.honeywell.his.ha.dc.cmap;

import com.honeywell.his.ha.dc.auth.controller.GetCommunicateConfigHandler;
import com.honeywell.his.ha.dc.auth.controller.LoginHandler;
import com.honeywell.his.ha.dc.auth.controller.SetConnectionConfigHandler;
import com.honeywell.his.ha.dc.cmap.handlers.AppSettingsHandler;
import com.honeywell.his.ha.dc.cmap.handlers.CurrentDeviceHandler;
import com.honeywell.his.ha.dc.cmap.handlers.HistoryDevicesHandler;
import com.honeywell.his.ha.dc.cmap.handlers.LiveCommandHandler;
import com.honeywell.his.ha.dc.cmap.handler.DataLogUploader;
import com.honeywell.his.ha.dc.cmap.handler.PermissionCheckHandler;
import com.honeywell.his.ha.dc.file.FileHandler;
import com.honeywell.his.ha.dc.file.ShareFilesHandler;


import java.util.HashMap;

/**
 * Registers handlers for H5 commands
 */
public final class CMAPHandlerRegistry {

    /**
     * Keys must match the request's cmd exactly, including case. A second put with the same key
     * would replace the earlier handler.
     */
    public static HashMap<String, CommandHandler> handlers;

    static {
        handlers = new HashMap<>();
//        h5
        handlers.put("cmd_email_send", new ShareFilesHandler());
        handlers.put("cmd_file_action", new FileHandler());
        handlers.put("cmd_device_sendDataLogList", new DataLogUploader());

        handlers.put("cmd_device_check_permissions", new PermissionCheckHandler());
        handlers.put("cmd_device_sendHostSettingInfo", new SetConnectionConfigHandler());

        handlers.put("cmd_user_login_click", new LoginHandler());

        handlers.put("cmd_device_getHostSettingList", new GetCommunicateConfigHandler());
        handlers.put("cmd_historyDevices_save", new HistoryDevicesHandler());
        handlers.put("cmd_device_getInfo", new CurrentDeviceHandler());
        handlers.put("cmd_ble_sendCmd", new LiveCommandHandler());
        handlers.put("cmd_device_getAppConfig", new AppSettingsHandler());
    }


    /**
     * Returns null for any command that is not registered, which CMAPConnector treats as nothing
     * to do.
     */
    public static CommandHandler getHandler(String cmd) {
        return handlers.get(cmd);
    }

}
