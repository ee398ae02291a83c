/*
 * Stand-in for the Pusher service, which cannot be had here: the hosted Pusher Channels
 * WebSocket endpoint (ws-<cluster>.pusher.com) that the app's PusherNotification service
 * connects to with pusher-java-client 1.8.0. It is not Pusher and shares no code with it.
 *
 * It speaks the part of the Pusher WebSocket protocol that pusher-java-client 1.8.0 uses,
 * on the WebSocket server that the client library already brings
 * (com.pusher:java-websocket 1.4.1, package com.pusher.java_websocket):
 *
 *   - connect to ws://127.0.0.1:PORT/app/KEY?client=java-client&protocol=5&version=1.8.0
 *     answered by {"event":"pusher:connection_established",
 *                  "data":"{\"socket_id\":\"N.N\",\"activity_timeout\":120}"}
 *     (data is a JSON string, as the client parses it);
 *   - a wrong key: {"event":"pusher:error","data":{"code":4001,"message":...}} then close 4001;
 *     a path other than /app/KEY: 4005; an unsupported protocol number: 4007;
 *   - {"event":"pusher:subscribe","data":{"channel":CH}} answered by
 *     {"event":"pusher_internal:subscription_succeeded","channel":CH,"data":"{}"};
 *     private-/presence- channels (which need an auth service) and malformed names get a
 *     pusher:error and no subscription;
 *   - {"event":"pusher:unsubscribe","data":{"channel":CH}} (no answer, as the service);
 *   - {"event":"pusher:ping"} answered by {"event":"pusher:pong","data":"{}"};
 *   - trigger(channel, event, dataJson) sends {"event":E,"channel":CH,"data":"<dataJson>"}
 *     to every connection subscribed to CH (data again a JSON string).
 *
 * The client must be pointed at it (PusherOptions of 1.8.0), and setCluster must come
 * first, because setCluster overwrites the host and resets the ports to 80/443:
 *     options.setCluster("ap2");            // optional, ignored once a host is set after it
 *     options.setHost("127.0.0.1");
 *     options.setWsPort(port);
 *     options.setEncrypted(false);          // the default is wss on wssPort
 *
 * Run by itself:   java stubs.pusher.StubPusher [port]
 *   binds 127.0.0.1, port from the argument, else the system property vinscan.pusher.port,
 *   else 6001 (0 picks a free port); the app key is the system property vinscan.pusher.key,
 *   default "vinscan-push-key". Standard input takes the commands
 *   "trigger CHANNEL EVENT JSON", "subs" and "quit"; with no standard input it runs until killed.
 * In-process:      StubPusher s = StubPusher.start(port); ... s.trigger(...); s.stop();
 */
package stubs.pusher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A small in-process or stand-alone replacement for the Pusher WebSocket service. */
public final class StubPusher {

    /** The address it binds: the loopback interface only. */
    public static final String HOST = "127.0.0.1";
    /** The port used when none is given and vinscan.pusher.port is unset. */
    public static final int DEFAULT_PORT = 6001;
    /** The app key used when none is given and vinscan.pusher.key is unset (as the app). */
    public static final String DEFAULT_KEY = "vinscan-push-key";
    /** The activity_timeout (seconds) announced in pusher:connection_established. */
    public static final int ACTIVITY_TIMEOUT_SECONDS = 120;

    private static final Pattern PATH = Pattern.compile("^/app/([^/?]*)(?:\\?(.*))?$");
    private static final Pattern CHANNEL_NAME = Pattern.compile("^[A-Za-z0-9_\\-=@,.;]{1,164}$");

    private final String appKey;
    private final Server server;
    private final int port;
    private final boolean verbose;
    private final Object lock = new Object();
    /** channel -> socket ids subscribed to it, in order of subscription. */
    private final Map<String, Set<String>> channels = new LinkedHashMap<String, Set<String>>();
    /** open, accepted connections -> socket id. */
    private final Map<WebSocket, String> sockets = new HashMap<WebSocket, String>();
    private final AtomicLong socketCounter = new AtomicLong();
    private final long socketPrefix = 100000L + new Random().nextInt(900000);
    private final ScheduledExecutorService closer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "StubPusher-closer");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile Exception fatal;
    private volatile boolean stopped;

    private StubPusher(int port, String appKey, boolean verbose) {
        this.port = port;
        this.appKey = appKey;
        this.verbose = verbose;
        this.server = new Server(new InetSocketAddress(loopback(), port));
    }

    // ---------------------------------------------------------------- starting and stopping

    /** The port from the system property vinscan.pusher.port, else 6001. */
    public static int defaultPort() {
        return Integer.getInteger("vinscan.pusher.port", DEFAULT_PORT);
    }

    /** The app key from the system property vinscan.pusher.key, else "vinscan-push-key". */
    public static String defaultKey() {
        return System.getProperty("vinscan.pusher.key", DEFAULT_KEY);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the default key; returns once listening. */
    public static StubPusher start(int port) throws IOException {
        return start(port, defaultKey());
    }

    /** Starts on 127.0.0.1:port (0 = a free port) accepting only appKey; returns once listening. */
    public static StubPusher start(int port, String appKey) throws IOException {
        return start(port, appKey, Boolean.getBoolean("vinscan.pusher.verbose"));
    }

    private static StubPusher start(int port, String appKey, boolean verbose) throws IOException {
        if (appKey == null || appKey.isEmpty()) throw new IllegalArgumentException("app key is empty");
        if (port < 0 || port > 65535) throw new IllegalArgumentException("bad port " + port);
        int chosen = reservePort(port);
        StubPusher stub = new StubPusher(chosen, appKey, verbose);
        stub.server.start();
        stub.awaitListening(10000);
        stub.log("listening on ws://" + HOST + ":" + chosen + "/app/" + appKey);
        return stub;
    }

    /** Closes every connection (close code 1001) and the listening socket. Idempotent. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        closer.shutdownNow();
        try {
            server.stop(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (lock) {
            sockets.clear();
            channels.clear();
            lock.notifyAll();
        }
        log("stopped");
    }

    public String getHost() {
        return HOST;
    }

    public int getPort() {
        return port;
    }

    public String getAppKey() {
        return appKey;
    }

    /** The URL pusher-java-client 1.8.0 builds for this server (for logs and docs). */
    public String url() {
        return "ws://" + HOST + ":" + port + "/app/" + appKey + "?client=java-client&protocol=5&version=1.8.0";
    }

    // ---------------------------------------------------------------- for runs and tests

    /**
     * Sends {"event":event,"channel":channel,"data":dataJson} to every connection subscribed to
     * channel; dataJson is sent as a JSON string, as the service does. Returns how many
     * connections it was sent to (0 when the channel has no subscriber).
     */
    public int trigger(String channel, String event, String dataJson) {
        if (channel == null || event == null) throw new IllegalArgumentException("channel and event are required");
        JsonObject msg = new JsonObject();
        msg.addProperty("event", event);
        msg.addProperty("channel", channel);
        msg.addProperty("data", dataJson == null ? "{}" : dataJson);
        String text = msg.toString();
        List<WebSocket> targets = new ArrayList<WebSocket>();
        synchronized (lock) {
            Set<String> ids = channels.get(channel);
            if (ids != null) {
                for (Map.Entry<WebSocket, String> e : sockets.entrySet()) {
                    if (ids.contains(e.getValue())) targets.add(e.getKey());
                }
            }
        }
        int sent = 0;
        for (WebSocket ws : targets) {
            if (send(ws, text)) sent++;
        }
        log("trigger " + channel + " " + event + " -> " + sent + " connection(s)");
        return sent;
    }

    /** Waits until channel has at least one subscriber; false on timeout. */
    public boolean awaitSubscriber(String channel, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (lock) {
            while (subscriberCountLocked(channel) == 0) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0 || stopped) return false;
                lock.wait(left);
            }
            return true;
        }
    }

    /** Waits until channel has no subscriber; false on timeout. */
    public boolean awaitNoSubscriber(String channel, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (lock) {
            while (subscriberCountLocked(channel) > 0) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return false;
                lock.wait(left);
            }
            return true;
        }
    }

    /** Waits until exactly count connections are open (established); false on timeout. */
    public boolean awaitConnections(int count, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (lock) {
            while (sockets.size() != count) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return false;
                lock.wait(left);
            }
            return true;
        }
    }

    /** A snapshot of the current subscriptions: channel -> socket ids, channels sorted. */
    public Map<String, List<String>> subscriptions() {
        synchronized (lock) {
            Map<String, List<String>> copy = new TreeMap<String, List<String>>();
            for (Map.Entry<String, Set<String>> e : channels.entrySet()) {
                copy.put(e.getKey(), Collections.unmodifiableList(new ArrayList<String>(e.getValue())));
            }
            return Collections.unmodifiableMap(copy);
        }
    }

    /** The number of connections subscribed to channel. */
    public int subscriberCount(String channel) {
        synchronized (lock) {
            return subscriberCountLocked(channel);
        }
    }

    /** The number of open connections that got pusher:connection_established. */
    public int connectionCount() {
        synchronized (lock) {
            return sockets.size();
        }
    }

    // ---------------------------------------------------------------- protocol

    private void opened(WebSocket conn, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        Matcher m = PATH.matcher(resource == null ? "" : resource);
        if (!m.matches()) {
            refuse(conn, 4005, "Path not found: " + resource);
            return;
        }
        String key = m.group(1);
        Map<String, String> query = parseQuery(m.group(2));
        String protocol = query.get("protocol");
        if (protocol != null && !isSupportedProtocol(protocol)) {
            refuse(conn, 4007, "Unsupported protocol version " + protocol);
            return;
        }
        if (!appKey.equals(key)) {
            refuse(conn, 4001, "App key " + key + " does not exist");
            return;
        }
        String socketId = socketPrefix + "." + socketCounter.incrementAndGet();
        synchronized (lock) {
            sockets.put(conn, socketId);
            lock.notifyAll();
        }
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", socketId);
        data.addProperty("activity_timeout", ACTIVITY_TIMEOUT_SECONDS);
        send(conn, event("pusher:connection_established", null, data.toString()));
        log("connected " + socketId + " (" + resource + ")");
    }

    private void message(WebSocket conn, String text) {
        String socketId;
        synchronized (lock) {
            socketId = sockets.get(conn);
        }
        if (socketId == null) return; // refused or closing
        JsonObject msg;
        try {
            JsonElement parsed = new JsonParser().parse(text);
            if (!parsed.isJsonObject()) throw new IllegalArgumentException("not an object");
            msg = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            sendError(conn, null, "Invalid JSON message");
            return;
        }
        String event = string(msg.get("event"));
        if (event == null) {
            sendError(conn, null, "Missing event");
            return;
        }
        JsonObject data = dataObject(msg.get("data"));
        if ("pusher:ping".equals(event)) {
            send(conn, event("pusher:pong", null, "{}"));
        } else if ("pusher:pong".equals(event)) {
            // answer to a ping: nothing to do
        } else if ("pusher:subscribe".equals(event)) {
            subscribe(conn, socketId, data == null ? null : string(data.get("channel")));
        } else if ("pusher:unsubscribe".equals(event)) {
            String channel = data == null ? null : string(data.get("channel"));
            if (channel != null) unsubscribe(socketId, channel);
        } else {
            // client events (client-*) need private channels, which this stand-in has not
            log("ignored " + event + " from " + socketId);
        }
    }

    private void subscribe(WebSocket conn, String socketId, String channel) {
        if (channel == null || !CHANNEL_NAME.matcher(channel).matches()) {
            sendError(conn, null, "Invalid channel name '" + channel + "'");
            return;
        }
        if (channel.startsWith("private-") || channel.startsWith("presence-")) {
            sendError(conn, null, "Private and presence channels are not supported by this stand-in: " + channel);
            return;
        }
        synchronized (lock) {
            Set<String> ids = channels.get(channel);
            if (ids == null) {
                ids = new LinkedHashSet<String>();
                channels.put(channel, ids);
            }
            ids.add(socketId);
        }
        send(conn, event("pusher_internal:subscription_succeeded", channel, "{}"));
        synchronized (lock) {
            lock.notifyAll();
        }
        log("subscribed " + socketId + " to " + channel);
    }

    private void unsubscribe(String socketId, String channel) {
        synchronized (lock) {
            Set<String> ids = channels.get(channel);
            if (ids != null) {
                ids.remove(socketId);
                if (ids.isEmpty()) channels.remove(channel);
            }
            lock.notifyAll();
        }
        log("unsubscribed " + socketId + " from " + channel);
    }

    private void closed(WebSocket conn, int code, String reason) {
        String socketId;
        synchronized (lock) {
            socketId = sockets.remove(conn);
            if (socketId != null) {
                for (java.util.Iterator<Set<String>> it = channels.values().iterator(); it.hasNext(); ) {
                    Set<String> ids = it.next();
                    ids.remove(socketId);
                    if (ids.isEmpty()) it.remove();
                }
            }
            lock.notifyAll();
        }
        if (socketId != null) log("closed " + socketId + " (" + code + (reason == null || reason.isEmpty() ? "" : " " + reason) + ")");
    }

    private void refuse(final WebSocket conn, final int code, final String message) {
        sendError(conn, code, message);
        // Not closed here: this runs inside the library's handshake decoding, and closing from
        // within it makes the library's decode() fail on a nulled buffer. Close just after.
        closer.schedule(new Runnable() {
            @Override
            public void run() {
                conn.close(code, message);
            }
        }, 50, TimeUnit.MILLISECONDS);
        log("refused connection: " + code + " " + message);
    }

    private void sendError(WebSocket conn, Integer code, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("message", message);
        JsonObject msg = new JsonObject();
        msg.addProperty("event", "pusher:error");
        msg.add("data", data);
        send(conn, msg.toString());
    }

    private static String event(String event, String channel, String dataString) {
        JsonObject msg = new JsonObject();
        msg.addProperty("event", event);
        if (channel != null) msg.addProperty("channel", channel);
        msg.addProperty("data", dataString);
        return msg.toString();
    }

    private boolean send(WebSocket conn, String text) {
        try {
            if (!conn.isOpen()) return false;
            conn.send(text);
            return true;
        } catch (RuntimeException e) { // NotYetConnected, closed meanwhile
            log("send failed: " + e);
            return false;
        }
    }

    /** data may be an object or (as the client's own libraries sometimes send) a JSON string. */
    private static JsonObject dataObject(JsonElement data) {
        if (data == null || data.isJsonNull()) return null;
        if (data.isJsonObject()) return data.getAsJsonObject();
        if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
            try {
                JsonElement inner = new JsonParser().parse(data.getAsString());
                return inner.isJsonObject() ? inner.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    private static String string(JsonElement e) {
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static boolean isSupportedProtocol(String protocol) {
        try {
            int p = Integer.parseInt(protocol);
            return p >= 4 && p <= 7;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> out = new HashMap<String, String>();
        if (query == null || query.isEmpty()) return out;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) out.put(pair, "");
            else out.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return out;
    }

    private int subscriberCountLocked(String channel) {
        Set<String> ids = channels.get(channel);
        return ids == null ? 0 : ids.size();
    }

    private void log(String line) {
        if (verbose) System.out.println("StubPusher: " + line);
    }

    // ---------------------------------------------------------------- socket plumbing

    private static InetAddress loopback() {
        try {
            return InetAddress.getByName(HOST);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks that the port is free (or picks one for 0) before the server binds it. */
    private static int reservePort(int port) throws IOException {
        ServerSocket probe = new ServerSocket();
        try {
            probe.setReuseAddress(true);
            probe.bind(new InetSocketAddress(loopback(), port));
            return probe.getLocalPort();
        } finally {
            probe.close();
        }
    }

    /**
     * The library's server binds on its own thread and has no "started" callback. A plain TCP
     * probe will not do: a connection that closes before its handshake trips an assertion in
     * the library's removeConnection (under -ea, as in surefire) and kills its selector thread.
     * So this looks at the server's own channel (private field "server" in 1.4.1) until it is
     * bound, or until the bind failed.
     */
    private void awaitListening(long timeoutMs) throws IOException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        java.lang.reflect.Field channelField = null;
        try {
            channelField = WebSocketServer.class.getDeclaredField("server");
            channelField.setAccessible(true);
        } catch (Exception e) {
            channelField = null; // another library version: fall back to a short wait below
        }
        long fallbackUntil = System.currentTimeMillis() + 300;
        while (true) {
            if (fatal != null) {
                stop();
                throw new IOException("Stand-in Pusher could not listen on " + HOST + ":" + port, fatal);
            }
            if (channelField != null) {
                try {
                    java.nio.channels.ServerSocketChannel ch = (java.nio.channels.ServerSocketChannel) channelField.get(server);
                    if (ch != null && ch.socket().isBound()) return;
                } catch (IllegalAccessException e) {
                    channelField = null;
                }
            } else if (System.currentTimeMillis() > fallbackUntil) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                stop();
                throw new IOException("Stand-in Pusher did not start listening on " + HOST + ":" + port);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted while starting");
            }
        }
    }

    private final class Server extends WebSocketServer {
        Server(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            opened(conn, handshake);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            closed(conn, code, reason);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            StubPusher.this.message(conn, message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                fatal = ex; // the server socket itself failed (bind)
                log("server error: " + ex);
            } else {
                log("connection error: " + ex);
            }
        }
    }

    // ---------------------------------------------------------------- stand-alone run

    /** java stubs.pusher.StubPusher [port] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : defaultPort();
        final StubPusher stub = start(port, defaultKey(), true);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                stub.stop();
            }
        }));
        System.out.println("StubPusher: stand-in Pusher service on " + stub.url());
        System.out.println("StubPusher: commands on standard input: trigger CHANNEL EVENT JSON | subs | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            String[] parts = line.split("\\s+", 4);
            if ("quit".equals(parts[0])) {
                stub.stop();
                return;
            } else if ("subs".equals(parts[0])) {
                System.out.println("StubPusher: " + stub.subscriptions());
            } else if ("trigger".equals(parts[0]) && parts.length >= 3) {
                int n = stub.trigger(parts[1], parts[2], parts.length > 3 ? parts[3] : "{}");
                System.out.println("StubPusher: sent to " + n + " connection(s)");
            } else {
                System.out.println("StubPusher: unknown command: " + line);
            }
        }
        // no (more) standard input: serve until killed
        Thread.currentThread().join();
    }
}
