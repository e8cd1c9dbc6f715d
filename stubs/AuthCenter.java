/*
 * A plain stand-in for the authentication centre that BCookiesSso calls, which can't be had here; it
 * is not the real sign-in service. It knows the apps and users of stubs/center.properties, listens on
 * the loopback only, and keeps its codes and tokens in memory.
 *
 *   java stubs/AuthCenter.java 8090 [stubs/center.properties]
 *
 * GET  /signin?username=&password=[&back=]  its own sign-in: a one-time authCode, sent back to "back"
 *                                           as ?authCode= when given
 * POST /api/auth   appId, authCode, check_sum=MD5(appId+authCode+appSeed): the user and a new refreshToken
 * POST /api/login  appId, refreshToken, check_sum=MD5(appId+refreshToken+appSeed): the user
 * The APIs answer JSON {code, msg, result}; code 1 is success, 0 a refusal with its msg.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthCenter {

	private static final Properties settings = new Properties();
	private static final Map<String, String> codes = new ConcurrentHashMap<>(); // authCode -> userName
	private static final Map<String, String> tokens = new ConcurrentHashMap<>(); // refreshToken -> userName

	public static void main(String[] args) throws Exception {
		try (Reader in = new InputStreamReader(new FileInputStream(args.length > 1 ? args[1] : "stubs/center.properties"), StandardCharsets.UTF_8)) {
			settings.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/signin", AuthCenter::signIn);
		server.createContext("/api/auth", exchange -> api(exchange, "authCode"));
		server.createContext("/api/login", exchange -> api(exchange, "refreshToken"));
		server.start();
		System.out.println("stand-in authentication centre on " + server.getAddress());
	}

	private static Map<String, String> form(String query) throws Exception {
		Map<String, String> form = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
			}
		}
		return form;
	}

	/** password, userId, nickname, phoneNum, initDate; null for a user it doesn't know */
	private static String[] user(String userName) {
		String user = userName == null ? null : settings.getProperty("user." + userName);
		return user == null ? null : user.split(",", 5);
	}

	private static void signIn(HttpExchange exchange) throws java.io.IOException {
		try {
			Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
			String userName = form.get("username");
			String[] user = user(userName);
			if (user == null || !user[0].equals(form.get("password"))) {
				send(exchange, 403, "text/plain", "unknown user or wrong password");
				return;
			}
			String code = UUID.randomUUID().toString().replace("-", "");
			codes.put(code, userName);
			String back = form.get("back");
			if (back == null) {
				send(exchange, 200, "text/plain", code);
				return;
			}
			exchange.getResponseHeaders().set("Location", back + (back.contains("?") ? "&" : "?") + "authCode=" + code);
			send(exchange, 302, "text/plain", "");
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private static void api(HttpExchange exchange, String key) throws java.io.IOException {
		try {
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String appId = form.get("appId");
			String value = form.get(key);
			String seed = settings.getProperty("app." + appId);
			if (seed == null) {
				send(exchange, 200, "application/json", refusal("unknown appId"));
				return;
			}
			if (!md5(appId + value + seed).equals(form.get("check_sum"))) {
				send(exchange, 200, "application/json", refusal("wrong check_sum"));
				return;
			}
			// an authCode serves once; a refreshToken as long as the centre runs
			String userName = value == null ? null : key.equals("authCode") ? codes.remove(value) : tokens.get(value);
			String[] user = user(userName);
			if (user == null) {
				send(exchange, 200, "application/json", refusal("unknown " + key));
				return;
			}
			String refreshToken = value;
			if (key.equals("authCode")) {
				refreshToken = UUID.randomUUID().toString().replace("-", "");
				tokens.put(refreshToken, userName);
			}
			send(exchange, 200, "application/json", "{\"code\":1,\"msg\":\"ok\",\"result\":{\"userId\":" + Integer.parseInt(user[1])
					+ ",\"userName\":" + quote(userName) + ",\"nickname\":" + quote(user[2]) + ",\"refreshToken\":" + quote(refreshToken)
					+ ",\"initDate\":" + quote(user[4]) + ",\"phoneNum\":" + quote(user[3]) + "}}");
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private static String refusal(String msg) {
		return "{\"code\":0,\"msg\":" + quote(msg) + "}";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
