package com.evrara.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stand-in for the SDK's web API, which cannot be had: a small working server written from the
 * client's own code (net/ApiRequests, net/ApiRequestTask, sdk/APMServicesImpl, the sdk facades and
 * the models they fill), not from the real service.
 *
 * <p>HTTPS on localhost only, with the self-signed certificate for "localhost" in
 * {@code stubs/localhost.p12}. {@code POST /2.0/<method>} takes a form body {@code k=v&k=v} and
 * answers a JSON object, always HTTP 200, with {@code errorCode} 0 or a business code (1 refused,
 * 2 invalid or missing token) and {@code errorMsg}. Numbers go out as JSON strings, flags as
 * "1"/"0" and dates as dd/MM/yyyy, as the models parse them. {@code GET /media/<name>.png} answers
 * the placeholder image {@code stubs/media.png}.
 *
 * <p>The partner program, its catalogue and its accounts come from {@code stubs/program.json};
 * everything that changes (accounts, tokens, balances, earns and burns, stock, settings, device
 * opt-out, display counts) lives in this instance's memory until {@link #reset()}. The files are
 * found in {@code stubs/} under the working directory, or in the folder named by the system
 * property {@code apistub.dir}.
 */
public class ApiStub {

    private static final File DIR = new File(System.getProperty("apistub.dir", "stubs"));
    private static final char[] STORE_PASSWORD = "stubpass".toCharArray();

    private static final List<String> OPEN = Arrays.asList("partner/getprog", "user/checkcredentials", "user/create",
            "user/checkfbcredentials", "user/clientcheckcredentials", "user/renewpwd");
    private static final List<String> USER_KEYS = Arrays.asList("email", "firstName", "lastName", "mobileNumber", "gender",
            "birthdate", "town", "fbID", "partnerClientID", "segments", "isAdmin", "status", "userBalance",
            "userObsoleteBalance", "totalEarn");
    private static final List<String> EARN_KEYS = Arrays.asList("earnID", "earnDate", "partnerLabel", "earnLabel", "earnValue");
    private static final List<String> SETTING_KEYS = Arrays.asList("isNotifPush", "isNotifMail", "isNotifSMS");

    private final HttpsServer server;
    private final ExecutorService threads;
    private final Random random = new Random();
    private boolean verbose;

    private JSONObject data;
    private Map<String, JSONObject> tokens;
    private Map<String, Integer> devices;
    private Map<String, Integer> displays;
    private int lastId;

    /** A refusal answered as HTTP 200 with a non-zero errorCode. */
    private static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Starts a server on localhost; port 0 takes a free one. */
    public static ApiStub start(int port) {
        try {
            return new ApiStub(port);
        } catch (Exception e) {
            throw new IllegalStateException("the API stub did not start", e);
        }
    }

    private ApiStub(int port) throws Exception {
        reset();
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(true)));
        server.setExecutor(threads);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "https://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    /** Reloads stubs/program.json and forgets every token, device status and count. */
    public synchronized void reset() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "program.json").toPath()), StandardCharsets.UTF_8));
            tokens = new HashMap<>();
            devices = new HashMap<>();
            displays = new HashMap<>();
            lastId = 100;
            for (JSONObject user : list(data.getJSONArray("users"))) {
                if (user.has("token")) {
                    tokens.put(user.getString("token"), user);
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + new File(DIR, "program.json"), e);
        }
    }

    /** The live program data: prog, catalogue and accounts as this instance holds them now. */
    public JSONObject data() {
        return data;
    }

    /** The live account with this e-mail, or null. */
    public synchronized JSONObject user(String email) {
        return account("email", email);
    }

    /** How many statistic/giftdisplay calls named this gift. */
    public synchronized int giftDisplays(String giftID) {
        return displays.getOrDefault("gift/" + giftID, 0);
    }

    /** How many statistic/generositydisplay calls named this tagID (or generosityID when no tagID was sent). */
    public synchronized int generosityDisplays(String tagID) {
        return displays.getOrDefault("generosity/" + tagID, 0);
    }

    /**
     * Makes HttpsURLConnection trust this server's certificate and accept the host name
     * "localhost" only (JDK TLS, whatever provider comes first).
     */
    public static void trustClients() {
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(tls(false).getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "localhost".equals(host));
        } catch (Exception e) {
            throw new IllegalStateException("cannot trust " + new File(DIR, "localhost.p12"), e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        stub.verbose = true;
        System.out.println("API stub for partner " + stub.data.optString("partnerID") + " at " + stub.baseUrl());
        Thread.currentThread().join();
    }

    private static SSLContext tls(boolean server) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "localhost.p12"))) {
            store.load(in, STORE_PASSWORD);
        }
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        if (server) {
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(store, STORE_PASSWORD);
            tls.init(keys.getKeyManagers(), null, null);
        } else {
            TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trust.init(store);
            tls.init(null, trust.getTrustManagers(), null);
        }
        return tls;
    }

    // ----- HTTP -----

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        int status = 404;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/") && path.endsWith(".png")) {
                body = Files.readAllBytes(new File(DIR, "media.png").toPath());
                type = "image/png";
            } else if (path.startsWith("/2.0/") && exchange.getRequestMethod().equals("POST")) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String udid = exchange.getRequestHeaders().getFirst("device_udid");
                JSONObject reply = answer(path.substring(5), form(exchange.getRequestBody()),
                        auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null, udid != null ? udid : "");
                if (reply != null) {
                    body = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private synchronized JSONObject answer(String method, Map<String, String> p, String token, String device) throws JSONException {
        JSONObject reply;
        try {
            if (token == null) {
                token = p.get("userToken");
            }
            JSONObject user = token != null ? tokens.get(token) : null;
            if (token != null && user == null) {
                throw new Refused(2, "Invalid token");
            }
            if (user == null && !OPEN.contains(method) && !method.startsWith("page/")) {
                throw new Refused(2, "Missing token");
            }
            reply = call(method, p, user, token, device, new JSONObject().put("errorCode", 0).put("errorMsg", ""));
        } catch (Refused e) {
            reply = new JSONObject().put("errorCode", e.code).put("errorMsg", e.getMessage());
        }
        if (verbose) {
            System.out.println(method + " " + p.keySet() + " -> " + (reply == null ? "404" : reply.optString("errorCode") + " " + reply.optString("errorMsg")));
        }
        return reply;
    }

    // ----- Endpoints -----

    private JSONObject call(String method, Map<String, String> p, JSONObject u, String token, String device, JSONObject r)
            throws JSONException, Refused {
        switch (method) {
            case "partner/getprog":
                checkPartner(p);
                return copy(prog(), r).put("device", device(device));
            case "partner/initialcheckstore":
                return initialCheckStore(p, u, token, device, r);

            case "user/checkcredentials":
                u = account("email", p.get("login"));
                if (u == null || !u.optString("pwd").equals(p.get("pwd"))) {
                    throw new Refused(1, "Wrong e-mail or password");
                }
                return login(u, p, r);
            case "user/create":
                if (p.get("email") == null || !p.get("email").contains("@")) {
                    throw new Refused(1, "A valid e-mail is required");
                }
                if (account("email", p.get("email")) != null) {
                    throw new Refused(1, "This e-mail is already registered");
                }
                if (empty(p.get("pwd")) && empty(p.get("fbID"))) {
                    throw new Refused(1, "A password is required");
                }
                u = newUser(p.get("email"), p.get("pwd"));
                return login(set(u, p, "firstName", "lastName", "fbID", "partnerClientID"), p, r);
            case "user/checkfbcredentials":
                u = account("fbID", p.get("fbID"));
                if (u == null) {
                    throw new Refused(1, "No account with this Facebook id");
                }
                return login(set(u, p, "partnerClientID"), p, r);
            case "user/clientcheckcredentials":
                return clientCheckCredentials(p, r);
            case "user/setadhesion":
                u.put("adhesion", "1");
                return r;
            case "user/renewpwd":
                if (account("email", p.get("login")) == null) {
                    throw new Refused(1, "Unknown e-mail");
                }
                return r.put("status", "A new password has been sent to " + p.get("login"));
            case "user/checktoken":
                return r.put("isAdmin", u.optString("isAdmin", "0")).put("status", u.optString("status"))
                        .put("userBalance", u.optString("userBalance"));
            case "user/edit":
                return copy(userJson(u, token), r);
            case "user/save":
            case "user/clientsave":
                JSONObject holder = account("email", p.get("email"));
                if (holder != null && holder != u) {
                    throw new Refused(1, "This e-mail is already registered");
                }
                if (!empty(p.get("birthdate"))) {
                    parseDate(p.get("birthdate"));
                }
                set(u, p, "email", "firstName", "lastName", "mobileNumber", "gender", "birthdate", "town", "fbID", "partnerClientID", "segments");
                return copy(userJson(u, token), r);
            case "user/savepwd":
                if (!u.optString("pwd").equals(p.get("oldPwd"))) {
                    throw new Refused(1, "Wrong current password");
                }
                if (empty(p.get("newPwd")) || !p.get("newPwd").equals(p.get("confirmPwd"))) {
                    throw new Refused(1, "The new password and its confirmation differ");
                }
                u.put("pwd", p.get("newPwd"));
                return copy(userJson(u, token), r);

            case "user/history":
                return r.put("userBalance", u.optString("userBalance")).put("userObsoleteBalance", u.optString("userObsoleteBalance"))
                        .put("earns", earns(u)).put("burns", burns(u));
            case "user/historyearns":
                return r.put("earns", earns(u));
            case "user/historyburns":
                return r.put("burns", burns(u));
            case "user/displaysettings":
                return copy(settings(u), r).put("mobileNumber", u.optString("mobileNumber"));
            case "user/savesettings":
                for (String key : SETTING_KEYS) {
                    settings(u).put(key, "1".equals(p.get(key)) ? "1" : "0");
                }
                set(u, p, "mobileNumber");
                return r;
            case "user/contact":
                if (empty(p.get("comment"))) {
                    throw new Refused(1, "Please write a message");
                }
                array(u, "messages").put(p.get("comment"));
                return r.put("status", "Your message has been sent");
            case "user/evaluate":
                int note = number(p.get("note"), 0);
                if (note < 1 || note > 5) {
                    throw new Refused(1, "The note must be between 1 and 5");
                }
                u.put("evaluation", new JSONObject().put("note", String.valueOf(note)).put("comment", p.get("comment")));
                return r.put("status", "Thank you for your rating");
            case "user/savepushtoken":
                if (empty(p.get("pushToken"))) {
                    throw new Refused(1, "A push token is required");
                }
                u.put("pushToken", p.get("pushToken"));
                return r;
            case "user/unsubscribe":
                final JSONObject gone = u;
                JSONArray users = data.getJSONArray("users");
                for (int i = users.length() - 1; i >= 0; i--) {
                    if (users.getJSONObject(i) == gone) {
                        users.remove(i);
                    }
                }
                tokens.values().removeIf(owner -> owner == gone);
                devices.put(device, 2);
                return r.put("device", device(device));

            case "generosity/store":
                if (u.optString("isAdmin").equals("1")) {
                    throw new Refused(1, "Not available for an admin account");
                }
                r.put("earn", earn(u, p.get("tagID")));
                return nextGift(u, r.put("userBalance", u.optString("userBalance")).put("status", u.optString("status"))
                        .put("totalEarn", u.optString("totalEarn")));
            case "generosity/listparam":
                return r.put("frequencies", data.getJSONObject("frequencies")).put("values", data.getJSONArray("values"));
            case "generosity/list":
                if (empty(p.get("classID"))) {
                    throw new Refused(1, "A classID is required");
                }
                return r.put("generosities", generosities(u, p.get("classID")));
            case "generosity/save":
                if (empty(p.get("tagID")) || empty(p.get("classID"))) {
                    throw new Refused(1, "tagID and classID are required");
                }
                if (!list(data.getJSONArray("values"), String.class).contains(p.get("generosityValue"))) {
                    throw new Refused(1, "This value is not offered");
                }
                if (p.get("generosityFrequence") != null && !data.getJSONObject("frequencies").has(p.get("generosityFrequence"))) {
                    throw new Refused(1, "This frequency is not offered");
                }
                object(u, "generositySettings").put(p.get("tagID"), set(new JSONObject(), p, "tagID", "classID", "generosityValue",
                        "tagLabel", "generosityFrequence", "generosityPlafond", "generosityUrl"));
                return r;
            case "generosity/remove":
                object(u, "generositySettings").remove(String.valueOf(p.get("tagID")));
                return r;

            case "gift/list":
                JSONArray gifts = new JSONArray();
                int amount = number(p.get("amount"), u.optInt("userBalance"));
                for (JSONObject gift : list(data.getJSONArray("gifts"))) {
                    if (empty(p.get("categID")) || p.get("categID").equals(gift.optString("categID"))) {
                        gifts.put(giftJson(gift, u, amount));
                    }
                }
                return r.put("gifts", gifts);
            case "gift/categorylist":
                return r.put("categorie", data.getJSONArray("categories"));
            case "gift/view":
                return copy(giftJson(gift(p.get("giftID")), u, u.optInt("userBalance")), r);
            case "gift/checkavailability":
                return copy(burn(u, gift(p.get("giftID"))), r).put("userBalance", u.optString("userBalance"));

            case "store/list":
                return r.put("stores", data.getJSONArray("stores"));
            case "statistic/generositydisplay":
                return count("generosity/" + (p.get("tagID") != null ? p.get("tagID") : p.get("generosityID")), r);
            case "statistic/giftdisplay":
                return count("gift/" + p.get("giftID"), r);
            default:
                JSONArray pages = method.startsWith("page/") ? data.getJSONObject("pages").optJSONArray(method.substring(5)) : null;
                return pages != null ? r.put("pages", pages) : null;
        }
    }

    /** tagID launch, join or create: the program, the device and, while active, the user's state. */
    private JSONObject initialCheckStore(Map<String, String> p, JSONObject u, String token, String device, JSONObject r)
            throws JSONException, Refused {
        checkPartner(p);
        String tag = p.get("tagID");
        if (!Arrays.asList("launch", "join", "create").contains(tag)) {
            throw new Refused(1, "Unknown tagID " + tag);
        }
        if (!tag.equals("launch")) {
            devices.put(device, 0); // joining opts the device in again
        }
        JSONObject prog = prog();
        r.put("prog", prog).put("device", device(device));
        if (!prog.optString("isActive").equals("1") || devices.getOrDefault(device, 0) == 2) {
            return r;
        }
        if (!u.optString("isAdmin").equals("1")) {
            try {
                r.put("earn", earn(u, tag));
            } catch (Refused nothingToEarn) {
                // the program has no such action, or it is not playable now
            }
            JSONArray generosities = generosities(u, null);
            for (JSONObject generosity : list(generosities)) {
                if (generosity.optString("generosityType").equals("2") && refusal(u, generosity) == null) {
                    r.put("generosityNext", generosity);
                    break;
                }
            }
            nextGift(u, r.put("generosities", generosities));
        }
        return r.put("user", userJson(u, token));
    }

    private JSONObject clientCheckCredentials(Map<String, String> p, JSONObject r) throws JSONException, Refused {
        String login = p.get("login");
        if (empty(login) && empty(p.get("partnerClientID"))) {
            throw new Refused(1, "A login or a partnerClientID is required");
        }
        JSONObject u = account("partnerClientID", p.get("partnerClientID"));
        if (u == null) {
            u = account("partnerClientID", p.get("oldClientID"));
        }
        if (u == null) {
            u = account("email", login);
        }
        JSONObject owner = account("email", login);
        if (u == null) {
            u = newUser(login, p.get("pwd"));
        } else if (p.get("pwd") != null && !empty(u.optString("pwd")) && !u.optString("pwd").equals(p.get("pwd"))) {
            throw new Refused(1, "Wrong e-mail or password");
        } else if (owner != null && owner != u) {
            throw new Refused(1, "This e-mail is already registered");
        }
        if (!empty(login)) {
            u.put("email", login);
        }
        return login(set(u, p, "firstName", "lastName", "fbID", "partnerClientID"), p, r);
    }

    /** A fresh token for the account; the segments sent with the login replace the stored ones. */
    private JSONObject login(JSONObject u, Map<String, String> p, JSONObject r) throws JSONException, Refused {
        String token = java.util.UUID.randomUUID().toString();
        tokens.put(token, set(u, p, "segments"));
        return copy(userJson(u, token), r);
    }

    private JSONObject newUser(String email, String pwd) throws JSONException {
        JSONObject u = new JSONObject().put("email", email != null ? email : "").put("pwd", pwd != null ? pwd : "")
                .put("isAdmin", "0").put("status", String.valueOf(statusFor(0))).put("userBalance", "0")
                .put("userObsoleteBalance", "0").put("totalEarn", "0");
        data.getJSONArray("users").put(u);
        return u;
    }

    private void checkPartner(Map<String, String> p) throws Refused {
        if (!data.optString("partnerID").equals(p.get("partnerID")) || !data.optString("partnerSecret").equals(p.get("partnerSecret"))) {
            throw new Refused(1, "Unknown partner or wrong secret");
        }
    }

    /** The prog keys, with the how-it-works action and gift lists filled from the catalogue. */
    private JSONObject prog() throws JSONException {
        JSONObject prog = new JSONObject(data.getJSONObject("prog").toString());
        for (JSONObject howWorks : list(prog.optJSONArray("howworks"))) {
            if (howWorks.optString("type").equals("2")) {
                howWorks.put("actions", data.getJSONArray("generosities"));
            } else if (howWorks.optString("type").equals("3")) {
                JSONArray gifts = new JSONArray();
                for (JSONObject gift : list(data.getJSONArray("gifts"))) {
                    gifts.put(giftJson(gift, null, 0));
                }
                howWorks.put("gifts", gifts);
            }
        }
        return prog;
    }

    private JSONObject device(String device) throws JSONException {
        return new JSONObject().put("deviceStatus", String.valueOf(devices.getOrDefault(device, 0)));
    }

    private JSONObject userJson(JSONObject u, String token) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : USER_KEYS) {
            if (u.has(key)) {
                json.put(key, u.get(key));
            }
        }
        return json.put("userToken", token);
    }

    private JSONObject settings(JSONObject u) throws JSONException {
        if (!u.has("settings")) {
            u.put("settings", new JSONObject().put("isNotifPush", "1").put("isNotifMail", "1").put("isNotifSMS", "0"));
        }
        return u.getJSONObject("settings");
    }

    // ----- Points -----

    /** The program's action for this tagID overlaid with the user's own setting, or null. */
    private JSONObject generosity(JSONObject u, String tag) throws JSONException {
        JSONObject generosity = null;
        for (JSONObject action : list(data.getJSONArray("generosities"))) {
            if (action.optString("tagID").equals(tag)) {
                generosity = new JSONObject(action.toString());
            }
        }
        JSONObject own = object(u, "generositySettings").optJSONObject(tag);
        if (own != null) {
            generosity = copy(own, generosity != null ? generosity : new JSONObject().put("generosityType", "1"));
        }
        if (generosity != null) {
            JSONObject frequency = data.getJSONObject("frequencies").optJSONObject(generosity.optString("generosityFrequence"));
            generosity.put("generosityOffset", frequency != null ? frequency.optString("offset", "0") : "0");
            long last = 0;
            for (JSONObject earn : list(u.optJSONArray("earns"))) {
                if (tag.equals(earn.optString("tagID"))) {
                    last = Math.max(last, earn.optLong("time"));
                }
            }
            if (last > 0) {
                generosity.put("triggedAt", new SimpleDateFormat("dd/MM/yyyy").format(new Date(last)));
            }
        }
        return generosity;
    }

    /** The program's actions and the user's own settings, all or those of one classID. */
    private JSONArray generosities(JSONObject u, String classID) throws JSONException {
        Set<String> tags = new LinkedHashSet<>();
        for (JSONObject action : list(data.getJSONArray("generosities"))) {
            tags.add(action.optString("tagID"));
        }
        for (Iterator<String> own = object(u, "generositySettings").keys(); own.hasNext(); ) {
            tags.add(own.next());
        }
        JSONArray generosities = new JSONArray();
        for (String tag : tags) {
            JSONObject generosity = generosity(u, tag);
            if (classID == null || classID.equals(generosity.optString("classID"))) {
                generosities.put(generosity);
            }
        }
        return generosities;
    }

    /** Why this action earns nothing now (no value, frequency not elapsed, ceiling reached), or null. */
    private String refusal(JSONObject u, JSONObject generosity) throws JSONException {
        int value = generosity.optInt("generosityValue");
        int ceiling = generosity.optInt("generosityPlafond");
        long offset = (long) (generosity.optDouble("generosityOffset", 0) * 1000);
        long last = 0;
        int earned = 0;
        for (JSONObject earn : list(u.optJSONArray("earns"))) {
            if (generosity.optString("tagID").equals(earn.optString("tagID"))) {
                last = Math.max(last, earn.optLong("time"));
                earned += earn.optInt("earnValue");
            }
        }
        if (value <= 0) {
            return "This action earns no points";
        } else if (offset > 0 && last > 0 && System.currentTimeMillis() - last < offset) {
            return "Already rewarded, try again later";
        } else if (ceiling > 0 && earned + value > ceiling) {
            return "The ceiling of this action is reached";
        }
        return null;
    }

    /** Records an earn for the action: balance and total earned grow, the status follows the steps. */
    private JSONObject earn(JSONObject u, String tag) throws JSONException, Refused {
        JSONObject generosity = tag != null ? generosity(u, tag) : null;
        if (generosity == null) {
            throw new Refused(1, "Unknown action " + tag);
        }
        String refusal = refusal(u, generosity);
        if (refusal != null) {
            throw new Refused(1, refusal);
        }
        int value = generosity.optInt("generosityValue");
        int total = u.optInt("totalEarn") + value;
        u.put("userBalance", String.valueOf(u.optInt("userBalance") + value)).put("totalEarn", String.valueOf(total))
                .put("status", String.valueOf(statusFor(total)));
        long now = System.currentTimeMillis();
        JSONObject earn = new JSONObject().put("earnID", nextId()).put("earnDate", new SimpleDateFormat("dd/MM/yyyy").format(new Date(now)))
                .put("partnerLabel", data.optString("partnerLabel"))
                .put("earnLabel", generosity.optString("generosityMsg", generosity.optString("tagLabel")))
                .put("earnValue", String.valueOf(value)).put("tagID", tag).put("time", now);
        array(u, "earns").put(earn);
        return pick(earn, EARN_KEYS);
    }

    /** The id of the highest status whose point step the total earned reaches (0 if none). */
    private int statusFor(int totalEarn) throws JSONException {
        int status = 0;
        for (JSONObject step : list(data.getJSONObject("prog").getJSONArray("statuses"))) {
            if (step.optInt("step") <= totalEarn) {
                status = step.optInt("statusID");
            }
        }
        return status;
    }

    private JSONArray earns(JSONObject u) throws JSONException {
        JSONArray earns = new JSONArray();
        List<JSONObject> all = list(u.optJSONArray("earns"));
        for (int i = all.size() - 1; i >= 0; i--) {
            earns.put(pick(all.get(i), EARN_KEYS));
        }
        return earns;
    }

    // ----- Gifts -----

    private JSONObject gift(String giftID) throws JSONException, Refused {
        for (JSONObject gift : list(data.getJSONArray("gifts"))) {
            if (gift.optString("giftID").equals(giftID)) {
                return gift;
            }
        }
        throw new Refused(1, "Unknown gift " + giftID);
    }

    /** A catalogue gift as the client reads it: media URL, isEnough for the amount, accessibility for this user. */
    private JSONObject giftJson(JSONObject gift, JSONObject u, int amount) throws JSONException {
        boolean status = gift.optInt("nature", 1) != 2 || (u != null && u.optInt("status") >= gift.optInt("statusID"));
        return new JSONObject(gift.toString()).put("media", media(gift.optString("media")))
                .put("isEnough", flag(gift.optInt("nature", 1) == 2 ? status : amount >= gift.optInt("value")))
                .put("accessibility", flag(status && left(gift) > 0));
    }

    /** The most valuable points gift in stock that the balance covers, put as "gift" when there is one. */
    private JSONObject nextGift(JSONObject u, JSONObject r) throws JSONException {
        JSONObject best = null;
        int balance = u.optInt("userBalance");
        for (JSONObject gift : list(data.getJSONArray("gifts"))) {
            if (gift.optInt("nature", 1) == 1 && left(gift) > 0 && gift.optInt("value") <= balance
                    && (best == null || gift.optInt("value") > best.optInt("value"))) {
                best = gift;
            }
        }
        return best != null ? r.put("gift", giftJson(best, u, balance)) : r;
    }

    /** What is left in stock: the gift's quantity less the total already taken, as the client reads them. */
    private static int left(JSONObject gift) {
        return gift.optInt("quantity") - gift.optInt("total");
    }

    /** Takes the gift: checks stock and balance or status, takes the points, counts one more taken, records the burn. */
    private JSONObject burn(JSONObject u, JSONObject gift) throws JSONException, Refused {
        int balance = u.optInt("userBalance");
        boolean status = gift.optInt("nature", 1) == 2;
        if (left(gift) <= 0) {
            throw new Refused(1, "This gift is out of stock");
        } else if (status && u.optInt("status") < gift.optInt("statusID")) {
            throw new Refused(1, "Your status is too low for this gift");
        } else if (!status && balance < gift.optInt("value")) {
            throw new Refused(1, "Not enough points for this gift");
        }
        if (!status) {
            u.put("userBalance", String.valueOf(balance - gift.optInt("value")));
        }
        gift.put("total", String.valueOf(gift.optInt("total") + 1));
        String id = nextId();
        JSONObject burn = new JSONObject().put("burnID", id).put("burnDate", new SimpleDateFormat("dd/MM/yyyy").format(new Date()))
                .put("partnerLabel", gift.optString("partnerLabel")).put("label", gift.optString("label"))
                .put("value", gift.optString("value")).put("type", gift.optString("type")).put("code", code(gift, id))
                .put("media", gift.optString("media")).put("conditions", gift.optString("conditions"))
                .put("nature", gift.optString("nature", "1"));
        array(u, "burns").put(burn);
        return new JSONObject(burn.toString()).put("media", media(burn.optString("media")));
    }

    /** A fresh code of the gift's burn type: text code (1), Code 128 digits (2), URL (4), none otherwise. */
    private String code(JSONObject gift, String id) {
        switch (gift.optString("type")) {
            case "1":
                return "TXT-" + id + "-" + randomText(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
            case "2":
                return String.format("%06d", Integer.parseInt(id)) + randomText(7, "0123456789");
            case "4":
                return gift.optString("codeUrl") + id + randomText(8, "abcdefghijkmnopqrstuvwxyz23456789");
            default:
                return "";
        }
    }

    private JSONArray burns(JSONObject u) throws JSONException {
        JSONArray burns = new JSONArray();
        List<JSONObject> all = list(u.optJSONArray("burns"));
        for (int i = all.size() - 1; i >= 0; i--) {
            burns.put(new JSONObject(all.get(i).toString()).put("media", media(all.get(i).optString("media"))));
        }
        return burns;
    }

    private String media(String name) {
        return name.isEmpty() ? "" : baseUrl() + "media/" + name;
    }

    private JSONObject count(String key, JSONObject r) {
        displays.put(key, displays.getOrDefault(key, 0) + 1);
        return r;
    }

    // ----- JSON and parameter helpers -----

    private JSONObject account(String key, String value) {
        if (!empty(value)) {
            try {
                for (JSONObject user : list(data.getJSONArray("users"))) {
                    if (value.equals(user.optString(key))) {
                        return user;
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /** Copies the parameters sent among these keys into the object ("segments" arrives as JSON text). */
    private static JSONObject set(JSONObject target, Map<String, String> p, String... keys) throws JSONException, Refused {
        for (String key : keys) {
            String value = p.get(key);
            if (value != null && key.equals("segments")) {
                try {
                    target.put(key, new JSONObject(value));
                } catch (JSONException e) {
                    throw new Refused(1, "segments must be a JSON object");
                }
            } else if (value != null) {
                target.put(key, value);
            }
        }
        return target;
    }

    private static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
        return to;
    }

    private static JSONObject pick(JSONObject from, List<String> keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
        return to;
    }

    private static JSONArray array(JSONObject o, String key) throws JSONException {
        if (!o.has(key)) {
            o.put(key, new JSONArray());
        }
        return o.getJSONArray(key);
    }

    private static JSONObject object(JSONObject o, String key) throws JSONException {
        if (!o.has(key)) {
            o.put(key, new JSONObject());
        }
        return o.getJSONObject(key);
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        return list(array, JSONObject.class);
    }

    private static <T> List<T> list(JSONArray array, Class<T> type) throws JSONException {
        List<T> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(type.cast(array.get(i)));
        }
        return list;
    }

    private static void parseDate(String date) throws Refused {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        try {
            format.parse(date);
        } catch (ParseException e) {
            throw new Refused(1, "Dates are dd/MM/yyyy");
        }
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private String randomText(int length, String alphabet) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return text.toString();
    }
}
