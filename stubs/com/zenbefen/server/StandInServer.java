/*
 * Stand-in for the app's IoT server, for local runs and tests only; it is not that server and commands no
 * devices. It speaks the app's binary protocol over TLS on 127.0.0.1 (port 8443, the app's server_port):
 * 5-byte frames of u8 command, u16 message id, u16 body length (or status code when the command is 0).
 * It answers from its own in-memory state: the accounts registered with it (login + password hash), a
 * copy of the profile JSON it is started with for each account, and the pin values written to it, each with
 * its time, which the graph commands (10, 60) answer from, aggregated into the buckets the client asks for.
 * A value carries a time of its own only as a device writes one ("value\0time"); any other value, merged or
 * not, is stored at the time it is written.
 * A write to a device selector's target ("projectId-selectorId") goes to the device the selector holds, and a
 * selector choice is answered with that device's values, so the widgets bound to the selector show them.
 * Devices the client creates (42) join the account's project with a token of their own, which cmd 5 answers.
 * Device renames and deletions (43, 44) and tile template updates (68) change that copy of the profile; the
 * tiles of a device tiles widget follow the devices of its templates.
 * A project stopped in that state ("isActive": false) takes no sync or hardware write (status 8) until the
 * client activates it (7).
 * Plain Java only, one file, so it runs without the build:
 *     java stubs/com/zenbefen/server/StandInServer.java [--port 8443] [--host 127.0.0.1]
 *         [--profile stubs/com/zenbefen/server/example-profile.json]
 *         [--keystore stubs/com/zenbefen/server/server.p12] [--storepass standin]
 * The key store holds the key pair whose certificate the app ships as res/raw/server_cert.pem.
 */
package com.zenbefen.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
    static final int DEVICE_CONNECTED = 4;
    static final int GET_TOKEN = 5;
    static final int PING = 6;
    static final int ACTIVATE = 7;
    static final int DEACTIVATE = 8;
    static final int GET_GRAPH_DATA = 10;
    static final int GET_GRAPH_DATA_RESPONSE = 11;
    static final int SET_WIDGET_PROPERTY = 19;
    static final int HARDWARE = 20;
    static final int LOAD_PROFILE = 24;
    static final int SYNC = 25;
    static final int SHARE_LOGIN = 32;
    static final int UPDATE_WIDGET = 34;
    static final int GET_ENERGY = 36;
    static final int GET_SERVER = 40;
    static final int CREATE_DEVICE = 42;
    static final int UPDATE_DEVICE = 43;
    static final int DELETE_DEVICE = 44;
    static final int GET_DEVICES = 45;
    static final int GET_SUPER_GRAPH_DATA = 60;
    static final int CLEAR_GRAPH_DATA = 61;
    static final int FORWARD_HARDWARE = 65;
    static final int LOGOUT = 66;
    static final int UPDATE_TILE_TEMPLATE = 68;
    static final int GET_WIDGET = 70;

    // status codes
    static final int OK = 200;
    static final int USER_NOT_REGISTERED = 3;
    static final int USER_ALREADY_REGISTERED = 4;
    static final int USER_NOT_AUTHENTICATED = 5;
    static final int NO_ACTIVE_DASHBOARD = 8;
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
    /** The TLS context of this server's key, also served by its StandInHttpApi. */
    SSLContext sslContext;
    private Thread acceptThread;
    private volatile boolean verbose;
    private volatile boolean answerPings = true;
    private volatile int pingCount;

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
        sslContext = context;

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

    /** Off: pings are read but get no reply, as over a link that went dead without closing. */
    public void setAnswerPings(boolean answer) {
        answerPings = answer;
    }

    /** The pings received so far, over all connections. */
    public int getPingCount() {
        return pingCount;
    }

    /** Registers an account as the register command does; the start command seeds the account it is given. */
    public void addAccount(String login, String passHash) {
        synchronized (accounts) {
            accounts.putIfAbsent(key(login), new Account(login, passHash));
        }
    }

    /** Whether an account of that login is registered, as the server's HTTP API answers a password reset. */
    public boolean hasAccount(String login) {
        synchronized (accounts) {
            return accounts.containsKey(key(login));
        }
    }

    /** Whether a project of an account is running: activated by the client (7) or so in the profile. */
    public boolean isProjectActive(String login, int projectId) {
        synchronized (accounts) {
            Account account = accounts.get(key(login));
            return account != null && account.project(projectId) != null && account.isActive(String.valueOf(projectId));
        }
    }

    /** The stored value of a pin of an account, as a device would have reported or been written; null if none. */
    public String getPinValue(String login, int projectId, int deviceId, char pinType, int pin) {
        synchronized (accounts) {
            Account account = accounts.get(key(login));
            return account == null ? null : account.pins.get(pinKey(projectId, deviceId, pinType, pin));
        }
    }

    /** The stored JSON of a widget of an account's project, as the app last saved it; null if none. */
    public String getWidget(String login, int projectId, int widgetId) {
        synchronized (accounts) {
            Account account = accounts.get(key(login));
            Map<String, Object> project = account == null ? null : account.project(projectId);
            List<Object> widgets = project == null ? null : account.widgets(project);
            int index = widgets == null ? -1 : indexOf(widgets, widgetId);
            return index < 0 ? null : Json.write(widgets.get(index));
        }
    }

    /** The stored JSON of a device of an account's project; null if none. */
    public String getDevice(String login, int projectId, int deviceId) {
        synchronized (accounts) {
            Account account = accounts.get(key(login));
            Map<String, Object> project = account == null ? null : account.project(projectId);
            Map<String, Object> device = project == null ? null : deviceById(project, deviceId);
            return device == null ? null : Json.write(device);
        }
    }

    @SuppressWarnings("unchecked")
    static int indexOf(List<Object> widgets, int widgetId) {
        for (int i = 0; i < widgets.size(); i++) {
            if (toInt(((Map<String, Object>) widgets.get(i)).get("id"), -1) == widgetId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A hardware message as a device would send it ("projectId[-deviceId]\0vw\0pin\0value"): the value is
     * stored and pushed to every connection of the account.
     */
    public void pushHardware(String login, String body) {
        push(login, HARDWARE, body);
    }

    /**
     * A widget property as a device sets it ("projectId[-deviceId]\0pin\0property\0value", on a virtual pin):
     * it is stored on the widgets of that pin and pushed to every connection of the account (cmd 19).
     */
    public void pushProperty(String login, String body) {
        push(login, SET_WIDGET_PROPERTY, body);
    }

    private void push(String login, int command, String body) {
        Account account;
        synchronized (accounts) {
            account = accounts.get(key(login));
            if (account == null) {
                return;
            }
            body = command == HARDWARE ? account.applyHardware(body, true) : account.applyProperty(body) ? body : null;
        }
        for (Connection connection : connections) {
            if (body != null && connection.account == account) {
                connection.sendMessage(command, 0, body);
            }
        }
    }

    /**
     * A device logging in with its auth token from an address, as provisioned hardware does once it has joined
     * a network: it is marked online and the account's connections get DEVICE_CONNECTED "projectId-deviceId".
     * False when no device has the token.
     */
    public boolean connectHardware(String token, String address) {
        Account owner = null;
        String target = null;
        synchronized (accounts) {
            for (Account account : accounts.values()) {
                for (Map<String, Object> project : account.projects()) {
                    Map<String, Object> device = device(project, token);
                    if (device != null) {
                        device.put("status", "ONLINE");
                        device.put("lastLoggedIP", address);
                        owner = account;
                        target = toInt(project.get("id"), 0) + "-" + toInt(device.get("id"), 0);
                    }
                }
            }
        }
        if (owner == null) {
            return false;
        }
        for (Connection connection : connections) {
            if (connection.account == owner) {
                connection.sendMessage(DEVICE_CONNECTED, 0, target);
            }
        }
        return true;
    }

    /** Whether the device with the auth token is online, as the server's HTTP API answers it. */
    public boolean isHardwareConnected(String token) {
        synchronized (accounts) {
            for (Account account : accounts.values()) {
                for (Map<String, Object> project : account.projects()) {
                    Map<String, Object> device = device(project, token);
                    if (device != null) {
                        return "ONLINE".equals(device.get("status"));
                    }
                }
            }
        }
        return false;
    }

    /** A new device auth token: 32 hex digits. */
    static String newToken() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> device(Map<String, Object> project, String token) {
        Object devices = project.get("devices");
        if (token != null && devices instanceof List) {
            for (Object o : (List<Object>) devices) {
                Map<String, Object> device = (Map<String, Object>) o;
                if (token.equals(device.get("token"))) {
                    return device;
                }
            }
        }
        return null;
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
        /** Per pin key, the numeric values written, as {time ms, value}, oldest first. */
        final Map<String, List<double[]>> history = new LinkedHashMap<>();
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

        /** The data streams of a super graph widget of a project, or null when there is no such widget. */
        @SuppressWarnings("unchecked")
        List<Object> dataStreams(int projectId, int widgetId) {
            Map<String, Object> project = project(projectId);
            Object widgets = project == null ? null : project.get("widgets");
            if (widgets instanceof List) {
                for (Object o : (List<Object>) widgets) {
                    Map<String, Object> widget = (Map<String, Object>) o;
                    if (toInt(widget.get("id"), -1) == widgetId && widget.get("dataStreams") instanceof List) {
                        return (List<Object>) widget.get("dataStreams");
                    }
                }
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        List<Object> widgets(Map<String, Object> project) {
            Object widgets = project.get("widgets");
            return widgets instanceof List ? (List<Object>) widgets : null;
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
                    int deviceId = deviceOf(project, toInt(widget.get("deviceId"), 0));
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

        /** Whether the project a sync or hardware body names is running; a project it does not hold counts as running. */
        boolean isActive(String body) {
            synchronized (accounts) {
                Map<String, Object> project = project(toInt(body.split("[-\0]", 2)[0], -1));
                return project == null || !Boolean.FALSE.equals(project.get("isActive"));
            }
        }

        /** The device a target stands for: the device a device selector holds, else the target itself. */
        @SuppressWarnings("unchecked")
        int deviceOf(Map<String, Object> project, int targetId) {
            List<Object> widgets = project == null || targetId < 200000 ? null : widgets(project);
            int index = widgets == null ? -1 : indexOf(widgets, targetId);
            Map<String, Object> selector = index < 0 ? null : (Map<String, Object>) widgets.get(index);
            return selector != null && "DEVICE_SELECTOR".equals(selector.get("type")) ? toInt(selector.get("value"), targetId) : targetId;
        }

        /**
         * Stores a write ("w"), with a selector's target taken as its device, or a device selector choice ("u");
         * answers the body as stored, or null when it is not a hardware message. Only a device's two-part
         * "value\0time" carries its own time.
         */
        @SuppressWarnings("unchecked")
        String applyHardware(String body, boolean fromDevice) {
            String[] parts = body.split("\0", 4);
            if (parts.length < 4 || parts[1].length() < 2) {
                return null;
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
                return null;
            }
            char mode = parts[1].charAt(1);
            if (mode == 'w') {
                deviceId = deviceOf(project(projectId), deviceId);
                parts[0] = deviceId > 0 ? projectId + "-" + deviceId : String.valueOf(projectId);
                String key = pinKey(projectId, deviceId, parts[1].charAt(0), pin);
                pins.put(key, parts[3]);
                String[] value = parts[3].split("\0");
                try {
                    long ts = fromDevice && value.length == 2 ? Long.parseLong(value[1]) : System.currentTimeMillis();
                    history.computeIfAbsent(key, k -> new ArrayList<>()).add(new double[]{ts, Double.parseDouble(value[0])});
                } catch (NumberFormatException notNumeric) {
                    // only numbers are graphed
                }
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
            return String.join("\0", parts);
        }

        /**
         * Stores a property on the widgets of a virtual pin of a device as the client's model takes it: a colour
         * "#RRGGBB" as the profile's RGBA number, "low"/"high" as min/max, "labels" as a list; false when malformed.
         */
        @SuppressWarnings("unchecked")
        boolean applyProperty(String body) {
            String[] parts = body.split("\0", 4);
            String[] target = parts[0].split("-", 2);
            Map<String, Object> project = project(toInt(target[0], -1));
            if (parts.length < 4 || project == null || widgets(project) == null || parts[2].isEmpty()) {
                return false;
            }
            int deviceId = target.length > 1 ? toInt(target[1], -1) : 0;
            String property = "low".equals(parts[2]) ? "min" : "high".equals(parts[2]) ? "max" : parts[2];
            Object value = "labels".equals(property) ? new ArrayList<Object>(java.util.Arrays.asList(parts[3].split("\0"))) : parts[3];
            if ("color".equals(property)) {
                try {
                    value = (long) (int) (Long.parseLong(parts[3].substring(parts[3].length() - 6), 16) << 8 | 0xFF);
                } catch (RuntimeException notAColour) {
                    return true;
                }
            }
            for (Object o : widgets(project)) {
                Map<String, Object> widget = (Map<String, Object>) o;
                if ("VIRTUAL".equals(widget.get("pinType")) && toInt(widget.get("pin"), -1) == toInt(parts[1], -2)
                        && deviceOf(project, toInt(widget.get("deviceId"), 0)) == deviceId) {
                    widget.put(property, value);
                    if ("color".equals(property)) {
                        widget.put("isDefaultColor", false);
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
                    pingCount++;
                    if (answerPings) {
                        sendStatus(messageId, OK);
                    }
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
                case HARDWARE:
                    if (!account.isActive(body)) {
                        // a stopped project takes neither; the client activates it (7) and sends again
                        sendStatus(messageId, NO_ACTIVE_DASHBOARD);
                    } else if (command == SYNC) {
                        sync(account, messageId, body);
                    } else {
                        hardware(account, messageId, body, false);
                    }
                    break;
                case FORWARD_HARDWARE:
                    // what a device on the phone's local Bluetooth link sent, mirrored as if it came from the device
                    hardware(account, messageId, body, true);
                    break;
                case GET_DEVICES:
                    devices(account, messageId, body);
                    break;
                case CREATE_DEVICE:
                    createDevice(account, messageId, parts);
                    break;
                case GET_TOKEN:
                    token(account, messageId, parts);
                    break;
                case GET_GRAPH_DATA:
                    graphData(account, messageId, parts);
                    break;
                case GET_SUPER_GRAPH_DATA:
                    superGraphData(account, messageId, parts);
                    break;
                case CLEAR_GRAPH_DATA:
                    sendStatus(messageId, clearSuperGraphData(account, parts));
                    break;
                case UPDATE_WIDGET:
                    sendStatus(messageId, updateWidget(account, body));
                    break;
                case UPDATE_DEVICE:
                    updateDevice(account, messageId, parts);
                    break;
                case DELETE_DEVICE:
                    sendStatus(messageId, deleteDevice(account, parts));
                    break;
                case UPDATE_TILE_TEMPLATE:
                    sendStatus(messageId, updateTileTemplate(account, parts));
                    break;
                case GET_WIDGET:
                    getWidget(account, messageId, parts);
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
            List<String> messages;
            synchronized (accounts) {
                if (account.project(projectId) == null) {
                    sendStatus(messageId, ILLEGAL_COMMAND_BODY);
                    return;
                }
                messages = values(account, projectId, target.length > 1 ? toInt(target[1], -1) : -1);
            }
            sendStatus(messageId, OK);
            for (String message : messages) {
                sendMessage(HARDWARE, messageId, message);
            }
        }

        /** Every stored value of the project, or of one of its devices (deviceId >= 0), as hardware messages. */
        private List<String> values(Account account, int projectId, int deviceId) {
            List<String> messages = new ArrayList<>();
            for (Map.Entry<String, String> entry : account.pins.entrySet()) {
                String[] key = entry.getKey().split("-");
                int pinDevice = Integer.parseInt(key[1]);
                if (Integer.parseInt(key[0]) != projectId || (deviceId >= 0 && pinDevice != deviceId)) {
                    continue;
                }
                String pinTarget = pinDevice > 0 ? projectId + "-" + pinDevice : String.valueOf(projectId);
                messages.add(pinTarget + "\0" + key[2] + "w\0" + key[3] + "\0" + entry.getValue());
            }
            return messages;
        }

        /**
         * Stores the write and passes it on to the account's other connections; a device selector choice is
         * answered with the values of the chosen device.
         */
        private void hardware(Account account, int messageId, String body, boolean fromDevice) {
            String stored;
            List<String> chosen = new ArrayList<>();
            synchronized (accounts) {
                stored = account.applyHardware(body, fromDevice);
                String[] parts = body.split("\0", 4);
                if (stored != null && parts[1].charAt(1) == 'u') {
                    chosen = values(account, toInt(parts[0], -1), toInt(parts[3], -1));
                }
            }
            if (stored == null) {
                sendStatus(messageId, ILLEGAL_COMMAND_BODY);
                return;
            }
            sendStatus(messageId, OK);
            for (String message : chosen) {
                sendMessage(HARDWARE, messageId, message);
            }
            for (Connection connection : connections) {
                if (connection != this && connection.account == account) {
                    connection.sendMessage(HARDWARE, messageId, stored);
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

        /** cmd 42: "projectId\0{device}": the device joins the project, offline, with a new token; answers the device. */
        @SuppressWarnings("unchecked")
        private void createDevice(Account account, int messageId, String[] parts) {
            String json;
            synchronized (accounts) {
                Map<String, Object> project = account.project(toInt(parts[0], -1));
                Object device = parts.length > 1 ? parseOrNull(parts[1]) : null;
                if (project == null || !(device instanceof Map) || deviceById(project, toInt(((Map<String, Object>) device).get("id"), -1)) != null) {
                    sendStatus(messageId, ILLEGAL_COMMAND_BODY);
                    return;
                }
                Map<String, Object> created = (Map<String, Object>) device;
                created.keySet().removeAll(SERVER_DEVICE_FIELDS);
                created.put("token", newToken());
                created.put("status", "OFFLINE");
                created.put("disconnectTime", 0L);
                if (!(project.get("devices") instanceof List)) {
                    project.put("devices", new ArrayList<>());
                }
                ((List<Object>) project.get("devices")).add(created);
                json = Json.write(created);
            }
            sendMessage(CREATE_DEVICE, messageId, json);
        }

        /** cmd 5: "projectId\0deviceId": the device's token, a new one for a device that has none. */
        private void token(Account account, int messageId, String[] parts) {
            String token;
            synchronized (accounts) {
                Map<String, Object> project = account.project(toInt(parts[0], -1));
                Map<String, Object> device = project == null || parts.length < 2 ? null : deviceById(project, toInt(parts[1], -1));
                if (device == null) {
                    sendStatus(messageId, ILLEGAL_COMMAND_BODY);
                    return;
                }
                device.putIfAbsent("token", newToken());
                token = String.valueOf(device.get("token"));
            }
            sendMessage(GET_TOKEN, messageId, token);
        }

        /**
         * cmd 10: "target" then "\0type\0pin\0count\0granularity" per pin, answered as cmd 11: per pin the
         * average of each of the last count buckets of the granularity; "target\0type\0pin\0del" clears a pin.
         */
        private void graphData(Account account, int messageId, String[] parts) throws IOException {
            String[] target = parts[0].split("-", 2);
            int projectId = toInt(target[0], -1);
            int deviceId;
            synchronized (accounts) {
                deviceId = account.deviceOf(account.project(projectId), target.length > 1 ? toInt(target[1], 0) : 0);
            }
            if (parts.length == 4 && "del".equals(parts[3]) && !parts[1].isEmpty()) {
                synchronized (accounts) {
                    account.history.remove(pinKey(projectId, deviceId, parts[1].charAt(0), toInt(parts[2], -1)));
                }
                sendStatus(messageId, OK);
                return;
            }
            if (parts.length < 5 || (parts.length - 1) % 4 != 0) {
                sendStatus(messageId, ILLEGAL_COMMAND_BODY);
                return;
            }
            List<List<double[]>> series = new ArrayList<>();
            synchronized (accounts) {
                for (int i = 1; i < parts.length; i += 4) {
                    long scale = granularity(parts[i + 3]);
                    String key = pinKey(projectId, deviceId, parts[i].isEmpty() ? 'v' : parts[i].charAt(0), toInt(parts[i + 1], -1));
                    series.add(buckets(account.history.get(key), System.currentTimeMillis() / scale, toInt(parts[i + 2], 0), scale, "AVG"));
                }
            }
            sendGraph(GET_GRAPH_DATA_RESPONSE, messageId, series);
        }

        /**
         * cmd 60: "target\0widgetId\0PERIOD[\0page]", answered as cmd 60: per data stream of the widget, its
         * pin's values in the period's buckets (page n ends n periods back), combined with the stream's function.
         */
        @SuppressWarnings("unchecked")
        private void superGraphData(Account account, int messageId, String[] parts) throws IOException {
            long[] period = parts.length > 2 ? PERIODS.get(parts[2]) : null;
            int page = parts.length > 3 ? toInt(parts[3], 0) : 0;
            List<List<double[]>> series = new ArrayList<>();
            synchronized (accounts) {
                int projectId = toInt(parts[0].split("-", 2)[0], -1);
                List<Object> streams = account.dataStreams(projectId, parts.length > 1 ? toInt(parts[1], -1) : -1);
                if (streams == null || period == null) {
                    sendStatus(messageId, ILLEGAL_COMMAND_BODY);
                    return;
                }
                long last = System.currentTimeMillis() / period[1] - period[0] * page;
                for (Object o : streams) {
                    Map<String, Object> stream = (Map<String, Object>) o;
                    Object function = stream.get("functionType");
                    series.add(buckets(account.history.get(streamKey(account, projectId, stream)), last, (int) period[0], period[1],
                            function == null ? "AVG" : String.valueOf(function)));
                }
            }
            sendGraph(GET_SUPER_GRAPH_DATA, messageId, series);
        }

        /** cmd 61: "target\0widgetId": forgets the history of the pins of the widget's data streams. */
        @SuppressWarnings("unchecked")
        private int clearSuperGraphData(Account account, String[] parts) {
            synchronized (accounts) {
                int projectId = toInt(parts[0].split("-", 2)[0], -1);
                List<Object> streams = account.dataStreams(projectId, parts.length > 1 ? toInt(parts[1], -1) : -1);
                if (streams == null) {
                    return ILLEGAL_COMMAND_BODY;
                }
                for (Object stream : streams) {
                    account.history.remove(streamKey(account, projectId, (Map<String, Object>) stream));
                }
            }
            return OK;
        }

        /** Status 17 when no series has a point, else the zlib frame: int series count, per series int count and count x (double value, long ts). */
        private void sendGraph(int command, int messageId, List<List<double[]>> series) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeInt(series.size());
            boolean empty = true;
            for (List<double[]> points : series) {
                data.writeInt(points.size());
                for (double[] point : points) {
                    data.writeDouble(point[1]);
                    data.writeLong((long) point[0]);
                    empty = false;
                }
            }
            byte[] compressed = deflate(bytes.toByteArray());
            if (empty) {
                sendStatus(messageId, NO_DATA);
            } else if (compressed.length > 0xFFFF) {
                sendStatus(messageId, SERVER_EXCEPTION);
            } else {
                send(command, messageId, compressed);
            }
        }

        /** cmd 34: "projectId\0{widget json}" replaces the project's widget of the same id. */
        @SuppressWarnings("unchecked")
        private int updateWidget(Account account, String body) {
            String[] parts = body.split("\0", 2);
            if (parts.length < 2) {
                return ILLEGAL_COMMAND_BODY;
            }
            Object widget;
            try {
                widget = Json.parse(parts[1]);
            } catch (RuntimeException e) {
                return ILLEGAL_COMMAND_BODY;
            }
            synchronized (accounts) {
                Map<String, Object> project = account.project(toInt(parts[0], -1));
                List<Object> widgets = project == null ? null : account.widgets(project);
                int index = widgets == null || !(widget instanceof Map) ? -1 : indexOf(widgets, toInt(((Map<?, ?>) widget).get("id"), -1));
                if (index < 0) {
                    return ILLEGAL_COMMAND_BODY;
                }
                Map<String, Object> stored = (Map<String, Object>) widgets.get(index);
                for (String serverKept : new String[]{"templates", "tiles"}) {
                    // device tiles come without their templates and tiles, which have their own commands
                    if (stored.containsKey(serverKept)) {
                        ((Map<String, Object>) widget).putIfAbsent(serverKept, stored.get(serverKept));
                    }
                }
                widgets.set(index, widget);
            }
            return OK;
        }

        /** cmd 43: "projectId\0{device}": takes the device's settings (name...), keeps what the server owns; answers the device. */
        @SuppressWarnings("unchecked")
        private void updateDevice(Account account, int messageId, String[] parts) {
            String json;
            synchronized (accounts) {
                Map<String, Object> project = account.project(toInt(parts[0], -1));
                Object update = parts.length > 1 ? parseOrNull(parts[1]) : null;
                Map<String, Object> device = project == null || !(update instanceof Map) ? null
                        : deviceById(project, toInt(((Map<String, Object>) update).get("id"), -1));
                if (device == null) {
                    sendStatus(messageId, ILLEGAL_COMMAND_BODY);
                    return;
                }
                for (Map.Entry<String, Object> field : ((Map<String, Object>) update).entrySet()) {
                    if (!SERVER_DEVICE_FIELDS.contains(field.getKey())) {
                        device.put(field.getKey(), field.getValue());
                    }
                }
                json = Json.write(device);
            }
            sendMessage(UPDATE_DEVICE, messageId, json);
        }

        /** cmd 44: "projectId\0deviceId": the device leaves the project, its tile templates and tiles. */
        @SuppressWarnings("unchecked")
        private int deleteDevice(Account account, String[] parts) {
            synchronized (accounts) {
                Map<String, Object> project = account.project(toInt(parts[0], -1));
                Map<String, Object> device = project == null || parts.length < 2 ? null : deviceById(project, toInt(parts[1], -1));
                if (device == null) {
                    return ILLEGAL_COMMAND_BODY;
                }
                ((List<Object>) project.get("devices")).remove(device);
                for (Object widget : account.widgets(project)) {
                    Object templates = ((Map<String, Object>) widget).get("templates");
                    if (templates instanceof List) {
                        for (Object template : (List<Object>) templates) {
                            Object ids = ((Map<String, Object>) template).get("deviceIds");
                            if (ids instanceof List) {
                                ((List<Object>) ids).removeIf(id -> toInt(id, -1) == toInt(parts[1], -1));
                            }
                        }
                        syncTiles((Map<String, Object>) widget);
                    }
                }
            }
            return OK;
        }

        /** cmd 68: "projectId\0widgetId\0{template}": replaces the device tiles template with that id; the tiles follow its devices. */
        @SuppressWarnings("unchecked")
        private int updateTileTemplate(Account account, String[] parts) {
            synchronized (accounts) {
                Map<String, Object> project = account.project(toInt(parts[0], -1));
                List<Object> widgets = project == null ? null : account.widgets(project);
                int index = widgets == null || parts.length < 3 ? -1 : indexOf(widgets, toInt(parts[1], -1));
                Object template = index < 0 ? null : parseOrNull(parts[2]);
                Map<String, Object> widget = index < 0 ? null : (Map<String, Object>) widgets.get(index);
                if (!(template instanceof Map) || !(widget.get("templates") instanceof List)) {
                    return ILLEGAL_COMMAND_BODY;
                }
                List<Object> templates = (List<Object>) widget.get("templates");
                int at = indexOf(templates, toInt(((Map<String, Object>) template).get("id"), -1));
                if (at < 0) {
                    return ILLEGAL_COMMAND_BODY;
                }
                templates.set(at, template);
                syncTiles(widget);
            }
            return OK;
        }

        /** cmd 70: "projectId\0widgetId": the widget as the server holds it. */
        private void getWidget(Account account, int messageId, String[] parts) {
            String json;
            synchronized (accounts) {
                Map<String, Object> project = account.project(toInt(parts[0], -1));
                List<Object> widgets = project == null ? null : account.widgets(project);
                int index = widgets == null || parts.length < 2 ? -1 : indexOf(widgets, toInt(parts[1], -1));
                if (index < 0) {
                    sendStatus(messageId, ILLEGAL_COMMAND_BODY);
                    return;
                }
                account.currentProject(project);
                json = Json.write(widgets.get(index));
            }
            sendMessage(GET_WIDGET, messageId, json);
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

    /** Device fields the server keeps itself: a device update from the client does not change them. */
    static final List<String> SERVER_DEVICE_FIELDS = java.util.Arrays.asList("token", "status", "disconnectTime", "lastLoggedIP");

    static Object parseOrNull(String json) {
        try {
            return Json.parse(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> deviceById(Map<String, Object> project, int deviceId) {
        Object devices = project.get("devices");
        if (devices instanceof List) {
            for (Object device : (List<Object>) devices) {
                if (toInt(((Map<String, Object>) device).get("id"), -1) == deviceId) {
                    return (Map<String, Object>) device;
                }
            }
        }
        return null;
    }

    /**
     * Makes the tiles of a device tiles widget follow its templates: one tile per device of a template, on that
     * template; tiles of devices no template holds are dropped, new ones take the template's pin.
     */
    @SuppressWarnings("unchecked")
    static void syncTiles(Map<String, Object> widget) {
        Map<Integer, Map<String, Object>> templateOf = new LinkedHashMap<>();
        for (Object o : (List<Object>) widget.get("templates")) {
            Map<String, Object> template = (Map<String, Object>) o;
            Object ids = template.get("deviceIds");
            if (ids instanceof List) {
                for (Object id : (List<Object>) ids) {
                    templateOf.put(toInt(id, -1), template);
                }
            }
        }
        List<Object> tiles = widget.get("tiles") instanceof List ? (List<Object>) widget.get("tiles") : new ArrayList<>();
        List<Object> result = new ArrayList<>();
        for (Object o : tiles) {
            Map<String, Object> tile = (Map<String, Object>) o;
            Map<String, Object> template = templateOf.remove(toInt(tile.get("deviceId"), -1));
            if (template != null) {
                tile.put("templateId", template.get("id"));
                result.add(tile);
            }
        }
        for (Map.Entry<Integer, Map<String, Object>> entry : templateOf.entrySet()) {
            Map<String, Object> tile = new LinkedHashMap<>();
            tile.put("deviceId", (long) entry.getKey());
            tile.put("templateId", entry.getValue().get("id"));
            Object pin = entry.getValue().get("pin");
            tile.put("pin", pin instanceof Map ? new LinkedHashMap<>((Map<String, Object>) pin) : new LinkedHashMap<>());
            result.add(tile);
        }
        widget.put("tiles", result);
    }

    /** Count and bucket length (ms) of the client's graph periods; LIVE is the last minute by the second. */
    static final Map<String, long[]> PERIODS = new LinkedHashMap<>();

    static {
        PERIODS.put("LIVE", new long[]{60, 1000L});
        PERIODS.put("ONE_HOUR", new long[]{60, 60000L});
        PERIODS.put("SIX_HOURS", new long[]{360, 60000L});
        PERIODS.put("DAY", new long[]{1440, 60000L});
        PERIODS.put("WEEK", new long[]{168, 3600000L});
        PERIODS.put("MONTH", new long[]{720, 3600000L});
        PERIODS.put("THREE_MONTHS", new long[]{2160, 3600000L});
        PERIODS.put("ALL", new long[]{8640, 3600000L});
    }

    /** Bucket length in ms of a granularity letter: s, m, h or d. */
    static long granularity(String type) {
        switch (type.isEmpty() ? 'h' : type.charAt(0)) {
            case 's': return 1000L;
            case 'm': return 60000L;
            case 'd': return 86400000L;
            default: return 3600000L;
        }
    }

    /**
     * The points of the count buckets ending with bucket number last (time / scale), one per bucket that has
     * values, as {bucket start ms, value} with the values of the bucket combined by the function.
     */
    static List<double[]> buckets(List<double[]> history, long last, int count, long scale, String function) {
        Map<Long, List<Double>> byBucket = new java.util.TreeMap<>();
        if (history != null) {
            for (double[] point : history) {
                long bucket = (long) point[0] / scale;
                if (bucket > last - count && bucket <= last) {
                    byBucket.computeIfAbsent(bucket, k -> new ArrayList<>()).add(point[1]);
                }
            }
        }
        List<double[]> result = new ArrayList<>();
        for (Map.Entry<Long, List<Double>> entry : byBucket.entrySet()) {
            List<Double> values = entry.getValue();
            java.util.Collections.sort(values);
            double sum = 0;
            for (double v : values) {
                sum += v;
            }
            double value;
            switch (function) {
                case "MIN": value = values.get(0); break;
                case "MAX": value = values.get(values.size() - 1); break;
                case "SUM": value = sum; break;
                case "MED": value = values.get(values.size() / 2); break;
                default: value = sum / values.size(); break;
            }
            result.add(new double[]{entry.getKey() * scale, value});
        }
        return result;
    }

    /** The pin key of a super graph data stream: its target device (a selector's chosen one) and its "pin" object. */
    @SuppressWarnings("unchecked")
    static String streamKey(Account account, int projectId, Map<String, Object> stream) {
        Object pin = stream.get("pin");
        Map<String, Object> splitPin = pin instanceof Map ? (Map<String, Object>) pin : new LinkedHashMap<>();
        int deviceId = account.deviceOf(account.project(projectId), toInt(stream.get("targetId"), 0));
        return pinKey(projectId, deviceId, pinTypeCode(splitPin.get("pinType")), toInt(splitPin.get("pin"), -1));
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
