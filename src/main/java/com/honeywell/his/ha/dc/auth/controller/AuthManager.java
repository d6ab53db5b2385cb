/*
 * Manages the app user's sign-in. It runs either an HTTP sign-in task or an RtmManager login,
 * saves or removes the credential record through UserDao, and keeps a numeric login state in
 * AppPreferences that the isLoggedIn-style queries read back. The RtmManager path writes state 5,
 * then 6 on success or 4 on error, and saves the session before its callback and the userLogin
 * broadcast. Account details arrive as a Base64 protobuf, are cached in userAccount and announced
 * with a rolePermissionChange broadcast. The account, user-info and RtmManager login callbacks are
 * held in fields, so a new request of the same kind replaces the listener of an earlier one still
 * running.
 */
package com.honeywell.his.ha.dc.auth.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.rtm.RtmManager;
import com.honeywell.his.ha.dc.app.setup.controller.MainBridgeActivity;
import com.honeywell.his.ha.dc.app.user.controller.UserLoginActivity;
import com.honeywell.his.ha.dc.auth.model.UserCredential;
import com.honeywell.his.ha.dc.auth.profile.ProductInfo;
import com.honeywell.his.ha.dc.auth.callback.ApiCallback;
import com.honeywell.his.ha.dc.auth.error.ChangePasswordException;
import com.honeywell.his.ha.dc.cmap.CMAPConnector;
import com.honeywell.his.ha.dc.analytics.UbsManager;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.common.task.EventBus;
import com.honeywell.his.ha.dc.framework.app.AppConstants;
import com.honeywell.his.ha.dc.framework.app.AppHolder;
import com.honeywell.his.ha.dc.framework.database.UserDao;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.webservice.RequestException;
import com.honeywell.his.ha.dc.framework.webservice.ResponseException;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceApi;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceClient;
import com.honeywell.his.ha.dc.framework.webservice.WebServiceTask;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.NetworkUtils;
import com.honeywell.his.ha.dc.util.PasswordHasher;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.util.SystemUtil;
import com.honeywell.his.ha.dc.util.TaskExecutor;

import java.util.Calendar;

import message.common;
import message.model.user;
import message.operation.usermng;

public class AuthManager extends AppConstants {
    private ProductInfo userAccount;
    private UserDao credentialStore;
    private RtmManager rtmManager;
    /**
     * Starts as an empty string, but clearSession sets it to null, so readers of getUserName must
     * handle both.
     */
    private String userName = "";
    /**
     * Written only by setPassword and the HTTP branch of loginInternal; the RtmManager branch
     * leaves it unchanged.
     */
    private String password;
    private Context context;
    private WebServiceApi webService;
    private AccountCallback accountCallback;
    private StringCallback stringCallback;
    /**
     * Assigned only in the RtmManager branch of loginInternal; onAuthorized calls it without a
     * null check.
     */
    private AuthManager.LoginCallback loginCallback;

    public AuthManager(Context context) {
        this.context = context;
        webService = WebServiceClient.getInstance(context);
        credentialStore = new UserDao(context);
        rtmManager = RtmManager.sharedAccess.get();

        // restoreSession is handed to the event bus rather than called here.
        EventBus.getInstance().subscribe(this::restoreSession);

    }

    private void broadcastUserLogin() {
        Intent intent = new Intent("userLogin");
        MCSApplication.getInstance().sendBroadcast(intent);
    }

    private void broadcastUserLogout() {
        Intent intent = new Intent("userLogout");
        MCSApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * State 4 is written first, and the record is deleted under the current userName before that
     * name is nulled, because deleteUser needs it.
     */
    private void clearSession() {
        setLoginState(4);
        credentialStore.deleteUser(userName);
        userName = null;
        password = null;
        broadcastUserLogout();
    }

    private void broadcastRolePermissionChange() {
        Intent intent = new Intent("rolePermissionChange");
        MCSApplication.getInstance().sendBroadcast(intent);
    }

    private void executeTask(UserLoginTask task) {
        TaskExecutor.execute(task);
    }

    /**
     * A request for state 0 or 1 is dropped while the stored state is 3 or 4; any other value is
     * written. Example: with 4 stored, setLoginState(1) leaves 4, while setLoginState(5) writes 5.
     */
    public void setLoginState(int loginState) {
        if (loginState == 1 || loginState == 0) {  // isLoggingIn
            if (isSessionActive()) {
                return;
            }
        }
        AppPreferences.getInstance(context).setLoginStatus(loginState);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void login(String userName, String password, AuthManager.LoginCallback callback) {
        loginInternal(userName, password, callback, false);
    }

    /**
     * With isMqtt false, the credentials are stored and a UserLoginTask reports straight to
     * callback, with no state change and no saved session. With true, the result goes through
     * RtmManager and drives the login state.
     */
    public void loginInternal(final String userName, final String password, final AuthManager.LoginCallback callback, boolean isMqtt) {
        if (!isMqtt) {
            this.userName = userName;
            this.password = password;
            UserLoginTask task = new UserLoginTask();
            task.init(this.userName, this.password, callback);
            executeTask(task);
        } else {
            setLoginState(5);
            this.loginCallback = callback;
            rtmManager.resetToIdle();
            rtmManager.login(userName, password, new AuthManager.LoginCallback() {
                @Override
                public void onSuccess(Object response) {
                    // saveSession runs before state 6 and before the callback, so the stored
                    // record and userName are in place when listeners react. It always remembers
                    // the password and uses the current-time timestamp.
                    saveSession(userName, password, true, true);
                    setLoginState(6);
                    String clientId = null;
                    String mqttServer = null;
                    if (response instanceof RtmManager.LoginSuccessResponse) {
                        RtmManager.LoginSuccessResponse loginResponse = (RtmManager.LoginSuccessResponse) response;
                        clientId = loginResponse.getMClientId();
                        mqttServer = loginResponse.getMMqttSvr();
                        // The MQTT connect happens only when the response is a
                        // LoginSuccessResponse carrying both a client id and a server; otherwise
                        // the login still reports success without connecting.
                        if (null != clientId && null != mqttServer) {
                            rtmManager.connectMqtt("777");
                        }
                    }

                    if (loginCallback != null) {
                        loginCallback.onSuccess(response);
                    }
                    broadcastUserLogin();
                }

                @Override
                public void onError(Exception e) {
                    // The callback hears the error before the state drops to 4, so a listener
                    // reading getLoginState inside onError still sees 5.
                    if (loginCallback != null) {
                        loginCallback.onError(e);
                    }
                    setLoginState(4);
                    // A ChangePasswordException is left to the callback alone; any other error
                    // also shows its message in a dialog over the current activity.
                    if (!(e instanceof ChangePasswordException)) {
                        DialogUtils.showSimpleMessage(AppHolder.INSTANCE.getCurrentActivity(), e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * clearSession already writes 4; this repeats it after the logout broadcast has been sent.
     */
    public void logout() {
        clearSession();
        setLoginState(4);
        RtmManager.sharedAccess.get().clearAllState();
    }

    /**
     * fetchUserAccount called on its own reuses whatever callback was stored by the last call
     * here.
     */
    public void getUserAccountFromWeb(AuthManager.AccountCallback callback) {
        this.accountCallback = callback;
        fetchUserAccount();
    }

    public void reportNetworkStatus() {
        boolean reportAvailable = NetworkUtils.isConnected(context);
        // An MQTT connection is attempted only when NetworkUtils reports connectivity; otherwise
        // nothing happens.
        if (reportAvailable) {
            rtmManager.connectMqtt("666");
        }
    }

    /**
     * A sign-in accepted by the management service marks the session logged in (state 6); a
     * request the service refuses for its session marks it logged out (state 4).
     */
    public void onStateChanged(boolean connectivity) {
        setLoginState(connectivity ? 6 : 4);
    }

    /**
     * The callback goes into the shared stringCallback field, and GetUserTask runs
     * webService.forgetPassword with the given name.
     */
    public void fetchUserInfo(String userName, AuthManager.StringCallback callback) {
        this.stringCallback = callback;
        TaskExecutor.execute(new GetUserTask(userName));
    }

    public int getLoginState() {
        // 4 is the default when no status is stored, so a device with no saved status reads as
        // state 4.
        return AppPreferences.getInstance(context).getLoginStatus(4);
    }

    public byte[] buildRtmPayload(String payload) {
        return rtmManager.getLegalContent(payload);
    }

    /**
     * Requests the account for the current userName and parses the reply into userAccount.
     */
    private class GetUserAccountTask extends WebServiceTask<Object, Object, String> {

        @Override
        protected void onError(Exception e) {
            // A request or response failure sets state 4 and opens UserLoginActivity without
            // calling accountCallback; other exceptions go to the callback. FLAG_ACTIVITY_NEW_TASK
            // is needed because context need not be an Activity.
            if (e instanceof RequestException || e instanceof ResponseException) {
                //request user failed, go to login page
                onStateChanged(false);
                Intent intent = new Intent(context, UserLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                if (accountCallback != null) {
                    accountCallback.onError(e);
                }
            }
            // Sent on every error path, even though userAccount is unchanged.
            broadcastRolePermissionChange();
        }

        @Override
        protected void onSuccess(String result) {
            // An empty reply returns without calling accountCallback.
            if (StringUtil.isEmpty(result)) {
                return;
            }
            byte[] response = Base64.decode(result, Base64.NO_WRAP);
            try {
                // The outer PRGMessage wraps the real reply; its content data is parsed a second
                // time as a GetUserAccountResponse.
                common.PRGMessage message = common.PRGMessage.parseFrom(response);
                usermng.GetUserAccountResponse accountResponse = usermng.GetUserAccountResponse.parseFrom(
                        message.getMessageContent().getMessageData());

                // Only error code 0 replaces userAccount and broadcasts; any other code keeps the
                // previous account but still reaches onSuccess below.
                if (accountResponse.getErrorCode() == 0) {
                    ProductInfo account = new ProductInfo();
                    account.buildDisplayName(accountResponse.getUserAccount().getUserDetails().getFirstName(),
                            accountResponse.getUserAccount().getUserDetails().getMiddleName(),
                            accountResponse.getUserAccount().getUserDetails().getLastName());
                    account.setAccountName(accountResponse.getUserAccount().getUserAccount());
                    account.setCompany(accountResponse.getUserAccount().getUserDetails().getCompany());
                    // The organization name is what goes into setReserved.
                    account.setReserved(accountResponse.getUserAccount().getOrganizationName());
                    account.setPhone(accountResponse.getUserAccount().getUserDetails().getPhone());
                    account.setMobilePhone(accountResponse.getUserAccount().getUserDetails().getMobilePhone());
                    account.setDepartment(accountResponse.getUserAccount().getUserDetails().getDepartment());
                    account.setEmail(accountResponse.getUserAccount().getEmail());
                    ProductInfo.Settings2 settings = new ProductInfo.Settings2();
                    user.DCPrivilege dcPrivilege = accountResponse.getUserAccount().getUserDetails().getDcPrivilege();
                    // The five privilege flags are passed in this order: calbump test, data load,
                    // diagnostic, firmware update, setup.
                    settings.configure(dcPrivilege.getIsAllowCalbumpTest(), dcPrivilege.getIsAllowDataLaod(),
                            dcPrivilege.getIsAllowDiagnostic(), dcPrivilege.getIsAllowFwUpdate(), dcPrivilege.getIsAllowSetup());
                    // The label is taken from the first role; with no roles it is left unset.
                    if (accountResponse.getRolesCount() > 0) {
                        settings.setLabel(accountResponse.getRoles(0).getRoleName());
                    }
                    account.setSettings(settings);
                    userAccount = account;
                    broadcastRolePermissionChange();
                }

                // A parse failure jumps to the empty catch, so accountCallback is not called at
                // all.
                if (accountCallback != null) {
                    accountCallback.onSuccess();
                }
            } catch (InvalidProtocolBufferException e) {
            }
        }

        @Override
        protected String request(Object... params) throws Exception {
            // The user name is read when the request runs, so a logout before then sends null.
            return webService.getUserAccount(getUserName());
        }
    }

    public void fetchUserAccount() {
        TaskExecutor.execute(new GetUserAccountTask());
    }

    /**
     * Returns null until a fetch has succeeded with error code 0.
     */
    public ProductInfo getUserAccount() {
        if (userAccount != null) {
            return userAccount;
        } else {
            return null;
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void navigateToLogin(Activity activity) {
        // Inside MainBridgeActivity, the route is pushed through a sbc_router notify. From any
        // other activity, MainBridgeActivity is started with /login as its data Uri and a slide-in
        // animation.
        if (activity instanceof MainBridgeActivity) {
            JSObject data = new JSObject();
            data.put("url", "/login");
            data.put("method", "push");

            CMAPConnector.getInstance().sendNotify("sbc_router", data);
        } else {
            Intent intent = new Intent(activity, MainBridgeActivity.class);
            intent.setData(Uri.parse("/login"));
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.dc_slide_left_in, R.anim.dc_activity_unchanged);
        }
    }

    /**
     * True for state 4 or 3; setLoginState relies on it to ignore requests for 0 or 1.
     */
    public boolean isSessionActive() {
        return getLoginState() == 4
                || getLoginState() == 3;
    }

    /**
     * True for 0, 1 or 6; state 5, written at the start of an RtmManager login, counts as false.
     */
    public boolean isLoggedIn() {
        return isLoggingIn() || isLoggedInConnected();
    }

    public boolean isLoggingIn() {
        return ((getLoginState() == 0)
                || (getLoginState() == 1));
    }

    public boolean isLoggedInConnected() {
        return getLoginState() == 6;
    }

    /**
     * Copies the port, host and hashed password into CommunicationPreferences and sets userName,
     * leaving the login state as it was. With no default user, state 4 is written.
     */
    public void restoreSession() {
        UserCredential userCredential = credentialStore.queryDefaultUser();
        if (null != userCredential) {
            CommunicationPreferences communicationInfo = CommunicationPreferences.getInstance(MCSApplication.getInstance());
            communicationInfo.setRtmDataPort(userCredential.getConnectionPort());
            communicationInfo.setRtmUrl(userCredential.getHost());
            communicationInfo.setRtmHashPassword(userCredential.getPasswordH());
            setUserName(userCredential.getUserName());
        } else {
            setLoginState(4);
        }
    }

    /**
     * loginCallback must already have been set by an RtmManager login, or the last call fails.
     */
    public void onAuthorized() {
        setLoginState(6);
        reportNetworkStatus();
        loginCallback.onSuccess(new Object());
    }

    public void checkPassword(String password, ApiCallback<Boolean> callback) {
        rtmManager.acceptDocument(password, callback);
    }

    /**
     * The current default record is deleted first. With rememberPassword, a new record with
     * isDefault 1 is inserted; without it, the record for userName is deleted.
     */
    public void saveSession(final String userName, String password, boolean rememberPassword, boolean isMQTTLogin) {
        UserCredential userCredential = credentialStore.queryDefaultUser();
        if (null != userCredential) {
            credentialStore.deleteUser(userCredential.getUserName());
        }

        setUserName(userName);
        if (rememberPassword) {
            CommunicationPreferences communicationInfo = CommunicationPreferences.getInstance(MCSApplication.getInstance());
            String timestamp = "";
            // An HTTP login keeps the timestamp of the existing record matching name, host and
            // port, and stores an empty string if none is found. An RtmManager login uses the
            // current epoch milliseconds.
            if (!isMQTTLogin) {
                UserCredential userCreds = credentialStore.queryUserByNameAndHost(userName, communicationInfo.getRtmUrl(), communicationInfo.getRtmDataPort());
                if (userCreds != null) {
                    timestamp = userCreds.getTimestamp();
                } else {
                    Log.log(Log.LogLevel.ERROR, "AuthorizeApp", "Should found this user");
                }
            } else {
                timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
            }

            // userName fills both the name and email slots, the password is stored as
            // PasswordHasher output using the preference salt, and the device id fills the imei
            // slot.
            UserCredential credential = new UserCredential(userName, userName, PasswordHasher.hash(password, communicationInfo.getRtmUserSalt()),
                    communicationInfo.getRtmUserSalt(), communicationInfo.getRtmHashPassword(),
                    SystemUtil.getInstance(context).getPhoneNumber(),
                    SystemUtil.getInstance(context).getDeviceId(),
                    communicationInfo.getRtmUrl(),
                    timestamp,
                    1, communicationInfo.getRtmDataPort());
            credentialStore.insertUser(credential);
        } else {
            credentialStore.deleteUser(userName);
        }
    }

    /**
     * init must run before the task executes, because request reads the fields it sets; a null
     * callback makes both outcomes silent.
     */
    public class UserLoginTask extends WebServiceTask<Object, Object, String> {
        private String userName;
        private String password;
        private AuthManager.LoginCallback callback;

        private void init(String userName, String password, AuthManager.LoginCallback callback) {
            this.userName = userName;
            this.password = password;
            this.callback = callback;
            Log.log(Log.LogLevel.DEBUG, "AuthorizeApp", "userLogin user:" + userName);
        }

        @Override
        protected void onError(Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }

        @Override
        protected void onSuccess(String result) {
            if (callback != null) {
                callback.onSuccess(result);
            }
        }

        @Override
        protected String request(Object... params) throws Exception {
            // The user name is logged through UbsManager before the signIn call.
            UbsManager.logEvent(userName);
            return webService.signIn(userName, password, SystemUtil.getInstance(context).getDeviceId(), SystemUtil.getInstance(context).getVersionName(), "1.0");
        }
    }

    public interface AccountCallback {
        void onError(Exception e);

        void onSuccess();
    }

    public interface StringCallback {
        void onSuccess(String response);

        void onError(Exception e);
    }

    /**
     * Reports through the outer stringCallback field, so the latest fetchUserInfo caller receives
     * the result.
     */
    public class GetUserTask extends WebServiceTask<Object, Object, String> {
        private String userName;

        public GetUserTask(String userName) {
            this.userName = userName;
        }

        @Override
        protected void onError(Exception e) {
            if (stringCallback != null) {
                stringCallback.onError(e);
            }
        }

        @Override
        protected void onSuccess(String result) {
            if (stringCallback != null) {
                stringCallback.onSuccess(result);
            }
        }

        @Override
        protected String request(Object... params) throws Exception {
            return webService.forgetPassword(userName);
        }
    }

    /**
     * onSuccess receives the sign-in String from UserLoginTask, the RtmManager response from an
     * RtmManager login, or a bare Object from onAuthorized.
     */
    public interface LoginCallback {
        void onSuccess(Object response);

        void onError(Exception e);
    }
}
