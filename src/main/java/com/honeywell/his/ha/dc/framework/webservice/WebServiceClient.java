/*
 * Sends the app's account, datalog and calibration/bump requests to a server over two transports.
 * One path wraps a protobuf request in a common.PRGMessage envelope with the account and any
 * session token, Base64-encodes it, and sends it synchronously through LiveRequestExecutor;
 * failures come back as thrown exceptions. The other path calls AccountService through Retrofit
 * and RxJava on the io scheduler and hands results to a ResultCallback on the Android main thread.
 * getApiService rebuilds that Retrofit proxy whenever the configured URL changes, reusing one
 * static OkHttpClient. The upload methods turn LogHeader/LogData and ReportData into nested
 * raeinstrument and calbump builders before sending.
 */
package com.honeywell.his.ha.dc.framework.webservice;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.protobuf.ByteString;
import com.honeywell.his.ha.dc.app.rtm.RTMModels;
import com.honeywell.his.ha.dc.cs.security.AesCtrCipher;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;
import com.honeywell.his.ha.dc.c.d.device.SensorUnit;
import com.honeywell.his.ha.dc.c.c.datalog.EventData;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.c.c.datalog.SensorData;
import com.honeywell.his.ha.dc.c.c.datalog.SensorInfo;
import com.honeywell.his.ha.dc.datalog.model.SensorReadingType;
import com.honeywell.his.ha.dc.datalog.model.SensorStatus;
import com.honeywell.his.ha.dc.auth.callback.AccountService;
import com.honeywell.his.ha.dc.manager.RecordService;
import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.bumpcalireport.DevInfo;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.framework.app.ReportData;
import com.honeywell.his.ha.dc.framework.app.SensorResultData;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import java.net.SocketTimeoutException;
import java.security.NoSuchProviderException;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import message.common;
import message.model.calbump;
import message.model.mobileapp;
import message.operation.calbumpmng;
import message.operation.dcmng;
import message.operation.mobileappmng;
import message.operation.usermng;
import message.raeinstrument;

/**
 * webservice Http客户端的实现
 */

public class WebServiceClient implements WebServiceApi {

    /**
     * Lazily created by getInstance with no locking; because the constructor is public, callers
     * can also make separate instances that do not share sessionToken or apiService.
     */
    private static WebServiceClient instance;
    private static final String TAG = WebServiceClient.class.getSimpleName() + "";
    /**
     * Retrofit proxy cached together with retrofit and baseUrl; read only through getApiService,
     * which replaces it when the URL changes.
     */
    private AccountService apiService;
    /**
     * Used for CommunicationPreferences, LiveRequestExecutor lookup and string resources; the
     * instance built by getInstance keeps the first context it was given.
     */
    private Context context;
    //存储当前的会话id，方便在通讯中使用
    private String sessionToken = null;


    //添加rtm rxjava
    private Retrofit retrofit;
    /**
     * URL the current retrofit was built with, compared on each getApiService call to decide
     * whether to rebuild.
     */
    private String baseUrl;
    /**
     * Static, so every WebServiceClient and every rebuilt Retrofit shares one connection pool and
     * one TLS setup.
     */
    private static OkHttpClient cachedHttpClient;


    /**
     * 创建OkHttpClient对象
     */
    public static OkHttpClient createHttpClient() {
        //避免重复创建
        if (cachedHttpClient != null) {
            // Later calls return this same client, so the interceptor and SSL settings below are
            // applied only on the first build.
            return cachedHttpClient;
        }

        // 手动创建一个OkHttpClient
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        //配置日志拦截器（OkHttp的日志拦截器）
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        //不输出日志
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Level NONE means the interceptor logs nothing; because the client is shared, raising the
        // level here affects every Retrofit request.
        httpClientBuilder.addInterceptor(loggingInterceptor);

        // OkHttp takes the socket factory and trust manager as a matching pair; both come from
        // SslConfig, along with the hostname verifier on the next line.
        httpClientBuilder.sslSocketFactory(SslConfig.getSocketFactory(), SslConfig.getTrustManager());
        httpClientBuilder.hostnameVerifier(SslConfig.getHostnameVerifier());

        //构建OkHttpClient对象
        cachedHttpClient = httpClientBuilder.build();
        return cachedHttpClient;
    }


    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static WebServiceClient getInstance(Context context) {
        if (null == instance) {
            instance = new WebServiceClient(context);
        }
        return instance;
    }


    /**
     * Stores the context that every later preference lookup, executor lookup and getString call
     * goes through.
     */
    public WebServiceClient(Context context) {
        this.context = context;
        if (getAppConfig() == null)
            instance = null;
    }

    /**
     * 设置当前的会话id
     */
    @Override
    public void setSessionToken(String sessionToken) {
        // Nothing is sent here; sendMessage copies the token into the metadata of each envelope it
        // builds from now on, and null leaves the field unset.
        this.sessionToken = sessionToken;
    }


    /**
     * Builds a GetUserAccount query for the name and returns the server's message text from
     * sendMessage, or throws as sendMessage does.
     */
    @Override
    public String getUserAccount(String userName) throws Exception {
        usermng.GetUserAccount.Builder qryMsg = usermng.GetUserAccount.newBuilder();
        qryMsg.setUserAccount(userName);

        // The canonical Java class name of the protobuf type goes into the envelope as the message
        // class, paired with the serialized bytes.
        String messageClass = qryMsg.build().getClass().getCanonicalName();
        return sendMessage(userName, messageClass, qryMsg.build().toByteString());
    }


    @Override
    public void agreePrivateData(String userName, int iAgree, final ResultCallback<Object> resultCallback) {

        // iAgree is sent as text by string concatenation, e.g. 1 becomes "1". Each emitted item
        // reaches onSuccess and any failure reaches onError2, both on the main thread; completion
        // does nothing, and the returned Disposable is not kept, so the call cannot be cancelled
        // from here.
        getApiService().agreePrivateData(iAgree + "", userName).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeWith(new DisposableObserver<Object>() {

                    @Override
                    public void onNext(Object responseBody) {

                        resultCallback.onSuccess(responseBody);


                    }

                    @Override
                    public void onError(Throwable throwable) {

                        resultCallback.onError2(throwable);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * Looked up on each call rather than cached; sendMessage sends every protobuf request through
     * the object returned here.
     */
    private LiveRequestExecutor getAppConfig() {
        return LiveRequestExecutor.getInstance(context);
    }

    /**
     * 获取AccountService的实例，如果URL有改变，那么就会重新生成实例
     *
     * @return AccountService的实例
     */
    private synchronized AccountService getApiService() {

        //获取rtm请求的URL，并按https或http类型在前面拼接上前缀
        CommunicationPreferences communicationPreferences = CommunicationPreferences.getInstance(context);
        // Read from preferences on every call, so a changed URL takes effect on the next Retrofit
        // request without restarting the client.
        String url = communicationPreferences.getRtmUrl();
        String prefix = communicationPreferences.isHttpsType() ? "" : "";
        if (!url.startsWith(prefix)) {
            url = prefix + url;
        }

        //如果URL有变化，那么重新生成ApiSerivce实例
        if (retrofit == null || apiService == null || !url.equals(baseUrl)) {
            // baseUrl is recorded before the build, and the next call compares the URL against it
            // to decide whether to rebuild.
            baseUrl = url;


            // 设置gson的序列化方式格式
            Gson gson = new GsonBuilder()
                    //设置GSon的宽松解析
                    .setLenient()
                    .create();

            Retrofit.Builder builder = new Retrofit.Builder();
            // Retrofit rejects a base URL that is not valid HTTP(S) or whose path does not end in
            // "/", throwing IllegalArgumentException from here.
            builder.baseUrl(url);
            builder.addConverterFactory(GsonConverterFactory.create(gson));
            // The RxJava2 adapter lets AccountService methods return Observable, which the async
            // methods subscribe to.
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            // Uses the shared static client, so a rebuilt Retrofit keeps the same TLS and logging
            // setup.
            builder.client(createHttpClient());


            retrofit = builder.build();
            // A new proxy replaces the old one; callers that already hold the old apiService keep
            // using the old base URL.
            apiService = retrofit.create(AccountService.class);
        }
        return apiService;

    }

    /**
     * Each Retrofit-based method calls onSuccess once per emitted item and onError2 on failure,
     * both delivered on the Android main thread.
     */
    public interface ResultCallback<T> {
        // 请求成功回调
        void onSuccess(final T t);

        // 请求失败回调
        void onError2(final Throwable throwable);

    }


    @Override
    public String signIn(String userName, String encryptedStr, String phoneId, String appVersion, final String agreementVersion) throws Exception {

        // The password string is placed in the message as given, and the phone id is nested in a
        // MobilePhone sub-message.
        mobileappmng.AppSignIn.Builder loginMsg = mobileappmng.AppSignIn.newBuilder();
        loginMsg.setUserAccount(userName);
        loginMsg.setPassword(encryptedStr);

        mobileapp.MobilePhone.Builder phoneInfo = mobileapp.MobilePhone.newBuilder();
        phoneInfo.setPhoneId(phoneId);

        // The protobuf field takes the numeric value of the AppType enum, not the enum itself.
        loginMsg.setAppType(mobileapp.AppType.APP_DC.getNumber());
        loginMsg.setMobilePhoneInfo(phoneInfo);
        loginMsg.setClientVersion(appVersion);
        // This fixed revision text is sent whatever agreementVersion the caller passes.
        loginMsg.setDisclaimerRevision("1.0");

        // The message is built twice, once for its class name and once for its bytes; both builds
        // come from the same builder state, so they match.
        return sendMessage(userName, loginMsg.build().getClass().getCanonicalName(), loginMsg.build().toByteString());

    }


    @Override
    public void downloadAsync(String userName, int type, final ResultCallback<ResponseBody> callback) {

        // The type value is passed unchanged to AccountService.downloadDocument; the raw
        // ResponseBody goes to the callback on the main thread.
        AccountService apiService = getApiService();
        Observable<ResponseBody> observable = apiService.downloadDocument(userName, type);
        DisposableObserver<ResponseBody> tDisposableObserver = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody downloadBody) {
                        callback.onSuccess(downloadBody);
                    }

                    @Override
                    public void onComplete() {
                        Log.log(Log.LogLevel.ERROR, TAG, "downloadLegalDocument onComplete");

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        callback.onError2(throwable);
                    }
                });
    }


    /**
     * Wraps the serialized inner message in a MessageContent with its class name, adds metadata
     * with the account and any session token, and sends the whole envelope. Every protobuf-based
     * public method here goes through this.
     */
    private String sendMessage(String userAccount, String messageClass, ByteString messageData) throws Exception {
        common.PRGMessage.Builder reqMsg = common.PRGMessage.newBuilder();

        common.MessageContent.Builder contentMsg = common.MessageContent.newBuilder();
        contentMsg.setMessageClass(messageClass);
        contentMsg.setMessageData(messageData);
        reqMsg.setMessageContent(contentMsg);

        common.MessageMetaData.Builder metaMsg = common.MessageMetaData.newBuilder();
        metaMsg.setUserAccount(userAccount);
        // Before a token is set, for example on sign-in, the metadata carries only the user
        // account.
        if (sessionToken != null) {
            metaMsg.setSessionToken(sessionToken);
        }
        reqMsg.setMessageMetadata(metaMsg);


        // This is the canonical class name of common.PRGMessage itself, so the executor receives
        // the envelope type alongside its data.
        String messageClassWrapper = reqMsg.build().getClass().getCanonicalName();
        // NO_WRAP keeps the Base64 text on one line, with no inserted line breaks.
        String requestData = Base64.encodeToString(reqMsg.build().toByteArray(), Base64.NO_WRAP);
        // The executor returns a SoapResult directly, so the calling thread waits for the reply;
        // this must not run on the main thread if the executor does network I/O there.
        SoapResult result = getAppConfig().sendMessage(SoapMethod.SEND_MESSAGE, messageClassWrapper, requestData);

        // Codes are checked before isSuccess: 1005 becomes RequestException and 1001 becomes
        // ResponseException, so callers can catch them apart. Any other unsuccessful result is a
        // plain Exception carrying the server message, and success returns that message text.
        if (result.getCode() == 1005) {
            throw new RequestException(result.getMessage());
        } else if (result.getCode() == 1001) {
            throw new ResponseException(result.getMessage());
        } else if (!result.isSuccess()) {
            throw new Exception(result.getMessage());
        } else {
            return result.getMessage();
        }
    }

    /**
     * Builds UploadInstrumentDatalog in nested order: common instrument info, then the header with
     * sensor basics, then one record per event. It then sends the result with retries on socket
     * timeouts.
     */
    @Override
    public String uploadData(String userName, String phoneId, BaseDevice baseDevice, LogHeader logHeader, LogData logData, byte[] rawData) throws Exception {
        // -> UploadInstrumentDatalog
        dcmng.UploadInstrumentDatalog.Builder uploadInstrMsg = dcmng.UploadInstrumentDatalog.newBuilder();
        uploadInstrMsg.setUserAccount(userName);
        uploadInstrMsg.setPhoneId(phoneId);

        // ----> InstrumentDatalog
        raeinstrument.InstrumentDatalog.Builder instrDatalog = raeinstrument.InstrumentDatalog.newBuilder();
        // -------> InstrumentCommonInfo
        raeinstrument.InstrumentCommonInfo.Builder instCommonInfo = raeinstrument.InstrumentCommonInfo.newBuilder();
        instCommonInfo.setSerialNumber(logHeader.getInstrSN());
        // The instrument ID is narrowed to int by a cast, so values beyond int range wrap.
        instCommonInfo.setProductId((int) logHeader.getInstrID());
        instCommonInfo.setProductName(baseDevice.getDeviceClass().getValue());
        // ----------> Firmware_Version
        raeinstrument.Firmware_Version.Builder firmware = raeinstrument.Firmware_Version.newBuilder();
        firmware.setU8Major(logHeader.getfwVerMajor());
        firmware.setU8Minor(logHeader.getfwVerMinor());
        firmware.setU8Patch(logHeader.getfwVerPatch());
        instCommonInfo.setFirmwareVersion(firmware);
        // <---------- Firmware_Version
        // <------- InstrumentCommonInfo
        instrDatalog.setCommonInfo(instCommonInfo);

        // -------> InstrumentDatalogHeader
        raeinstrument.InstrumentDatalogHeader.Builder instrDatalogHeader = raeinstrument.InstrumentDatalogHeader.newBuilder();
        // Millisecond times become whole seconds by integer division, e.g. 90500 ms gives 90; the
        // fraction is dropped.
        instrDatalogHeader.setGmtStartTime(logHeader.getStartTime().getTime() / 1000);
        instrDatalogHeader.setGmtStopTime(logHeader.getStopTime().getTime() / 1000);
        // The raw log bytes are attached only when present and non-empty; ByteString.copyFrom
        // copies the array, so later changes to rawData do not alter the message.
        if (rawData != null && rawData.length != 0) {
            instrDatalogHeader.setRawBytes(ByteString.copyFrom(rawData));
        }
        // ---------> SensorBasicInfo * nSensorNum
        List<? extends SensorInfo> sensorInfoList = logHeader.getSensorInfos();
        int nSensorNum = sensorInfoList.size();
        // The same two sensor IDs are skipped again in buildInstrumentRecordInfo, which keeps the
        // header's sensor list and each record's sensor list aligned.
        for (int i = 0; i < nSensorNum; i++) {
            // 传感器ID为291和546的不上传
            if (sensorInfoList.get(i).getSensorID() == 291 || sensorInfoList.get(i).getSensorID() == 546) {
                continue;
            }
            instrDatalogHeader.addSensorBasicInfo(buildSensorBasicInfo(sensorInfoList.get(i)));
        }
        // <-------- SensorBasicInfo * nSensorNum
        // <------- InstrumentDatalogHeader
        instrDatalog.setHeader(instrDatalogHeader);

        // -------> InstrumentRecordInfo * nRecordCount
        String sResult = "";

        // With null logData the datalog is sent with a header but no records.
        if (logData != null) {
            int nRecordCount = logData.getEventDataList().size();
            for (int i = 0; i < nRecordCount; i++) {
                instrDatalog.addRecords(buildInstrumentRecordInfo(logHeader, logData.getEventDataList().get(i)));
            }
        }

        // <------- InstrumentRecordInfo * nRecordCount
        // <---- InstrumentDatalog
        uploadInstrMsg.setInstrumentDatalog(instrDatalog);
        // 超时时最多尝试3次
        int nTryCount = 0;
        // Only SocketTimeoutException is retried; any other exception from sendMessage propagates
        // at once. Trace: timeouts on tries 1 and 2 loop again, and the third timeout returns ""
        // instead of throwing, so callers must treat an empty result as failure.
        boolean isTry = true;
        while (isTry) {
            try {
                // Each try rebuilds the same message from the unchanged builder, so every attempt
                // sends identical bytes.
                sResult = sendMessage(userName, uploadInstrMsg.build().getClass().getCanonicalName(), uploadInstrMsg.build().toByteString());
                break;
            } catch (SocketTimeoutException e) {
                nTryCount++;
                if (nTryCount >= 3) {
                    isTry = false;
                    sResult = "";
                    break;
                }
            }
        }
        return sResult;
    }

    /**
     * Builds one record per event, keeping fixed values for fault status, power type, battery
     * percent, data channel and instrument alarm. GPS and app alarm come from the sensors flagged
     * as GPS or motion, and readings come from buildSensorRecordInfo.
     */
    private raeinstrument.InstrumentRecordInfo.Builder buildInstrumentRecordInfo(LogHeader logHeader, EventData iEventData) {
        raeinstrument.InstrumentRecordInfo.Builder instrRecordInfo = raeinstrument.InstrumentRecordInfo.newBuilder();

        //gmtTimestmp
        instrRecordInfo.setGmtTimestamp(iEventData.getDateTime().getTime() / 1000);

        //InstrumentFaultStatus
        instrRecordInfo.setInstrumentFaultStatus(0);

        //powerType
        instrRecordInfo.setPowerType(0);

        //GPS Data
        boolean bFoundGPS = false;
        //here start to parse the GPS data
        List<? extends SensorInfo> sensorInfoList = logHeader.getSensorInfos();
        // Defaults to 0 and is overwritten by each motion sensor in list order, so with several
        // motion sensors the last one decides.
        instrRecordInfo.setAppAlarm(0);
        for (int i = 0; i < sensorInfoList.size(); i++) {
            if (sensorInfoList.get(i).isGPSSensor()) {
                SensorInfo sensorInfo = sensorInfoList.get(i);
                // The event's sensor data map is keyed by sensor ID; a GPS sensor with no entry
                // for this event contributes nothing.
                SensorData sData = iEventData.getSensorDataMap().get(sensorInfo.getSensorID());

                if (sData != null && sData.isGPSValid()) {
                    // For GPS data, value 0 is used as latitude and value 1 as longitude;
                    // Float.valueOf throws NumberFormatException if either is not numeric text.
                    if (sData.getValue(0) != null && sData.getValue(1) != null) {
                        raeinstrument.GpsData.Builder gpsData = raeinstrument.GpsData.newBuilder();
                        //1:enable GPS
                        instrRecordInfo.setHardwareInfo(raeinstrument.HardwareInfoBitMask.HARDWARE_BIT_GPS.getNumber());
                        gpsData.setLat(Float.valueOf(sData.getValue(0)));
                        gpsData.setLng(Float.valueOf(sData.getValue(1)));
                        instrRecordInfo.setGpsData(gpsData);
                        bFoundGPS = true;
                    }
                }
            } else if (sensorInfoList.get(i).isMotionSensor()) {
                //Here need to set the app Alarm

                String senMotionValue = iEventData.getRealValueForUpload2PRG(sensorInfoList.get(i));
                // Motion status text maps to an alarm level: Super_Alarm 3, Worker_Down 2, Warning
                // 1, and null or any other text 0.
                if (null == senMotionValue) {
                    instrRecordInfo.setAppAlarm(0);
                } else if (senMotionValue.equals(SensorStatus.Super_Alarm.getName())) {
                    instrRecordInfo.setAppAlarm(3);
                } else if (senMotionValue.equals(SensorStatus.Worker_Down.getName())) {
                    instrRecordInfo.setAppAlarm(2);
                } else if (senMotionValue.equals(SensorStatus.Warning.getName())) {
                    instrRecordInfo.setAppAlarm(1);
                } else {
                    instrRecordInfo.setAppAlarm(0);
                }

            }
        }

        // If no GPS sensor produced coordinates, hardware info is set to 0 explicitly.
        if (!bFoundGPS) {
            instrRecordInfo.setHardwareInfo(0);
        }


        //batteryPercent
        instrRecordInfo.setBatteryPercent(100);
        instrRecordInfo.setDataChannel(1);
        for (int i = 0; i < sensorInfoList.size(); i++) {
            if (sensorInfoList.get(i).getSensorID() == 291 || sensorInfoList.get(i).getSensorID() == 546) {
                continue;
            }
            // One SensorRecordInfo per sensor in header order, minus the two skipped IDs, matching
            // the SensorBasicInfo list in uploadData.
            instrRecordInfo.addSensorRecordInfo(buildSensorRecordInfo(sensorInfoList.get(i), iEventData));
        }
        instrRecordInfo.setInstrumentAlarmStatus(0);
        return instrRecordInfo;
    }

    /**
     * Always fills common info from SensorInfo. When no SensorData exists for the sensor, it sends
     * only that plus detection mode 0; otherwise it adds the reading, alarm status and
     * min/avg/max.
     */
    private raeinstrument.SensorRecordInfo.Builder buildSensorRecordInfo(SensorInfo sensorInfo, EventData iEventData) {
        raeinstrument.SensorRecordInfo.Builder sensorRecordInfo = raeinstrument.SensorRecordInfo.newBuilder();
        //SensorCOmmonInfo
        raeinstrument.SensorCommonInfo.Builder scInfoBuilder = raeinstrument.SensorCommonInfo.newBuilder();

        short iSensorId = sensorInfo.getSensorID();
        scInfoBuilder.setSensorId(iSensorId);
        scInfoBuilder.setSensorName(sensorInfo.getSensorName());

        // Unlike buildSensorBasicInfo, the name and unit text here come directly from SensorInfo,
        // not from the GasSensorType and SensorUnit lookups.
        scInfoBuilder.setUnitId(sensorInfo.getDispUnitCode());
        scInfoBuilder.setUnitName(sensorInfo.getSensorUnit());
        scInfoBuilder.setDecimalPoint(sensorInfo.getDecimalPoint());
        sensorRecordInfo.setCommonInfo(scInfoBuilder);

        SensorData sdata = iEventData.getSensorDataMap().get(iSensorId);

        // A sensor missing from the ID-keyed map may still be found as a battery sensor by its
        // serial number.
        if (sdata == null) {
            if (iEventData.hasBatterySensor())
                sdata = iEventData.getBatterySensor(sensorInfo.getSenSN());
        }

        sensorRecordInfo.setSensorDetectionMode(0);
        if (sdata != null) {

            // A null or empty reading leaves the reading field unset. Text equal to the
            // not_available resource string becomes 0 and marks the value as N/A; any other text
            // is parsed as a float.
            String sReading = iEventData.getRealValueForUpload2PRG(sensorInfo);
            sensorRecordInfo.setSensorDetectionMode(iEventData.getDetectionMode(sensorInfo));

            boolean isNAValue = false;

            if (sReading != null && !"".equals(sReading)) {

                // The comparison uses the localized resource text, so it matches only readings
                // produced in the same app language.
                if (getString(R.string.not_available).equals(sReading)) {
                    sensorRecordInfo.setReading(0);
                    isNAValue = true;
                } else {
                    sensorRecordInfo.setReading(Float.valueOf(sReading));
                }
            }

            // An N/A reading skips the threshold check and reports alarm status 0.
            if (isNAValue) {

                sensorRecordInfo.setSensorAlarmStatus(0);

            } else {

                sensorRecordInfo.setSensorAlarmStatus(getAlarmStatusCode(sensorInfo, iEventData));
            }
            // For readings, value index 0 is used as minimum, 2 as maximum and 1 as average. Each
            // field is set only when its text is non-empty, and it is forced to 0 when the reading
            // is N/A or the value itself is the not_available text.
            String sMin = sdata.getValue(0);
            if (!StringUtil.isEmpty(sMin)) {
                if (!isNAValue && !getString(R.string.not_available).equals(sMin)) {

                    sensorRecordInfo.setReadingMin(Float.valueOf(sMin));
                } else {

                    sensorRecordInfo.setReadingMin(0);
                }
            }

            String max = sdata.getValue(2);

            if (!StringUtil.isEmpty(max)) {
                if (!isNAValue && !getString(R.string.not_available).equals(max)) {

                    sensorRecordInfo.setReadingMax(Float.valueOf(max));
                } else {

                    sensorRecordInfo.setReadingMax(0);
                }
            }

            String readingAvg = sdata.getValue(1);
            if (!StringUtil.isEmpty(readingAvg)) {
                if (!isNAValue && !getString(R.string.not_available).equals(readingAvg)) {

                    sensorRecordInfo.setReadingAvg(Float.valueOf(readingAvg));
                } else {

                    sensorRecordInfo.setReadingAvg(0);
                }

            }

        }


        return sensorRecordInfo;
    }

    /**
     * Compares the upload reading against the sensor's limit texts; it returns 0 when the reading
     * is null or no limit is crossed, and otherwise one of the codes 66 to 69.
     */
    private int getAlarmStatusCode(SensorInfo sensorInfo, EventData eventData) {

        String reading = eventData.getRealValueForUpload2PRG(sensorInfo);

        int nStatus = 0;
        if (null != reading) {
            String sLow = sensorInfo.getSensorReadingMapVal(SensorReadingType.Low);
            String sHigh = sensorInfo.getSensorReadingMapVal(SensorReadingType.High);
            String sLowLow = sensorInfo.getSensorReadingMapVal(SensorReadingType.LowLow);
            String sHighHigh = sensorInfo.getSensorReadingMapVal(SensorReadingType.HighHigh);
            // For O2 sensors high limits are tested before low ones. With HighHigh 23.5, High 22,
            // LowLow 18 and Low 19.5, a reading of 18 gives 69, 19 gives 68, 22.5 gives 67, and 20
            // gives 0.
            if (GasSensorType.isO2Sensor(sensorInfo.getSensorID())) {
                if (sHighHigh != null && Float.valueOf(reading) >= Float.parseFloat(sHighHigh)) {
                    nStatus = 66;
                } else if (sHigh != null && Float.valueOf(reading) >= Float.parseFloat(sHigh)) {
                    nStatus = 67;
                } else if (sLowLow != null && Float.valueOf(reading) <= Float.parseFloat(sLowLow)) {
                    nStatus = 69;
                } else if (sLow != null && Float.valueOf(reading) <= Float.parseFloat(sLow)) {
                    nStatus = 68;
                }
            } else {
                if (sHighHigh != null && Float.valueOf(reading) >= Float.parseFloat(sHighHigh)) {
                    nStatus = 66;
                } else if (sHigh != null && Float.valueOf(reading) >= Float.parseFloat(sHigh)) {
                    nStatus = 67;
                } else if (sLow != null && Float.valueOf(reading) >= Float.parseFloat(sLow)) {
                    nStatus = 68;
                } else if (sLowLow != null && Float.valueOf(reading) >= Float.parseFloat(sLowLow)) {
                    nStatus = 69;
                }
            }
        }
        return nStatus;
    }

    /**
     * 构建每个传感器的基础信息（名称、单位、序列号和报警限值）
     * @param sensorInfo
     * @return
     */
    private raeinstrument.SensorBasicInfo.Builder buildSensorBasicInfo(SensorInfo sensorInfo) {
        // The name comes from the GasSensorType lookup and the unit text from SensorUnit, both
        // keyed from SensorInfo. Limits are added in SensorReadingType enum order, skipping empty
        // values, so a missing limit shifts later values to lower positions in the list.
        raeinstrument.SensorBasicInfo.Builder sBasicInfo = raeinstrument.SensorBasicInfo.newBuilder();
        raeinstrument.SensorCommonInfo.Builder sensorCommon = raeinstrument.SensorCommonInfo.newBuilder();
        sensorCommon.setSensorId(sensorInfo.getSensorID());
        sensorCommon.setSensorName(GasSensorType.fromPRGValue(sensorInfo.getSensorID()).getPRGNameOrSensorType());
        sensorCommon.setUnitId(sensorInfo.getDispUnitCode());
        sensorCommon.setUnitName(SensorUnit.fromValue(sensorInfo.getDispUnitCode()).getName());
        sensorCommon.setDecimalPoint(sensorInfo.getDecimalPoint());
        sBasicInfo.setCommonInfo(sensorCommon);
        sBasicInfo.setSensorSn(sensorInfo.getSenSN());
        //sensorLimits
        raeinstrument.SensorLimits.Builder limitsValue = raeinstrument.SensorLimits.newBuilder();
        // The parameter mask is copied unchanged next to the limit values.
        limitsValue.setLimitMask(sensorInfo.getParaMask());
        for (SensorReadingType type : SensorReadingType.values()) {
            String sLimitsVal = sensorInfo.getSensorReadingMapVal(type);
            if (!StringUtil.isEmpty(sLimitsVal)){
                limitsValue.addLimitValue( Float.valueOf(sLimitsVal)  );
            }
        }

        sBasicInfo.setLimits(limitsValue);

        return sBasicInfo;
    }


    @Override
    public String forgetPassword(String userName) throws Exception {
        // Sends ForgetAppPassword for the account and returns the server message, or throws as
        // sendMessage does.
        mobileappmng.ForgetAppPassword.Builder forgetMsg = mobileappmng.ForgetAppPassword.newBuilder();
        forgetMsg.setUserAccount(userName);
        return sendMessage(userName, forgetMsg.build().getClass().getCanonicalName(), forgetMsg.build().toByteString());
    }

    @Override
    public void requestSalt(String userAccount, final ResultCallback<RTMModels.GetSaltResult> resultCallback) {
        // Asks AccountService.getLoginSalt for the account; the parsed GetSaltResult reaches the
        // callback on the main thread.
        AccountService apiService = getApiService();
        Observable<RTMModels.GetSaltResult> observable = apiService.getLoginSalt(userAccount);
        DisposableObserver<RTMModels.GetSaltResult> tDisposableObserver = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<RTMModels.GetSaltResult>() {
                    @Override
                    public void onNext(RTMModels.GetSaltResult saltResult) {
                        resultCallback.onSuccess(saltResult);
                    }

                    @Override
                    public void onComplete() {
                        Log.log(Log.LogLevel.ERROR, TAG, "getSalt onComplete");

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        resultCallback.onError2(throwable);
                    }
                });
    }

    @Override
    public String modifyPassword(String userName, String oldPassword, String newPassword, String confirmPassword)
            throws Exception {
        // The three password texts are passed unchanged; no local check compares the new and
        // confirm values.
        mobileappmng.ModifyPassword.Builder modifyMsg = mobileappmng.ModifyPassword.newBuilder();
        modifyMsg.setUserAccount(userName);
        modifyMsg.setPasswordOld(oldPassword);
        modifyMsg.setPasswordNew(newPassword);
        modifyMsg.setPasswordConfirm(confirmPassword);
        return sendMessage(userName, modifyMsg.build().getClass().getCanonicalName(), modifyMsg.build().toByteString());
    }

    @Override
    public void requestClientId(String account, String encrypPwd, final ResultCallback<Response<RTMModels.GetClintIDResult>> resultCallback)
            throws NoSuchProviderException {
        // Encrypts the password with the AES key stored in preferences, wraps the request as JSON
        // and posts it to AccountService.login. Callers get the full Retrofit Response, so they
        // can read the HTTP status as well as the body.
        AccountService apiService = getApiService();
        String aesKey = CommunicationPreferences.getInstance(context).getRtmAesKey();
        // The encrypted text replaces the parameter value; this call is the source of the declared
        // NoSuchProviderException.
        encrypPwd = AesCtrCipher.encrypt(encrypPwd.getBytes(), aesKey, "", "");
        RTMModels.ClintIdRequest clintIdRequest = new RTMModels.ClintIdRequest();
        clintIdRequest.setUserName(account);
        clintIdRequest.setUserPwd(encrypPwd);
        clintIdRequest.setAesKey(aesKey);
        // Serialized with a plain Gson instance rather than the lenient one used for responses,
        // and sent as UTF-8 JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new Gson().toJson(clintIdRequest));
        Observable<Response<RTMModels.GetClintIDResult>> observable = apiService.login(body);

        DisposableObserver<Response<RTMModels.GetClintIDResult>> tDisposableObserver = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<RTMModels.GetClintIDResult>>() {
                    @Override
                    public void onNext(Response<RTMModels.GetClintIDResult> getClintIDResultResponse) {
                        resultCallback.onSuccess(getClintIDResultResponse);
                    }

                    @Override
                    public void onComplete() {
                        Log.log(Log.LogLevel.ERROR, TAG, "getClintIDAndEncryptKey onComplete");

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        resultCallback.onError2(throwable);
                    }
                });
    }

    /**
     * Nests MobilePhone inside AppDisclaimer inside AcceptAppDisclaimer, then sends it through
     * sendMessage and returns the server message.
     */
    @Override
    public String acceptDisclaimer(String userName, boolean isAgree, String sAgreementVersion, String phoneId)
            throws Exception {
        // --> AcceptAppDisclaimer
        mobileappmng.AcceptAppDisclaimer.Builder reqMessageWrapper = mobileappmng.AcceptAppDisclaimer.newBuilder();

        // --> AppDisclaimer
        mobileapp.AppDisclaimer.Builder disclaimerMsg = mobileapp.AppDisclaimer.newBuilder();
        disclaimerMsg.setUserAccount(userName);
        disclaimerMsg.setRevisionDisclaimer(sAgreementVersion);
        // isAgree is sent as the signed flag, so a refusal is reported the same way as an
        // acceptance, with false.
        disclaimerMsg.setIsSigned(isAgree);

        // --> MobilePhone
        mobileapp.MobilePhone.Builder mobilePhoneMsg = mobileapp.MobilePhone.newBuilder();
        mobilePhoneMsg.setPhoneId(phoneId);
        // <-- MobilePhone

        disclaimerMsg.setMobilePhone(mobilePhoneMsg);
        // <-- AppDisclaimer

        reqMessageWrapper.setUserAppdisclaimer(disclaimerMsg);
        // <-- AcceptAppDisclaimer

        String messageClassWrapper = reqMessageWrapper.build().getClass().getCanonicalName();
        return sendMessage(userName, messageClassWrapper, reqMessageWrapper.build().toByteString());
    }

    /**
     * Maps a result name to a code: Pass 0, PassedWithQuestionMark 1, Fail 2, and empty or
     * unrecognised text 3; for example "Fail" gives 2.
     */
    private int toBumpResultCode(String sResult) {
        int nRet = 3;
        if (StringUtil.isEmpty(sResult)) {
            nRet = 3;
        } else if (BumpResult.Pass.getName().equals(sResult)) {
            nRet = 0;
        } else if (BumpResult.PassedWithQuestionMark.getName().equals(sResult)) {
            nRet = 1;
        } else if (BumpResult.Fail.getName().equals(sResult)) {
            nRet = 2;
        } else {
            nRet = 3;
        }
        return nRet;
    }

    /**
     * Resolves a string resource through the stored context, so the text follows that context's
     * locale.
     */
    private String getString(int id){
        return context.getString(id);
    }

    /**
     * Builds the bump part of one sensor's report from the result entry at nSensorIndex. The
     * analyzer is queried by the same index for ID, name and unit, so the result list and the
     * analyzer's sensor order must match.
     */
    private calbump.SensorCalBumpReport.Builder buildCalBumpSensorReport(ReportData reportData, int nSensorIndex) {
        SensorResultData sResultData = reportData.getmResultDataList().get(nSensorIndex);
        RecordService rAnalyzer = reportData.getReportAnalyzer();
        calbump.SensorCalBumpReport.Builder sensorBumpReport = calbump.SensorCalBumpReport.newBuilder();

        raeinstrument.SensorConfigInfo.Builder sensorConfigInfo = raeinstrument.SensorConfigInfo.newBuilder();
        raeinstrument.SensorBasicInfo.Builder sensorBasicInfo = raeinstrument.SensorBasicInfo.newBuilder();
        raeinstrument.SensorCommonInfo.Builder sensorCommonInfo = raeinstrument.SensorCommonInfo.newBuilder();
        sensorCommonInfo.setSensorId(rAnalyzer.getSensorID(nSensorIndex));
        sensorCommonInfo.setSensorName(rAnalyzer.getSensorName(nSensorIndex));
        sensorCommonInfo.setUnitId(sResultData.getmSensor().getmDspUnitCode());
        sensorCommonInfo.setUnitName(rAnalyzer.getSensorUnitName(nSensorIndex));
        sensorCommonInfo.setDecimalPoint(sResultData.getmSensor().getmDecimalPoint());


        raeinstrument.SensorCareInfo.Builder careInfo = raeinstrument.SensorCareInfo.newBuilder();
        // Each care date is set only when present, converted from milliseconds to seconds.
        if (sResultData.getmSensor().getmLastCali() != null)
            careInfo.setGmtLastCalibrationDate(sResultData.getmSensor().getmLastCali().getTime() / 1000L);
        if (sResultData.getmSensor().getmLastBump() != null)
            careInfo.setGmtLastBumptestDate(sResultData.getmSensor().getmLastBump().getTime() / 1000L);
        if (sResultData.getmSensor().getWarrantyExpiresOnDate() != null)
            careInfo.setGmtWarrantyDate(sResultData.getmSensor().getWarrantyExpiresOnDate().getTime() / 1000L);
        if (sResultData.getmSensor().getNextCaliDueOnDate() != null)
            careInfo.setGmtCalibrationOverdueDate(sResultData.getmSensor().getNextCaliDueOnDate().getTime() / 1000L);
        if (sResultData.getmSensor().getBumpTestDueOnDate() != null)
            careInfo.setGmtBumptestOverdueDate(sResultData.getmSensor().getBumpTestDueOnDate().getTime() / 1000L);
        // Both the last calibration and last bump results are looked up by sensor name, not by
        // index.
        careInfo.setLastCalibrationResult(toBumpResultCode(rAnalyzer.getSensorCaliSummaryResult(sResultData.getmSensor().getmName())));
        careInfo.setLastBumptestResult(toBumpResultCode(rAnalyzer.getBumpResult(sResultData.getmSensor().getmName())));
        sensorBasicInfo.setCommonInfo(sensorCommonInfo);
        sensorBasicInfo.setCareInfo(careInfo);
        sensorBasicInfo.setSensorSn(sResultData.getmSensor().getmSerialNumber());

        // Limits are built the same way as in buildSensorBasicInfo: enum order with empty values
        // skipped.
        raeinstrument.SensorLimits.Builder limitsValue = raeinstrument.SensorLimits.newBuilder();
        limitsValue.setLimitMask(sResultData.getmSensor().getmParaMask());
        for (SensorReadingType type : SensorReadingType.values()) {
            String sLimitsVal = sResultData.getmSensor().getSensorReadingMapVal(type);
            if (!StringUtil.isEmpty(sLimitsVal)){
               limitsValue.addLimitValue( Float.valueOf(sLimitsVal)  );
            }
        }
        sensorBasicInfo.setLimits(limitsValue);
        sensorConfigInfo.setBasicInfo(sensorBasicInfo);
        sensorBumpReport.setSensorConfigInfo(sensorConfigInfo);

        // A missing bump time is sent as 0 rather than left unset.
        if (sResultData.getmBumpData().getmBumpTime() != null) {
            sensorBumpReport.setGmtActionDate(sResultData.getmBumpData().getmBumpTime().getTime() / 1000L);
        } else {
            sensorBumpReport.setGmtActionDate(0L);
        }
        sensorBumpReport.setCalbumpResult(toBumpResultCode(rAnalyzer.getBumpResult(sResultData.getmSensor().getmName())));
        // Type 1 matches the report-level type set on bumpReport in uploadCalBumpReport.
        sensorBumpReport.setCalbumpType(1);
        if (sResultData.getmSensor().getmLastBump() != null) {
            sensorBumpReport.setGmtLastTestDate(sResultData.getmSensor().getmLastBump().getTime() / 1000L);
        }

        if (sResultData.getmSensor().getBumpTestDueOnDate() != null)
            sensorBumpReport.setGmtOverdueDate(sResultData.getmSensor().getBumpTestDueOnDate().getTime() / 1000L);

        // A bump contributes a single raw entry, unlike calibration, which adds one per
        // calibration type performed.
        calbump.CalBumpRawInfo.Builder calBumpRaw = calbump.CalBumpRawInfo.newBuilder();
        // 5: 测试类型为Bump
        calBumpRaw.setTestType(5);
        // Float.valueOf throws if the bump reading is null or not numeric, which aborts the whole
        // upload before anything is sent.
        calBumpRaw.setReadingAfterTest(Float.valueOf(sResultData.getBumpReading()));
        calBumpRaw.setCountsAfterTest(sResultData.getmBumpData().getmBumpRawForPRG());
        calBumpRaw.setTestResult(toBumpResultCode(rAnalyzer.getBumpResult(sResultData.getmSensor().getmName())));
        sensorBumpReport.addRawInfo(calBumpRaw);


        return sensorBumpReport;
    }


    /**
     * Builds the calibration part of one sensor's report, with the same config block as the bump
     * version. It then adds one raw entry for each non-bump calibration type that the analyzer
     * says was performed on this sensor.
     */
    private calbump.SensorCalBumpReport.Builder buildCalSensorReport(ReportData reportData, int nSensorIndex) {
        SensorResultData sResultData = reportData.getmResultDataList().get(nSensorIndex);
        RecordService rAnalyzer = reportData.getReportAnalyzer();
        calbump.SensorCalBumpReport.Builder sensorBumpReport = calbump.SensorCalBumpReport.newBuilder();

        raeinstrument.SensorConfigInfo.Builder sensorConfigInfo = raeinstrument.SensorConfigInfo.newBuilder();
        raeinstrument.SensorBasicInfo.Builder sensorBasicInfo = raeinstrument.SensorBasicInfo.newBuilder();
        raeinstrument.SensorCommonInfo.Builder sensorCommonInfo = raeinstrument.SensorCommonInfo.newBuilder();
        sensorCommonInfo.setSensorId(rAnalyzer.getSensorID(nSensorIndex));
        sensorCommonInfo.setSensorName(rAnalyzer.getSensorName(nSensorIndex));
        sensorCommonInfo.setUnitId(sResultData.getmSensor().getmDspUnitCode());
        sensorCommonInfo.setUnitName(rAnalyzer.getSensorUnitName(nSensorIndex));
        sensorCommonInfo.setDecimalPoint(sResultData.getmSensor().getmDecimalPoint());

        raeinstrument.SensorCareInfo.Builder careInfo = raeinstrument.SensorCareInfo.newBuilder();
        if (sResultData.getmSensor().getmLastCali() != null)
            careInfo.setGmtLastCalibrationDate(sResultData.getmSensor().getmLastCali().getTime() / 1000L);
        if (sResultData.getmSensor().getmLastBump() != null)
            careInfo.setGmtLastBumptestDate(sResultData.getmSensor().getmLastBump().getTime() / 1000L);
        if (sResultData.getmSensor().getWarrantyExpiresOnDate() != null)
            careInfo.setGmtWarrantyDate(sResultData.getmSensor().getWarrantyExpiresOnDate().getTime() / 1000L);
        if (sResultData.getmSensor().getNextCaliDueOnDate() != null)
            careInfo.setGmtCalibrationOverdueDate(sResultData.getmSensor().getNextCaliDueOnDate().getTime() / 1000L);
        if (sResultData.getmSensor().getBumpTestDueOnDate() != null)
            careInfo.setGmtBumptestOverdueDate(sResultData.getmSensor().getBumpTestDueOnDate().getTime() / 1000L);
        careInfo.setLastCalibrationResult(toBumpResultCode(rAnalyzer.getSensorCaliSummaryResult(sResultData.getmSensor().getmName())));
        careInfo.setLastBumptestResult(toBumpResultCode(rAnalyzer.getBumpResult(sResultData.getmSensor().getmName())));
        sensorBasicInfo.setCommonInfo(sensorCommonInfo);
        sensorBasicInfo.setCareInfo(careInfo);
        sensorBasicInfo.setSensorSn(sResultData.getmSensor().getmSerialNumber());

        raeinstrument.SensorLimits.Builder limitsValue = raeinstrument.SensorLimits.newBuilder();
        limitsValue.setLimitMask(sResultData.getmSensor().getmParaMask());
        for (SensorReadingType type : SensorReadingType.values()) {
            String sLimitsVal = sResultData.getmSensor().getSensorReadingMapVal(type);
            if (!StringUtil.isEmpty(sLimitsVal)){
                limitsValue.addLimitValue( Float.valueOf(sLimitsVal)  );
            }
        }
        sensorBasicInfo.setLimits(limitsValue);
        sensorConfigInfo.setBasicInfo(sensorBasicInfo);
        sensorBumpReport.setSensorConfigInfo(sensorConfigInfo);


        // The action date comes from the after-calibration raw data; a missing time is sent as 0.
        if (sResultData.getmCaliData().getmAfterCaliRaw().getmCaliTime() != null)
            sensorBumpReport.setGmtActionDate(sResultData.getmCaliData().getmAfterCaliRaw().getmCaliTime().getTime() / 1000L);
        else
            sensorBumpReport.setGmtActionDate(0L);
        sensorBumpReport.setCalbumpResult(toBumpResultCode(rAnalyzer.getSensorCaliSummaryResult(sResultData.getmSensor().getmName())));
        // Type 0 matches calReport's type in uploadCalBumpReport.
        sensorBumpReport.setCalbumpType(0);
        if (sResultData.getmSensor().getmLastCali() != null)
            sensorBumpReport.setGmtLastTestDate(sResultData.getmSensor().getmLastCali().getTime() / 1000L);
        if (sResultData.getmSensor().getNextCaliDueOnDate() != null)
            sensorBumpReport.setGmtOverdueDate(sResultData.getmSensor().getNextCaliDueOnDate().getTime() / 1000L);
        // 每种校准类型（除Bump外）生成一条原始数据
        for (CalibrationType e : CalibrationType.values()) {
            // Types are matched by their bit value rather than by identity or name.
            if (e.getBit() == CalibrationType.BumpTest.getBit()) continue;
            if (rAnalyzer.isCalibrationPerformed(sResultData.getmSensor().getmName(), e.getName())) {
                calbump.CalBumpRawInfo.Builder calBumpRaw = calbump.CalBumpRawInfo.newBuilder();

                // The name-to-code mapping is in toTestTypeCode; a type it does not list falls
                // back to 5, the same value used for bump raw entries.
                calBumpRaw.setTestType(toTestTypeCode(e.getName()));
                String sStandReading = rAnalyzer.getConcentration(sResultData.getmSensor().getmName(), e.getName());
                // Each optional reading is set only when isValidReading accepts it, so empty or
                // N/A values leave the field unset instead of failing the parse.
                if (isValidReading(sStandReading)) {
                    calBumpRaw.setStandardReading(Float.valueOf(sStandReading));
                }
                calBumpRaw.setTestTemperature(getTemperatureReading(sResultData, e.getName()));
                String sReadingBefore = rAnalyzer.getBeforeCal(sResultData.getmSensor().getmName(), e.getName());
                if (isValidReading(sReadingBefore)) {
                    calBumpRaw.setReadingBeforeTest(Float.valueOf(sReadingBefore));
                }

                String sReadingAfter = rAnalyzer.getAfterCal(sResultData.getmSensor().getmName(), e.getName());
                if (isValidReading(sReadingAfter)) {
                    calBumpRaw.setReadingAfterTest(Float.valueOf(sReadingAfter));
                }

                String sCountBefore = rAnalyzer.getBeforeCaliRawReading(sResultData, e.getName());
                if (isValidReading(sCountBefore)) {
                    // Counts are passed as text without parsing, unlike the readings above.
                    calBumpRaw.setCountsBeforeTest(sCountBefore);
                }

                String sCountAfter = rAnalyzer.getAfterCaliRawReading(sResultData, e.getName());
                if (isValidReading(sCountAfter)) {
                    calBumpRaw.setCountsAfterTest(sCountAfter);
                }
                // The per-type result is looked up by sensor name and calibration type name, then
                // mapped with toBumpResultCode.
                calBumpRaw.setTestResult(toBumpResultCode(rAnalyzer.getCalibrationResult(sResultData.getmSensor().getmName(), e.getName())));
                sensorBumpReport.addRawInfo(calBumpRaw);
            }
        }
        return sensorBumpReport;
    }

    // 读取对应的温度值，但始终返回-1.0
    private float getTemperatureReading(SensorResultData iResult, String sType) {
        if (CalibrationType.FreshAir.getName().equals(sType) || CalibrationType.Zero.getName().equals(sType)) {
            iResult.getmCaliData().getmAfterCaliRaw().getmZeroTemp();
        } else if (CalibrationType.Span.getName().equals(sType)) {
            iResult.getmCaliData().getmAfterCaliRaw().getmSpanTemp();
        } else if (CalibrationType.SpanH.getName().equals(sType)) {
            iResult.getmCaliData().getmAfterCaliRaw().getmSpanHTemp();
        }
        return -1.0f;
    }

    /**
     * Rejects empty text and the BumpResult.NA name; other non-numeric text still passes and would
     * fail in Float.valueOf.
     */
    private boolean isValidReading(String reading) {
        return !StringUtil.isEmpty(reading) && !BumpResult.NA.getName().equals(reading);
    }

    /**
     * Maps calibration names to codes: FreshAir 1, Span 2, Zero 3, SpanH 4, and any other name 5.
     */
    private int toTestTypeCode(String sType) {
        int nTypeCode = 5;

        if (CalibrationType.FreshAir.getName().equals(sType)) {
            nTypeCode = 1;
        } else if (CalibrationType.Zero.getName().equals(sType)) {
            nTypeCode = 3;
        } else if (CalibrationType.Span.getName().equals(sType)) {
            nTypeCode = 2;
        } else if (CalibrationType.SpanH.getName().equals(sType)) {
            nTypeCode = 4;
        } else {
            nTypeCode = 5;
        }
        return nTypeCode;
    }

    /**
     * Builds one InstrumentCalBumpReports with common info from the "instrument" device entry.
     * When the result list is non-empty it adds two reports, bump first and then calibration, each
     * with one sensor entry per result.
     */
    @Override
    public String uploadCalBumpReport(String userName, String phoneId, LogHeader logHeader, ReportData reportData) throws Exception {
        calbumpmng.UploadInstrumentCalBumpReport.Builder sendCalMsg = calbumpmng.UploadInstrumentCalBumpReport.newBuilder();
        sendCalMsg.setUserAccount(userName);
        sendCalMsg.setPhoneId(phoneId);
        calbump.InstrumentCalBumpReports.Builder calBumpReports = calbump.InstrumentCalBumpReports.newBuilder();
        //1. set CommonInfo
        calBumpReports.setInstrumentCommonInfo(buildInstrumentCommonInfo(reportData.getmBumpCaliReportHeader().getmDevInfoMap().get("instrument")));
        //2. set the ControllerBasicInfo
        DevInfo controllerInfo = reportData.getmBumpCaliReportHeader().getmDevInfoMap().get("controller");

        RecordService rAnalyzer = reportData.getReportAnalyzer();

        //设置Bump数据
        if (reportData.getmResultDataList().size() > 0) {

            calbump.InstrumentCalBumpReport.Builder bumpReport = calbump.InstrumentCalBumpReport.newBuilder();
            // Dock station info is attached only when the controller has a non-empty serial
            // number.
            if (!StringUtil.isEmpty(controllerInfo.getSerialNumber())) {
                bumpReport.setDockstationCommonInfo(buildInstrumentCommonInfo(controllerInfo));
            }

            //Common Info
            if (rAnalyzer.getBumpTestTime() != null) {
                bumpReport.setGmtActionDate(rAnalyzer.getBumpTestTime().getTime() / 1000L);
            } else {
                bumpReport.setGmtActionDate(0L);
            }

            bumpReport.setCalbumpResult(toBumpResultCode(rAnalyzer.getBumpItemsSummaryResult()));
            bumpReport.setCalbumpType(1);

            // Analyzer times here are milliseconds, with 0 meaning none; a 0 value leaves the
            // field unset instead of sending 0.
            if (rAnalyzer.getLatestBumpTime() != 0) {
                bumpReport.setGmtLastTestDate(rAnalyzer.getLatestBumpTime() / 1000L);
            }
            if (rAnalyzer.getEarliestBumpDueTime() != 0) {
                bumpReport.setGmtOverdueDate(rAnalyzer.getEarliestBumpDueTime() / 1000L);
            }
            // One sensor entry per result, in list order, so index i refers to the same sensor in
            // both the result list and the analyzer.
            for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
                bumpReport.addSensorCalBumpReport(buildCalBumpSensorReport(reportData, i));
            }
            calBumpReports.addCalbumpReports(bumpReport);
        }

        //设置校准数据
        if (reportData.getmResultDataList().size() > 0) {
            calbump.InstrumentCalBumpReport.Builder calReport = calbump.InstrumentCalBumpReport.newBuilder();
            if (!StringUtil.isEmpty(controllerInfo.getSerialNumber())) {
                calReport.setDockstationCommonInfo(buildInstrumentCommonInfo(controllerInfo));
            }

            //Common Info
            if (rAnalyzer.getCalibrateTime() != null) {
                calReport.setGmtActionDate(rAnalyzer.getCalibrateTime().getTime() / 1000L);
            } else {
                calReport.setGmtActionDate(0L);
            }
            calReport.setCalbumpType(0);
            calReport.setCalbumpResult(toBumpResultCode(rAnalyzer.getCalibrationSummaryResult()));
            // Unlike the action date, which falls back to 0, the last-test and overdue dates are
            // left unset when the analyzer returns 0.
            if (rAnalyzer.getLatestCaliTime() != 0) {
                calReport.setGmtLastTestDate(rAnalyzer.getLatestCaliTime() / 1000L);
            }
            if (rAnalyzer.getEarliestNextCaliDueTime() != 0) {
                calReport.setGmtOverdueDate(rAnalyzer.getEarliestNextCaliDueTime() / 1000L);
            }
            for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
                calReport.addSensorCalBumpReport(buildCalSensorReport(reportData, i));
            }
            calBumpReports.addCalbumpReports(calReport);
        }
        sendCalMsg.setInstrumentCalbumpReports(calBumpReports);

        // Sent once, without the timeout retries that uploadData uses.
        return sendMessage(userName, sendCalMsg.build().getClass().getCanonicalName(), sendCalMsg.build().toByteString());

    }

    /**
     * Copies serial number, product ID, product name and the three firmware version parts from
     * DevInfo into a new InstrumentCommonInfo.
     */
    private raeinstrument.InstrumentCommonInfo.Builder buildInstrumentCommonInfo(DevInfo devInfo) {
        raeinstrument.InstrumentCommonInfo.Builder iBuilder = raeinstrument.InstrumentCommonInfo.newBuilder();
        iBuilder.setSerialNumber(devInfo.getSerialNumber());
        iBuilder.setProductId(devInfo.getmInstrID());
        iBuilder.setProductName(devInfo.getmProductName());
        raeinstrument.Firmware_Version.Builder fBBuilder = raeinstrument.Firmware_Version.newBuilder();
        fBBuilder.setU8Major(devInfo.getfwVerMajor());
        fBBuilder.setU8Minor(devInfo.getfwVerMinor());
        fBBuilder.setU8Patch(devInfo.getfwVerPatch());
        iBuilder.setFirmwareVersion(fBBuilder);
        return iBuilder;
    }
}
