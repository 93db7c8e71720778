// Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1, on the port
// that the API host setting (api.host) names, that does each endpoint's work and prints what the app sent.
package backend;

import com.elriza.legal.http.Api;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers the app's endpoints from in-memory maps. code issues a random six-digit code per phone,
 * login checks it and issues a token, and detByCode requires that token as a Bearer header and
 * returns windowMinutes. addInformation and editInformation store leads under increasing ids.
 * event accepts a record only when its sign equals the MD5 of phone, equipmentCode, event and
 * timeStamp joined together. Every handled path replies HTTP 200 with a code/message/result JSON
 * body: malformed JSON or a missing field gives code 400, and an unknown path gets a bare 404.
 */
public class Backend {
    private static Backend instance;
    /** The last code sent to each phone: its SMS, printed on the console. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final Map<Long, JSONObject> leads = new ConcurrentHashMap<>();
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** The server's own settings: the submit window in minutes and the WeChat service URL. */
    public final int windowMinutes = Integer.getInteger("backend.window", 30);
    public final String wechatUrl = System.getProperty("backend.wechatUrl", "kf-service-1");
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicLong nextId = new AtomicLong(1);
    private final SecureRandom random = new SecureRandom();

    /** Starts the server once, on 127.0.0.1 and the port of the API host setting. */
    public static synchronized Backend start() throws IOException {
        if (instance == null) {
            Backend backend = new Backend();
            HttpServer server = HttpServer.create(
                    new InetSocketAddress("127.0.0.1", URI.create(Api.HOST).getPort()), 0);
            server.createContext("/", backend::handle);
            server.start();
            System.out.println("[backend] listening at " + Api.HOST);
            instance = backend;
        }
        return instance;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            // The phone number is appended to the code URL's path rather than sent in the body, so
            // this match uses a prefix and the remainder is the phone.
            if (path.startsWith(path(Api.codeUrl))) {
                answer = code(path.substring(path(Api.codeUrl).length()));
            } else if (path.equals(path(Api.loginUrl))) {
                answer = login(in);
            } else if (path.equals(path(Api.detByCode))) {
                answer = detByCode(exchange.getRequestHeaders().getFirst("Authorization"));
            } else if (path.equals(path(Api.addInformationUrl))) {
                answer = addInformation(in);
            } else if (path.equals(path(Api.editInformation))) {
                answer = editInformation(in);
            } else if (path.equals(path(Api.eventUser))) {
                answer = event(in);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (JSONException e) {
            answer = reply(400, "请求格式错误", null);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject code(String phone) throws JSONException {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": " + code);
        return reply(200, "验证码已发送", null);
    }

    private JSONObject login(JSONObject in) throws JSONException {
        String code = codes.get(in.getString("phone"));
        if (code == null || !code.equals(in.getString("code"))) {
            return reply(400, "验证码错误", null);
        }
        String token = new BigInteger(128, random).toString(16);
        tokens.add(token);
        return reply(200, "登录成功", new JSONObject().put("accessToken", token));
    }

    private JSONObject detByCode(String authorization) throws JSONException {
        if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            return reply(401, "未登录", null);
        }
        return reply(200, "成功", new JSONObject().put("value", String.valueOf(windowMinutes)));
    }

    private JSONObject addInformation(JSONObject in) throws JSONException {
        long id = nextId.getAndIncrement();
        leads.put(id, in);
        System.out.println("[backend] lead " + id + ": " + in);
        return reply(200, "成功", new JSONObject().put("id", id).put("commpanyWechatUrl", wechatUrl));
    }

    private JSONObject editInformation(JSONObject in) throws JSONException {
        long id = in.getLong("id");
        if (!leads.containsKey(id)) {
            return reply(404, "没有这条记录", null);
        }
        leads.put(id, in);
        System.out.println("[backend] lead " + id + " updated: " + in);
        return reply(200, "成功", null);
    }

    private JSONObject event(JSONObject in) throws JSONException {
        String message = in.getString("phone") + in.getString("equipmentCode") + in.getString("event")
                + in.getString("timeStamp");
        if (!md5(message).equals(in.getString("sign"))) {
            return reply(400, "签名错误", null);
        }
        events.add(in);
        System.out.println("[backend] event " + in.getString("event") + ": " + in);
        return reply(200, "成功", null);
    }

    private static JSONObject reply(int code, String message, JSONObject result) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("result", result);
        return new JSONObject(answer);
    }

    private static String path(String url) {
        return URI.create(url).getPath();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
