// Stand-in for the app's own server, which cannot be had here.
//
// Written from the app's own callers (etop.com.sample.*Activity) and the JSON names of its model
// classes (etop.com.sample.model). It serves, on one port bound to 127.0.0.1:
//   /api/*          the app's API (BASE_URL of AppConstants, setting vinscan.server.url)
//   /vin/LevelData  the VIN look-up service (form field xmlInput)
//   /upload         the upload address for exported mileage zips (Authorization: Bearer <token>)
// Everything is kept in memory. OTPs and mails the real server would send are printed to
// System.out and readable from this object; they never appear in a response.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    // ------------------------------------------------------------------ public records

    /** A zip received on /upload. */
    public static final class Upload {
        public final String userName;
        public final String fileName;
        public final byte[] data;
        public final String receivedAt;

        Upload(String userName, String fileName, byte[] data, String receivedAt) {
            this.userName = userName;
            this.fileName = fileName;
            this.data = data;
            this.receivedAt = receivedAt;
        }
    }

    /** A contact_us message with its images (part name such as image1 -> bytes). */
    public static final class Contact {
        public final String id;
        public final String userName;
        public final String name;
        public final String subject;
        public final String description;
        public final Map<String, byte[]> images;
        public final Map<String, String> imageFileNames;

        Contact(String id, String userName, String name, String subject, String description,
                Map<String, byte[]> images, Map<String, String> imageFileNames) {
            this.id = id;
            this.userName = userName;
            this.name = name;
            this.subject = subject;
            this.description = description;
            this.images = Collections.unmodifiableMap(images);
            this.imageFileNames = Collections.unmodifiableMap(imageFileNames);
        }
    }

    /** Called (outside the server's lock) each time addNotification stores a notification. */
    public interface NotificationListener {
        void notificationAdded(String userName, String channelId, String message2Json);
    }

    // ------------------------------------------------------------------ internal state

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String MSG_SESSION = "Your session has expired, please log in again";
    private static final String MSG_NOT_ACTIVATED = "User does not activated"; // LoginActivity compares this text
    private static final String QUOTA_ERROR = " \u5df2\u8d85\u51fa\u65e5\u67e5\u8be2\u6b21\u6570;"; // VehicleDetailsActivity compares this text
    private static final long OTP_TTL_MS = 10 * 60 * 1000L;
    private static final int OTP_MAX_TRIES = 5;
    private static final long ACCESS_TOKEN_TTL_MS = 10 * 60 * 1000L; // kept alive by update_upload_token
    private static final long UPLOAD_TOKEN_TTL_MS = 30 * 60 * 1000L;
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    private static final Pattern SERIAL = Pattern.compile("[0-9A-Fa-f]{8}-[0-9A-Fa-f]{8}-[0-9A-Fa-f]{8}");
    private static final Set<String> OPEN_CALLS = new HashSet<String>(Arrays.asList(
            "add_alert", "login", "signup", "forget_password", "company_list"));
    private static final Set<String> SESSION_CALLS = new HashSet<String>(Arrays.asList(
            "logout", "update_profile", "change_password", "notification_list", "vin_scan_count",
            "get_mileage", "contact_us", "delete_mileage", "send_otp", "resend_otp", "verify_otp",
            "verify_upload_token", "update_upload_token", "add_mileage_zip_log", "verify_sys_file"));

    private static final class User {
        String uid, name, salt, passwordHash, countryCode, isoCode, mobile, email;
        String serialNumber = "", deviceFcmToken = "", deviceId = "", deviceType = "", deviceCountry = "";
        String deviceModel = "", os = "", appVersion = "", channelId, otaFile = "";
        String createdDate, modifiedDate;
        boolean activated;
        final List<JsonObject> notifications = new ArrayList<JsonObject>();
    }

    private static final class Otp {
        final String code;
        final long expires;
        int tries;

        Otp(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private static final class Token {
        final User user;
        long expires;

        Token(User user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService executor;
    private volatile boolean verbose;
    private long delayNextMs; // guarded by this

    private final Map<String, User> users = new LinkedHashMap<String, User>();          // lower-case name -> user
    private final Map<String, User> sessions = new LinkedHashMap<String, User>();       // Auth-Token -> user
    private final Map<String, Otp> signupOtps = new LinkedHashMap<String, Otp>();       // dial code + mobile
    private final Map<String, Otp> uploadOtps = new LinkedHashMap<String, Otp>();       // uid
    private final Map<String, Token> accessTokens = new LinkedHashMap<String, Token>(); // "token"
    private final Map<String, Token> uploadTokens = new LinkedHashMap<String, Token>(); // "uploadToken" (Bearer)
    private final Map<String, String> lastOtp = new LinkedHashMap<String, String>();
    private final Map<String, String> lastUploadOtp = new LinkedHashMap<String, String>();
    private final Map<String, String> lastPasswordReset = new LinkedHashMap<String, String>();
    private final List<String> outbox = new ArrayList<String>();
    private final Map<String, JsonObject> reports = new LinkedHashMap<String, JsonObject>(); // id -> report
    private final List<JsonObject> companies = new ArrayList<JsonObject>();
    private final List<Map<String, String>> alerts = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> scanCounts = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> zipLogs = new ArrayList<Map<String, String>>();
    private final List<Contact> contacts = new ArrayList<Contact>();
    private final List<Upload> uploads = new ArrayList<Upload>();
    private NotificationListener notificationListener;
    private int nextUserId = 1001, nextReportId = 1, nextMessageId = 1, nextContactId = 1, nextCompanyId = 1;
    private int vinDailyLimit = 1000, vinLookupsToday;
    private String vinLookupDay = "";

    // ------------------------------------------------------------------ start / stop

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/api/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                handleApi(ex);
            }
        });
        http.createContext("/vin/LevelData", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                handleVinLookup(ex);
            }
        });
        http.createContext("/upload", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                handleUpload(ex);
            }
        });
        addCompany("Demo Motors Ltd", "Demo Motors", "service@demo-motors.example", "13800000001", "CN");
        addCompany("Harbour Car Inspection", "Harbour Inspection", "desk@harbour-inspect.example", "13800000002", "CN");
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stub server on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for vinscan.server.url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    /** The value for vinscan.vinlookup.url. */
    public String vinLookupUrl() {
        return "http://127.0.0.1:" + port() + "/vin/LevelData";
    }

    /** The value for vinscan.upload.url. */
    public String uploadUrl() {
        return "http://127.0.0.1:" + port() + "/upload";
    }

    /** java stubs.server.StubServer [port]; the port may also come from -Dvinscan.server.port. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("vinscan.server.port", 8080);
        StubServer s = start(port);
        s.verbose = true;
        System.out.println("Stub server listening: " + s.baseUrl() + " , " + s.vinLookupUrl() + " , " + s.uploadUrl());
    }

    // ------------------------------------------------------------------ API for tests and runs

    /** The last OTP made by send_otp_light / resend_otp_light for dial code + mobile, e.g. "8613800138000". */
    public synchronized String lastOtp(String dialcodeAndMobile) {
        return lastOtp.get(dialcodeAndMobile);
    }

    /** The last OTP made by send_otp / resend_otp for this user (the upload authentication code). */
    public synchronized String lastUploadOtp(String userName) {
        return lastUploadOtp.get(key(userName));
    }

    /** The new password forget_password set and "mailed" for this user. */
    public synchronized String lastPasswordReset(String userName) {
        return lastPasswordReset.get(key(userName));
    }

    /** Every SMS and mail "sent", oldest first. */
    public synchronized List<String> outbox() {
        return new ArrayList<String>(outbox);
    }

    /** Registers an activated account directly (no OTP). Returns its uid. */
    public synchronized String addUser(String name, String password, String countryCode, String isoCode,
                                       String mobile, String email) {
        return createUser(name, password, countryCode, isoCode, mobile, email, "", "").uid;
    }

    public synchronized boolean userExists(String userName) {
        return users.containsKey(key(userName));
    }

    public synchronized boolean isActivated(String userName) {
        return user(userName).activated;
    }

    public synchronized void setActivated(String userName, boolean activated) {
        user(userName).activated = activated;
    }

    /** The push channel the user subscribes to (login reply key "channelId"). */
    public synchronized String channelIdOf(String userName) {
        return user(userName).channelId;
    }

    public synchronized String serialNumberOf(String userName) {
        return user(userName).serialNumber;
    }

    /** Binds a dongle serial number to the account, as a registration with its .sys file does. */
    public synchronized void setSerialNumber(String userName, String serialNumber) {
        user(userName).serialNumber = serialNumber;
    }

    /** Sets the OTA file name sent to the user at login (key "otaFile"). */
    public synchronized void setOtaFile(String userName, String otaFile) {
        user(userName).otaFile = otaFile == null ? "" : otaFile;
    }

    /** The auth tokens currently valid for this user. */
    public synchronized List<String> sessionsOf(String userName) {
        List<String> out = new ArrayList<String>();
        User u = user(userName);
        for (Map.Entry<String, User> e : sessions.entrySet()) if (e.getValue() == u) out.add(e.getKey());
        return out;
    }

    /** Ends the user's upload authentication (access and upload tokens), as if they had expired. */
    public synchronized void revokeUploadTokens(String userName) {
        User u = user(userName);
        for (Iterator<Token> it = accessTokens.values().iterator(); it.hasNext(); ) if (it.next().user == u) it.remove();
        for (Iterator<Token> it = uploadTokens.values().iterator(); it.hasNext(); ) if (it.next().user == u) it.remove();
    }

    /**
     * Stores a mileage report (MileageReportData JSON: mileage_report, diagnostic_report, ...) for
     * a CRC32 VIN as the app sends it in crcVIN. The server assigns the id and writes it into
     * "id", sets "crc32_vin_number" to crc32Vin and fills "modifiedDate" when absent. Returns the stored JSON.
     */
    public synchronized String putReport(String crc32Vin, String reportJson) {
        JsonObject r = new JsonParser().parse(reportJson).getAsJsonObject();
        String id = String.valueOf(nextReportId++);
        r.addProperty("id", id);
        if (!r.has("modifiedDate")) r.addProperty("modifiedDate", now());
        r.addProperty("crc32_vin_number", crc32Vin);
        reports.put(id, r);
        return gson.toJson(r);
    }

    /** The stored reports (id -> JSON), deleted ones excluded. */
    public synchronized Map<String, String> reports() {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (Map.Entry<String, JsonObject> e : reports.entrySet()) out.put(e.getKey(), gson.toJson(e.getValue()));
        return out;
    }

    /** The app's CRC32 VIN text (Utils.maskText): 8 upper-case hex digits, "xxxx", the last 5 characters. */
    public static String crc32Vin(String vin) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(vin.getBytes(UTF8));
        return String.format("%08X", crc.getValue()) + "xxxx" + vin.substring(vin.length() - 5);
    }

    /** Adds a notification for the user and returns it as Message2 JSON. */
    public String addNotification(String userName, String title, String text) {
        String json;
        String channel;
        NotificationListener listener;
        synchronized (this) {
            User u = user(userName);
            JsonObject m = new JsonObject();
            String when = now();
            m.addProperty("id", String.valueOf(nextMessageId++));
            m.addProperty("messageTitle", title);
            m.addProperty("messageDec", text);
            m.addProperty("modifiedDate", when);
            m.addProperty("message_date", when);
            u.notifications.add(m);
            json = gson.toJson(m);
            channel = u.channelId;
            listener = notificationListener;
        }
        if (listener != null) listener.notificationAdded(userName, channel, json);
        return json;
    }

    /** The user's notifications as Message2 JSON, newest first. */
    public synchronized List<String> notifications(String userName) {
        List<String> out = new ArrayList<String>();
        List<JsonObject> list = user(userName).notifications;
        for (int i = list.size() - 1; i >= 0; i--) out.add(gson.toJson(list.get(i)));
        return out;
    }

    public synchronized void setNotificationListener(NotificationListener listener) {
        notificationListener = listener;
    }

    /** Adds an entry to company_list; returns its id. */
    public synchronized String addCompany(String name, String company, String email, String mobile, String isoCode) {
        JsonObject c = new JsonObject();
        String id = String.valueOf(nextCompanyId++);
        c.addProperty("id", id);
        c.addProperty("name", name);
        c.addProperty("email", email);
        c.addProperty("mobile", mobile);
        c.addProperty("company", company);
        c.addProperty("iso_code", isoCode);
        companies.add(c);
        return id;
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<Upload>(uploads);
    }

    /** add_mileage_zip_log entries: user, file, vin, FromResponse, uploaded ("true" if /upload got that file), time. */
    public synchronized List<Map<String, String>> uploadLogs() {
        return new ArrayList<Map<String, String>>(zipLogs);
    }

    /** vin_scan_count entries: user, current_count, total_count, time. */
    public synchronized List<Map<String, String>> scanCounts() {
        return new ArrayList<Map<String, String>>(scanCounts);
    }

    /** add_alert entries: device_id, device_name, os, sdk, country, app_version, time. */
    public synchronized List<Map<String, String>> alerts() {
        return new ArrayList<Map<String, String>>(alerts);
    }

    public synchronized List<Contact> contacts() {
        return new ArrayList<Contact>(contacts);
    }

    /** Holds the answer to the next /api/ call for ms milliseconds, as a server too slow to answer in time. */
    public synchronized void delayNext(long ms) {
        delayNextMs = ms;
    }

    /** The number of VIN look-ups allowed per day (default 1000); beyond it the quota error is answered. */
    public synchronized void setVinDailyLimit(int limit) {
        vinDailyLimit = limit;
    }

    // ------------------------------------------------------------------ /api/*

    private void handleApi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String call = path.substring("/api/".length());
        JsonObject reply;
        int httpStatus = 200;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                httpStatus = 405;
                reply = status(0, "Method not allowed");
            } else {
                FormData form = FormData.parse(ex.getRequestHeaders().getFirst("Content-Type"),
                        FormData.readAll(ex.getRequestBody()));
                long delay;
                synchronized (this) {
                    delay = delayNextMs;
                    delayNextMs = 0;
                }
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                synchronized (this) {
                    reply = api(call, ex.getRequestHeaders(), form);
                }
                if (reply == null) {
                    httpStatus = 404;
                    reply = status(0, "Unknown call: " + call);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = status(99, "Internal server error");
        }
        log(ex, reply);
        send(ex, httpStatus, "application/json; charset=utf-8", gson.toJson(reply));
    }

    /** Answers one API call, or null for an unknown one. Runs under the server's lock. */
    private JsonObject api(String call, Headers headers, FormData f) {
        boolean light = call.startsWith("send_otp_light/") || call.startsWith("resend_otp_light/");
        if (!light && !OPEN_CALLS.contains(call) && !SESSION_CALLS.contains(call)) return null;
        if (!"v1".equals(headers.getFirst("Version"))) return status(99, "Unsupported API version");
        if (light) return sendOtpLight(call.substring(call.indexOf('/') + 1), call.startsWith("resend"));
        if (call.equals("add_alert")) return addAlert(headers, f);
        if (call.equals("login")) return login(f);
        if (call.equals("signup")) return signup(f);
        if (call.equals("forget_password")) return forgetPassword(f);
        if (call.equals("company_list")) return companyList();

        String token = headers.getFirst("Auth-Token");
        User u = token == null ? null : sessions.get(token);
        if (u == null) return status(8, MSG_SESSION);
        if (call.equals("logout")) return logout(token);
        if (call.equals("update_profile")) return updateProfile(u, token, f);
        if (call.equals("change_password")) return changePassword(u, f);
        if (call.equals("notification_list")) return notificationList(u);
        if (call.equals("vin_scan_count")) return vinScanCount(u, f);
        if (call.equals("get_mileage")) return getMileage(f);
        if (call.equals("contact_us")) return contactUs(u, f);
        if (call.equals("delete_mileage")) return deleteMileage(f);
        if (call.equals("send_otp")) return sendUploadOtp(u, false);
        if (call.equals("resend_otp")) return sendUploadOtp(u, true);
        if (call.equals("verify_otp")) return verifyOtp(u, f);
        if (call.equals("verify_upload_token")) return verifyUploadToken(u, f);
        if (call.equals("update_upload_token")) return updateUploadToken(u, f);
        if (call.equals("add_mileage_zip_log")) return addZipLog(u, headers, f);
        return verifySysFile(u, f); // verify_sys_file
    }

    private JsonObject addAlert(Headers headers, FormData f) {
        Map<String, String> a = record(f, "device_id", "device_name", "os", "sdk", "country");
        a.put("app_version", nz(headers.getFirst("app_version")));
        alerts.add(a);
        return status(1, "Alert saved");
    }

    private JsonObject sendOtpLight(String number, boolean resend) {
        if (!number.matches("\\d{9,17}")) return status(0, "Invalid mobile number");
        for (User u : users.values()) {
            if ((u.countryCode + u.mobile).equals(number)) return status(0, "Mobile number already registered");
        }
        String code = newOtp();
        signupOtps.put(number, new Otp(code, System.currentTimeMillis() + OTP_TTL_MS));
        lastOtp.put(number, code);
        deliver("SMS to +" + number, "Your verification code is " + code);
        return status(1, resend ? "OTP resent" : "OTP sent");
    }

    private JsonObject signup(FormData f) {
        String name = f.get("name"), password = nz(f.fields.get("password"));
        String cc = f.get("countryCode"), mobile = f.get("mobile"), email = f.get("email");
        if (name.length() < 6) return status(0, "User name must have at least 6 characters");
        if (name.matches(".*\\s.*")) return status(0, "User name must not contain spaces");
        if (password.length() < 6) return status(0, "Password must have at least 6 characters");
        if (!cc.matches("\\d{1,4}") || !mobile.matches("\\d{8,13}")) return status(0, "Invalid mobile number");
        if (!email.isEmpty() && !EMAIL.matcher(email).matches()) return status(0, "Invalid email address");
        if (users.containsKey(key(name))) return status(0, "User name already exists");
        for (User u : users.values()) {
            if ((u.countryCode + u.mobile).equals(cc + mobile)) return status(0, "Mobile number already registered");
            if (!email.isEmpty() && email.equalsIgnoreCase(u.email)) return status(0, "Email already registered");
        }
        String serial = "";
        FormData.FilePart sys = f.files.get("system_file");
        if (sys != null) {
            serial = serialFromSysFile(sys);
            if (serial == null) return status(0, "Invalid serial number file");
        }
        String otpProblem = checkOtp(signupOtps, cc + mobile, f.get("otp"));
        if (otpProblem != null) return status(0, otpProblem);
        User u = createUser(name, password, cc, f.get("iso_code"), mobile, email, serial, f.get("deviceFcmToken"));
        JsonObject r = status(1, "Registration successful");
        JsonObject data = new JsonObject();
        data.addProperty("id", u.uid);
        r.add("data", data);
        return r;
    }

    private JsonObject login(FormData f) {
        String username = f.get("username");
        User u = users.get(key(username));
        if (u == null) {
            for (User c : users.values()) {
                if (username.equalsIgnoreCase(c.email) && !c.email.isEmpty() || username.equals(c.mobile)
                        || username.equals(c.countryCode + c.mobile)) u = c;
            }
        }
        if (u == null || !passwordMatches(u, nz(f.fields.get("password")))) {
            return status(0, "Invalid user name or password");
        }
        if (!u.activated) return status(0, MSG_NOT_ACTIVATED);
        u.deviceId = f.get("deviceId");
        u.deviceType = f.get("deviceType");
        u.deviceCountry = f.get("deviceCountry");
        u.deviceModel = f.get("deviceModel");
        u.os = f.get("os");
        u.appVersion = f.get("app_version");
        String token = newToken();
        sessions.put(token, u);
        return userReply(u, token, "Login successful");
    }

    private JsonObject logout(String token) {
        sessions.remove(token);
        JsonObject r = status(1, "Logout successful");
        r.add("data", new JsonArray());
        return r;
    }

    private JsonObject updateProfile(User u, String token, FormData f) {
        String cc = f.has("countryCode") ? f.get("countryCode") : u.countryCode;
        String mobile = f.has("mobile") ? f.get("mobile") : u.mobile;
        String email = f.has("email") ? f.get("email") : u.email;
        // The app asks for the password when the mobile number changes; an e-mail change is only confirmed.
        boolean mobileChange = !(cc + mobile).equals(u.countryCode + u.mobile);
        if (mobileChange && !passwordMatches(u, nz(f.fields.get("password")))) {
            return status(0, "Password is incorrect");
        }
        if (!cc.matches("\\d{1,4}") || !mobile.matches("\\d{8,13}")) return status(0, "Invalid mobile number");
        if (!email.isEmpty() && !EMAIL.matcher(email).matches()) return status(0, "Invalid email address");
        for (User o : users.values()) {
            if (o == u) continue;
            if ((o.countryCode + o.mobile).equals(cc + mobile)) return status(0, "Mobile number already registered");
            if (!email.isEmpty() && email.equalsIgnoreCase(o.email)) return status(0, "Email already registered");
        }
        String serial = u.serialNumber;
        FormData.FilePart sys = f.files.get("system_file");
        if (sys != null) {
            serial = serialFromSysFile(sys);
            if (serial == null) return status(0, "Invalid serial number file");
        }
        u.countryCode = cc;
        u.mobile = mobile;
        u.email = email;
        if (f.has("iso_code")) u.isoCode = f.get("iso_code");
        u.serialNumber = serial;
        u.modifiedDate = now();
        return userReply(u, token, "Profile updated successfully");
    }

    private JsonObject changePassword(User u, FormData f) {
        String oldPassword = nz(f.fields.get("old_password")), newPassword = nz(f.fields.get("new_password"));
        if (!passwordMatches(u, oldPassword)) return status(0, "Old password is incorrect");
        if (newPassword.length() < 6) return status(0, "Password must have at least 6 characters");
        if (newPassword.equals(oldPassword)) return status(0, "The new password must differ from the old one");
        setPassword(u, newPassword);
        return status(1, "Password changed successfully");
    }

    private JsonObject companyList() {
        JsonObject r = status(1, "Success");
        JsonArray list = new JsonArray();
        for (JsonObject c : companies) list.add(c);
        r.add("data", list);
        return r;
    }

    private JsonObject forgetPassword(FormData f) {
        User u = null;
        String how;
        if (f.has("name")) {
            how = "user name";
            u = users.get(key(f.get("name")));
        } else if (f.has("email")) {
            how = "email";
            for (User c : users.values()) if (!c.email.isEmpty() && c.email.equalsIgnoreCase(f.get("email"))) u = c;
        } else if (f.has("mobile")) {
            how = "mobile number";
            for (User c : users.values()) {
                if (c.mobile.equals(f.get("mobile")) && c.countryCode.equals(f.get("countryCode"))) u = c;
            }
        } else {
            return status(0, "Please enter your user name, email or mobile number");
        }
        if (u == null) return status(4, "No account found with this " + how);
        String newPassword = "Vt" + newOtp() + "!";
        setPassword(u, newPassword);
        lastPasswordReset.put(key(u.name), newPassword);
        if (!u.email.isEmpty()) deliver("Mail to " + u.email, "Your new password for " + u.name + " is " + newPassword);
        else deliver("SMS to +" + u.countryCode + u.mobile, "Your new password for " + u.name + " is " + newPassword);
        return status(1, u.email.isEmpty() ? "A new password has been sent to your mobile"
                : "A new password has been sent to your email");
    }

    private JsonObject notificationList(User u) {
        JsonObject r = status(1, u.notifications.isEmpty() ? "No notifications" : "Success");
        JsonArray list = new JsonArray();
        for (int i = u.notifications.size() - 1; i >= 0; i--) list.add(u.notifications.get(i));
        r.add("data", list);
        return r;
    }

    private JsonObject vinScanCount(User u, FormData f) {
        Map<String, String> c = record(f, "current_count", "total_count");
        c.put("user", u.name);
        scanCounts.add(c);
        return status(1, "Count saved");
    }

    private JsonObject getMileage(FormData f) {
        if (f.get("crcVIN").isEmpty()) return status(0, "crcVIN is required");
        Set<String> wanted = new HashSet<String>();
        for (String v : f.get("crcVIN").split(",")) if (!v.trim().isEmpty()) wanted.add(v.trim());
        JsonArray list = new JsonArray();
        for (JsonObject r : reports.values()) {
            if (wanted.contains(r.get("crc32_vin_number").getAsString())) list.add(r);
        }
        // An empty list with statuscode 1 would leave ExportDataActivity's loader up; 0 redraws.
        if (list.size() == 0) return status(0, "No mileage report found");
        JsonObject r = status(1, "Success");
        r.add("data", list);
        return r;
    }

    private JsonObject deleteMileage(FormData f) {
        String id = f.get("id");
        if (id.isEmpty()) return status(0, "id is required");
        if (reports.remove(id) == null) return status(0, "Report not found");
        return status(1, "Report deleted successfully");
    }

    private JsonObject contactUs(User u, FormData f) {
        String subject = f.get("subject");
        String description = f.get("description");
        if (subject.isEmpty() || description.isEmpty()) return status(0, "Please enter a subject and a description");
        Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
        Map<String, String> names = new LinkedHashMap<String, String>();
        for (FormData.FilePart p : f.files.values()) {
            images.put(p.fieldName, p.data);
            names.put(p.fieldName, p.fileName);
        }
        String id = String.valueOf(nextContactId++);
        contacts.add(new Contact(id, u.name, f.get("name"), subject, description, images, names));
        deliver("Mail to support", "Contact #" + id + " from " + u.name + ": " + subject + " (" + images.size() + " images)");
        JsonObject r = status(1, "Your message has been sent");
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        r.add("data", data);
        return r;
    }

    private JsonObject sendUploadOtp(User u, boolean resend) {
        String code = newOtp();
        uploadOtps.put(u.uid, new Otp(code, System.currentTimeMillis() + OTP_TTL_MS));
        lastUploadOtp.put(key(u.name), code);
        deliver("SMS to +" + u.countryCode + u.mobile, "Your authentication code is " + code);
        String masked = u.mobile.length() > 4 ? u.mobile.substring(0, 3) + "****" + u.mobile.substring(u.mobile.length() - 4) : u.mobile;
        // No "phoneOtp" here: the real server sends the code by SMS and the user types it in.
        return status(1, (resend ? "OTP resent to +" : "OTP sent to +") + u.countryCode + " " + masked);
    }

    private JsonObject verifyOtp(User u, FormData f) {
        String problem = checkOtp(uploadOtps, u.uid, f.get("phoneOtp"));
        if (problem != null) return status(0, problem);
        String access = newToken();
        accessTokens.put(access, new Token(u, System.currentTimeMillis() + ACCESS_TOKEN_TTL_MS));
        return uploadTokenReply(u, access, "OTP verified");
    }

    private JsonObject verifyUploadToken(User u, FormData f) {
        String access = f.get("token");
        Token t = accessTokens.get(access);
        if (t == null || t.user != u || t.expires < System.currentTimeMillis()) {
            accessTokens.remove(access);
            return status(0, "Token expired, please verify again");
        }
        t.expires = System.currentTimeMillis() + ACCESS_TOKEN_TTL_MS;
        return uploadTokenReply(u, access, "Token verified");
    }

    private JsonObject updateUploadToken(User u, FormData f) {
        Token t = accessTokens.get(f.get("token"));
        if (t == null || t.user != u || t.expires < System.currentTimeMillis()) return status(0, "Token expired");
        t.expires = System.currentTimeMillis() + ACCESS_TOKEN_TTL_MS;
        return status(1, "Token updated");
    }

    /** A fresh upload token (Bearer for /upload) along with the access token. */
    private JsonObject uploadTokenReply(User u, String access, String msg) {
        String upload = newToken();
        uploadTokens.put(upload, new Token(u, System.currentTimeMillis() + UPLOAD_TOKEN_TTL_MS));
        JsonObject r = status(1, msg);
        JsonObject data = new JsonObject();
        data.addProperty("uploadToken", upload);
        data.addProperty("token", access);
        r.add("data", data);
        return r;
    }

    private JsonObject addZipLog(User u, Headers headers, FormData f) {
        if (f.get("file").isEmpty()) return status(0, "file is required");
        Map<String, String> log = record(f, "file", "vin");
        log.put("user", u.name);
        log.put("FromResponse", nz(headers.getFirst("FromResponse")));
        boolean uploaded = false;
        for (Upload up : uploads) uploaded |= up.userName.equals(u.name) && up.fileName.equals(f.get("file"));
        log.put("uploaded", String.valueOf(uploaded));
        zipLogs.add(log);
        return status(1, "Upload log saved");
    }

    private JsonObject verifySysFile(User u, FormData f) {
        FormData.FilePart sys = f.files.get("system_file");
        if (sys == null) return status(0, "Please choose the serial number file");
        String serial = serialFromSysFile(sys);
        if (serial == null) return status(0, "Invalid serial number file");
        if (u.serialNumber.isEmpty()) return status(0, "Please add your device serial number to your profile first");
        if (!u.serialNumber.equalsIgnoreCase(serial)) return status(99, "This device is not registered to your account");
        return status(1, "Device verified");
    }

    // ------------------------------------------------------------------ /vin/LevelData

    private void handleVinLookup(HttpExchange ex) throws IOException {
        FormData f = FormData.parse(ex.getRequestHeaders().getFirst("Content-Type"), FormData.readAll(ex.getRequestBody()));
        String xml = f.get("xmlInput");
        if (xml.isEmpty() && ex.getRequestURI().getRawQuery() != null) {
            Map<String, String> q = new LinkedHashMap<String, String>();
            FormData.parseUrlEncoded(ex.getRequestURI().getRawQuery(), q);
            xml = nz(q.get("xmlInput"));
        }
        JsonObject reply;
        synchronized (this) {
            reply = vinLookup(xml);
        }
        log(ex, reply.getAsJsonObject("Info"));
        // The service wraps its JSON in an XML string element; VehicleDetailsActivity strips it.
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://www.dat881.com/\">"
                + gson.toJson(reply) + "</string>";
        send(ex, 200, "text/xml; charset=utf-8", body);
    }

    private JsonObject vinLookup(String xml) {
        String vin = xmlText(xml, "vin");
        String method = xmlText(xml, "method");
        if (vin == null || (method != null && !method.equals("level.vehicle.vin.get"))) {
            return vinReply(false, "Invalid request", "Request must carry <method>level.vehicle.vin.get</method> and <vin>", null);
        }
        vin = vin.trim().toUpperCase();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (!today.equals(vinLookupDay)) {
            vinLookupDay = today;
            vinLookupsToday = 0;
        }
        if (vinLookupsToday >= vinDailyLimit) {
            return vinReply(false, "Daily query limit reached", QUOTA_ERROR, null);
        }
        String problem = VinDecoder.problem(vin);
        if (problem != null) return vinReply(false, problem, "Invalid VIN", null);
        vinLookupsToday++;

        int year = VinDecoder.modelYear(vin.charAt(9), Calendar.getInstance().get(Calendar.YEAR));
        String[] maker = VinDecoder.maker(vin);
        JsonObject v = new JsonObject();
        if (maker != null) {
            v.addProperty("Manufacturers", maker[0]);
            v.addProperty("Brand", maker[1]);
        }
        if (year > 0) v.addProperty("VinYear", String.valueOf(year));
        JsonObject reply = vinReply(true, "Success", "", v);
        reply.getAsJsonObject("Info").addProperty("Details", "WMI " + vin.substring(0, 3)
                + " (" + VinDecoder.region(vin.charAt(0)) + (maker == null ? ", maker not in table" : "")
                + "), plant " + vin.charAt(10) + ", serial " + vin.substring(11));
        JsonObject additional = new JsonObject();
        if (year > 0) additional.addProperty("VinYear", String.valueOf(year));
        reply.add("Additional", additional);
        return reply;
    }

    private JsonObject vinReply(boolean success, String desc, String error, JsonObject vehicle) {
        JsonObject info = new JsonObject();
        info.addProperty("Success", success);
        info.addProperty("Desc", desc);
        info.addProperty("Error", error);
        // Look-ups used today / daily limit: what VehicleDetailsActivity forwards to vin_scan_count.
        info.addProperty("Count", vinLookupsToday + "/" + vinDailyLimit);
        JsonObject r = new JsonObject();
        JsonArray result = new JsonArray();
        if (vehicle != null) result.add(vehicle);
        r.add("Result", result);
        r.add("Info", info);
        return r;
    }

    private static String xmlText(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) return null;
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    // ------------------------------------------------------------------ /upload

    private void handleUpload(HttpExchange ex) throws IOException {
        int code;
        JsonObject reply = new JsonObject();
        if (!"POST".equals(ex.getRequestMethod())) {
            code = 405;
            reply.addProperty("message", "Method not allowed");
        } else {
            FormData f = FormData.parse(ex.getRequestHeaders().getFirst("Content-Type"), FormData.readAll(ex.getRequestBody()));
            String auth = nz(ex.getRequestHeaders().getFirst("Authorization"));
            String bearer = auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            synchronized (this) {
                Token t = uploadTokens.get(bearer);
                FormData.FilePart file = f.files.get("file");
                if (t == null || t.expires < System.currentTimeMillis()) {
                    code = 401;
                    reply.addProperty("message", "Invalid or expired upload token");
                } else if (file == null || file.data.length == 0) {
                    code = 400;
                    reply.addProperty("message", "A non-empty file part named file is required");
                } else {
                    code = 200;
                    uploads.add(new Upload(t.user.name, file.fileName, file.data, now()));
                    reply.addProperty("message", "File uploaded");
                    reply.addProperty("fileName", file.fileName);
                    reply.addProperty("size", file.data.length);
                }
            }
        }
        reply.addProperty("status", code == 200 ? "success" : "error");
        log(ex, reply);
        send(ex, code, "application/json; charset=utf-8", gson.toJson(reply));
    }

    // ------------------------------------------------------------------ helpers

    private User createUser(String name, String password, String cc, String iso, String mobile, String email,
                            String serial, String fcm) {
        User u = new User();
        u.uid = String.valueOf(nextUserId++);
        u.name = name;
        u.countryCode = nz(cc);
        u.isoCode = nz(iso);
        u.mobile = nz(mobile);
        u.email = nz(email);
        u.serialNumber = nz(serial);
        u.deviceFcmToken = nz(fcm);
        u.channelId = "channel-" + newToken().substring(0, 16);
        u.createdDate = u.modifiedDate = now();
        u.activated = true; // the signup OTP has proved the mobile number
        setPassword(u, password);
        users.put(key(name), u);
        return u;
    }

    private JsonObject userReply(User u, String token, String msg) {
        JsonObject d = new JsonObject();
        d.addProperty("dev_id", "");
        d.addProperty("uid", u.uid);
        d.addProperty("serial_number", u.serialNumber);
        d.addProperty("firmware_version", "");
        d.addProperty("car_model", "");
        d.addProperty("city", "");
        d.addProperty("deviceId", u.deviceId);
        d.addProperty("app_version", u.appVersion);
        d.addProperty("deviceFcmToken", u.deviceFcmToken);
        d.addProperty("deviceType", u.deviceType);
        d.addProperty("deviceCountry", u.deviceCountry);
        d.addProperty("deviceModel", u.deviceModel);
        d.addProperty("devicePush", "1");
        d.addProperty("os", u.os);
        d.addProperty("authToken", token);
        d.addProperty("name", u.name);
        d.addProperty("email", u.email);
        d.addProperty("countryCode", u.countryCode);
        d.addProperty("iso_code", u.isoCode);
        d.addProperty("mobile", u.mobile);
        d.addProperty("createdDate", u.createdDate);
        d.addProperty("modifiedDate", u.modifiedDate);
        d.addProperty("channelId", u.channelId);
        d.addProperty("otaFile", u.otaFile);
        JsonObject r = status(1, msg);
        JsonArray data = new JsonArray();
        data.add(d);
        r.add("data", data);
        return r;
    }

    /** null when code is the live OTP kept under key (which is then used up), else the reason. */
    private static String checkOtp(Map<String, Otp> store, String key, String code) {
        Otp otp = store.get(key);
        if (otp == null) return "Please request an OTP first";
        if (otp.expires < System.currentTimeMillis()) {
            store.remove(key);
            return "OTP expired, please request a new one";
        }
        if (!otp.code.equals(code)) {
            if (++otp.tries >= OTP_MAX_TRIES) store.remove(key);
            return "Invalid OTP";
        }
        store.remove(key);
        return null;
    }

    /**
     * The serial number a .sys file carries: its text when that is already of the form
     * XXXXXXXX-XXXXXXXX-XXXXXXXX, otherwise 24 hex digits derived from its bytes (SHA-256), so the
     * same file always gives the same serial. null for an empty file or one not named *.sys.
     */
    private static String serialFromSysFile(FormData.FilePart p) {
        if (p.data.length == 0 || !p.fileName.toLowerCase().endsWith(".sys")) return null;
        String text = new String(p.data, UTF8).trim();
        if (SERIAL.matcher(text).matches()) return text.toUpperCase();
        String hex = hex(sha256(p.data)).substring(0, 24).toUpperCase();
        return hex.substring(0, 8) + "-" + hex.substring(8, 16) + "-" + hex.substring(16, 24);
    }

    private void setPassword(User u, String password) {
        u.salt = newToken().substring(0, 16);
        u.passwordHash = hex(sha256((u.salt + password).getBytes(UTF8)));
    }

    private static boolean passwordMatches(User u, String password) {
        return MessageDigest.isEqual(u.passwordHash.getBytes(UTF8), hex(sha256((u.salt + password).getBytes(UTF8))).getBytes(UTF8));
    }

    private User user(String userName) {
        User u = users.get(key(userName));
        if (u == null) throw new IllegalArgumentException("No such user: " + userName);
        return u;
    }

    private void deliver(String to, String text) {
        String line = "[" + to + "] " + text;
        outbox.add(line);
        System.out.println("StubServer " + line);
    }

    private String newOtp() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static Map<String, String> record(FormData f, String... names) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String n : names) m.put(n, f.get(n));
        m.put("time", now());
        return m;
    }

    private static JsonObject status(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", code);
        o.addProperty("msg", msg);
        return o;
    }

    private void log(HttpExchange ex, JsonElement reply) {
        if (verbose) System.out.println("StubServer " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + reply);
    }

    private static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String key(String userName) {
        return userName == null ? "" : userName.trim().toLowerCase();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
