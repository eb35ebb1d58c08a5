/*
 * STAND-IN, not the real service: an in-memory HTTP server in place of the game backend (/games/...)
 * and the real-name service (/service/...), which can't be had here. It answers the protocol of the
 * project's spec for tests and local runs. JDK only, one file, so it also runs on its own:
 * java stubs/server/com/landeza/stub/StubServer.java 18931
 */
package com.landeza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Backend and real-name stand-in. All state lives in this instance; every method touching it is
 * synchronized, since requests come on server threads while tests read.
 */
public class StubServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    /** Seconds, sent as zenvaRio's "interval". */
    private static final int INTERVAL = 300;

    private final Map<String, Player> users = new LinkedHashMap<String, Player>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Boolean> orders = new HashMap<String, Boolean>();
    private final Map<String, LocalDate> births = new HashMap<String, LocalDate>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<String, List<Map<String, String>>>();
    private final SecureRandom random = new SecureRandom();
    private String version = "1";
    private int nextUserId = 10000;
    private int orderSeq;
    private HttpServer server;
    private ExecutorService executor;

    private static class Player {
        int userId, accountType, userType;
        String userName, password, token, thirdPartyId, phone;

        CharSequence json() {
            return obj("userId", userId, "userName", userName, "token", token, "thirdPartyId", thirdPartyId,
                    "accountType", accountType, "userType", userType, "phoneNumber", phone);
        }
    }

    /** Starts a server on 127.0.0.1:port whose threads never hold the JVM open. */
    public static StubServer start(int port) {
        final StubServer s = new StubServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                s.serve(ex);
            }
        });
        // The dispatcher thread inherits daemon status from the thread that starts it.
        Thread starter = new Thread(new Runnable() {
            public void run() {
                s.server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized void markPaid(String transactionId) {
        if (orders.containsKey(transactionId)) {
            orders.put(transactionId, Boolean.TRUE);
        }
    }

    public synchronized void setVersion(String version) {
        this.version = version;
    }

    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        List<Map<String, String>> list = requests.get(path);
        if (list != null) {
            for (Map<String, String> m : list) {
                copy.add(new LinkedHashMap<String, String>(m));
            }
        }
        return copy;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18931;
        start(port);
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new LinkedHashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), p);
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // Body pairs are parsed after the query, so a key sent in both takes the body's value.
            parse(body.toString("UTF-8"), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            String[] r = answer(ex.getRequestURI().getPath(), p, "http://" + host);
            byte[] b = r[1].getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", r[0]);
            ex.sendResponseHeaders(r.length > 2 ? Integer.parseInt(r[2]) : 200, b.length);
            OutputStream out = ex.getResponseBody();
            out.write(b);
        } finally {
            ex.close();
        }
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            p.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /**
     * Returns {content type, body} for one request, and the HTTP status when it isn't 200; base is
     * "http://host:port".
     */
    private synchronized String[] answer(String path, Map<String, String> p, String base) {
        // Each request, even one that fails or has an unknown path, is logged under its path
        // before dispatch; requests(path) copies these lists out for tests.
        List<Map<String, String>> list = requests.get(path);
        if (list == null) {
            requests.put(path, list = new ArrayList<Map<String, String>>());
        }
        list.add(p);
        String phone = val(p, "phone"), code = val(p, "code"), t = val(p, "transactionId");
        Player u;
        switch (path) {
            case "/games/user/login":
                u = users.get(val(p, "userName"));
                if (u == null) {
                    return err(1001, "用户不存在");
                }
                if (!val(p, "password").equals(u.password)) {
                    return err(1002, "密码错误");
                }
                u.token = newToken();
                return ok(u.json());
            case "/games/user/register":
                if ("2".equals(val(p, "registerType"))) {
                    String name;
                    do {
                        name = "g" + (10000000 + random.nextInt(90000000));
                    } while (users.containsKey(name));
                    return ok(add(name, val(p, "password"), 1, 0, "", val(p, "thirdPartyId")).json());
                }
                if (!"1".equals(val(p, "registerType"))) {
                    return err(1010, "注册类型错误");
                }
                if (!phone.matches("\\d{11}")) {
                    return err(1007, "手机号格式错误");
                }
                if (!code.equals(codes.get(phone))) {
                    return err(1003, "验证码错误");
                }
                if (byPhone(phone) != null) {
                    return err(1006, "账号已存在");
                }
                return ok(add(phone, val(p, "password"), 2, 1, phone, val(p, "thirdPartyId")).json());
            case "/games/user/sendCode":
                if (!phone.matches("\\d{11}")) {
                    return err(1007, "手机号格式错误");
                }
                // A new code replaces the phone's previous one and codes are never removed, so one
                // code keeps working for register, codeLogin and resetPassword until the next
                // sendCode.
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                System.out.println("[SMS to " + phone + "] 验证码: " + codes.get(phone));
                return ok(null);
            case "/games/user/codeLogin":
                if (!code.equals(codes.get(phone))) {
                    return err(1003, "验证码错误");
                }
                u = byPhone(phone);
                if (u == null) {
                    u = add(phone, null, 2, 1, phone, "");
                }
                u.token = newToken();
                return ok(u.json());
            case "/games/user/resetPassword":
                if (!code.equals(codes.get(phone))) {
                    return err(1003, "验证码错误");
                }
                u = byPhone(phone);
                if (u == null) {
                    return err(1001, "用户不存在");
                }
                u.password = val(p, "password");
                return ok(null);
            case "/games/user/logout":
            case "/games/event/report":
                return ok(null);
            case "/games/role/bind":
            case "/games/role/submit":
                if (val(p, "serverId").isEmpty() || val(p, "roleId").isEmpty()) {
                    return err(1004, "区服或角色为空");
                }
                return byId(val(p, "userId")) == null ? err(1001, "用户不存在") : ok(null);
            case "/games/order/create":
                if (byId(val(p, "userId")) == null) {
                    return err(1001, "用户不存在");
                }
                try {
                    if (new BigDecimal(val(p, "money")).signum() <= 0) {
                        return err(1008, "金额错误");
                    }
                } catch (NumberFormatException e) {
                    return err(1008, "金额错误");
                }
                t = "T" + System.currentTimeMillis() + (++orderSeq);
                orders.put(t, Boolean.FALSE);
                return ok(obj("transactionId", t, "channelProduct", val(p, "productName"),
                        "url", base + "/games/order/page?transactionId=" + t));
            case "/games/order/page":
                return html(orders.containsKey(t) ? "<p>订单 " + t + "</p><a href=\"" + base
                        + "/games/order/result?transactionId=" + t + "\">完成支付</a>" : "<p>订单不存在</p>");
            case "/games/order/result":
                Boolean paid = orders.get(t);
                return paid == null ? err(1009, "订单不存在") : ok(obj("status", paid ? "paid" : "unpaid"));
            case "/games/config/init":
                if (val(p, "appId").isEmpty() || val(p, "appKey").isEmpty()) {
                    return err(1005, "appId或appKey为空");
                }
                return ok(obj("version", version));
            case "/games/center/index":
                u = byId(val(p, "userId"));
                return html("<p>玩家: " + esc(u != null ? u.userName : val(p, "userName"), true) + "</p>");
            case "/service/user/zenvaRio":
                LocalDate birth = births.get(val(p, "userId"));
                if (birth == null) {
                    return reply(1, "未实名认证", obj("interval", INTERVAL));
                }
                return ok(obj("age", age(birth), "interval", INTERVAL));
            case "/service/user/realNameAuthentication":
                birth = birthOf(val(p, "identityCard"));
                if (val(p, "userName").isEmpty() || birth == null) {
                    // Here the outer code is the string "200" even on failure; the outcome is
                    // data's code, "1" for an empty name or a bad ID, "0" with the age on success.
                    return reply("200", "姓名或身份证号错误", obj("code", "1"));
                }
                births.put(val(p, "userId"), birth);
                return reply("200", "", obj("code", "0", "age", age(birth)));
            default:
                return new String[] {JSON, err(404, "未知接口")[1], "404"};
        }
    }

    private Player add(String name, String password, int accountType, int userType, String phone, String third) {
        Player u = new Player();
        u.userId = ++nextUserId;
        u.userName = name;
        u.password = password;
        u.accountType = accountType;
        u.userType = userType;
        u.phone = phone;
        u.thirdPartyId = "null".equals(third) ? "" : third;
        u.token = newToken();
        users.put(name, u);
        return u;
    }

    private Player byPhone(String phone) {
        for (Player u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        // When no stored phone matches, falls back to the player whose userName equals the phone.
        return users.get(phone);
    }

    private Player byId(String id) {
        for (Player u : users.values()) {
            if (String.valueOf(u.userId).equals(id)) {
                return u;
            }
        }
        return null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Birth date of an 18-character id (17 digits, then a digit or X), or null. */
    private static LocalDate birthOf(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        try {
            LocalDate d = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            // STRICT resolution rejects impossible dates such as a 30 February, and a birth date
            // after today also gives null.
            return d.isAfter(LocalDate.now()) ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int age(LocalDate birth) {
        return Period.between(birth, LocalDate.now()).getYears();
    }

    private static String val(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static String[] ok(CharSequence data) {
        return reply(200, "", data);
    }

    private static String[] err(int code, String msg) {
        return reply(code, msg, null);
    }

    private static String[] reply(Object code, String msg, CharSequence data) {
        return new String[] {JSON, (data == null ? obj("code", code, "error_msg", msg)
                : obj("code", code, "error_msg", msg, "data", data)).toString()};
    }

    private static String[] html(String body) {
        return new String[] {HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Landeza</title></head><body>"
                + body + "</body></html>"};
    }

    /**
     * A JSON object from key, value pairs: a String value is quoted, a StringBuilder (a nested
     * object from obj) and a number are written as they are.
     */
    private static StringBuilder obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "\"" : ",\"").append(esc((String) kv[i], false)).append("\":");
            Object v = kv[i + 1];
            sb.append(v instanceof String ? "\"" + esc((String) v, false) + "\"" : String.valueOf(v));
        }
        return sb.append('}');
    }

    /** Escapes text for a JSON string, or for HTML when html is true. */
    private static String esc(String s, boolean html) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (html) {
                sb.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : c == '"' ? "&quot;" : String.valueOf(c));
            } else if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
