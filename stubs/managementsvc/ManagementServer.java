/*
 * Stand-in for the management web service, which can't be had: a small working server on this
 * machine. It speaks what network/ManagementClient sends: HTTPS (an EC certificate signed by the
 * stand-in CA that the app reads from res/raw/guardian_ca, TLS 1.2 so the app's ECDSA check sees
 * an ECDHE_ECDSA key exchange), SOAP 1.2 operation SendMessage of urn:managementsvc on
 * /managementsvc, with the Base64 protobuf common.PRGMessage as MessageInput. It answers by the
 * inner message class from its own state (accounts, passwords, sessions, disclaimer acceptance,
 * uploads) with the codes the app acts on. Status "-2" is a timed-out or unknown session, "-7" a
 * session pushed off by a later sign-in of the same account on another phone.
 */
package managementsvc;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import message.common;
import message.model.user;
import message.operation.dcmng;
import message.operation.mobileappmng;
import message.operation.usermng;

public class ManagementServer {
    /** The token the app sends as "Authorization: Basic b64(token)" (res/raw/iot_http_header_binary). */
    public static final String AUTH_TOKEN = "dc-managementsvc-standin";
    public static final String NAMESPACE = "urn:managementsvc";
    /** The disclaimer revision in force; the app accepts "1.0". */
    public static final String DISCLAIMER_REVISION = "1.0";
    public static final int PASSWORD_TRIES = 5;

    /** Sign-in codes (AppSignInResponse.app_error_code). */
    public static final int SIGNIN_OK = 0;
    public static final int SIGNIN_CHANGE_PASSWORD = 4;
    public static final int SIGNIN_WRONG_PASSWORD = 5;
    public static final int SIGNIN_UNKNOWN_USER = 6;
    public static final int SIGNIN_PASSWORD_EXPIRED = 7;
    public static final int SIGNIN_LOCKED = 8;
    public static final int SIGNIN_NO_ROLE = 9;
    public static final int SIGNIN_WRONG_APP = 11;
    public static final int SIGNIN_DISCLAIMER_NEEDED = 10;
    public static final int SIGNIN_NOT_ACTIVATED = 12;
    public static final int SIGNIN_DISCLAIMER_OUTDATED = 14;
    /** Other operations' codes. */
    public static final int FORGET_UNKNOWN_USER = 1;
    public static final int NOT_ACTIVATED = 12;
    public static final int OLD_PASSWORD_WRONG = 10009;
    public static final int PASSWORD_NOT_CONFIRMED = 10010;
    public static final int DEVICE_NOT_ASSOCIATED = 11002;

    private static final String KEY_PEM =
            "MEECAQAwEwYHKoZIzj0CAQYIKoZIzj0DAQcEJzAlAgEBBCCHWxSLSKHc8Hwekscm"
            + "zZzJmlinxMuS4tMVJmsZLm+hZQ==";
    private static final String CERT_PEM = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBujCCAWCgAwIBAgIIMvypGYSsRScwCgYIKoZIzj0EAwIwKTEnMCUGA1UEAxMe\n"
            + "TWFuYWdlbWVudCBzZXJ2aWNlIHN0YW5kLWluIENBMCAXDTIwMDEwMTAwMDAwMFoY\n"
            + "DzIxMjkwNzA4MDAwMDAwWjAUMRIwEAYDVQQDEwlsb2NhbGhvc3QwWTATBgcqhkjO\n"
            + "PQIBBggqhkjOPQMBBwNCAAQ8LAheuqqTQml6QwHb15hD3YghPqOrBAIM5rRHSdsW\n"
            + "yXjGIj5tydd3wDxaDHK+eY/EOdXiIYuuk2wCEIkpO4hRo4GEMIGBMB0GA1UdDgQW\n"
            + "BBQ+c4AabW2anquK1RroBGhwFbZr2jAOBgNVHQ8BAf8EBAMCB4AwGgYDVR0RBBMw\n"
            + "EYIJbG9jYWxob3N0hwR/AAABMB8GA1UdIwQYMBaAFMq74HaVGHRZxlVLnxzygMzO\n"
            + "y3LAMBMGA1UdJQQMMAoGCCsGAQUFBwMBMAoGCCqGSM49BAMCA0gAMEUCIEQ+NvY3\n"
            + "s+LUnczRt4LiOjufQxBTpDwkWgxNaKnLa1+aAiEA8F06VhYxS4TGl2WHvhx+hfY9\n"
            + "LYoBv4pRbaYnj3Lcj7I=\n"
            + "-----END CERTIFICATE-----\n";

    /** One account of the service. */
    public static class Account {
        public final String name;
        public String password;
        public boolean activated = true;
        public boolean mustChangePassword;
        public boolean passwordExpired;
        /** The disclaimer revision this account accepted, null before any. */
        public String acceptedDisclaimer = DISCLAIMER_REVISION;
        public int failedTries;
        public String firstName = "";
        public String middleName = "";
        public String lastName = "";
        public String email = "";
        public String company = "";
        public String organization = "";
        public String phone = "";
        public String mobilePhone = "";
        public String department = "";
        public boolean mayUploadData = true;
        public final List<String> roles = new ArrayList<>();
        /** Serial numbers of the instruments associated with this account. */
        public final Set<String> instruments = new HashSet<>();
        /** What the account uploaded: one UploadInstrumentDatalog or cal/bump report each. */
        public final List<ByteString> uploads = new ArrayList<>();

        Account(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    private static class Session {
        final Account account;
        final String phoneId;
        long lastUse = System.currentTimeMillis();
        boolean pushedOff;

        Session(Account account, String phoneId) {
            this.account = account;
            this.phoneId = phoneId;
        }
    }

    /** A reply that is a SOAP status other than "0". */
    private static class StatusException extends Exception {
        final String status;

        StatusException(String status) {
            this.status = status;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile long sessionTimeoutMillis = 30 * 60 * 1000L;
    private HttpsServer server;
    private ExecutorService executor;

    /** Starts a server on this machine's loopback address; port 0 takes a free port. */
    public static ManagementServer start(int port) throws Exception {
        ManagementServer managementServer = new ManagementServer();
        managementServer.listen(port);
        return managementServer;
    }

    /** Starts on a free port with one account, "demo" / "Demo1234", role "Inspector". */
    public static ManagementServer startDemo() throws Exception {
        ManagementServer managementServer = start(0);
        Account demo = managementServer.addAccount("demo", "Demo1234");
        demo.firstName = "Demo";
        demo.lastName = "User";
        demo.email = "demo@example.com";
        demo.company = "Example Company";
        demo.department = "Safety";
        demo.phone = "555-0100";
        demo.roles.add("Inspector");
        return managementServer;
    }

    private void listen(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(createTlsContext()) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
                parameters.setProtocols(new String[]{"TLSv1.2"});
                params.setSSLParameters(parameters);
            }
        });
        server.createContext("/managementsvc", this::handle);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "managementsvc");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
    }

    private static SSLContext createTlsContext() throws Exception {
        PrivateKey key = KeyFactory.getInstance("EC")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(KEY_PEM)));
        Certificate certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(CERT_PEM.getBytes(StandardCharsets.US_ASCII)));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("managementsvc", key, new char[0], new Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public Account addAccount(String name, String password) {
        Account account = new Account(name, password);
        accounts.put(name, account);
        return account;
    }

    public Account getAccount(String name) {
        return accounts.get(name);
    }

    public void setSessionTimeoutMillis(long millis) {
        sessionTimeoutMillis = millis;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String expected = "Basic " + Base64.getEncoder().encodeToString(AUTH_TOKEN.getBytes(StandardCharsets.UTF_8));
            if (!"POST".equals(exchange.getRequestMethod()) || !expected.equals(authorization)) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            String status;
            String output = null;
            try {
                output = sendMessage(exchange.getRequestBody());
                status = "0";
            } catch (StatusException e) {
                status = e.status;
            }
            StringBuilder reply = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                    .append("<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Body>")
                    .append("<n0:SendMessageResponse xmlns:n0=\"").append(NAMESPACE).append("\">")
                    .append("<n0:Status>").append(status).append("</n0:Status>");
            if (output != null) {
                reply.append("<n0:MessageOutput>").append(output).append("</n0:MessageOutput>");
            }
            reply.append("</n0:SendMessageResponse></env:Body></env:Envelope>");
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Reads one SendMessage request and returns the Base64 PRGMessage of its reply. */
    private String sendMessage(InputStream body) throws StatusException {
        common.PRGMessage request;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(body);
            String messageClass = text(document, "MessageClass");
            if (document.getElementsByTagNameNS(NAMESPACE, "SendMessage").getLength() != 1
                    || !common.PRGMessage.class.getCanonicalName().equals(messageClass)) {
                throw new StatusException("-1");
            }
            request = common.PRGMessage.parseFrom(Base64.getDecoder().decode(text(document, "MessageInput")));
        } catch (StatusException e) {
            throw e;
        } catch (Exception e) {
            throw new StatusException("-1");
        }
        common.MessageContent content = request.getMessageContent();
        try {
            Message response = dispatch(content.getMessageClass(), content.getMessageData(), request.getMessageMetadata());
            common.PRGMessage reply = common.PRGMessage.newBuilder()
                    .setMessageContent(common.MessageContent.newBuilder()
                            .setMessageClass(response.getClass().getCanonicalName())
                            .setMessageData(response.toByteString()))
                    .setMessageMetadata(request.getMessageMetadata())
                    .build();
            return Base64.getEncoder().encodeToString(reply.toByteArray());
        } catch (InvalidProtocolBufferException e) {
            throw new StatusException("-1");
        }
    }

    private static String text(Document document, String name) {
        NodeList nodes = document.getElementsByTagNameNS(NAMESPACE, name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private Message dispatch(String messageClass, ByteString data, common.MessageMetaData metaData)
            throws InvalidProtocolBufferException, StatusException {
        switch (messageClass) {
            case "message.operation.mobileappmng.AppSignIn":
                return signIn(mobileappmng.AppSignIn.parseFrom(data));
            case "message.operation.mobileappmng.ForgetAppPassword":
                return forgetPassword(mobileappmng.ForgetAppPassword.parseFrom(data));
            case "message.operation.mobileappmng.ModifyPassword":
                return modifyPassword(session(metaData), mobileappmng.ModifyPassword.parseFrom(data));
            case "message.operation.mobileappmng.AcceptAppDisclaimer":
                return acceptDisclaimer(session(metaData), mobileappmng.AcceptAppDisclaimer.parseFrom(data));
            case "message.operation.usermng.GetUserAccount":
                return getUserAccount(session(metaData), usermng.GetUserAccount.parseFrom(data));
            case "message.operation.dcmng.UploadInstrumentDatalog": {
                Session session = session(metaData);
                dcmng.UploadInstrumentDatalog upload = dcmng.UploadInstrumentDatalog.parseFrom(data);
                return upload(session, upload.getInstrumentDatalog().getCommonInfo().getSerialNumber(), data);
            }
            case "message.operation.calbumpmng.UploadInstrumentCalBumpReport":
                // The report's instrument is not read here: the upload is kept as sent.
                return upload(session(metaData), null, data);
            default:
                throw new StatusException("-1");
        }
    }

    /** The live session of a request, or status -2 (unknown or timed out) or -7 (pushed off). */
    private Session session(common.MessageMetaData metaData) throws StatusException {
        Session session = sessions.get(metaData.getSessionToken());
        if (session == null || !session.account.name.equals(metaData.getUserAccount())) {
            throw new StatusException("-2");
        }
        if (session.pushedOff) {
            sessions.remove(metaData.getSessionToken());
            throw new StatusException("-7");
        }
        long now = System.currentTimeMillis();
        if (now - session.lastUse > sessionTimeoutMillis) {
            sessions.remove(metaData.getSessionToken());
            throw new StatusException("-2");
        }
        session.lastUse = now;
        return session;
    }

    private String openSession(Account account, String phoneId) {
        for (Session other : sessions.values()) {
            if (other.account == account && !other.phoneId.equals(phoneId)) {
                other.pushedOff = true;
            }
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        sessions.put(token, new Session(account, phoneId));
        return token;
    }

    private static common.ErrorDetails details(String message) {
        return common.ErrorDetails.newBuilder().setErrorMessage(message).build();
    }

    private mobileappmng.AppSignInResponse signIn(mobileappmng.AppSignIn request) {
        mobileappmng.AppSignInResponse.Builder response = mobileappmng.AppSignInResponse.newBuilder();
        Account account = accounts.get(request.getUserAccount());
        if (account == null) {
            return response.setAppErrorCode(SIGNIN_UNKNOWN_USER).setErrorDetails(details("Unknown user account.")).build();
        }
        if (request.getAppType() != message.model.mobileapp.AppType.APP_DC.getNumber()) {
            return response.setAppErrorCode(SIGNIN_WRONG_APP).setErrorDetails(details("This app may not sign in.")).build();
        }
        synchronized (account) {
            if (account.failedTries >= PASSWORD_TRIES) {
                return response.setAppErrorCode(SIGNIN_LOCKED).setErrorDetails(details("The account is locked.")).build();
            }
            if (!account.password.equals(request.getPassword())) {
                account.failedTries++;
                if (account.failedTries >= PASSWORD_TRIES) {
                    return response.setAppErrorCode(SIGNIN_LOCKED).setErrorDetails(details("The account is locked.")).build();
                }
                return response.setAppErrorCode(SIGNIN_WRONG_PASSWORD)
                        .setTrypasswordFreecount(PASSWORD_TRIES - account.failedTries)
                        .setErrorDetails(details("Wrong password.")).build();
            }
            account.failedTries = 0;
        }
        if (!account.activated) {
            return response.setAppErrorCode(SIGNIN_NOT_ACTIVATED).setErrorDetails(details("The account is not activated.")).build();
        }
        if (account.passwordExpired) {
            return response.setAppErrorCode(SIGNIN_PASSWORD_EXPIRED).setErrorDetails(details("The password has expired.")).build();
        }
        if (account.roles.isEmpty()) {
            return response.setAppErrorCode(SIGNIN_NO_ROLE).setErrorDetails(details("Access denied.")).build();
        }
        response.setSessionToken(openSession(account, request.getMobilePhoneInfo().getPhoneId()));
        if (account.mustChangePassword) {
            return response.setAppErrorCode(SIGNIN_CHANGE_PASSWORD).build();
        }
        if (account.acceptedDisclaimer == null) {
            return response.setAppErrorCode(SIGNIN_DISCLAIMER_NEEDED).build();
        }
        if (!account.acceptedDisclaimer.equals(DISCLAIMER_REVISION)) {
            return response.setAppErrorCode(SIGNIN_DISCLAIMER_OUTDATED).build();
        }
        return response.setAppErrorCode(SIGNIN_OK).build();
    }

    /** A known account gets a new temporary password (mailed by the real service) to change at sign-in. */
    private mobileappmng.ForgetAppPasswordResponse forgetPassword(mobileappmng.ForgetAppPassword request) {
        Account account = accounts.get(request.getUserAccount());
        if (account == null) {
            return mobileappmng.ForgetAppPasswordResponse.newBuilder().setErrorCode(FORGET_UNKNOWN_USER)
                    .setErrorDetails(details("Unknown user account.")).build();
        }
        byte[] bytes = new byte[9];
        random.nextBytes(bytes);
        account.password = Base64.getUrlEncoder().encodeToString(bytes);
        account.mustChangePassword = true;
        account.failedTries = 0;
        return mobileappmng.ForgetAppPasswordResponse.newBuilder().setErrorCode(0).build();
    }

    private mobileappmng.ModifyPasswordResponse modifyPassword(Session session, mobileappmng.ModifyPassword request) {
        Account account = session.account;
        mobileappmng.ModifyPasswordResponse.Builder response = mobileappmng.ModifyPasswordResponse.newBuilder();
        if (!account.password.equals(request.getPasswordOld())) {
            return response.setErrorCode(OLD_PASSWORD_WRONG).setErrorDetails(details("The old password is not correct.")).build();
        }
        if (request.getPasswordNew().isEmpty() || !request.getPasswordNew().equals(request.getPasswordConfirm())) {
            return response.setErrorCode(PASSWORD_NOT_CONFIRMED).setErrorDetails(details("The new password is not confirmed.")).build();
        }
        account.password = request.getPasswordNew();
        account.mustChangePassword = false;
        account.passwordExpired = false;
        return response.setErrorCode(0).build();
    }

    private common.CommonResponse acceptDisclaimer(Session session, mobileappmng.AcceptAppDisclaimer request) {
        Account account = session.account;
        if (!account.activated) {
            return common.CommonResponse.newBuilder().setErrorCode(NOT_ACTIVATED)
                    .setErrorDetails(details("The account is not activated.")).build();
        }
        if (request.getUserAppdisclaimer().getIsSigned()) {
            account.acceptedDisclaimer = request.getUserAppdisclaimer().getRevisionDisclaimer();
        }
        return common.CommonResponse.newBuilder().setErrorCode(0).build();
    }

    private usermng.GetUserAccountResponse getUserAccount(Session session, usermng.GetUserAccount request) {
        Account account = accounts.get(request.getUserAccount());
        if (account == null || account != session.account) {
            return usermng.GetUserAccountResponse.newBuilder().setErrorCode(1).build();
        }
        usermng.GetUserAccountResponse.Builder response = usermng.GetUserAccountResponse.newBuilder()
                .setErrorCode(0)
                .setUserAccount(user.UserAccount.newBuilder()
                        .setUserAccount(account.name)
                        .setOrganizationName(account.organization)
                        .setEmail(account.email)
                        .setUserDetails(user.UserDetails.newBuilder()
                                .setFirstName(account.firstName)
                                .setMiddleName(account.middleName)
                                .setLastName(account.lastName)
                                .setCompany(account.company)
                                .setPhone(account.phone)
                                .setMobilePhone(account.mobilePhone)
                                .setDepartment(account.department)
                                .setDcPrivilege(user.DCPrivilege.newBuilder()
                                        .setIsAllowCalbumpTest(true)
                                        .setIsAllowDataLaod(account.mayUploadData)
                                        .setIsAllowDiagnostic(true)
                                        .setIsAllowFwUpdate(true)
                                        .setIsAllowSetup(true))));
        for (String role : account.roles) {
            response.addRoles(user.Role.newBuilder().setRoleName(role));
        }
        return response.build();
    }

    /** Keeps an upload of an associated instrument (any, when serialNumber is null). */
    private dcmng.UploadInstrumentDatalogResponse upload(Session session, String serialNumber, ByteString data) {
        Account account = session.account;
        synchronized (account) {
            if (serialNumber != null && !account.instruments.contains(serialNumber)) {
                return dcmng.UploadInstrumentDatalogResponse.newBuilder().setErrorCode(DEVICE_NOT_ASSOCIATED)
                        .setErrorDetails(details("The instrument is not associated with this account.")).build();
            }
            account.uploads.add(data);
        }
        return dcmng.UploadInstrumentDatalogResponse.newBuilder().setErrorCode(0).build();
    }
}
