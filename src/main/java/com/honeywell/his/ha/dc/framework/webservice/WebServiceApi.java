package com.honeywell.his.ha.dc.framework.webservice;

import com.honeywell.his.ha.dc.app.rtm.RTMModels;
import com.honeywell.his.ha.dc.framework.app.ReportData;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;

import okhttp3.ResponseBody;

import java.security.NoSuchProviderException;

import retrofit2.Response;

/**
 * The String-returning methods return their result directly and report failure by throwing. The
 * void methods deliver their result through WebServiceClient.ResultCallback.
 */
public interface WebServiceApi {
    String queryRequest(String url) throws Exception;

    String fetchSync(String url) throws Exception;

    String sendRequest(String serviceUrl, boolean isGetData, String url, String params) throws Exception;

    String uploadData(String timeout, String serviceUrl, BaseDevice baseDevice, LogHeader header, LogData logData, byte[] logBytes) throws Exception;

    String sendDeviceRequest(String token, String serviceUrl, LogHeader logHeader, ReportData reportData) throws Exception;

    String sendAuthRequest(String host, String url, String userName, String token, String extras) throws Exception;

    String sendLoginRequest(String host, String url, String userName, String password) throws Exception;

    void requestSalt(final String url, final WebServiceClient.ResultCallback<RTMModels.GetSaltResult> callback);

    /**
     * NoSuchProviderException is thrown to the caller rather than passed through the callback.
     */
    void requestClientId(final String url, final String token, final WebServiceClient.ResultCallback<Response<RTMModels.GetClintIDResult>> callback) throws NoSuchProviderException;

    void downloadAsync(final String url, int connectTimeout, final WebServiceClient.ResultCallback<ResponseBody> callback);

    void requestAsync(final String url, int connectTimeout, final WebServiceClient.ResultCallback<Object> callback);

    /**
     * Requests to cancel are identified by their service URL.
     */
    void cancelRequest(String serviceUrl);
}
