/*
 * Stand-in for the cloud (RTM) the app links to, which can't be had: on this machine, a real MQTT
 * broker (Debian's mosquitto, started as a process), the REST gateway (plain HTTP; the app's RTM URL
 * setting carries the scheme) and a responder that answers the app's MQTT messages from its own
 * state.
 *
 * Gateway: getLoginSalt (the account's salt and a fresh AES key), login (the password arrives
 * AES/CTR-encrypted with that key and is checked; the reply carries a new client id, the broker's
 * URI, an RSA private key for the session's signature and the documents the user has yet to accept;
 * the session token comes in the "Authorization" header; a second login of the same account kicks
 * the first off by publishing the account's salt to it), dataPrivateAgree (records an acceptance),
 * /download/document (the document; its token expires after documentTokenMillis, then 410) and
 * /firmware/NAME (firmware images for syncFirmware).
 *
 * MQTT frames, both ways: "DC", 0x00 0x01, type 0, header length (int32 little-endian), then the
 * header: id length, id, 0x02, profile id, client id length, client id, send time (int64
 * big-endian), 0x03, agent version, body type (int16 LE), 2 reserved bytes, body length (int32
 * LE); the body is JSON (type 0) or [1][1 = data log | 2 = event log] + gzip(file) (type 1). The app
 * publishes on gas/dc/up/CLIENTID and hears on gas/dc/down/CLIENTID.
 */
package rtmcloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CloudStandIn {
    public static final String UP_TOPIC = "gas/dc/up/";
    public static final String DOWN_TOPIC = "gas/dc/down/";
    /** Gateway error codes. */
    public static final int NO_SUCH_USER = 1001;
    public static final int WRONG_PASSWORD = 1002;
    public static final int BAD_REQUEST = 1003;

    /** One account of the cloud. */
    public static class Account {
        public final String name;
        public String password;
        public final String salt;
        /** 0 when the password was never changed since the account was made. */
        public long passwordUpdateTime = System.currentTimeMillis();
        public int errorLoginCount;
        /** The document types this account accepted. */
        public final Set<Integer> accepted = new HashSet<>();
        /** Serial numbers of the instruments the account may work with. */
        public final Set<String> instruments = new HashSet<>();
        /** Whether the account may manage instruments (firmware); dmCheckPermission refuses otherwise. */
        public volatile boolean deviceManagement = true;

        Account(String name, String password, String salt) {
            this.name = name;
            this.password = password;
            this.salt = salt;
        }
    }

    /** A document the users accept. */
    public static class Document {
        public final String name;
        public final int type;
        public final String version;
        public final byte[] content;

        Document(String name, int type, String version, byte[] content) {
            this.name = name;
            this.type = type;
            this.version = version;
            this.content = content;
        }
    }

    /** A firmware image for one product id. */
    public static class Firmware {
        public final int productId;
        public final String fileName;
        public final int major;
        public final int minor;
        public final int revision;
        public final byte[] image;
        /** Whether the file server can send the image (else it drops the connection); the firmware list names it either way. */
        public volatile boolean available = true;

        Firmware(int productId, String fileName, int major, int minor, int revision, byte[] image) {
            this.productId = productId;
            this.fileName = fileName;
            this.major = major;
            this.minor = minor;
            this.revision = revision;
            this.image = image;
        }
    }

    private static class Session {
        final Account account;
        final String token;
        final String clientId;
        final KeyPair keys;
        final long documentsIssued = System.currentTimeMillis();
        boolean signed;

        Session(Account account, String token, String clientId, KeyPair keys) {
            this.account = account;
            this.token = token;
            this.clientId = clientId;
            this.keys = keys;
        }
    }

    /** What a client uploaded. */
    public static class Upload {
        public final String clientId;
        /** "datalog", "eventlog" or "history". */
        public final String kind;
        public final byte[] content;

        Upload(String clientId, String kind, byte[] content) {
            this.clientId = clientId;
            this.kind = kind;
            this.content = content;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The AES key each user last fetched with the salt. */
    private final Map<String, String> loginKeys = new ConcurrentHashMap<>();
    private final Map<String, Session> sessionsByToken = new ConcurrentHashMap<>();
    private final Map<String, Session> sessionsByClient = new ConcurrentHashMap<>();
    public final List<Document> documents = new CopyOnWriteArrayList<>();
    public final Map<Integer, Firmware> firmware = new ConcurrentHashMap<>();
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    /** Firmware file names the gateway was asked for, in order. */
    public final List<String> fetched = new CopyOnWriteArrayList<>();
    /** Every action the responder answered, in order. */
    public final List<String> actions = new CopyOnWriteArrayList<>();
    public volatile long documentTokenMillis = 10 * 60 * 1000L;
    public volatile int deviceDataInterval = 5;
    public volatile int cloudDataInterval = 30;

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private Process broker;
    private File brokerConfig;
    private int brokerPort;
    private HttpServer server;
    private ExecutorService executor;
    /** Answers one message at a time, in arrival order. */
    private final ExecutorService answers = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "rtm-responder");
        thread.setDaemon(true);
        return thread;
    });
    private MqttClient responder;

    /** Starts the broker, the gateway and the responder on free loopback ports. */
    public static CloudStandIn start() throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        cloud.startBroker();
        cloud.startGateway();
        cloud.startResponder();
        return cloud;
    }

    /**
     * Starts with one account, "demo" / "Demo1234", two documents it has yet to accept and a
     * firmware image for the BW Ultra, BW Solo and Raccoon product ids given.
     */
    public static CloudStandIn startDemo(int... firmwareProductIds) throws Exception {
        CloudStandIn cloud = start();
        cloud.addAccount("demo", "Demo1234");
        cloud.addDocument("privacy_statement.pdf", 1, "1.0");
        cloud.addDocument("terms_of_use.pdf", 2, "1.0");
        for (int productId : firmwareProductIds) {
            cloud.addFirmware(productId, "fw_" + productId + ".bin", 2, 0, 1, demoImage(productId));
        }
        return cloud;
    }

    /** A firmware image of 4 KiB whose bytes follow from the product id. */
    public static byte[] demoImage(int productId) {
        byte[] image = new byte[4096];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 31 + productId);
        }
        return image;
    }

    public Account addAccount(String name, String password) {
        Account account = new Account(name, password, randomText(16));
        accounts.put(name, account);
        return account;
    }

    public Account account(String name) {
        return accounts.get(name);
    }

    public Document addDocument(String name, int type, String version) {
        Document document = new Document(name, type, version, pdf(name));
        documents.add(document);
        return document;
    }

    public Firmware addFirmware(int productId, String fileName, int major, int minor, int revision, byte[] image) {
        Firmware item = new Firmware(productId, fileName, major, minor, revision, image);
        firmware.put(productId, item);
        return item;
    }

    /** The app's RTM URL setting. */
    public String gatewayUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String brokerUri() {
        return "tcp://127.0.0.1:" + brokerPort;
    }

    /** Whether a signed MQTT session is open for the account. */
    public boolean isSignedIn(String accountName) {
        for (Session session : sessionsByClient.values()) {
            if (session.account.name.equals(accountName) && session.signed) {
                return true;
            }
        }
        return false;
    }

    public void stop() {
        try {
            if (responder != null && responder.isConnected()) {
                responder.disconnect();
            }
        } catch (MqttException ignored) {
            // closing anyway
        }
        if (server != null) {
            server.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        answers.shutdownNow();
        if (broker != null) {
            broker.destroy();
        }
        if (brokerConfig != null) {
            brokerConfig.delete();
        }
    }

    // region broker

    private void startBroker() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            brokerPort = socket.getLocalPort();
        }
        brokerConfig = File.createTempFile("mosquitto", ".conf");
        Files.write(brokerConfig.toPath(), ("listener " + brokerPort + " 127.0.0.1\nallow_anonymous true\n")
                .getBytes(StandardCharsets.UTF_8));
        String binary = new File("/usr/sbin/mosquitto").canExecute() ? "/usr/sbin/mosquitto" : "mosquitto";
        broker = new ProcessBuilder(binary, "-c", brokerConfig.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), brokerPort)) {
                return;
            } catch (IOException notYet) {
                if (!broker.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IOException("mosquitto did not start");
                }
                Thread.sleep(50);
            }
        }
    }

    // endregion

    // region gateway

    private void startGateway() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handleHttp);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "rtm-gateway");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/gateway/gas/account/v2/getLoginSalt")) {
                replyJson(exchange, 200, null, getLoginSalt(query.get("userName")));
            } else if (path.equals("/gateway/gas/account/v2/login")) {
                JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                login(exchange, body);
            } else if (path.equals("/api/gas/user/v1/dataPrivateAgree")) {
                Session session = sessionsByToken.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
                if (session == null) {
                    reply(exchange, 401, "text/plain", new byte[0]);
                    return;
                }
                session.account.accepted.add(Integer.parseInt(query.get("type")));
                replyJson(exchange, 200, null, result(0, "", null));
            } else if (path.equals("/download/document")) {
                downloadDocument(exchange, query);
            } else if (path.startsWith("/firmware/")) {
                String name = path.substring("/firmware/".length());
                fetched.add(name);
                for (Firmware item : firmware.values()) {
                    if (item.fileName.equals(name)) {
                        if (item.available) {
                            reply(exchange, 200, "application/octet-stream", item.image);
                        }
                        // else the connection drops without an answer
                        return;
                    }
                }
                reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            replyJson(exchange, 200, null, result(BAD_REQUEST, String.valueOf(e), null));
        } finally {
            exchange.close();
        }
    }

    private JsonObject getLoginSalt(String userName) {
        Account account = userName == null ? null : accounts.get(userName);
        if (account == null) {
            return result(NO_SUCH_USER, "User does not exist", null);
        }
        String key = randomText(16);
        loginKeys.put(userName, key);
        JsonObject data = new JsonObject();
        data.addProperty("salt", account.salt);
        data.addProperty("key", key);
        return result(0, "", data);
    }

    private void login(HttpExchange exchange, JsonObject body) throws Exception {
        String userName = body.get("userName").getAsString();
        Account account = accounts.get(userName);
        String key = loginKeys.get(userName);
        if (account == null || key == null || !key.equals(body.get("key").getAsString())) {
            replyJson(exchange, 200, null, result(NO_SUCH_USER, "User does not exist", null));
            return;
        }
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        String password = new String(cipher.doFinal(Base64.getDecoder().decode(body.get("userPwd").getAsString())),
                StandardCharsets.UTF_8);
        loginKeys.remove(userName);
        if (!password.equals(account.password)) {
            account.errorLoginCount++;
            replyJson(exchange, 200, null, result(WRONG_PASSWORD, "Wrong user name or password", null));
            return;
        }
        account.errorLoginCount = 0;
        for (Session earlier : new ArrayList<>(sessionsByClient.values())) {
            if (earlier.account == account) {
                kickOff(earlier);
            }
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Session session = new Session(account, randomText(32), "dc" + randomText(14), generator.generateKeyPair());
        sessionsByToken.put(session.token, session);
        sessionsByClient.put(session.clientId, session);

        JsonObject data = new JsonObject();
        data.addProperty("clientId", session.clientId);
        data.addProperty("mqttSvr", brokerUri());
        data.addProperty("mqttWsSvr", "");
        data.addProperty("encryptKey", Base64.getEncoder().encodeToString(session.keys.getPrivate().getEncoded()));
        data.addProperty("maxDeviceConnectionNum", 1);
        data.addProperty("nowTime", System.currentTimeMillis());
        data.addProperty("passwordUpdateTime", account.passwordUpdateTime);
        data.addProperty("errorLoginCount", account.errorLoginCount);
        JsonArray pending = new JsonArray();
        for (Document document : documents) {
            if (!account.accepted.contains(document.type)) {
                JsonObject item = new JsonObject();
                item.addProperty("docName", document.name);
                item.addProperty("docType", document.type);
                item.addProperty("docVersion", document.version);
                item.addProperty("token", session.token);
                pending.add(item);
            }
        }
        data.addProperty("dataPrivateAgreeFlag", pending.size() == 0 ? "1" : "0");
        data.add("documents", pending);
        replyJson(exchange, 200, session.token, result(0, "", data));
    }

    private void downloadDocument(HttpExchange exchange, Map<String, String> query) throws IOException {
        Session session = sessionsByToken.get(String.valueOf(query.get("token")));
        if (session == null) {
            reply(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        if (System.currentTimeMillis() - session.documentsIssued > documentTokenMillis) {
            reply(exchange, 410, "text/plain", new byte[0]);
            return;
        }
        int type = Integer.parseInt(query.get("type"));
        for (Document document : documents) {
            if (document.type == type) {
                reply(exchange, 200, "application/pdf", document.content);
                return;
            }
        }
        reply(exchange, 404, "text/plain", new byte[0]);
    }

    private JsonObject result(int errorCode, String errorMsg, JsonObject data) {
        JsonObject result = new JsonObject();
        result.addProperty("errorCode", errorCode);
        result.addProperty("errorMsg", errorMsg);
        if (data != null) {
            result.add("data", data);
        }
        return result;
    }

    private void replyJson(HttpExchange exchange, int status, String authorization, JsonObject json) throws IOException {
        if (authorization != null) {
            exchange.getResponseHeaders().add("Authorization", authorization);
        }
        reply(exchange, status, "application/json", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (rawQuery == null) {
            return values;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    // endregion

    // region responder

    private void startResponder() throws MqttException {
        responder = new MqttClient(brokerUri(), "cloud-responder", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        responder.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                byte[] payload = message.getPayload();
                answers.execute(() -> answer(topic.substring(UP_TOPIC.length()), payload));
            }

            @Override
            public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {
            }
        });
        responder.connect(options);
        responder.subscribe(UP_TOPIC + "+", 1);
    }

    /** The parts of an app frame. */
    static class Frame {
        String messageId;
        String clientId;
        long sndTime;
        int bodyType;
        byte[] body;
    }

    static Frame parse(byte[] packet) {
        ByteBuffer buffer = ByteBuffer.wrap(packet);
        if (packet[0] != 'D' || packet[1] != 'C') {
            throw new IllegalArgumentException("not a DC frame");
        }
        Frame frame = new Frame();
        buffer.position(9);
        byte[] id = new byte[buffer.get()];
        buffer.get(id);
        frame.messageId = new String(id, StandardCharsets.UTF_8);
        buffer.get();
        buffer.get(new byte[2]);
        byte[] client = new byte[buffer.get() & 0xff];
        buffer.get(client);
        frame.clientId = new String(client, StandardCharsets.UTF_8);
        frame.sndTime = buffer.order(ByteOrder.BIG_ENDIAN).getLong();
        buffer.get();
        buffer.get(new byte[3]);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        frame.bodyType = buffer.getShort();
        buffer.getShort();
        frame.body = new byte[buffer.getInt()];
        buffer.get(frame.body);
        return frame;
    }

    static byte[] encode(String messageId, String clientId, byte[] body) {
        byte[] id = messageId.getBytes(StandardCharsets.UTF_8);
        byte[] client = clientId.getBytes(StandardCharsets.UTF_8);
        int headerLength = 1 + id.length + 1 + 2 + 1 + client.length + 8 + 1 + 3 + 2 + 2 + 4;
        ByteBuffer buffer = ByteBuffer.allocate(9 + headerLength + body.length);
        buffer.put((byte) 'D').put((byte) 'C').put((byte) 0).put((byte) 1).put((byte) 0);
        buffer.order(ByteOrder.LITTLE_ENDIAN).putInt(headerLength);
        buffer.put((byte) id.length).put(id).put((byte) 2).put("sc".getBytes(StandardCharsets.UTF_8));
        buffer.put((byte) client.length).put(client);
        buffer.order(ByteOrder.BIG_ENDIAN).putLong(System.currentTimeMillis());
        buffer.put((byte) 3).put("1.0".getBytes(StandardCharsets.UTF_8));
        buffer.order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0).putShort((short) 0).putInt(body.length);
        buffer.put(body);
        return buffer.array();
    }

    private void answer(String clientId, byte[] payload) {
        try {
            Session session = sessionsByClient.get(clientId);
            Frame frame = parse(payload);
            if (session == null) {
                publish(clientId, frame.messageId, false, "401", "Unknown client", null);
                return;
            }
            if (frame.bodyType == 1) {
                String kind = frame.body[1] == 1 ? "datalog" : "eventlog";
                uploads.add(new Upload(clientId, kind, gunzip(frame.body, 2)));
                actions.add(kind);
                publish(clientId, frame.messageId, true, null, null, null);
                return;
            }
            JsonObject message = JsonParser.parseString(new String(frame.body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject payloadData = message.getAsJsonObject("data");
            String action = payloadData.has("action") ? payloadData.get("action").getAsString() : "";
            JsonElement data = payloadData.get("data");
            actions.add(action.isEmpty() ? "history" : action);
            if (!session.signed && !action.equals("signV2")) {
                publish(clientId, frame.messageId, false, "403", "Not signed in", null);
                return;
            }
            switch (action) {
                case "signV2": {
                    Signature verifier = Signature.getInstance("SHA384withRSA");
                    verifier.initVerify(session.keys.getPublic());
                    verifier.update((clientId + "sc" + frame.sndTime).getBytes(StandardCharsets.UTF_8));
                    String sign = data.getAsJsonObject().get("sign").getAsString();
                    session.signed = verifier.verify(Base64.getDecoder().decode(sign));
                    publish(clientId, frame.messageId, session.signed, session.signed ? null : "403",
                            session.signed ? null : "Bad signature", null);
                    break;
                }
                case "updateIntervalSetting": {
                    JsonObject intervals = new JsonObject();
                    intervals.addProperty("deviceDataInterval", deviceDataInterval);
                    intervals.addProperty("cloudDataInterval", cloudDataInterval);
                    publish(clientId, frame.messageId, true, null, null, intervals);
                    break;
                }
                case "dmCheckPermission":
                    if (!session.account.deviceManagement) {
                        publish(clientId, frame.messageId, false, "403", "No device management permission", null);
                        break;
                    }
                    // an account that manages devices gets the lists like checkDevicePermission
                case "checkDevicePermission": {
                    JsonObject lists = permissions(session.account, data.getAsJsonObject());
                    publish(clientId, frame.messageId, true, null, null, lists);
                    break;
                }
                case "syncFirmware":
                    publish(clientId, frame.messageId, true, null, null, firmwareList(data.getAsJsonObject()));
                    break;
                case "":
                    uploads.add(new Upload(clientId, "history", frame.body));
                    publish(clientId, frame.messageId, true, null, null, null);
                    break;
                default:
                    publish(clientId, frame.messageId, true, null, null, null);
            }
        } catch (Exception e) {
            actions.add("error " + e);
        }
    }

    /** Serial numbers the request names, split by whether the account may use them. */
    private JsonObject permissions(Account account, JsonObject data) {
        List<String> serials = new ArrayList<>();
        if (data.has("deviceTreeNode")) {
            for (JsonElement node : data.getAsJsonArray("deviceTreeNode")) {
                serials.add(node.getAsJsonObject().getAsJsonObject("deviceCommonInfo").get("serialNumber").getAsString());
            }
        }
        if (data.has("device")) {
            for (JsonElement device : data.getAsJsonArray("device")) {
                serials.add(device.getAsJsonObject().get("serialNo").getAsString());
            }
        }
        JsonArray allow = new JsonArray();
        JsonArray notAllow = new JsonArray();
        for (String serial : serials) {
            (account.instruments.contains(serial) ? allow : notAllow).add(serial);
        }
        JsonObject lists = new JsonObject();
        lists.add("allow", allow);
        lists.add("notAllow", notAllow);
        return lists;
    }

    private JsonObject firmwareList(JsonObject data) throws Exception {
        JsonArray items = new JsonArray();
        for (JsonElement sku : data.getAsJsonArray("skuList")) {
            Firmware item = firmware.get(sku.getAsInt());
            if (item == null) {
                continue;
            }
            JsonObject version = new JsonObject();
            version.addProperty("major", item.major);
            version.addProperty("minor", item.minor);
            version.addProperty("revision", item.revision);
            version.addProperty("buildNumber", 0);
            version.addProperty("formattedVersion", item.major + "." + item.minor + "." + item.revision);
            JsonObject firmwareItem = new JsonObject();
            firmwareItem.addProperty("firmwareUrl", gatewayUrl() + "/firmware/" + item.fileName);
            firmwareItem.addProperty("packageName", item.fileName);
            firmwareItem.addProperty("checkSum", md5(item.image));
            firmwareItem.add("firmwareVersion", version);
            JsonObject product = new JsonObject();
            product.addProperty("productId", String.valueOf(item.productId));
            product.add("firmwareItem", firmwareItem);
            items.add(product);
        }
        JsonObject list = new JsonObject();
        list.addProperty("errorCode", 0);
        list.add("productFirmwareItem", items);
        return list;
    }

    private void publish(String clientId, String messageId, boolean success, String errorEnum, String errorMsg,
                         JsonObject data) throws MqttException {
        JsonObject reply = new JsonObject();
        reply.addProperty("messageId", messageId);
        reply.addProperty("messageType", "command");
        reply.addProperty("success", success);
        if (errorEnum != null) {
            reply.addProperty("errorEnum", errorEnum);
            reply.addProperty("errorMsg", errorMsg);
        }
        JsonObject payload = new JsonObject();
        payload.add("data", data);
        payload.addProperty("profileId", "sc");
        payload.addProperty("sndTime", System.currentTimeMillis());
        reply.add("data", payload);
        byte[] frame = encode(messageId, clientId, gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        responder.publish(DOWN_TOPIC + clientId, frame, 1, false);
    }

    /** Another login of the account took the session: its salt tells the client so. */
    private void kickOff(Session session) throws MqttException {
        sessionsByClient.remove(session.clientId);
        sessionsByToken.remove(session.token);
        responder.publish(DOWN_TOPIC + session.clientId, session.account.salt.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    // endregion

    private static byte[] gunzip(byte[] data, int offset) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data, offset, data.length - offset))) {
            return in.readAllBytes();
        }
    }

    public static String md5(byte[] data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
    }

    private String randomText(int length) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(letters.charAt(random.nextInt(letters.length())));
        }
        return text.toString();
    }

    /** A one-page PDF that shows the document's name. */
    private static byte[] pdf(String title) {
        String stream = "BT /F1 18 Tf 40 760 Td (" + title + ") Tj ET";
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R "
                + "/Resources << /Font << /F1 5 0 R >> >> >>");
        objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        Map<Integer, Integer> offsets = new LinkedHashMap<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.put(i + 1, pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets.values()) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
