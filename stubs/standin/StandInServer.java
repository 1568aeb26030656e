// Stand-in for the QuaneDex web API (https://webapi / devwebapi / testwebapi.vendor.example/webapi/...)
// and for the game's login server (https://s.gameserver.example/game.php), neither of which can be
// reached here. stubs/hosts maps those names to 127.0.0.1; the HTTPS key pair is the one the build
// makes (system properties standin.keystore and standin.password). Accounts, tokens, Facebook actions
// and sales orders are kept in memory; the Facebook activity settings come from
// stubs/standin/facebook_activity.json (read from the working directory), and its images are the
// placeholder PNGs beside it. A test may set the system property standin.fault to "timestamp" (web
// API replies carry another timestamp than the request's) or "status" (web API requests get HTTP 500).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	static final String FACEBOOK_ACTIVITY_FILE = "stubs/standin/facebook_activity.json";
	static final String IMAGES_PATH = "/webapi/FacebookActivity/Images/";

	private static class Account {
		String accountId;
		String password;

		Account(String accountId, String password) {
			this.accountId = accountId;
			this.password = password;
		}
	}

	private static long nextAccountId = 10001;
	/** "game_id/account_name" -> account */
	private static final Map<String, Account> accounts = new HashMap<>();
	/** "game_id/facebook_user_id" -> account id */
	private static final Map<String, String> facebookAccounts = new HashMap<>();
	/** access token issued by the web API -> account id */
	private static final Map<String, String> accessTokens = new HashMap<>();
	/** "game_id/server_id/role_id" of every role that liked */
	private static final Set<String> likes = new HashSet<>();
	private static final Map<String, JSONObject> shares = new HashMap<>();
	private static final Map<String, JSONObject> invites = new HashMap<>();
	/** order_id -> the order's data */
	private static final Map<String, JSONObject> orders = new HashMap<>();

	/**
	 * Starts the server once per JVM. Robolectric may load this class again in another sandbox,
	 * so the "started" mark is a system property rather than a static field.
	 */
	public static synchronized void start() {
		if (System.getProperty("standin.started") != null) {
			return;
		}
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			char[] password = System.getProperty("standin.password").toCharArray();
			try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
				keyStore.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			// The first provider's TLS: under Robolectric that is Conscrypt, and the JDK's own TLS
			// then fails (it asks Conscrypt for EC curves Conscrypt does not have).
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(kmf.getKeyManagers(), null, null);

			HttpsServer webApi = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			webApi.setHttpsConfigurator(new HttpsConfigurator(sslContext));
			webApi.createContext("/", StandInServer::handleWebApi);
			webApi.createContext("/game.php", StandInServer::handleGameServer);
			webApi.start();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
		System.setProperty("standin.started", "true");
	}

	private static void handleWebApi(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith(IMAGES_PATH)) {
			sendImage(exchange, path.substring(IMAGES_PATH.length()));
			return;
		}
		String fault = System.getProperty("standin.fault", "");
		if (fault.equals("status")) {
			send(exchange, 500, state(1003, "server error"));
			return;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject request = null;
		JSONObject reply;
		try {
			request = new JSONObject(body);
			switch (path) {
			case "/webapi/registration":
				reply = registration(request.getJSONObject("data"));
				break;
			case "/webapi/authentication":
				reply = authentication(request.getJSONObject("data"));
				break;
			case "/webapi/FacebookLogin":
				reply = facebookLogin(request.getJSONObject("data"));
				break;
			case "/webapi/FacebookActivity/Init":
				reply = facebookInit(request.getJSONObject("data"));
				break;
			case "/webapi/FacebookActivity/Like":
				reply = facebookLike(request.getJSONObject("data"));
				break;
			case "/webapi/FacebookActivity/Share":
				reply = facebookShare(request.getJSONObject("data"));
				break;
			case "/webapi/FacebookActivity/Invite":
				reply = facebookInvite(request.getJSONObject("data"));
				break;
			case "/webapi/SyncSalesOrder":
				reply = syncSalesOrder(request.getJSONObject("data"));
				break;
			default:
				send(exchange, 404, put(new JSONObject(), "error", "not found: " + path));
				return;
			}
		} catch (JSONException e) {
			reply = state(1003, "bad request: " + e.getMessage());
		}
		// The client checks that its own timestamp comes back unchanged.
		if (request != null) {
			put(reply, "timestamp", fault.equals("timestamp") ? request.optLong("timestamp") + 1 : request.opt("timestamp"));
		}
		send(exchange, 200, reply);
	}

	private static synchronized JSONObject registration(JSONObject data) throws JSONException {
		String key = data.getString("game_id") + "/" + data.getString("account_name");
		if (accounts.containsKey(key)) {
			return state(1002, "account name " + data.getString("account_name") + " is already taken");
		}
		Account account = new Account(Long.toString(nextAccountId++), data.getString("password"));
		accounts.put(key, account);
		return signedIn(account.accountId, "registered");
	}

	private static synchronized JSONObject authentication(JSONObject data) throws JSONException {
		Account account = accounts.get(data.getString("game_id") + "/" + data.getString("account_name"));
		if (account == null || !account.password.equals(data.getString("password"))) {
			return state(1002, "wrong account name or password");
		}
		return signedIn(account.accountId, "signed in");
	}

	private static synchronized JSONObject facebookLogin(JSONObject data) throws JSONException {
		String key = data.getString("game_id") + "/" + data.getString("facebook_user_id");
		String accountId = facebookAccounts.get(key);
		if (accountId == null) {
			accountId = Long.toString(nextAccountId++);
			facebookAccounts.put(key, accountId);
		}
		return signedIn(accountId, "signed in with Facebook");
	}

	/** 1001 with a new access token for the account. */
	private static JSONObject signedIn(String accountId, String msg) throws JSONException {
		String accessToken = UUID.randomUUID().toString();
		accessTokens.put(accessToken, accountId);
		JSONObject data = new JSONObject();
		data.put("access_token", accessToken);
		data.put("account_id", accountId);
		return put(state(1001, msg), "data", data);
	}

	private static JSONObject facebookInit(JSONObject data) throws JSONException {
		JSONObject settings;
		try {
			settings = new JSONObject(new String(Files.readAllBytes(Paths.get(FACEBOOK_ACTIVITY_FILE)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + FACEBOOK_ACTIVITY_FILE, e);
		}
		JSONObject game = settings.optJSONObject(data.getString("game_id"));
		if (game == null) {
			return state(1003, "no Facebook activity for game " + data.getString("game_id"));
		}
		return put(state(1001, "ok"), "data", game);
	}

	private static synchronized JSONObject facebookLike(JSONObject data) throws JSONException {
		if (!likes.add(role(data))) {
			return state(1002, "this role has already liked");
		}
		return state(1001, "like recorded");
	}

	private static synchronized JSONObject facebookShare(JSONObject data) throws JSONException {
		shares.put(role(data) + "/" + data.getString("fb_postid"), data);
		return state(1001, "share recorded");
	}

	private static synchronized JSONObject facebookInvite(JSONObject data) throws JSONException {
		invites.put(role(data) + "/" + data.getString("fb_invited"), data);
		return state(1001, "invite recorded");
	}

	private static String role(JSONObject data) throws JSONException {
		return data.getString("game_id") + "/" + data.getString("server_id") + "/" + data.getString("role_id");
	}

	private static synchronized JSONObject syncSalesOrder(JSONObject data) throws JSONException {
		String orderId = data.getString("order_id");
		if (orders.containsKey(orderId)) {
			return state(1002, "order " + orderId + " is already recorded");
		}
		orders.put(orderId, data);
		return state(1001, "order " + orderId + " recorded");
	}

	private static JSONObject state(int code, String msg) {
		JSONObject state = new JSONObject();
		put(state, "code", code);
		put(state, "msg", msg);
		return put(new JSONObject(), "state", state);
	}

	private static JSONObject put(JSONObject object, String name, Object value) {
		try {
			return object.put(name, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void handleGameServer(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		send(exchange, 200, connect(form));
	}

	/** mt=connect: a game token and the uid for an access token that the web API issued. */
	private static synchronized JSONObject connect(Map<String, String> form) {
		if (!"connect".equals(form.get("mt"))) {
			return errMsg("unsupported mt: " + form.get("mt"));
		}
		String accountId = accessTokens.get(form.get("sdkx_token"));
		if (accountId == null) {
			return errMsg("invalid sdkx_token");
		}
		JSONObject reply = put(new JSONObject(), "access_token", UUID.randomUUID().toString());
		return put(reply, "uid", accountId);
	}

	private static JSONObject errMsg(String msg) {
		return put(new JSONObject(), "errMsg", msg);
	}

	/** A placeholder PNG from stubs/standin, named as in facebook_activity.json; 404 for any other name. */
	private static void sendImage(HttpExchange exchange, String name) throws IOException {
		Path file = Paths.get(FACEBOOK_ACTIVITY_FILE).resolveSibling(name);
		if (!name.matches("\\w+\\.png") || !Files.isRegularFile(file)) {
			send(exchange, 404, put(new JSONObject(), "error", "no image " + name));
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, Files.size(file));
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file, out);
		}
	}

	private static void send(HttpExchange exchange, int status, JSONObject reply) throws IOException {
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
