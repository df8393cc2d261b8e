/*
 * Stand-in for the app's IoT server, for local runs and tests only; it is not that server and commands no
 * devices. It speaks the app's binary protocol over TLS on 127.0.0.1 (port 8443, the app's server_port):
 * 5-byte frames of u8 command, u16 message id, u16 body length (or status code when the command is 0).
 * It answers from its own in-memory state: the accounts registered with it (login + password hash), a
 * copy of the profile JSON it is started with for each account, and the pin values written to it.
 * Plain Java only, one file, so it runs without the build:
 *     java stubs/com/zenbefen/server/StandInServer.java [--port 8443] [--host 127.0.0.1]
 *         [--profile stubs/com/zenbefen/server/example-profile.json]
 *         [--keystore stubs/com/zenbefen/server/server.p12] [--storepass standin]
 * The key store holds the key pair whose certificate the app ships as res/raw/server_cert.pem.
 */
package com.zenbefen.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public final class StandInServer {

    public static final String DEFAULT_HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 8443;
    public static final String DEFAULT_DIR = "stubs/com/zenbefen/server/";
    public static final String DEFAULT_PROFILE = DEFAULT_DIR + "example-profile.json";
    public static final String DEFAULT_KEYSTORE = DEFAULT_DIR + "server.p12";
    public static final String DEFAULT_STOREPASS = "standin";

    /** Energy balance a newly registered account starts with. */
    public static final int START_ENERGY = 2000;

    // commands
    static final int RESPONSE = 0;
    static final int REGISTER = 1;
    static final int LOGIN = 2;
    static final int PING = 6;
    static final int ACTIVATE = 7;
    static final int DEACTIVATE = 8;
    static final int GET_GRAPH_DATA = 10;
    static final int HARDWARE = 20;
    static final int LOAD_PROFILE = 24;
    static final int SYNC = 25;
    static final int SHARE_LOGIN = 32;
    static final int GET_ENERGY = 36;
    static final int GET_SERVER = 40;
    static final int GET_DEVICES = 45;
    static final int GET_SUPER_GRAPH_DATA = 60;
    static final int LOGOUT = 66;

    // status codes
    static final int OK = 200;
    static final int USER_NOT_REGISTERED = 3;
    static final int USER_ALREADY_REGISTERED = 4;
    static final int USER_NOT_AUTHENTICATED = 5;
    static final int INVALID_TOKEN = 9;
    static final int ILLEGAL_COMMAND_BODY = 11;
    static final int NO_DATA = 17;
    static final int SERVER_EXCEPTION = 19;

    private final String host;
    private final int port;
    private final File keyStoreFile;
    private final char[] storePassword;
    private final String profileTemplate;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private SSLServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean verbose;

    public StandInServer(String host, int port, File profileFile, File keyStoreFile, String storePassword) throws IOException {
        this.host = host;
        this.port = port;
        this.keyStoreFile = keyStoreFile;
        this.storePassword = storePassword.toCharArray();
        this.profileTemplate = new String(Files.readAllBytes(profileFile.toPath()), StandardCharsets.UTF_8);
        Json.parse(profileTemplate);
    }

    public StandInServer(int port, File profileFile) throws IOException {
        this(DEFAULT_HOST, port, profileFile, new File(DEFAULT_KEYSTORE), DEFAULT_STOREPASS);
    }

    public static void main(String[] args) throws Exception {
        String host = DEFAULT_HOST;
        int port = DEFAULT_PORT;
        String profile = DEFAULT_PROFILE;
        String keyStore = DEFAULT_KEYSTORE;
        String storePass = DEFAULT_STOREPASS;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--host": host = args[i + 1]; break;
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--profile": profile = args[i + 1]; break;
                case "--keystore": keyStore = args[i + 1]; break;
                case "--storepass": storePass = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        final StandInServer server = new StandInServer(host, port, new File(profile), new File(keyStore), storePass);
        server.verbose = true;
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stand-in server listening on " + host + ":" + server.getPort() + " (profile " + profile + ")");
        server.acceptThread.join();
    }

    public synchronized void start() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, storePassword);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, storePassword);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        serverSocket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        acceptThread = new Thread(this::acceptLoop, "stand-in-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** The bound port; differs from the requested one when started with port 0. */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Connection connection : connections) {
            connection.close();
        }
        try {
            acceptThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        serverSocket = null;
    }

    /** Registers an account as the register command does; the start command seeds the account it is given. */
    public void addAccount(String login, String passHash) {
        synchronized (accounts) {
            accounts.putIfAbsent(key(login), new Account(login, passHash));
        }
    }

    /** The stored value of a pin of an account, as a device would have reported or been written; null if none. */
    public String getPinValue(String login, int projectId, int deviceId, char pinType, int pin) {
        synchronized (accounts) {
            Account account = accounts.get(key(login));
            return account == null ? null : account.pins.get(pinKey(projectId, deviceId, pinType, pin));
        }
    }

    /**
     * A hardware message as a device would send it ("projectId[-deviceId]\0vw\0pin\0value"): the value is
     * stored and pushed to every connection of the account.
     */
    public void pushHardware(String login, String body) {
        Account account;
        synchronized (accounts) {
            account = accounts.get(key(login));
            if (account == null) {
                return;
            }
            account.applyHardware(body);
        }
        for (Connection connection : connections) {
            if (connection.account == account) {
                connection.sendMessage(HARDWARE, 0, body);
            }
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                SSLSocket socket = (SSLSocket) serverSocket.accept();
                Connection connection = new Connection(socket);
                connections.add(connection);
                Thread thread = new Thread(connection, "stand-in-" + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private void log(String text) {
        if (verbose) {
            System.out.println(text);
        }
    }

    private static String key(String login) {
        return login == null ? "" : login.toLowerCase(Locale.ENGLISH);
    }

    static String pinKey(int projectId, int deviceId, char pinType, int pin) {
        return projectId + "-" + deviceId + "-" + pinType + "-" + pin;
    }

    static char pinTypeCode(Object pinType) {
        if ("DIGITAL".equals(pinType)) {
            return 'd';
        }
        if ("ANALOG".equals(pinType)) {
            return 'a';
        }
        return 'v';
    }

    static int toInt(Object value, int def) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    /** One registered user: credentials, own copy of the profile, pin values and energy. */
    final class Account {
        final String login;
        final String passHash;
        final Map<String, Object> profile;
        final Map<String, String> pins = new LinkedHashMap<>();
        int energy = START_ENERGY;

        @SuppressWarnings("unchecked")
        Account(String login, String passHash) {
            this.login = login;
            this.passHash = passHash;
            this.profile = (Map<String, Object>) Json.parse(profileTemplate);
            for (Map<String, Object> project : projects()) {
                for (PinRef ref : pinRefs(project)) {
                    Object value = ref.holder.get("value");
                    if (value != null && toInt(ref.holder.get("pin"), -1) >= 0) {
                        pins.put(ref.key, String.valueOf(value));
                    }
                }
            }
        }

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> projects() {
            Object list = profile.get("dashBoards");
            if (list == null) {
                list = new ArrayList<>();
                profile.put("dashBoards", list);
            }
            return (List<Map<String, Object>>) list;
        }

        Map<String, Object> project(int projectId) {
            for (Map<String, Object> project : projects()) {
                if (toInt(project.get("id"), 0) == projectId) {
                    return project;
                }
            }
            return null;
        }

        /** Widgets and split pins bound to one pin, each with its pin key; split pins use the widget's device. */
        @SuppressWarnings("unchecked")
        List<PinRef> pinRefs(Map<String, Object> project) {
            int projectId = toInt(project.get("id"), 0);
            List<PinRef> result = new ArrayList<>();
            Object widgets = project.get("widgets");
            if (widgets instanceof List) {
                for (Object o : (List<Object>) widgets) {
                    Map<String, Object> widget = (Map<String, Object>) o;
                    int deviceId = toInt(widget.get("deviceId"), 0);
                    if (widget.containsKey("pinType")) {
                        result.add(new PinRef(widget, projectId, deviceId));
                    }
                    Object pins = widget.get("pins");
                    if (pins instanceof List) {
                        for (Object p : (List<Object>) pins) {
                            result.add(new PinRef((Map<String, Object>) p, projectId, deviceId));
                        }
                    }
                }
            }
            return result;
        }

        /** The project with the stored pin values written into its widgets. */
        Map<String, Object> currentProject(Map<String, Object> project) {
            for (PinRef ref : pinRefs(project)) {
                String value = pins.get(ref.key);
                if (value != null) {
                    ref.holder.put("value", value);
                }
            }
            return project;
        }

        /** Stores a write ("w") or a device selector choice ("u"); false when the body is not a hardware message. */
        @SuppressWarnings("unchecked")
        boolean applyHardware(String body) {
            String[] parts = body.split("\0", 4);
            if (parts.length < 4 || parts[1].length() < 2) {
                return false;
            }
            int projectId;
            int deviceId = 0;
            int pin;
            try {
                String[] target = parts[0].split("-", 2);
                projectId = Integer.parseInt(target[0]);
                if (target.length > 1) {
                    deviceId = Integer.parseInt(target[1]);
                }
                pin = Integer.parseInt(parts[2]);
            } catch (NumberFormatException e) {
                return false;
            }
            char mode = parts[1].charAt(1);
            if (mode == 'w') {
                pins.put(pinKey(projectId, deviceId, parts[1].charAt(0), pin), parts[3]);
            } else if (mode == 'u') {
                Map<String, Object> project = project(projectId);
                Object widgets = project == null ? null : project.get("widgets");
                if (widgets instanceof List) {
                    for (Object o : (List<Object>) widgets) {
                        Map<String, Object> widget = (Map<String, Object>) o;
                        if (toInt(widget.get("id"), -1) == pin) {
                            widget.put("value", parts[3]);
                        }
                    }
                }
            }
            return true;
        }
    }

    /** A widget or split pin of a project and the key of the pin it is bound to. */
    static final class PinRef {
        final Map<String, Object> holder;
        final String key;

        PinRef(Map<String, Object> holder, int projectId, int deviceId) {
            this.holder = holder;
            this.key = pinKey(projectId, deviceId, pinTypeCode(holder.get("pinType")), toInt(holder.get("pin"), -1));
        }
    }

    /** One client socket: reads frames in its own thread, writes are synchronized. */
    final class Connection implements Runnable {
        private final SSLSocket socket;
        private OutputStream out;
        volatile Account account;

        Connection(SSLSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                socket.startHandshake();
                out = socket.getOutputStream();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int command;
                    try {
                        command = in.readUnsignedByte();
                    } catch (EOFException e) {
                        break;
                    }
                    int messageId = in.readUnsignedShort();
                    int length = in.readUnsignedShort();
                    byte[] body = new byte[command == RESPONSE ? 0 : length];
                    in.readFully(body);
                    String text = new String(body, StandardCharsets.UTF_8);
                    log("<- cmd " + command + " id " + messageId + " body " + text.replace('\0', '|'));
                    handle(command, messageId, text);
                }
            } catch (IOException e) {
                if (!(e instanceof SocketException) || !socket.isClosed()) {
                    log("connection closed: " + e);
                }
            } finally {
                close();
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private void handle(int command, int messageId, String body) throws IOException {
            String[] parts = body.split("\0", -1);
            switch (command) {
                case GET_SERVER:
                    sendMessage(GET_SERVER, messageId, dialledHost());
                    return;
                case REGISTER:
                    sendStatus(messageId, register(parts));
                    return;
                case LOGIN:
                    sendStatus(messageId, login(parts));
                    return;
                case SHARE_LOGIN:
                    // no project is ever shared on this server, so no share token is valid
                    sendStatus(messageId, INVALID_TOKEN);
                    return;
                case PING:
                    sendStatus(messageId, OK);
                    return;
                default:
                    break;
            }

            Account account = this.account;
            if (account == null) {
                sendStatus(messageId, USER_NOT_AUTHENTICATED);
                return;
            }
            switch (command) {
                case LOAD_PROFILE:
                    loadProfile(account, messageId, body);
                    break;
                case GET_ENERGY:
                    int energy;
                    synchronized (accounts) {
                        energy = account.energy;
                    }
                    sendMessage(GET_ENERGY, messageId, String.valueOf(energy));
                    break;
                case ACTIVATE:
                case DEACTIVATE:
                    sendStatus(messageId, activate(account, body, command == ACTIVATE));
                    break;
                case SYNC:
                    sync(account, messageId, body);
                    break;
                case HARDWARE:
                    hardware(account, messageId, body);
                    break;
                case GET_DEVICES:
                    devices(account, messageId, body);
                    break;
                case GET_GRAPH_DATA:
                case GET_SUPER_GRAPH_DATA:
                    // no history is kept here
                    sendStatus(messageId, NO_DATA);
                    break;
                case LOGOUT:
                    this.account = null;
                    sendStatus(messageId, OK);
                    break;
                default:
                    sendStatus(messageId, OK);
                    break;
            }
        }

        /** The name the client connected to (SNI when it sent one), which the client compares with its own. */
        private String dialledHost() {
            SSLSession session = socket.getSession();
            if (session instanceof ExtendedSSLSession) {
                try {
                    for (SNIServerName name : ((ExtendedSSLSession) session).getRequestedServerNames()) {
                        if (name instanceof SNIHostName) {
                            return ((SNIHostName) name).getAsciiName();
                        }
                    }
                } catch (UnsupportedOperationException noSni) {
                    // a TLS provider that keeps no requested names (e.g. Conscrypt): the configured host
                }
            }
            return host;
        }

        private int register(String[] parts) {
            if (parts.length < 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
                return ILLEGAL_COMMAND_BODY;
            }
            synchronized (accounts) {
                if (accounts.containsKey(key(parts[0]))) {
                    return USER_ALREADY_REGISTERED;
                }
                accounts.put(key(parts[0]), new Account(parts[0], parts[1]));
            }
            log("registered " + parts[0]);
            return OK;
        }

        private int login(String[] parts) {
            if (parts.length < 2) {
                return ILLEGAL_COMMAND_BODY;
            }
            Account found;
            synchronized (accounts) {
                found = accounts.get(key(parts[0]));
            }
            if (found == null) {
                return USER_NOT_REGISTERED;
            }
            if (!found.passHash.equals(parts[1])) {
                return USER_NOT_AUTHENTICATED;
            }
            account = found;
            return OK;
        }

        private void loadProfile(Account account, int messageId, String body) throws IOException {
            String json;
            synchronized (accounts) {
                if (body.isEmpty()) {
                    Map<String, Object> profile = new LinkedHashMap<>();
                    List<Object> projects = new ArrayList<>();
                    for (Map<String, Object> project : account.projects()) {
                        projects.add(account.currentProject(project));
                    }
                    profile.put("dashBoards", projects);
                    Object apps = account.profile.get("apps");
                    profile.put("apps", apps == null ? new ArrayList<>() : apps);
                    json = Json.write(profile);
                } else {
                    Map<String, Object> project = account.project(toInt(body, -1));
                    if (project == null) {
                        sendStatus(messageId, ILLEGAL_COMMAND_BODY);
                        return;
                    }
                    json = Json.write(account.currentProject(project));
                }
            }
            byte[] compressed = deflate(json.getBytes(StandardCharsets.UTF_8));
            if (compressed.length > 0xFFFF) {
                sendStatus(messageId, SERVER_EXCEPTION);
                return;
            }
            send(LOAD_PROFILE, messageId, compressed);
        }

        private int activate(Account account, String body, boolean active) {
            synchronized (accounts) {
                if (body.isEmpty() && !active) {
                    for (Map<String, Object> project : account.projects()) {
                        project.put("isActive", false);
                    }
                    return OK;
                }
                Map<String, Object> project = account.project(toInt(body, -1));
                if (project == null) {
                    return ILLEGAL_COMMAND_BODY;
                }
                project.put("isActive", active);
            }
            return OK;
        }

        /** 200, then every stored value of the project (or of one of its devices) as hardware messages. */
        private void sync(Account account, int messageId, String body) {
            String[] target = body.split("-", 2);
            int projectId = toInt(target[0], -1);
            int deviceId = target.length > 1 ? toInt(target[1], -1) : -1;
            List<String> messages = new ArrayList<>();
            synchronized (accounts) {
                if (account.project(projectId) == null) {
                    sendStatus(messageId, ILLEGAL_COMMAND_BODY);
                    return;
                }
                for (Map.Entry<String, String> entry : account.pins.entrySet()) {
                    String[] key = entry.getKey().split("-");
                    int pinDevice = Integer.parseInt(key[1]);
                    if (Integer.parseInt(key[0]) != projectId || (deviceId >= 0 && pinDevice != deviceId)) {
                        continue;
                    }
                    String pinTarget = pinDevice > 0 ? projectId + "-" + pinDevice : String.valueOf(projectId);
                    messages.add(pinTarget + "\0" + key[2] + "w\0" + key[3] + "\0" + entry.getValue());
                }
            }
            sendStatus(messageId, OK);
            for (String message : messages) {
                sendMessage(HARDWARE, messageId, message);
            }
        }

        /** Stores the write and passes it on to the account's other connections. */
        private void hardware(Account account, int messageId, String body) {
            boolean stored;
            synchronized (accounts) {
                stored = account.applyHardware(body);
            }
            if (!stored) {
                sendStatus(messageId, ILLEGAL_COMMAND_BODY);
                return;
            }
            sendStatus(messageId, OK);
            for (Connection connection : connections) {
                if (connection != this && connection.account == account) {
                    connection.sendMessage(HARDWARE, messageId, body);
                }
            }
        }

        private void devices(Account account, int messageId, String body) {
            String json;
            synchronized (accounts) {
                Map<String, Object> project = account.project(toInt(body.split("\0")[0], -1));
                if (project == null) {
                    sendStatus(messageId, ILLEGAL_COMMAND_BODY);
                    return;
                }
                Object devices = project.get("devices");
                json = Json.write(devices == null ? new ArrayList<>() : devices);
            }
            sendMessage(GET_DEVICES, messageId, json);
        }

        void sendStatus(int messageId, int code) {
            log("-> status " + code + " id " + messageId);
            write(new byte[]{0, (byte) (messageId >> 8), (byte) messageId, (byte) (code >> 8), (byte) code});
        }

        void sendMessage(int command, int messageId, String body) {
            send(command, messageId, body.getBytes(StandardCharsets.UTF_8));
        }

        void send(int command, int messageId, byte[] body) {
            log("-> cmd " + command + " id " + messageId + " " + body.length + " bytes");
            byte[] frame = new byte[5 + body.length];
            frame[0] = (byte) command;
            frame[1] = (byte) (messageId >> 8);
            frame[2] = (byte) messageId;
            frame[3] = (byte) (body.length >> 8);
            frame[4] = (byte) body.length;
            System.arraycopy(body, 0, frame, 5, body.length);
            write(frame);
        }

        private synchronized void write(byte[] frame) {
            try {
                if (out != null) {
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException e) {
                log("write failed: " + e);
                close();
            }
        }
    }

    static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(bytes)) {
            deflater.write(data);
        }
        return bytes.toByteArray();
    }

    /** Minimal JSON reader and writer: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skip();
            if (json.i != text.length()) {
                throw json.error("trailing text");
            }
            return value;
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(StringBuilder sb, Object value) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof String) {
                quote(sb, (String) value);
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    quote(sb, e.getKey());
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<Object>) value) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else {
                sb.append(value);
            }
        }

        private static void quote(StringBuilder sb, String text) {
            sb.append('"');
            for (int k = 0; k < text.length(); k++) {
                char c = text.charAt(k);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + i);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            skip();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    skip();
                    String name = string();
                    skip();
                    expect(':');
                    map.put(name, value());
                    skip();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect('}');
                        return map;
                    }
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    skip();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect(']');
                        return list;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            if (number.isEmpty()) {
                throw error("unexpected character");
            }
            if (number.matches("-?\\d+")) {
                return Long.parseLong(number);
            }
            return Double.parseDouble(number);
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) {
                throw error("expected " + c);
            }
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }
    }
}
