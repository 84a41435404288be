package gateway;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the pay gateway, the server at the pay call's urlStr. It reads the posted order
 * JSON and checks its sign with the merchant's MD5 key: the fields but sign, sign_type and empty
 * ones, sorted by name as name=value joined by &amp;, then the key, MD5 in upper-case hex. A good
 * sign gets errCode SUCCESS and an appPayRequest built from the order; a bad one another errCode
 * and an errMsg. Run: java -cp android-all.jar stubs/gateway/PayGateway.java PORT MD5KEY
 */
public class PayGateway {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("pay gateway on http://127.0.0.1:" + args[0] + "/");
	}

	public static HttpServer start(int port, final String md5Key) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String order = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] reply = answer(order, md5Key).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		return server;
	}

	static String answer(String body, String md5Key) {
		JSONObject reply = new JSONObject();
		try {
			JSONObject order = new JSONObject(body);
			if (!sign(order, md5Key).equals(order.optString("sign"))) {
				reply.put("errCode", "INVALID_SIGN");
				reply.put("errMsg", "sign check failed");
				return reply.toString();
			}
			String merOrderId = order.optString("merOrderId");
			JSONObject appPayRequest = new JSONObject();
			appPayRequest.put("merOrderId", merOrderId);
			appPayRequest.put("totalAmount", order.optString("totalAmount"));
			if ("uac.appOrder".equals(order.optString("msgType"))) {
				appPayRequest.put("tn", "TN" + merOrderId);
			}
			reply.put("errCode", "SUCCESS");
			reply.put("appPayRequest", appPayRequest);
		} catch (JSONException e) {
			try {
				reply.put("errCode", "BAD_REQUEST");
				reply.put("errMsg", e.getMessage());
			} catch (JSONException ignored) {
			}
		}
		return reply.toString();
	}

	static String sign(JSONObject order, String md5Key) throws JSONException {
		List<String> names = new ArrayList<>();
		for (Iterator<String> it = order.keys(); it.hasNext(); ) {
			String name = it.next();
			if (!name.equals("sign") && !name.equals("sign_type") && !order.optString(name).isEmpty()) {
				names.add(name);
			}
		}
		Collections.sort(names);
		StringBuilder content = new StringBuilder();
		for (String name : names) {
			content.append(content.length() == 0 ? "" : "&").append(name).append('=').append(order.getString(name));
		}
		content.append(md5Key);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(content.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
