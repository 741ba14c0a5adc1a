/*
 * Runs a JSON-over-HTTP server on a free loopback port; start must run first, since telco order
 * links are built from the base URL it stores. Each request's query string and form body are
 * decoded into one map, body values replacing query ones, and the path after the leading slash
 * picks the answer. Every path first needs an appId whose App key equals appKey, else code 130001.
 * Success answers carry code 100000 beside their fields; failures carry a code and msg. Login and
 * third-party login store a session under a random UUID token for seven days; check_session needs
 * matching uid and an unexpired time, logout drops it.
 */
package com.standin.server;

import com.standin.store.PlayStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's server: a small HTTP server on this machine that answers every request
 * of ApiService from the request and from the apps and accounts it is given.
 */
public class SdkServer {

    /**
     * An app known to the server, with its switches and pay choices.
     */
    public static class App {
        public final String key;
        public String wechatId = "";
        public int vkId;
        public boolean newPay;
        public boolean payWindow;
        public boolean onlinePay;
        public String payApp = "";
        public final List<Map<String, Object>> choices = new ArrayList<>();

        public App(String key) {
            this.key = key;
        }

        public App choice(int id, String name, int type, String packageName) {
            choices.add(map("id", id, "name", name, "type", type, "packageName", packageName));
            return this;
        }
    }

    private final Map<String, App> apps;
    private final Map<String, String> accounts;
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    private String baseUrl;

    /**
     * @param apps     the apps by app id
     * @param accounts the passwords by account
     */
    public SdkServer(Map<String, App> apps, Map<String, String> accounts) {
        this.apps = apps;
        this.accounts = accounts;
    }

    /**
     * Starts on a free port of this machine and answers its base URL.
     */
    public String start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
        return baseUrl;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(read(exchange.getRequestBody()), params);
        byte[] out = answer(exchange.getRequestURI().getPath().substring(1), params).toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JSONObject answer(String path, Map<String, String> q) {
        App app = apps.get(q.get("appId"));
        if (app == null || !app.key.equals(q.get("appKey"))) {
            return fail(130001, "Unknown app");
        }
        switch (path) {
            case "init.do":
                return ok("data", map("wechatId", app.wechatId, "vkId", app.vkId));
            case "content_display_switch.do":
                return ok("data", app.newPay);
            case "pay_window_switch.do":
                return ok("isShowPayWin", app.payWindow);
            case "pay_choices.do":
                return ok("data", app.choices);
            case "pay_mode.do":
                return ok("online", app.onlinePay, "package", app.payApp);
            case "v1/init_google.do":
                return ok("data", map("google", PlayStore.publicKey()));
            case "telco_order.do":
                for (Map<String, Object> choice : app.choices) {
                    if (choice.get("type").equals(2) && String.valueOf(choice.get("id")).equals(q.get("choiceId"))
                            && q.get("product") != null) {
                        return ok("url", baseUrl + "telco/pay.do?order=T" + UUID.randomUUID() + "&product=" + q.get("product"));
                    }
                }
                return fail(140001, "No telco order for this choice");
            case "login.do":
                String account = q.get("account");
                return account != null && q.get("password") != null && q.get("password").equals(accounts.get(account))
                        ? newSession(account, 1) : fail(110001, "Wrong account or password");
            case "check_session.do":
                Map<String, Object> session = sessions.get(String.valueOf(q.get("session")));
                return session != null && session.get("uid").equals(q.get("uid")) && (long) session.get("expires") > System.currentTimeMillis()
                        ? ok("data", session) : fail(120001, "The session has ended");
            case "third_login.do":
                return q.get("userId") != null && q.get("token") != null
                        ? newSession(q.get("type") + ":" + q.get("userId"), Integer.parseInt(q.get("type")))
                        : fail(120002, "No provider token");
            case "logout.do":
                sessions.remove(String.valueOf(q.get("session")));
                return ok();
            default:
                return fail(404, "Unknown request " + path);
        }
    }

    private JSONObject newSession(String uid, int accountType) {
        String token = UUID.randomUUID().toString();
        Map<String, Object> session = map("uid", uid, "session", token,
                "expires", System.currentTimeMillis() + 7 * 24 * 3600_000L, "accountType", accountType);
        sessions.put(token, session);
        return ok("data", session);
    }

    private static JSONObject ok(Object... keysAndValues) {
        Map<String, Object> answer = map(keysAndValues);
        answer.put("code", 100000);
        return new JSONObject(answer);
    }

    private static JSONObject fail(int code, String msg) {
        return new JSONObject(map("code", code, "msg", msg));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
