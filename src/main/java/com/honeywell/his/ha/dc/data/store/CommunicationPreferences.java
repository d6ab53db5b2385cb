/*
 * Keeps the connection settings for two server modes in the commu_config file: server 1 uses a
 * plain IP address and port, and server 2 uses an RTM URL and port. Setters write through the
 * shared editor and update the matching field, while getters re-read the file through the
 * multi-process view. getServer decides which set of keys the interval, host and port methods use.
 * An alarm broadcast received by alarmReceiver overrides the program interval while the alarm is
 * active.
 */
package com.honeywell.his.ha.dc.data.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.getcapacitor.JSObject;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;

public class CommunicationPreferences extends BasePreferences {

    private static CommunicationPreferences instance;
    private AppPreferences appPreferences;
    public static int DEFAULT_CLOUD_INTERVAL = 5000;

    public static int DEFAULT_RTM_INTERVAL = 5000;

    /**
     * A port of -1 makes saveConnectionSettings report failure.
     */
    private int dataPort = -1;
    private int rtmDataPort = -1;

    private int dataInterval = 2000;
    private int prgDataInterval = 10000;
    private int rtmDeviceDataInterval = 2000;
    private int rtmCloudDataInterval = 10000;

    private String ipAddress;
    private String mqttService;
    private String sessionToken;

    /**
     * 1 means cloud mode (IP address) and 2 means device mode (RTM URL).
     */
    private int server = 1;

    private String rtmUserSalt;
    private String rtmAesKey;
    private String rtmUrl;
    private String rtmEncryptKey;
    private String rtmHashPassword;
    private String rtmUserName;
    private String rtmClientId;
    private int rtmUrlRadioGroup = 1;
    private long rtmPasswordUpdateTime;
    private boolean httpsType = true;
    /**
     * Set only by alarmReceiver, so it starts false and reflects the last alarm broadcast this
     * process received.
     */
    private boolean alarmOn;

    private CommunicationPreferences(Context context) {
        super(context);
        // Assigned before any preferences access, so the cached editor and every read bind to this
        // file rather than the base default.
        prefsName = "commu_config";
        appPreferences = AppPreferences.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.honeywell.ACTION_HAS_ALARM");
        // Java runs the alarmReceiver field initializer before this constructor body, so the
        // receiver is non-null here.
        context.registerReceiver(alarmReceiver, filter);
    }

    /**
     * Only the first Context is kept, and that Context also receives the alarm receiver
     * registration.
     */
    public static CommunicationPreferences getInstance(Context c) {
        if (instance == null) {
            instance = new CommunicationPreferences(c);
        }

        return instance;
    }

    /**
     * Lists the two fixed cloud hosts, then the stored RTM URL if it matches neither. Each entry
     * is written as host, three dashes and the RTM port, followed by a space. With the default
     * port and a custom URL, the text holds three entries, each ending in ---51883.
     */
    private String buildHostDescription() {
        StringBuilder hostModelInfo = new StringBuilder();
        hostModelInfo.append("https://ss.cloud.example").append("---").append(getRtmDataPort()).append(" ");
        hostModelInfo.append("https://sseu.cloud.example").append("---").append(getRtmDataPort()).append(" ");
        if (!TextUtils.equals(getRtmUrl(), "https://ss.cloud.example") && !TextUtils.equals(getRtmUrl(), "https://sseu.cloud.example")) {
            hostModelInfo.append(getRtmUrl()).append("---").append(getRtmDataPort()).append(" ");
        }
        return hostModelInfo.toString();
    }

    // preference key of the RTM URL for the selected host group
    private String getRtmUrlKey() {
        // Group 1 maps to the default key and 2 to the custom key. Any other value, such as 0 or
        // 3, maps to the third key.
        return getRtmUrlRadioGroup() == 1 ? "rtm ipAddress" : (getRtmUrlRadioGroup() == 2 ? "rtm ipAddress custom" : "rtm ipAddress emea");
    }

    public int getServer() {
        // Returns 2 when nothing is stored, so a fresh install starts in device mode.
        server = getMultiProcessPrefs().getInt("Server", 2);
        return server;
    }

    public boolean isHttpsType() {
        httpsType = getMultiProcessPrefs().getBoolean("https_type", true);
        return this.httpsType;
    }

    /**
     * For values other than 1 or 2, both checks are false, so callers that test only
     * isServerDevice treat those values as cloud mode.
     */
    public boolean isServerCloud() {
        return getServer() == 1;
    }

    public boolean isServerDevice() {
        return getServer() == 2;
    }

    /**
     * In device mode the value goes to the RTM cloud interval key, which getPrgDataInterval also
     * reads in that mode.
     */
    public void setPrgDataInterval(int dataInterval) {
        if (isServerDevice()) {
            setRtmCloudDataInterval(dataInterval);
        } else {
            this.prgDataInterval = dataInterval;
            getMultiProcessEditor().putInt("prgDataInterval", this.prgDataInterval);
            getMultiProcessEditor().commit();
        }
    }

    public boolean saveConnectionSettings(String ipAddress, int ipPort, String rtmUrl, int rtmPort, int connectType) {
        // This must run first, because the branch below reads the server field it assigns. Server
        // 2 (device mode) stores the RTM URL and port. Any other value stores the IP address and
        // port, which getHostAddress and getActiveDataPort then return.
        setServer(connectType);
        if (server != 2) {
            setIpAddress(ipAddress);
            setDataPort(ipPort);
            // The check uses the fields just written. An empty address or a port of -1 is still
            // stored, but the IP is then marked as not set and false is returned.
            if (StringUtil.isEmpty(this.ipAddress) || this.dataPort == -1) {
                appPreferences.setIpSet(false);
                return false;

            } else {
                appPreferences.setIpSet(true);
                return true;
            }
        } else {
            setRtmUrl(rtmUrl);
            setRtmDataPort(rtmPort);
            // A URL starting with https sets the HTTPS flag true; any other scheme, such as http,
            // sets it false.
            setHttpsType(rtmUrl.startsWith("https"));
            if (StringUtil.isEmpty(this.rtmUrl) || this.rtmDataPort == -1) {
                appPreferences.setIpSet(false);
                return false;

            } else {
                appPreferences.setIpSet(true);
                return true;
            }
        }
    }

    public void setRtmAesKey(String aesKey) {
        this.rtmAesKey = aesKey;
        getEditor().putString("RTM_AES_KEY", this.rtmAesKey);
        getEditor().commit();
    }

    public void setRtmUserSalt(String userSalt) {
        this.rtmUserSalt = userSalt;
        getEditor().putString("RTM_USER_SALT", this.rtmUserSalt);
        getEditor().commit();
    }

    /**
     * Device mode stores the value under rtmDeviceDataInterval, the key getDataInterval reads in
     * that mode.
     */
    public void setDataInterval(int interval) {
        if (isServerDevice()) {
            setRtmDeviceDataInterval(interval);
        } else {
            this.dataInterval = interval;
            getMultiProcessEditor().putInt("dataInterval", this.dataInterval);
            getMultiProcessEditor().commit();
        }
    }

    public void setHttpsType(boolean httpsType) {
        this.httpsType = httpsType;
        getEditor().putBoolean("https_type", httpsType);
        getEditor().commit();
    }

    public void setMqttService(String newValue) {
        this.mqttService = newValue;
        getEditor().putString("MQTT Service", mqttService);
        getEditor().commit();
    }

    public void setDataPort(int newValue) {
        this.dataPort = newValue;
        getEditor().putInt("DataPort", dataPort);
        getEditor().commit();
    }

    public void setIpAddress(String newValue) {
        this.ipAddress = newValue;
        getEditor().putString("ipAddress", this.ipAddress);
        getEditor().commit();
    }

    public void setRtmClientId(String clientId) {
        this.rtmClientId = clientId;
        this.getEditor().putString("RTM client id", this.rtmClientId);
        this.getEditor().commit();
    }

    public void setRtmCloudDataInterval(int newValue) {
        this.rtmCloudDataInterval = newValue;
        getMultiProcessEditor().putInt("rtmCloudDataInterval", rtmCloudDataInterval);
        getMultiProcessEditor().commit();
        Log.log(Log.Level.INFO, "dev11", "setCloud " + this.rtmCloudDataInterval);
    }

    public void setRtmDeviceDataInterval(int newValue) {
        this.rtmDeviceDataInterval = newValue;
        getMultiProcessEditor().putInt("rtmDeviceDataInterval", rtmDeviceDataInterval);
        Log.log(Log.Level.INFO, "dev11", "setDevice " + this.rtmDeviceDataInterval);
        getMultiProcessEditor().commit();
    }

    public void setRtmEncryptKey(String rtmEncryptKey) {
        this.rtmEncryptKey = rtmEncryptKey;
        getEditor().putString("RTM Encrypt Key", rtmEncryptKey);
        getEditor().commit();
    }

    public void setRtmHashPassword(String rtmHashPassword) {
        this.rtmHashPassword = rtmHashPassword;
        this.getEditor().putString("RTM hash password", this.rtmHashPassword);
        this.getEditor().commit();
    }

    public void setRtmUserName(String rtmUserName) {
        this.rtmUserName = rtmUserName;
        this.getEditor().putString("RTM user name", this.rtmUserName);
        this.getEditor().commit();
    }

    public void setRtmDataPort(int rtmPort) {
        this.rtmDataPort = rtmPort;
        this.getEditor().putInt("rtm DataPort", this.rtmDataPort);
        this.getEditor().commit();
    }

    public void setRtmUrl(String rtmUrl) {
        this.rtmUrl = rtmUrl;
        // The URL is stored under the key for whichever group getRtmUrlRadioGroup returns at this
        // moment.
        this.getEditor().putString(this.getRtmUrlKey(), this.rtmUrl);
        this.getEditor().commit();
    }

    public void setRtmPasswordUpdateTime(long rtmPasswordUpdateTime) {
        this.rtmPasswordUpdateTime = rtmPasswordUpdateTime;
        this.getEditor().putLong("rtm password update time", this.rtmPasswordUpdateTime);
        this.getEditor().commit();
    }

    /**
     * Also updates the field at once, which saveConnectionSettings reads right after calling this.
     */
    public void setServer(int server) {
        this.server = server;
        this.getEditor().putInt("Server", this.server);
        this.getEditor().commit();
    }

    public void setSessionToken(String newSessionToken) {
        sessionToken = newSessionToken;
        getEditor().putString("session_token", sessionToken);
        getEditor().commit();
    }

    /**
     * An active alarm overrides everything and returns 5000. Otherwise device mode uses the RTM
     * cloud interval, floored at 5000. Cloud mode uses prgDataInterval, default 10000, floored at
     * 6000, so a stored 3000 returns 6000.
     */
    public int getPrgDataInterval() {
        if (!this.alarmOn) {
            if (isServerDevice()) {
                return getRtmCloudDataInterval();
            }
            this.prgDataInterval = this.getMultiProcessPrefs().getInt("prgDataInterval", 10000);
            if (this.prgDataInterval < 6000) {
                this.prgDataInterval = 6000;
            }
            return this.prgDataInterval;
        }
        Log.log(Log.Level.INFO, "dev11", "Alarm is on");
        return 5000;
    }

    public String getRtmAesKey() {
        rtmAesKey = getMultiProcessPrefs().getString("RTM_AES_KEY", "");
        return rtmAesKey;
    }

    public String getRtmUserSalt() {
        rtmUserSalt = getMultiProcessPrefs().getString("RTM_USER_SALT", "");
        return rtmUserSalt;
    }

    /**
     * Device mode reads the RTM device interval that setDataInterval writes there. The result is
     * floored at 5000, so a stored 2000 returns 5000.
     */
    public int getDataInterval() {
        dataInterval = getMultiProcessPrefs().getInt(isServerDevice() ? "rtmDeviceDataInterval" : "dataInterval", 5000);
        if (dataInterval < 5000) {
            dataInterval = 5000;
        }
        return dataInterval;
    }

    /**
     * Device mode returns the RTM port, default 51883; otherwise the IP port is returned, default
     * 9093.
     */
    public int getActiveDataPort() {
        this.dataPort = this.getMultiProcessPrefs().getInt("DataPort", 9093);
        if (isServerDevice()) {
            return this.getRtmDataPort();
        }
        return this.getDataPort();
    }

    /**
     * hostAddress is always the RTM URL, whatever the server mode.
     */
    public JSObject toJsObject() {
        JSObject hostListObj = new JSObject();
        hostListObj.put("hostAddress", this.getRtmUrl());
        hostListObj.put("hostModelInfo", this.buildHostDescription());
        return hostListObj;
    }


    public String getHostAddress() {
        if (isServerDevice()) {
            return getRtmUrl();
        } else {
            return getIpAddress();
        }
    }

    public String getMqttService() {
        mqttService = getMultiProcessPrefs().getString("MQTT Service", "");
        return mqttService;
    }

    public int getDataPort() {
        dataPort = getMultiProcessPrefs().getInt("DataPort", 9093);
        return dataPort;
    }

    public String getIpAddress() {
        ipAddress = getMultiProcessPrefs().getString("ipAddress", "");
        return ipAddress;
    }

    public String getRtmClientId() {
        rtmClientId = getMultiProcessPrefs().getString("RTM client id", "");
        return rtmClientId;
    }

    public int getRtmCloudDataInterval() {
        // The default is the field's current value, 10000 at first or else the last value read or
        // set. The result is floored at 5000.
        this.rtmCloudDataInterval = getMultiProcessPrefs().getInt("rtmCloudDataInterval", this.rtmCloudDataInterval);
        if (this.rtmCloudDataInterval < 5000) {
            this.rtmCloudDataInterval = 5000;
        }
        return this.rtmCloudDataInterval;
    }

    public String getRtmEncryptKey() {
        rtmEncryptKey = getMultiProcessPrefs().getString("RTM Encrypt Key", "");
        return rtmEncryptKey;
    }

    public String getRtmHashPassword() {
        // Once a non-empty value is held in memory, it is returned without re-reading the file, so
        // a value written by another process is not seen. setRtmHashPassword updates the field, so
        // writes made through this instance are seen.
        if (!StringUtil.isEmpty(rtmHashPassword)) {
            return rtmHashPassword;
        }
        rtmHashPassword = getMultiProcessPrefs().getString("RTM hash password", "");
        return rtmHashPassword;
    }

    public String getRtmUserName() {
        // Cached in the same way as the hash password: a non-empty value in memory skips the file
        // read.
        if (!StringUtil.isEmpty(rtmUserName)) {
            return rtmUserName;
        }
        rtmUserName = getMultiProcessPrefs().getString("RTM user name", "");
        return rtmUserName;
    }

    public int getRtmDataPort() {
        rtmDataPort = getMultiProcessPrefs().getInt("rtm DataPort", 51883);
        return rtmDataPort;
    }

    public String getRtmUrl() {
        // Reads the key for the selected group. When nothing is stored under that key, the first
        // fixed cloud host from buildHostDescription is returned.
        rtmUrl = getMultiProcessPrefs().getString(getRtmUrlKey(), "https://ss.cloud.example");
        return rtmUrl;
    }


    public int getRtmUrlRadioGroup() {
        // Returns 1, the default-URL group, when nothing is stored.
        rtmUrlRadioGroup = getMultiProcessPrefs().getInt("rtm url radio group select", 1);
        return rtmUrlRadioGroup;
    }

    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Ignores a null action or any other action before reading the extra.
            if (action == null || !action.equals("com.honeywell.ACTION_HAS_ALARM")) {
                return;
            }
            // A missing extra counts as no alarm, which turns off the override in
            // getPrgDataInterval.
            alarmOn = intent.getBooleanExtra("ifHasAlarm", false);
            Log.log(Log.Level.INFO, "dev11", "shouguangbo " + alarmOn);
        }
    };

}
