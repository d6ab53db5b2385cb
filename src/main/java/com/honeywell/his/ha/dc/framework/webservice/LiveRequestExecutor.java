/*
 * Sends one SOAP call through ManagementClient to the host and port saved in
 * CommunicationPreferences and turns the reply into a SoapResult. getInstance creates a shared
 * instance only once a host address is saved, and sendMessage reads host and port again on every
 * call. The first reply property is a result code. "0" gives code 200 with the second property as
 * its message. The known negative codes and empty replies map to codes 1001 to 1005, and any other
 * text maps to 1004.
 */
package com.honeywell.his.ha.dc.framework.webservice;

import android.content.Context;

import com.honeywell.his.ha.dc.network.ManagementClient;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class LiveRequestExecutor {

    private Context context;
    private boolean looping = true;
    private static LiveRequestExecutor instance = null;

    public LiveRequestExecutor(Context context, String host, int port) {
        this.context = context;
    }

    /**
     * Returns null while no host address is saved, so callers must check for it. Once created, the
     * same instance and the context from that first call are kept.
     */
    public static LiveRequestExecutor getInstance(Context context) {
        if (instance == null) {
            CommunicationPreferences commPrefs = CommunicationPreferences.getInstance(context);

            if (!StringUtil.isEmpty(commPrefs.getHostAddress())) {
                instance = new LiveRequestExecutor(context, commPrefs.getHostAddress(), commPrefs.getActiveDataPort());

            }
        }

        return instance;
    }

    public SoapResult sendMessage(SoapMethod soapMethod, String field, String messageJson) throws IOException, XmlPullParserException {


        looping = true;
        // Every branch below replaces this fallback and clears looping, so the loop body runs once
        // per call. Exceptions from the client call are not caught here.
        SoapResult returnResult = new SoapResult(1000, "Unknown Error");
        CommunicationPreferences commPrefs = CommunicationPreferences.getInstance(this.context);
        ManagementClient client = new ManagementClient(commPrefs.getHostAddress(), commPrefs.getActiveDataPort());

        while (looping) {
            SoapEnvelope env = client.sendMessage(soapMethod.getValue(), field, messageJson);
            if (env != null) {
                SoapObject obj = (SoapObject) env.bodyIn;
                if (obj != null) {
                    // Property 0 is the result code as text. Property 1 holds the response payload
                    // and is read only when the code is "0".
                    String result = obj.getProperty(0).toString();

                    if (result != null) {
                        switch (result) {
                            case "0":
                                String messageResponse = obj.getProperty(1).toString();
                                // 200 lies in SoapResult.isSuccess's range of 200 to 499, while
                                // every other code set here (1001 to 1005) does not.
                                returnResult = new SoapResult(200, messageResponse);
                                looping = false;
                                break;

                            case "-7":
                                Log.log(Log.LogLevel.DEBUG, "LiveRequestExecutor", "Push Off By Others!!!");
                                returnResult = new SoapResult(1005, "Push Off By Others");
                                looping = false;
                                break;

                            case "-2":
                                Log.log(Log.LogLevel.DEBUG, "LiveRequestExecutor", "Session Time Out!!!");
                                returnResult = new SoapResult(1001, "Session Time Out");
                                looping = false;
                                break;
                            default:
                                // Unlisted codes keep the raw text as their message, so "-3" gives
                                // SoapResult(1004, "-3").
                                returnResult = new SoapResult(1004, result);
                                looping = false;
                        }
                    } else {
                        Log.log(Log.LogLevel.DEBUG, "LiveRequestExecutor", "Error Response: ");
                        returnResult = new SoapResult(1002, "Empty response");
                        looping = false;
                    }

                } else {
                    // A null body and a null envelope both give 1003; only the message tells them
                    // apart.
                    returnResult = new SoapResult(1003, "Empty envelope object");
                    looping = false;
                }


            } else {
                returnResult = new SoapResult(1003, "Empty envelope");
                looping = false;
            }
        }
        return returnResult;
    }

}
