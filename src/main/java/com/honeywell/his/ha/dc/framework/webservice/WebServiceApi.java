/*
 * Declares the web-service operations the app uses. The account, password, disclaimer, upload and
 * report calls block and return the server reply as a String, and any of them may throw an
 * Exception. The salt, client-id, download and private-data calls return nothing and deliver their
 * results through WebServiceClient.ResultCallback instead.
 */
package com.honeywell.his.ha.dc.framework.webservice;

import com.honeywell.his.ha.dc.app.rtm.RTMModels;
import com.honeywell.his.ha.dc.framework.app.ReportData;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;

import okhttp3.ResponseBody;

import java.security.NoSuchProviderException;

import retrofit2.Response;

public interface WebServiceApi {
    String getUserAccount(String userName) throws Exception;

    String forgetPassword(String userName) throws Exception;

    String acceptDisclaimer(String userName, boolean isAgree, String agreementVersion, String phoneId) throws Exception;

    /**
     * The raw bytes are sent along with the device, header and parsed log data they belong to.
     */
    String uploadData(String userName, String phoneId, BaseDevice baseDevice, LogHeader header, LogData logData, byte[] rawData) throws Exception;

    String uploadCalBumpReport(String userName, String phoneId, LogHeader logHeader, ReportData reportData) throws Exception;

    String signIn(String userName, String encryptedPassword, String phoneId, String appVersion, String agreementVersion) throws Exception;

    String modifyPassword(String userName, String oldPassword, String newPassword, String confirmPassword) throws Exception;

    /**
     * The result reaches the callback, not a return value.
     */
    void requestSalt(final String userAccount, final WebServiceClient.ResultCallback<RTMModels.GetSaltResult> callback);

    /**
     * The callback receives the whole Retrofit Response, so the status and headers are visible as
     * well as the body. The method itself declares NoSuchProviderException.
     */
    void requestClientId(final String account, final String password, final WebServiceClient.ResultCallback<Response<RTMModels.GetClintIDResult>> callback) throws NoSuchProviderException;

    /**
     * The callback receives the raw OkHttp ResponseBody, so the caller reads and closes the
     * stream.
     */
    void downloadAsync(final String url, int connectTimeout, final WebServiceClient.ResultCallback<ResponseBody> callback);

    void agreePrivateData(final String url, int connectTimeout, final WebServiceClient.ResultCallback<Object> callback);

    /**
     * Keeps the session token that later messages carry in their metadata.
     */
    void setSessionToken(String sessionToken);
}
