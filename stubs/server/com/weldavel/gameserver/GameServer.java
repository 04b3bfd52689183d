/*
 * Stand-in for the game server the login SDK talks to: an in-process HTTP server keeping guests,
 * accounts and guest bindings in memory, answering getGuestId, checkGuestIdBinding, game321Login,
 * game321Sign, facebookLogin and googleLogin (form body in, JSON with code and msg out). A Google
 * account's email is the one its token belongs to, asked of the Google sign-in stand-in.
 */
package com.weldavel.gameserver;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request goes through handle, which takes the method name from the path after basePath,
 * parses the form body, and builds the JSON answer while locked on this server, so the maps and
 * the nextId counter change for one request at a time. Guests and accounts take their ids from
 * that one counter, which starts at 10001. A guest can be bound to an account only once. Sign-up
 * and social logins store a new account before binding, so the account stays even when binding
 * fails. start must run before stop, which uses the HttpServer that start creates.
 */
public class GameServer {

	static class Account {
		String id, name, password, email, type, token;
	}

	private final Map<String, String> guestsByImei = new HashMap<>();
	private final Map<String, String> guestTokens = new HashMap<>();
	/** Keyed by type and name (ngames) or type and sign-in token (facebook, google). */
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> bindings = new HashMap<>();
	private int nextId = 10001;
	private HttpServer httpServer;
	private String basePath;

	/** Listens at the given address, e.g. http://127.0.0.1:18321/. */
	public void start(String url) throws IOException {
		URI uri = URI.create(url);
		basePath = uri.getPath();
		httpServer = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		httpServer.createContext(basePath, this::handle);
		httpServer.start();
	}

	public void stop() {
		httpServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring(basePath.length());
		Map<String, String> params = parseForm(exchange.getRequestBody());
		byte[] answer;
		try {
			synchronized (this) {
				answer = answer(method, params).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static Map<String, String> parseForm(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		Map<String, String> params = new HashMap<>();
		for (String pair : buf.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private JSONObject answer(String method, Map<String, String> p) throws JSONException {
		String guestId = p.getOrDefault("guestId", "");
		switch (method) {
		case "getGuestId": {
			String guest = guestsByImei.get(p.get("imei"));
			if (guest == null) {
				guest = newId();
				guestsByImei.put(p.get("imei"), guest);
				guestTokens.put(guest, UUID.randomUUID().toString());
			}
			return ok().put("data", guest).put("token", guestTokens.get(guest));
		}
		case "checkGuestIdBinding": {
			if (!guestTokens.containsKey(guestId)) {
				return error(2001, "Unknown guest");
			}
			Account bound = bindings.get(guestId);
			JSONObject answer = ok().put("data", bound != null);
			if (bound != null) {
				answer.put("info", new JSONObject().put("id", bound.id).put("name", bound.name).put("type", bound.type)
						.put("token", bound.token));
			}
			return answer;
		}
		case "game321Login": {
			Account account = accounts.get("ngames:" + p.get("username"));
			if (account == null) {
				return error(1001, "Account does not exist");
			}
			if (!account.password.equals(p.get("password"))) {
				return error(1002, "Wrong password");
			}
			JSONObject bindError = bind(guestId, account);
			if (bindError != null) {
				return bindError;
			}
			return ok().put("data", new JSONObject().put("id", account.id).put("email", account.email).put("token", account.token));
		}
		case "game321Sign": {
			String name = p.getOrDefault("username", "");
			if (name.isEmpty() || accounts.containsKey("ngames:" + name)) {
				return error(1003, "Account name is taken");
			}
			Account account = newAccount("ngames", name, p.getOrDefault("email", ""));
			account.password = p.getOrDefault("password", "");
			accounts.put("ngames:" + name, account);
			boolean bound = !guestId.isEmpty() && bind(guestId, account) == null;
			return ok().put("data", info(account).put("bind", bound ? "1" : "0"));
		}
		case "facebookLogin":
		case "googleLogin": {
			String type = method.equals("facebookLogin") ? "facebook" : "google";
			String token = p.getOrDefault("token", "");
			if (token.isEmpty()) {
				return error(1004, "Sign-in token missing");
			}
			Account account = accounts.get(type + ":" + token);
			if (account == null) {
				account = newAccount(type, null, type.equals("google") ? String.valueOf(GoogleAuthUtil.accountOfToken(token)) : "null");
				account.name = type + "_" + account.id;
				accounts.put(type + ":" + token, account);
			}
			JSONObject bindError = bind(guestId, account);
			if (bindError != null) {
				return bindError;
			}
			return ok().put("data", info(account));
		}
		default:
			return error(404, "Unknown method " + method);
		}
	}

	/** Binds the guest to the account when a guest id is given; answers the error, or null. */
	private JSONObject bind(String guestId, Account account) throws JSONException {
		if (guestId.isEmpty()) {
			return null;
		}
		if (!guestTokens.containsKey(guestId)) {
			return error(2001, "Unknown guest");
		}
		if (bindings.containsKey(guestId)) {
			return error(2002, "Guest is already bound");
		}
		bindings.put(guestId, account);
		return null;
	}

	private Account newAccount(String type, String name, String email) {
		Account account = new Account();
		account.id = newId();
		account.type = type;
		account.name = name;
		account.email = email;
		account.token = UUID.randomUUID().toString();
		return account;
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	private static JSONObject info(Account account) throws JSONException {
		return new JSONObject().put("id", account.id).put("name", account.name).put("email", account.email)
				.put("token", account.token);
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 0).put("msg", "success");
	}

	private static JSONObject error(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}
}
