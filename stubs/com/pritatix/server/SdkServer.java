/*
 * Stand-in for the SDK's account and payment server, not the real one: a small HTTP server on
 * 127.0.0.1 that keeps everything in memory (accounts: device guests, username/password accounts,
 * channel users bound to accounts, the games each account joined, session tokens, real-name
 * records; orders; a fixed list of one-time activation codes). Every reply is computed from the
 * request. It answers the channel login verifies (googleplay/facebook/twitter), the pay order, the
 * Google Play pay notify, bind_idcard, activateGame and the /lite/* account calls of the SDK.
 */
package com.pritatix.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.SignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SdkServer {
    private static final String KEY = "KEY_PLACEHOLDER";

    static class Account {
        String sid, username, userpwd, token, timestamp, idCard;
        boolean guest;
        int channelType;
        Set<String> binds = new LinkedHashSet<String>();
        Set<String> games = new HashSet<String>();
    }

    static class Order {
        String pritatixNo, gameOrder, game;
        boolean paid;
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Account> byName = new HashMap<String, Account>();
    private final Map<String, Account> bySid = new HashMap<String, Account>();
    private final Map<String, Account> byCid = new HashMap<String, Account>(); // "channelType:cid"
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Set<String> codes = new HashSet<String>();
    private long nextSid = 10000001;
    private int nextOrder = 1;

    private SdkServer(HttpServer server) {
        this.server = server;
        for (int i = 1; i <= 9; i++) {
            codes.add("ACW-000" + i);
        }
    }

    public static SdkServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            final SdkServer sdkServer = new SdkServer(http);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    sdkServer.serve(exchange);
                }
            });
            http.start();
            return sdkServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String reply;
        int code = 200;
        try {
            reply = answer(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (reply == null) {
                reply = "{\"status\":\"error\",\"message\":\"not found\"}";
            }
        } catch (RuntimeException e) {
            code = 500;
            reply = gson.toJson(map("status", "error", "message", String.valueOf(e)));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String answer(String path, String body) {
        if (path.startsWith("/login/phoneLoginVerify/")) {
            if (path.endsWith("/googleplayVerifySession.do")) return verify(form(body), 1, "gp");
            if (path.endsWith("/facebookVerifySession.do")) return verify(form(body), 2, "fb");
            if (path.endsWith("/twitterVerifySession.do")) return verify(form(body), 4, "tw");
        }
        if (path.equals("/terrace/notify_back!payRecord.action")) return payOrder(body);
        if (path.equals("/pay/googleplayNotifyBack.do")) return payNotify(body);
        if (path.equals("/sdk/channel/bind_idcard")) return bindIdCard(form(body));
        if (path.equals("/terrace/game_service/activateGame.do")) return activateCode(body);
        if (path.startsWith("/lite/")) return lite(path.substring(6), form(body));
        return null;
    }

    // ---- channel side ----

    private String verify(Map<String, String> f, int channelType, String prefix) {
        String token = f.get("token");
        if (empty(token)) return error("10001");
        String cid = token.indexOf('.') < 0 ? token : token.substring(0, token.indexOf('.'));
        Account a = byCid.get(channelType + ":" + cid);
        if (a == null) {
            a = newAccount(prefix + "_" + cid, null, false, f.get("game"));
            a.channelType = channelType;
            bindCid(a, channelType, cid);
        }
        if (!empty(f.get("game"))) a.games.add(f.get("game"));
        newToken(a);
        String age = age(a);
        Map<String, String> m = map("username", a.username, "sid", a.sid, "bind", String.join(",", a.binds),
                "token", a.token, "timestamp", a.timestamp, "auth", a.idCard != null && Integer.parseInt(age) >= 18 ? "1" : "0",
                "age", age, "guideRealName", f.get("serial") == null && a.idCard == null ? "guide" : "nonExecute", "priority", "1");
        return gson.toJson(map("status", "success", "type", "1", "message", gson.toJson(m)));
    }

    private String payOrder(String body) {
        String text = body.startsWith("params=") ? body.substring(7) : body;
        JsonObject p = json(text);
        if (p == null) return error("10001");
        String productId = str(p, "productId"), amount = str(p, "amount");
        if (empty(productId) || "null".equals(productId) || empty(amount) || "null".equals(amount)) return error("10001");
        String plain = str(p, "channelNo") + "#" + str(p, "game") + "#" + str(p, "gameOrderNo") + "#" + amount
                + (p.has("sid") ? "#" + str(p, "sid") : "") + "#" + KEY;
        if (!MD5Util.getMD5(plain).equals(str(p, "sign"))) return error("30001");
        if (!bySid.containsKey(p.has("sid") ? str(p, "sid") : str(p, "userId"))) return error("10002");
        Order o = new Order();
        o.pritatixNo = System.currentTimeMillis() + String.format("%04d", nextOrder++);
        o.gameOrder = str(p, "gameOrderNo");
        o.game = str(p, "game");
        orders.put(o.pritatixNo, o);
        return gson.toJson(map("status", "success", "message", gson.toJson(map("pritatixNo", o.pritatixNo))));
    }

    private String payNotify(String body) {
        String data = body.startsWith("data=") ? body.substring(5) : body;
        String sign = "";
        int at = data.lastIndexOf("&sign=");
        if (at >= 0) {
            sign = decode(data.substring(at + 6));
            data = data.substring(0, at);
        }
        if (empty(sign)) return error("30001");
        JsonObject purchase = json(data);
        if (purchase == null) return error("10001");
        Order o = orders.get(str(purchase, "developerPayload"));
        if (o == null) return error("30003");
        if (o.paid) return error("30004");
        if (!"0".equals(str(purchase, "purchaseState"))) return gson.toJson(map("status", "30001", "message", "purchaseState不是0"));
        o.paid = true;
        return gson.toJson(map("status", "1", "message", "ok"));
    }

    private String bindIdCard(Map<String, String> f) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        Account a = bySid.get(f.get("sid"));
        String sign = SignUtil.genSign(KEY, f.get("channelNo"), f.get("game"), f.get("idCard"), f.get("realName"), f.get("sid"));
        String code = empty(f.get("realName")) || empty(f.get("idCard")) ? "10001"
                : !sign.equals(f.get("token")) ? "10006" : a == null ? "10002" : null;
        if (code == null) {
            a.idCard = f.get("idCard");
        }
        r.put("status", code == null ? 0 : Integer.parseInt(code));
        r.put("message", code == null ? "ok" : text(code));
        return gson.toJson(r);
    }

    private String activateCode(String body) {
        JsonObject b = json(body);
        if (b == null) return error("10001");
        String sid = str(b, "sid"), key = str(b, "key");
        Account a = bySid.get(sid);
        if (a == null || !codes.contains(key) || !CookieUtil.encryptMobileCookie(sid, "pritatix").equals(str(b, "cookie"))) {
            return error("40001");
        }
        codes.remove(key);
        if (!empty(str(b, "game"))) a.games.add(str(b, "game"));
        newToken(a);
        return gson.toJson(map("status", "200", "message", "激活成功", "cookie", a.token));
    }

    // ---- lite side ----

    private String lite(String call, Map<String, String> f) {
        String game = f.get("game");
        Account a = empty(f.get("username")) ? null : byName.get(f.get("username"));
        if ("login".equals(call) || "activateGame".equals(call)) {
            if (empty(f.get("username"))) return error("10001");
            if (a == null) return error("10002");
            String check = empty(f.get("userpwd")) ? a.token : a.userpwd;
            String given = empty(f.get("userpwd")) ? f.get("token") : f.get("userpwd");
            if (empty(given)) return error("10001");
            if (!given.equals(check)) return error("10003");
            if ("activateGame".equals(call)) {
                if (!empty(game)) a.games.add(game);
            } else if (!a.games.contains(game)) {
                return error("10012");
            }
            return accountReply(a, false);
        } else if ("guestLogin".equals(call) || "register".equals(call)) {
            if (empty(f.get("username")) || empty(f.get("userpwd"))) return error("10001");
            boolean guest = "guestLogin".equals(call);
            if (a != null) {
                if (!guest) return error("10004");
                if (!f.get("userpwd").equals(a.userpwd)) return error("10003");
                if (!empty(game)) a.games.add(game);
                return accountReply(a, false);
            }
            String cid = f.get("cid");
            int channelType = parseInt(f.get("channelType"));
            if (!empty(cid) && byCid.containsKey(channelType + ":" + cid)) return error("10009");
            a = newAccount(f.get("username"), f.get("userpwd"), guest, game);
            if (!empty(cid)) {
                a.channelType = channelType;
                bindCid(a, channelType, cid);
            }
            return accountReply(a, true);
        } else if ("findPwd".equals(call)) {
            if (empty(f.get("userpwd"))) return error("10001");
            if (a == null) return error("10002");
            a.userpwd = f.get("userpwd");
            return gson.toJson(map("status", "1", "message", "密码已重置"));
        } else if ("checkBind".equals(call)) {
            if (empty(f.get("cid"))) return error("10001");
            Account bound = byCid.get(parseInt(f.get("channelType")) + ":" + f.get("cid"));
            return gson.toJson(map("status", "1", "message", bound == null ? "未绑定" : "已绑定",
                    "bound", bound == null ? "0" : "1", "username", bound == null ? "" : bound.username));
        } else if ("bind".equals(call)) {
            if (empty(f.get("cid"))) return error("10001");
            if (a == null) return error("10002");
            int channelType = parseInt(f.get("channelType"));
            Account bound = byCid.get(channelType + ":" + f.get("cid"));
            if (bound != null && bound != a) return error("10009");
            bindCid(a, channelType, f.get("cid"));
            return gson.toJson(map("status", "1", "message", "绑定成功", "bind", String.join(",", a.binds)));
        } else if ("upgrade".equals(call)) {
            Account g = bySid.get(f.get("sid"));
            if (empty(f.get("username")) || empty(f.get("userpwd"))) return error("10001");
            if (g == null) return error("10002");
            if (a != null && a != g) return error("10004");
            byName.remove(g.username);
            g.username = f.get("username");
            g.userpwd = f.get("userpwd");
            g.guest = false;
            byName.put(g.username, g);
            if (!empty(game)) g.games.add(game);
            return accountReply(g, false);
        } else if ("payOrderStatus".equals(call)) {
            Order found = null;
            for (Order o : orders.values()) {
                if (!empty(f.get("gameOrder")) && f.get("gameOrder").equals(o.gameOrder) && (empty(game) || game.equals(o.game))) found = o;
            }
            if (found == null) return error("30003");
            return gson.toJson(map("status", "1", "message", "ok", "gameOrder", found.gameOrder,
                    "pritatixNo", found.pritatixNo, "orderStatus", found.paid ? "paid" : "unpaid"));
        } else if ("privacyReport".equals(call)) {
            if (empty(f.get("account")) || empty(f.get("node"))) return error("10001");
            return gson.toJson(map("status", "1", "message", "ok"));
        }
        return null;
    }

    private String accountReply(Account a, boolean created) {
        newToken(a);
        return gson.toJson(map("status", "1", "message", created ? "注册成功" : "登录成功", "username", a.username,
                "sid", a.sid, "token", a.token, "timestamp", a.timestamp, "bind", String.join(",", a.binds),
                "channelType", String.valueOf(a.channelType), "priority", a.guest ? "0" : "1",
                "isRegister", created ? "1" : "0"));
    }

    // ---- data helpers ----

    private Account newAccount(String username, String userpwd, boolean guest, String game) {
        Account a = new Account();
        a.sid = String.valueOf(nextSid++);
        a.username = username;
        a.userpwd = userpwd;
        a.guest = guest;
        if (!empty(game)) a.games.add(game);
        byName.put(username, a);
        bySid.put(a.sid, a);
        return a;
    }

    private void bindCid(Account a, int channelType, String cid) {
        byCid.put(channelType + ":" + cid, a);
        a.binds.add(String.valueOf(channelType));
    }

    private void newToken(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
    }

    // Age from an 18-digit ID card's birth year; "0" when there is none.
    private static String age(Account a) {
        if (a.idCard == null || a.idCard.length() != 18) return "0";
        int year = parseInt(a.idCard.substring(6, 10));
        return year == 0 ? "0" : String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - year);
    }

    // ---- protocol helpers ----

    private static final String[] TEXTS = {"10001", "缺少参数", "10002", "账号不存在", "10003", "密码错误", "10004", "账号已存在",
            "10006", "签名错误", "10009", "该第三方账号已绑定其他账号", "10012", "游戏角色不存在",
            "30001", "签名错误", "30003", "订单不存在", "30004", "订单已处理", "40001", "激活码无效"};

    private static String text(String code) {
        for (int i = 0; i < TEXTS.length; i += 2) {
            if (TEXTS[i].equals(code)) return TEXTS[i + 1];
        }
        return "";
    }

    // A flat JSON object of strings from key, value pairs.
    private static Map<String, String> map(String... kv) {
        Map<String, String> r = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1]);
        }
        return r;
    }

    private String error(String code) {
        return gson.toJson(map("status", code, "message", text(code)));
    }

    // Form body k=v&k=v: split on "&" and the first "=", values url-decoded leniently.
    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        return f;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static JsonObject json(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
