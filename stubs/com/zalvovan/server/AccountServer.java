// Stand-in for the app's account server at https://accountserver.example (AccountHttpClient posts
// to /<action>) and its version JSON (R.string.app_version_url, /version): a small working
// replacement, a JDK HttpsServer on port 443 of the loopback address accountserver.example
// resolves to (a hosts file maps it, e.g. 127.0.0.1), keeping users, salts, shared keys, security
// modes, master lists, device keys and tokens in memory. The app reaches it through settings only:
// a hosts file (-Djdk.net.hosts.file) and a trust store holding its certificate.
package com.zalvovan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The account server: answers every action the app posts (form body {@code q=ANDROID&k=v...},
 * JSON object replies, status 200 on success, 400 or more with a text body otherwise) and
 * {@code GET /version}. One instance per start; its state lives as long as it does.
 */
public class AccountServer {

    /** A token's lifetime: its expiry {@code O} is the issue time plus this, in epoch ms. */
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    /** One account, found by its user id {@code a}. */
    private static class User {
        String salt;
        String sharedKey;
        String securityMode;
        JsonArray masters;
        /** Device key {@code D} per device id {@code E}. */
        final Map<String, String> deviceKeys = new HashMap<>();
    }

    /** A refusal: its status (400 or more) and text body. */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String text) {
            super(text);
            this.status = status;
        }
    }

    private final Map<String, User> users = new HashMap<>();
    /** Expiry per issued access key {@code p}. */
    private final Map<String, Long> tokens = new HashMap<>();
    private final List<String> notificationRegistrations = new ArrayList<>();
    private int remoteSyncRequests;
    private int supportedVersion;
    private int deprecatedVersion;
    private final SecureRandom random = new SecureRandom();
    private HttpsServer httpsServer;

    /**
     * Starts a server on port 443 of the address the hosts file gives accountserver.example, with the key and certificate of a PKCS12 key store.
     */
    public static AccountServer start(File keyStore, String password)
            throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, password.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        AccountServer server = new AccountServer();
        server.httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("accountserver.example"), 443), 0);
        server.httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.httpsServer.createContext("/", server::handle);
        server.httpsServer.start();
        return server;
    }

    public void stop() {
        httpsServer.stop(0);
    }

    /**
     * Runs a server by hand: {@code AccountServer [keyStore [password]]}, by default
     * target/tls/server.p12 and changeit. It runs until the process is ended.
     */
    public static void main(String[] args) throws Exception {
        File keyStore = new File(args.length > 0 ? args[0] : "target/tls/server.p12");
        String password = args.length > 1 ? args[1] : "changeit";
        AccountServer server = start(keyStore, password);
        System.out.println("Account server for https://accountserver.example on " + server.httpsServer.getAddress());
    }

    /** Sets the numbers the version JSON answers; both are 0 until set. */
    public synchronized void setVersions(int supported, int deprecated) {
        supportedVersion = supported;
        deprecatedVersion = deprecated;
    }

    /** Whether a user signed up under this hex username ({@code k}). */
    public synchronized boolean hasUser(String hexUser) {
        return users.containsKey(userId(hexUser));
    }

    /** The user's security mode code (N, v or S), or null for an unknown user. */
    public synchronized String getSecurityMode(String hexUser) {
        User user = users.get(userId(hexUser));
        return user == null ? null : user.securityMode;
    }

    /** Makes every token issued so far expired; get_token keeps issuing new ones. */
    public synchronized void expireTokens() {
        tokens.replaceAll((accessKey, expiry) -> Long.MIN_VALUE);
    }

    /** Whether this access key ({@code p}) was issued and has not expired. */
    public synchronized boolean isTokenValid(String accessKey) {
        Long expiry = tokens.get(accessKey);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /** How many request_remote_sync calls arrived, accepted or not. */
    public synchronized int getRemoteSyncRequests() {
        return remoteSyncRequests;
    }

    /** The GCM tokens ({@code V}) register_for_notifications received, in order. */
    public synchronized List<String> getNotificationRegistrations() {
        return new ArrayList<>(notificationRegistrations);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String action = exchange.getRequestURI().getPath().substring(1);
            String body = new String(exchange.getRequestBody().readAllBytes(),
                                     StandardCharsets.UTF_8);
            int status = 200;
            String reply;
            try {
                synchronized (this) {
                    reply = answer(action, parseForm(body)).toString();
                }
            }
            catch (Refusal refusal) {
                status = refusal.status;
                reply = refusal.getMessage();
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type",
                    status == 200 ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        finally {
            exchange.close();
        }
    }

    private JsonObject answer(String action, Map<String, String> form) {
        JsonObject reply = new JsonObject();
        switch (action) {
            case "version": {
                // Key names of R.string.app_version_supported and app_version_deprecated.
                reply.addProperty("supported", supportedVersion);
                reply.addProperty("deprecated", deprecatedVersion);
                return reply;
            }
            case "sign_up": {
                String userId = userId(field(form, "k"));
                if (users.containsKey(userId)) {
                    throw new Refusal(409, "exists");
                }
                User user = new User();
                user.salt = field(form, "K");
                user.sharedKey = field(form, "U");
                user.securityMode = field(form, "Y");
                user.masters = new JsonArray();
                user.masters.add(master(user.securityMode, field(form, "W")));
                users.put(userId, user);
                return reply;
            }
            case "get_salt": {
                reply.addProperty("K", user(form).salt);
                return reply;
            }
            case "log_in": {
                // The device's own list (v) is not used: the stored list is the account's whole
                // history, and the client replaces its list with the one in the reply.
                User user = user(form);
                checkKey(user.sharedKey, field(form, "U"));
                String deviceKey = randomKey();
                user.deviceKeys.put(field(form, "E"), deviceKey);
                return accountReply(user, deviceKey, reply);
            }
            case "change_password": {
                User user = user(form);
                checkKey(user.sharedKey, field(form, "e"));
                JsonArray masters = masterList(field(form, "v"));
                masters.add(master(user.securityMode, field(form, "W")));
                user.salt = field(form, "K");
                user.sharedKey = field(form, "s");
                user.masters = masters;
                // Every other device's key stops working.
                user.deviceKeys.clear();
                String deviceKey = randomKey();
                user.deviceKeys.put(field(form, "E"), deviceKey);
                reply.addProperty("Z", "true");
                return accountReply(user, deviceKey, reply);
            }
            case "change_security_mode": {
                User user = user(form);
                checkKey(user.sharedKey, field(form, "U"));
                JsonArray masters = masterList(field(form, "v"));
                String securityMode = field(form, "Y");
                masters.add(master(securityMode, field(form, "W")));
                user.securityMode = securityMode;
                user.masters = masters;
                String deviceKey = user.deviceKeys.computeIfAbsent(field(form, "E"),
                                                                   deviceId -> randomKey());
                reply.addProperty("Z", "true");
                return accountReply(user, deviceKey, reply);
            }
            case "get_token": {
                checkDevice(user(form), form);
                String accessKey = randomKey();
                long expiry = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
                tokens.put(accessKey, expiry);
                reply.addProperty("p", accessKey);
                reply.addProperty("l", randomKey());
                reply.addProperty("r", randomKey());
                reply.addProperty("O", String.valueOf(expiry));
                return reply;
            }
            case "request_password_reset": {
                if (!users.containsKey(userId(field(form, "k")))) {
                    throw new Refusal(404, "unknown user");
                }
                return reply;
            }
            case "register_for_notifications": {
                notificationRegistrations.add(field(form, "V"));
                return reply;
            }
            case "request_remote_sync": {
                remoteSyncRequests++;
                checkDevice(user(form), form);
                return reply;
            }
            default:
                throw new Refusal(404, "no such action");
        }
    }

    /** Adds D, Y and v (the list as JSON text) to a reply. */
    private static JsonObject accountReply(User user, String deviceKey, JsonObject reply) {
        reply.addProperty("D", deviceKey);
        reply.addProperty("Y", user.securityMode);
        reply.addProperty("v", user.masters.toString());
        return reply;
    }

    private static JsonObject master(String securityMode, String master) {
        JsonObject entry = new JsonObject();
        entry.addProperty("Y", securityMode);
        entry.addProperty("W", master);
        return entry;
    }

    private static JsonArray masterList(String json) {
        try {
            JsonElement list = JsonParser.parseString(json);
            if (list.isJsonArray()) {
                return list.getAsJsonArray();
            }
        }
        catch (JsonParseException e) {
            // Answered below.
        }
        throw new Refusal(400, "bad master list");
    }

    private User user(Map<String, String> form) {
        User user = users.get(field(form, "a"));
        if (user == null) {
            throw new Refusal(404, "unknown user");
        }
        return user;
    }

    private static void checkKey(String expected, String given) {
        if (!expected.equals(given)) {
            throw new Refusal(403, "forbidden");
        }
    }

    private static void checkDevice(User user, Map<String, String> form) {
        String deviceKey = user.deviceKeys.get(field(form, "E"));
        if (deviceKey == null || !deviceKey.equals(field(form, "D"))) {
            throw new Refusal(403, "forbidden");
        }
    }

    private static String field(Map<String, String> form, String name) {
        String value = form.get(name);
        if (value == null) {
            throw new Refusal(400, "missing " + name);
        }
        return value;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                         URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** 32 random bytes as lower-case hex, like CryptoUtils.randomKeyString. */
    private String randomKey() {
        byte[] key = new byte[32];
        random.nextBytes(key);
        return HexFormat.of().formatHex(key);
    }

    /**
     * The user id {@code a} as AccountSession.encryptUserId makes it: HMAC-SHA256 with the hex
     * username's UTF-8 bytes as key over "USER_ID", in lower-case hex.
     */
    private static String userId(String hexUser) {
        if (hexUser.isEmpty()) {
            throw new Refusal(400, "empty user");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hexUser.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexFormat.of().formatHex(
                    mac.doFinal("USER_ID".getBytes(StandardCharsets.UTF_8)));
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
