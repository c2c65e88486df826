/*
 * STAND-IN for the referral service, which can't be had here: a small HTTPS server on
 * 127.0.0.1:443 that answers the calls the SDK makes. The SDK's fixed host names reach it through
 * stubs/hosts (-Djdk.net.hosts.file) and trust its key through the JVM's trust store settings,
 * both given by the build. It keeps the brand's account and campaigns in stubs/brand.json and
 * the users, clicks, invites, contacts and conversions in memory while it runs.
 */
package com.ixvora.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReferralService {
    private static ReferralService running;

    final JSONObject brand;
    final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    final Map<String, Integer> clicks = new HashMap<>();
    final Map<String, Integer> invites = new HashMap<>();
    final Map<String, Integer> conversions = new HashMap<>();
    final Map<String, String> contacts = new HashMap<>();
    final Map<String, JSONObject> pendingClicks = new HashMap<>();
    final Set<String> installs = new HashSet<>();
    public final List<String> requests = new ArrayList<>();

    private ReferralService(JSONObject brand) throws Exception {
        this.brand = brand;
        JSONArray known = brand.getJSONArray("users");
        for (int i = 0; i < known.length(); i++) {
            users.put(known.getJSONObject(i).getInt("userID"), known.getJSONObject(i));
        }
    }

    /**
     * Starts the service once per JVM class loader; the key store comes from -Dstubs.keystore.
     */
    public static synchronized ReferralService start() throws Exception {
        if (running != null) return running;
        String dir = System.getProperty("stubs.dir", "stubs");
        ReferralService service = new ReferralService(new JSONObject(
                new String(Files.readAllBytes(Paths.get(dir, "brand.json")), StandardCharsets.UTF_8)));
        char[] password = System.getProperty("stubs.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", service::handle);
            server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
            server.start();
        } catch (BindException e) {
            // Another class loader of this JVM already serves the port.
        }
        running = service;
        return service;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                q.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                requests.add(path + " " + q);
                answer = answer(path, q, exchange.getRemoteAddress().getAddress().getHostAddress());
            }
        } catch (Exception e) {
            answer = null;
        }
        byte[] body = (answer == null ? "{\"Authentication\":\"fail\",\"Error\":\"Bad request\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    JSONObject answer(String path, Map<String, String> q, String client) throws Exception {
        if (path.startsWith("/c/o/")) {
            return click(path.substring(5).split("/"), q, client);
        }
        boolean known = String.valueOf(brand.getInt("bid")).equals(q.get("bid")) && brand.getString("bid_e").equals(q.get("bid_e"));
        if (!known) {
            return fail("Authentication fail");
        }
        switch (path) {
            case "/campaign/mobile_app/settings":
                return success().put("default_campaign", brand.getInt("default_campaign"))
                        .put("widgetSettings", brand.getJSONArray("widgetSettings"))
                        .put("campaigns", brand.getJSONArray("campaigns"));
            case "/campaign/mobile_app/userDetails":
                return userDetails(q);
            case "/campaign/mobile_app/tracking_ios": {
                JSONObject click = pendingClicks.remove(client);
                return click == null ? fail("No referral found") : success().put("ir_ref", click.getString("ir_ref")).put("ir_code", click.getString("ir_code"));
            }
            case "/campaign/mobile_app/tracking":
                return tracking(q);
            case "/campaign/mobile_app/updatePoints": {
                JSONObject user = users.get(toInt(q.get("userID")));
                String source = q.get("source");
                if (user == null || campaign(toInt(q.get("campaignID"))) == null || source == null || source.isEmpty()) {
                    return fail("Invalid invite");
                }
                count(invites, user.getInt("userID") + "-" + q.get("campaignID"));
                count(invites, user.getInt("userID") + "-" + q.get("campaignID") + "-" + source);
                return success().put("referral_stats", statsHtml(user, toInt(q.get("campaignID"))))
                        .put("message", "Thanks for inviting your friends via " + source + "!");
            }
            case "/campaign/mobile_app/update_contact_details": {
                JSONObject user = users.get(toInt(q.get("userID")));
                if (user == null || q.get("contacts") == null) {
                    return fail("Invalid user");
                }
                contacts.put(user.getInt("userID") + "-" + q.get("campaignID"), q.get("contacts"));
                return success().put("referral_stats", statsHtml(user, toInt(q.get("campaignID"))));
            }
            case "/campaign/mobile_app/thankyouMsg": {
                JSONObject referrer = byRef(q.get("referrer"));
                return referrer == null ? fail("Unknown referrer").put("message", "")
                        : success().put("message", brand.getString("thank_you_text").replace("{referrer name}", referrer.getString("fname")));
            }
            case "/campaign/mobile_app/campaignDetails": {
                JSONObject c = find(brand.getJSONArray("inactive_campaigns"), toInt(q.get("campaignid")));
                if (c == null) c = campaign(toInt(q.get("campaignid")));
                return c == null ? fail("Campaign not found") : success().put("data", new JSONObject().put("inactive_text", c.getString("inactive_text")));
            }
            default:
                return fail("Unknown call");
        }
    }

    private JSONObject userDetails(Map<String, String> q) throws Exception {
        int campaignId = q.containsKey("campaignID") ? toInt(q.get("campaignID")) : brand.getInt("default_campaign");
        JSONObject campaign = campaign(campaignId);
        boolean byMobile = campaign != null && campaign.optInt("login_type") == 2;
        String key = byMobile ? "mobile" : "email";
        String id = q.get(key);
        if (id == null || id.trim().isEmpty()) {
            return fail("Parameter missing");
        }
        JSONObject user = null;
        for (JSONObject u : users.values()) {
            if (id.equalsIgnoreCase(u.optString(key))) user = u;
        }
        if (user == null) {
            int userId = users.size() + 1;
            String name = value(q.get("fname"), id.replaceAll("@.*", ""));
            String prefix = name.replaceAll("[^A-Za-z]", "").toUpperCase();
            user = new JSONObject().put("userID", userId).put("email", value(q.get("email"), ""))
                    .put("fname", name).put("mobile", value(q.get("mobile"), ""))
                    .put("referral_code", (prefix.length() > 4 ? prefix.substring(0, 4) : prefix) + (100 + userId));
            users.put(userId, user);
        }
        JSONObject stats = new JSONObject();
        JSONArray campaigns = brand.getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            int cid = campaigns.getJSONObject(i).getInt("campaignID");
            String k = user.getInt("userID") + "-" + cid;
            stats.put(String.valueOf(cid), new JSONObject()
                    .put("referral_link", "https://shortlink.example/c/o/" + cid + "/" + user.getString("referral_code"))
                    .put("unique_code", uniqueCode(user, cid))
                    .put("referral_stats", statsHtml(user, cid))
                    .put("stats", new JSONObject().put("totalInvites", get(invites, k))
                            .put("totalClicks", get(clicks, k)).put("totalConverts", get(conversions, k))));
        }
        return success().put("userID", user.getInt("userID")).put("email", user.getString("email"))
                .put("fname", user.getString("fname")).put("mobile", user.getString("mobile"))
                .put("referral_code", user.getString("referral_code")).put("userStats2", stats);
    }

    private JSONObject click(String[] parts, Map<String, String> q, String client) throws Exception {
        if (parts.length == 2 && campaign(toInt(parts[0])) != null) {
            for (JSONObject u : users.values()) {
                if (u.getString("referral_code").equals(parts[1])) {
                    count(clicks, u.getInt("userID") + "-" + parts[0]);
                    JSONObject data = new JSONObject().put("ir_ref", brand.getInt("bid") + "-" + u.getInt("userID") + "-" + parts[0])
                            .put("ir_code", u.getString("referral_code"));
                    // A browser's click waits for the app's first start on that device; the app
                    // resolving a link it was opened with (isClickUnique) needs no later match.
                    if (!q.containsKey("isClickUnique")) pendingClicks.put(client, data);
                    return new JSONObject().put("status", "1").put("data", data);
                }
            }
        }
        return new JSONObject().put("status", "0");
    }

    private JSONObject tracking(Map<String, String> q) throws Exception {
        String event = q.get("event");
        int[] ref = null;
        JSONObject byRef = byRef(q.get("referrer"));
        if (byRef != null) {
            ref = new int[]{byRef.getInt("userID"), toInt(q.get("referrer").split("-")[2])};
        }
        for (JSONObject u : users.values()) {
            for (int i = 0; ref == null && i < brand.getJSONArray("campaigns").length(); i++) {
                int cid = brand.getJSONArray("campaigns").getJSONObject(i).getInt("campaignID");
                if (u.getString("referral_code").equals(q.get("referCode")) || uniqueCode(u, cid).equals(q.get("unique_code"))) {
                    ref = new int[]{u.getInt("userID"), cid};
                }
            }
        }
        JSONObject details = new JSONObject().put("event", event);
        if (ref == null) {
            details.put("conversion", "fail").put("Error", "No referrer found");
        } else if ("install".equals(event) && !installs.add(q.get("android_id"))) {
            details.put("conversion", "fail").put("Error", "install already tracked for this device");
        } else {
            count(conversions, ref[0] + "-" + ref[1]);
            details.put("conversion", "success").put("referrer", users.get(ref[0]).getString("referral_code"))
                    .put("campaignID", ref[1]).put("orderID", value(q.get("orderID"), ""))
                    .put("purchaseValue", value(q.get("purchaseValue"), "0"));
        }
        return success().put("conversion_details", details);
    }

    private JSONObject byRef(String irRef) {
        String[] parts = irRef == null ? new String[0] : irRef.split("-");
        return parts.length == 3 && parts[0].equals(String.valueOf(brand.optInt("bid"))) ? users.get(toInt(parts[1])) : null;
    }

    private String uniqueCode(JSONObject user, int cid) {
        return "U" + user.optInt("userID") + "C" + cid;
    }

    private String statsHtml(JSONObject user, int cid) {
        String k = user.optInt("userID") + "-" + cid;
        return "<p>Invites: " + get(invites, k) + "<br>Clicks: " + get(clicks, k) + "<br>Conversions: " + get(conversions, k) + "</p>";
    }

    JSONObject campaign(int id) throws Exception {
        return find(brand.getJSONArray("campaigns"), id);
    }

    private static JSONObject find(JSONArray list, int id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("campaignID") == id) return list.getJSONObject(i);
        }
        return null;
    }

    public synchronized int count(String kind, int userId, int campaignId) {
        Map<String, Integer> map = kind.equals("invites") ? invites : kind.equals("clicks") ? clicks : conversions;
        return get(map, userId + "-" + campaignId);
    }

    /** Whether a call to this path (with these leading parameters) has reached the service. */
    public synchronized boolean asked(String call) {
        return requests.stream().anyMatch(r -> r.startsWith(call));
    }

    public synchronized String contacts(int userId, int campaignId) {
        return contacts.get(userId + "-" + campaignId);
    }

    private static void count(Map<String, Integer> map, String key) {
        map.put(key, get(map, key) + 1);
    }

    private static int get(Map<String, Integer> map, String key) {
        return map.getOrDefault(key, 0);
    }

    private static JSONObject success() throws Exception {
        return new JSONObject().put("Authentication", "success");
    }

    private static JSONObject fail(String error) throws Exception {
        return new JSONObject().put("Authentication", "fail").put("Error", error);
    }

    private static String value(String v, String fallback) {
        return v == null || v.isEmpty() ? fallback : v;
    }

    private static int toInt(String v) {
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, String> parse(String query) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
