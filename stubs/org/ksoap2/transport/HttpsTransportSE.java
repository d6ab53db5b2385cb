/*
 * Stand-in for ksoap2's HttpsTransportSE (ksoap2-android is not served by any registry): posts a
 * SOAP envelope over HTTPS to https://host:port/file through HttpsURLConnection (so the default
 * SSL socket factory and host name verifier apply) and reads the reply into the envelope.
 */
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpsTransportSE {
    private final String url;
    private final int timeout;
    /** ksoap2 keeps the last request and reply when set; this stand-in keeps none. */
    public boolean debug;

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        this.url = "https://" + host + ":" + port + file;
        this.timeout = timeout;
    }

    /**
     * Sends the envelope with the given headers (they override the SOAP content type) and returns
     * the reply's headers. A reply other than HTTP 200 throws an IOException.
     */
    public List call(String soapAction, SoapEnvelope envelope, List headers)
            throws IOException, XmlPullParserException {
        byte[] request = envelope.write().getBytes(StandardCharsets.UTF_8);

        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        if (envelope.version == SoapEnvelope.VER12) {
            connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
        } else {
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            // A null soapAction is passed on as is; ksoap2 sends two double quotes in its place.
            connection.setRequestProperty("SOAPAction", soapAction);
        }
        if (headers != null) {
            for (Object header : headers) {
                HeaderProperty property = (HeaderProperty) header;
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
        }
        connection.setFixedLengthStreamingMode(request.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }

        int status = connection.getResponseCode();
        // ksoap2 throws its HttpResponseException here, which also carries the status code; this
        // stub throws a plain IOException.
        if (status != HttpsURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        byte[] reply;
        try (InputStream in = connection.getInputStream()) {
            // ksoap2 asks for gzip and unpacks a gzip reply; this stub does neither and parses the
            // bytes as sent.
            reply = in.readAllBytes();
        }

        List<HeaderProperty> replyHeaders = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            for (String value : entry.getValue()) {
                replyHeaders.add(new HeaderProperty(entry.getKey(), value));
            }
        }
        connection.disconnect();

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new ByteArrayInputStream(reply), "UTF-8");
        envelope.parse(parser);
        return replyHeaders;
    }
}
