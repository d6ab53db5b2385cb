/*
 * Sends SOAP 1.2 requests over HTTPS, using ksoap2, to a management service at the fixed path
 * /managementsvc. sendMessage builds the request object and envelope. callService then installs a
 * process-wide hostname verifier and a TLS socket factory that accept only ECDSA server chains
 * leading to the bundled CA. It also attaches a Basic Authorization header built from a token read
 * from a raw resource, and performs the call. The token is cached in authToken after it is first
 * loaded. When the call yields no response, sendMessage reports a false connection state to the
 * application; either way it returns the envelope so the caller can read the reply.
 */
package com.honeywell.his.ha.dc.network;

import android.content.res.Resources;
import android.util.Base64;

import com.honeywell.his.ha.dc.DCApplication;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import okhttp3.internal.tls.OkHostnameVerifier;

public class ManagementClient {

    private String host;
    private int port;

    /**
     * This field is private and never reassigned in this class, so callService always returns
     * envelope.getResponse() rather than the raw bodyIn.
     */
    private boolean useBodyIn = false;
    private String authToken;

    public ManagementClient(String host, int port) {
        if(host.toLowerCase().startsWith("https://")){
            this.host = host.toLowerCase().replace("https://", "");
        }
        else{
            this.host = host;
        }
        this.port = port;
    }

    /**
     * Loads the auth token from resources
     *
     * @return the authToken
     */
    private String loadAuthToken() {
        // parse auth token from file
        if (StringUtil.isEmpty(authToken)) {
            // authToken is set to empty before reading. If the resource cannot be opened or has no
            // Authorization line, the exception is swallowed and the method returns an empty
            // string.
            authToken = "";
            try {
                Resources resources = MCSApplication.getInstance().getResources();
                InputStream inputStream = resources.openRawResource(R.raw.iot_http_header_binary);

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedLineReader = new BufferedReader(inputStreamReader);
                String lineRead = "";

                // read lines until the one holding the authentication token
                while ((lineRead = bufferedLineReader.readLine()) != null) {
                    // Only the first line starting with Authorization is used. The token is
                    // whatever follows its last '=', trimmed: a line Authorization: k=v1=v2 yields
                    // v2. A line with no '=' yields the whole line, because lastIndexOf returns -1
                    // and the substring starts at 0.
                    if (lineRead.startsWith("Authorization")) {
                        // authToken is contained after last = in string
                        authToken = lineRead.substring(lineRead.lastIndexOf('=') + 1).trim();
                        break;
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
        }

        return authToken;
    }

    protected Object callService(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        String URL = "/managementsvc";

        // Each call creates a new transport for host, port and the /managementsvc path, with a
        // 60000 ms timeout.
        HttpsTransportSE httpTransport = new HttpsTransportSE(host,
            port, URL, 60000);

        // These defaults are static on HttpsURLConnection. They are replaced on every call and
        // apply process-wide to connections opened afterwards, including the hostname check that
        // TlsSocketFactory.connectSocket performs.
        HttpsURLConnection.setDefaultHostnameVerifier(new X509HostnameVerifier() {

            // The three X509HostnameVerifier-specific overloads below delegate to the Apache
            // strict verifier and throw on a mismatch.
            private final X509HostnameVerifier strictVerifier =
                org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;

            @Override
            public void verify(String host,
                               String[] cns,
                               String[] subjectAlts)
                throws SSLException {
                strictVerifier.verify(host, cns, subjectAlts);
            }

            @Override
            public void verify(String host,
                               java.security.cert.X509Certificate cert)
                throws SSLException {
                strictVerifier.verify(host, cert);
            }

            @Override
            public void verify(String host,
                               SSLSocket ssl)
                throws IOException {
                strictVerifier.verify(host, ssl);
            }

            // The SSLSession overload is the one HttpsURLConnection and
            // TlsSocketFactory.connectSocket call. It delegates to OkHttp's hostname verifier
            // instead and returns false rather than throwing on a mismatch.
            @Override
            public boolean verify(String arg0,
                                  SSLSession arg1) {
                // Allow access only when the certificate matches the host
                return OkHostnameVerifier.INSTANCE.verify(arg0, arg1);
            }
        });
        // A new factory is built on every call, so its lazily created SSLContext is rebuilt for
        // each callService invocation.
        HttpsURLConnection.setDefaultSSLSocketFactory(new SSLSocketFactory() {

            // Load CAs from an InputStream
            private final TrustManager[] trustedCertificates =
                new TrustManager[]{
                    new X509TrustManager() {
                        public void checkClientTrusted(X509Certificate[] chain,
                                                       String authType)
                            throws CertificateException {

                            // Always throws, so this manager never accepts a client certificate
                            // chain.
                            throw new CertificateException();
                        }

                        public void checkServerTrusted(X509Certificate[] chain,
                                                       String authType)
                            throws CertificateException {

                            // Null and empty chains fail with IllegalArgumentException rather than
                            // CertificateException, before any resource is opened.
                            if (chain == null) {
                                throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
                            }

                            if (!(chain.length > 0)) {
                                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
                            }

                            // authType is tested by substring: ECDHE_ECDSA passes, while ECDHE_RSA
                            // or a null authType fails.
                            if (!(authType != null && authType.contains("ECDSA"))) {
                                throw new CertificateException("checkServerTrusted: AuthType is not ECDSA");
                            }

                            CertificateFactory cf = CertificateFactory.getInstance("X.509");

                            Resources resources = MCSApplication.getInstance().getResources();
                            // The CA is re-read from the raw resource on every handshake; the
                            // finally block below closes the stream even when validation throws.
                            InputStream ad = resources.openRawResource(R.raw.guardian_ca);

                            try {
                                java.security.cert.Certificate ca = cf.generateCertificate(ad);
                                for (X509Certificate cert : chain) {
                                    // Each certificate's validity period is checked against the
                                    // current time. An expired or not-yet-valid certificate throws
                                    // a CertificateException subclass before the chain itself is
                                    // verified.
                                    cert.checkValidity();
                                }
                                // Verify the whole chain against the bundled CA
                                try {
                                    // load(null, null) creates an empty in-memory store, which is
                                    // given the single CA entry. The default-algorithm trust
                                    // manager built from it therefore accepts only chains that
                                    // lead to that CA.
                                    KeyStore caStore = KeyStore.getInstance(KeyStore.getDefaultType());
                                    caStore.load(null, null);
                                    caStore.setCertificateEntry("ca", ca);
                                    TrustManagerFactory caTmf = TrustManagerFactory.getInstance(
                                        TrustManagerFactory.getDefaultAlgorithm());
                                    caTmf.init(caStore);
                                    X509TrustManager caTrustManager = null;
                                    // The first X509TrustManager the factory offers is used; if
                                    // there is none, the handshake fails with a
                                    // CertificateException.
                                    for (TrustManager tm : caTmf.getTrustManagers()) {
                                        if (tm instanceof X509TrustManager) {
                                            caTrustManager = (X509TrustManager) tm;
                                            break;
                                        }
                                    }
                                    if (caTrustManager == null) {
                                        throw new CertificateException("checkServerTrusted: no X509TrustManager available");
                                    }
                                    caTrustManager.checkServerTrusted(chain, authType);
                                } catch (KeyStoreException | NoSuchAlgorithmException | IOException e) {
                                    // Keystore setup failures are wrapped so that the handshake
                                    // fails as a certificate error.
                                    throw new CertificateException(e);
                                }
                            } finally {
                                try {
                                    ad.close();
                                } catch (IOException e) {

                                }
                            }
                        }

                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
                };

            // Create SSLContext with our custom CAs
            private SSLContext createTlsContext()
                throws IOException {
                // Builds a TLS context whose trust comes from trustedCertificates above, so every
                // server chain goes through its checkServerTrusted. Any failure, including a
                // missing resource, surfaces as an IOException carrying only the original message.
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    Resources resources = MCSApplication.getInstance().getResources();
                    InputStream caInput = resources.openRawResource(R.raw.guardian_ca);
                    Certificate ca;
                    try {
                        ca = cf.generateCertificate(caInput);
                        // The CA subject is printed to standard output each time a context is
                        // built.
                        System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
                    } finally {
                        caInput.close();
                    }

                    // Create a KeyStore containing our trusted CAs
                    String keyStoreType = KeyStore.getDefaultType();
                    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", ca);

                    // Create a TrustManagerFactory for the CAs in our KeyStore
                    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);

                    tmf.init(keyStore);

                    // Create an SSLContext that uses our TrustManager
                    SSLContext context = SSLContext.getInstance("TLS");
                    // Null key managers and a null SecureRandom leave those choices to the
                    // provider defaults.
                    context.init(null, trustedCertificates, null);
                    return context;
                } catch (Exception e) {
                    throw new IOException(e.getMessage());
                }
            }

            // Get a TLS context
            private SSLContext sslContext = null;

            private SSLContext getSslContext()
                throws IOException {
                // The context is created on the first socket request and reused for later sockets
                // from this same factory instance.
                if (sslContext == null) {
                    sslContext = this.createTlsContext();
                }

                return sslContext;
            }

            /**
             * Implement {@link SocketFactory#createSocket()}
             */
            public Socket createSocket()
                throws IOException {
                // Unconnected sockets, and layered sockets over an existing connection, are the
                // two paths that produce real sockets; the host- and address-based overloads below
                // return null.
                return getSslContext().getSocketFactory().createSocket();
            }

            /**
             * Implement {@link Object#equals(Object)}
             */
            @Override
            public boolean equals(Object obj) {
                return (obj != null && obj.getClass().equals(TlsSocketFactory.class));
            }

            /**
             * Implement {@link Object#hashCode()}
             */
            @Override
            public int hashCode() {
                return TlsSocketFactory.class.hashCode();
            }

            /**
             * Implement {@link LayeredSocketFactory#createSocket(Socket, String, int, boolean)}
             */
            public Socket createSocket(Socket socket,
                                       String host,
                                       int port,
                                       boolean autoClose)
                throws IOException {
                // Layers TLS over an already connected socket; autoClose decides whether closing
                // the TLS socket also closes the underlying one.
                return getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
            }

            @Override
            public String[] getDefaultCipherSuites() {

                //not used
                return null;
            }

            @Override
            public String[] getSupportedCipherSuites() {

                //not used
                return null;
            }

            @Override
            public Socket createSocket(String arg0,
                                       int arg1)
                throws IOException, UnknownHostException {

                //not used
                return null;
            }

            @Override
            public Socket createSocket(String arg0,
                                       int arg1,
                                       InetAddress arg2,
                                       int arg3)
                throws IOException, UnknownHostException {

                //not used
                return null;
            }

            @Override
            public Socket createSocket(InetAddress arg0,
                                       int arg1)
                throws IOException {

                //not used
                return null;
            }

            @Override
            public Socket createSocket(InetAddress arg0,
                                       int arg1,
                                       InetAddress arg2,
                                       int arg3)
                throws IOException {

                //not used
                return null;
            }
        });

        // Build the list of headers to include in the request
        List<HeaderProperty> headers = new ArrayList<HeaderProperty>();
        // getBytes uses the platform default charset, and NO_WRAP keeps the Base64 text on one
        // line, as a header value requires.
        String encodedBytes = Base64.encodeToString(loadAuthToken().getBytes(), Base64.NO_WRAP);
        headers.add(new HeaderProperty("Authorization", "Basic " + encodedBytes));
        headers.add(new HeaderProperty("Content-Type", "text/xml; charset=utf-8"));

        // debug keeps ksoap2's request and response dumps on the transport.
        httpTransport.debug = true;
        // Runs the HTTP exchange with the given SOAPAction; ksoap2 parses the reply into the
        // envelope, and getResponse below reads it from there.
        httpTransport.call(soapAction, envelope, headers);

        return !useBodyIn ? envelope.getResponse() :
            envelope.bodyIn;

    }

    /**
     * Builds and sends one request and returns the envelope after the call, so the caller reads
     * the reply from it. A null response result sets the application's connection state to false.
     */
    public SoapSerializationEnvelope sendMessage(String methodName, String messageClassName, String messageInput) throws IOException, XmlPullParserException {
        String NAMESPACE = "n0";

        String NAMESPACESEPARATOR = ":";

        final String NAMESPACE_QUALIFIER = NAMESPACE + NAMESPACESEPARATOR;

        String NAMESPACE_URI = "urn:managementsvc";

        //create soap object for call
        SoapObject request = new SoapObject(NAMESPACE_URI, methodName);

        //add parameters
        if (methodName.equals("SendMessage")) {
            // Parameters are added only when methodName is SendMessage; any other method is sent
            // with an empty body element. Names carry the n0: prefix: n0:MessageClass,
            // n0:MessageInput, and n0:Response with the value 1.
            request.addProperty(NAMESPACE_QUALIFIER + "MessageClass", messageClassName);
            request.addProperty(NAMESPACE_QUALIFIER + "MessageInput", messageInput);
            // Response is always expected from the controller
            request.addProperty(NAMESPACE_QUALIFIER + "Response", 1);
        }

        // send request, get network response
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

        envelope.bodyOut = request;
        // implicitTypes suppresses xsi:type attributes on the parameters, and dotNet false keeps
        // ksoap2's non-.NET encoding.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);

        // The SOAPAction is an empty string for every message.
        Object responseBody = callService("", envelope);

        // The cast below requires the application object to be a DCApplication; otherwise a
        // ClassCastException is thrown after the call has completed.
        if (responseBody == null) {
            //no response received possible connection closed.
            ((DCApplication) MCSApplication.getInstance()).onStateChanged(false);
        }

        return envelope;
    }
}
