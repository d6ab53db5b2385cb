/*
 * Holds one saved login record (name, email, password, salt, device details, host, port, timestamp
 * and a default flag) and converts it to and from a HashMap keyed by the strings listed in KEYS.
 * Integer fields go into the map boxed and are read back through toString, so they survive whether
 * the map holds an Integer or numeric text. String fields are cast straight from the map.
 */
package com.honeywell.his.ha.dc.auth.model;

import java.io.Serializable;
import java.util.HashMap;

public class UserCredential implements Serializable {

    private String mUserName;
    private String mUserEmail;
    /**
     * saveSession stores the PasswordHasher output here, not the password as entered.
     */
    private String mPassword;
    private String mSalt;
    private String mPhoneNumber;
    /**
     * saveSession fills this with the device id.
     */
    private String mIMEI;
    private String mTimestamp;
    /**
     * Stays 0 unless set; saveSession writes 1 for the record it inserts.
     */
    private int mIsDefault = 0;
    private String mPasswordH;
    private String mHost;
    private int mConnectionPort = 0;
    /**
     * Eleven keys, all of which getHashMap writes.
     */
    public static String[] KEYS = {"userName", "userEmail", "phoneNumber", "imei", "password", "salt", "timestamp", "isDefault", "password_h", "host", "connectionPort"};

    public UserCredential() {
    }

    /**
     * Null fields are stored as null values; the two int fields are boxed to Integer.
     */
    public HashMap<String, Object> getHashMap() {
        HashMap<String, Object> map = new HashMap();
        map.put("userName", this.mUserName);
        map.put("userEmail", this.mUserEmail);
        map.put("phoneNumber", this.mPhoneNumber);
        map.put("imei", this.mIMEI);
        map.put("password", this.mPassword);
        map.put("salt", this.mSalt);
        map.put("timestamp", this.mTimestamp);
        map.put("isDefault", this.mIsDefault);
        map.put("password_h", this.mPasswordH);
        map.put("host", this.mHost);
        map.put("connectionPort", this.mConnectionPort);
        return map;
    }

    public UserCredential(String name, String email, String password, String salt, String password_h, String phone, String imei, String host, String timestamp, int isDefault, int connectionPort) {
        this.setUserName(name);
        this.setUserEmail(email);
        this.setPassword(password);
        this.setSalt(salt);
        this.setPhoneNumber(phone);
        this.setIMEI(imei);
        this.setTimestamp(timestamp);
        this.setIsDefault(isDefault);
        this.setPasswordH(password_h);
        this.setHost(host);
        this.setConnectionPort(connectionPort);
    }

    /**
     * Each String field is cast directly, so a non-String value under its key throws a
     * ClassCastException.
     */
    public UserCredential(HashMap<String, Object> hashMap) {
        this.setUserName((String)hashMap.get("userName"));
        this.setUserEmail((String)hashMap.get("userEmail"));
        this.setPhoneNumber((String)hashMap.get("phoneNumber"));
        this.setIMEI((String)hashMap.get("imei"));
        this.setPassword((String)hashMap.get("password"));
        this.setSalt((String)hashMap.get("salt"));
        this.setTimestamp((String)hashMap.get("timestamp"));

        // A missing key throws a NullPointerException and unparsable text throws a
        // NumberFormatException; both are caught, and the flag stays 0. Example: Integer 1 or the
        // text "1" gives 1, and "yes" leaves 0.
        try {
            this.setIsDefault(Integer.parseInt(hashMap.get("isDefault").toString()));
        } catch (Exception e) {
        }

        this.setHost((String)hashMap.get("host"));
        this.setPasswordH((String)hashMap.get("password_h"));
        int port = 0;

        try {
            // A missing key or unparsable text gives 0. Example: "8080" gives 8080, and "x" gives
            // 0.
            port = hashMap.get("connectionPort") == null ? port : Integer.parseInt(hashMap.get("connectionPort").toString());
        } catch (Exception e) {
            port = 0;
        }

        this.setConnectionPort(port);
    }

    public String getUserName() {
        return this.mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getUserEmail() {
        return this.mUserEmail;
    }

    public void setUserEmail(String mUserEmail) {
        this.mUserEmail = mUserEmail;
    }

    public String getPhoneNumber() {
        return this.mPhoneNumber;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public String getIMEI() {
        return this.mIMEI;
    }

    public void setIMEI(String mIMEI) {
        this.mIMEI = mIMEI;
    }

    public String getPassword() {
        return this.mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getTimestamp() {
        return this.mTimestamp;
    }

    public void setTimestamp(String mTimestamp) {
        this.mTimestamp = mTimestamp;
    }

    public String getHost() {
        return this.mHost;
    }

    public void setHost(String mHost) {
        this.mHost = mHost;
    }

    public int getIsDefault() {
        return this.mIsDefault;
    }

    public void setIsDefault(int mIsDefault) {
        this.mIsDefault = mIsDefault;
    }

    public int getConnectionPort() {
        return this.mConnectionPort;
    }

    public void setConnectionPort(int mConnectionPort) {
        this.mConnectionPort = mConnectionPort;
    }

    public String getPasswordH() {
        return this.mPasswordH;
    }

    public void setPasswordH(String mPasswordH) {
        this.mPasswordH = mPasswordH;
    }

    public String getSalt() {
        return this.mSalt;
    }

    public void setSalt(String salt) {
        this.mSalt = salt;
    }
}
