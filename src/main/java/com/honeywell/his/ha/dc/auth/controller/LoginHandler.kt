/*
 * Starts a login from a bridge request and reports the outcome later as a notify message, not in
 * the reply. handle passes the account and password from the nested "data" object to the auth
 * manager with a callback, and both callback branches end in postLoginStatus.
 */
package com.honeywell.his.ha.dc.auth.controller

import com.getcapacitor.JSObject
import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.MCSApplication
import com.honeywell.his.ha.dc.auth.error.ChangePasswordException
import com.honeywell.his.ha.dc.cmap.CMAPConnector
import com.honeywell.his.ha.dc.framework.app.AppManager
import com.honeywell.his.ha.dc.util.Log
import com.honeywell.his.ha.dc.cmap.CommandHandler

class LoginHandler : CommandHandler {

    /**
     * loginStatus is 1 on success and 0 on failure; nextPage stays null unless the failure asks
     * for a password change.
     */
    private fun postLoginStatus(isSuccess: Boolean, nextPage: String?) {
        val mData = JSObject()
        mData.put("cmd", "cmd_user_loginStatusCallBack")
        mData.put("loginStatus", if (isSuccess) 1 else 0)
        mData.put("nextPage", nextPage)
        CMAPConnector.getInstance().sendNotify("sbc_native_request", mData)
    }

    override fun handle(request: CMAPBridge.CMAPRequest?): Boolean {
        if (request == null) return true
        val authManager = AppManager.getInstance(MCSApplication.getInstance()).authManager
        val jsObj = request.data?.getJSObject("data")
        // Missing fields become empty strings; if the auth manager is null, no login runs and no
        // status is ever posted.
        authManager?.loginInternal(
                jsObj?.getString("currentAccount", ""),
                jsObj?.getString("currentPassword", ""),
                object : AuthManager.LoginCallback {
                    override fun onSuccess(result: Any) {
                        postLoginStatus(true, null)
                        Log.logError("LoginHandler", "login success!!!!")
                    }

                    override fun onError(e: Exception) {
                        Log.logError("LoginHandler", "failed to login", e)
                        // Only a ChangePasswordException sends the page to "changePassword".
                        if (e is ChangePasswordException) {
                            postLoginStatus(false, "changePassword")
                        } else {
                            postLoginStatus(false, null)
                        }
                    }
                },true)
        return true
    }
}
