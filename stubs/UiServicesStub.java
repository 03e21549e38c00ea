/*
 * Stand-in for the two remote servers that uiserviceshelper talks to: the XML login service
 * (Session.createSession, posted to /xrpc) and the UI-services REST server. It is not the real
 * service; it only does what the library's calls need, on localhost.
 *
 * Run: java stubs/UiServicesStub.java PORT DATA_DIR
 *   DATA_DIR/users.properties   accounts (username=password) that the login accepts
 *   DATA_DIR/<path>.json        the JSON document that GET <path> answers
 * A POST to any other path keeps its body, in memory, as that path's document.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UiServicesStub {
	static final String LOGIN_PATH = "/xrpc";
	static final Set<String> sessions = ConcurrentHashMap.newKeySet();
	static final Map<String, String> posted = new ConcurrentHashMap<>();
	static Path dataDir;

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		dataDir = Paths.get(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", UiServicesStub::handle);
		server.start();
		System.out.println("UiServicesStub listening on http://localhost:" + port + "/");
	}

	static void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		System.out.println(method + " " + path);
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (LOGIN_PATH.equals(path) && "POST".equals(method)) {
				login(exchange, body);
			} else if (!sessions.contains(queryParameter(exchange.getRequestURI().getRawQuery(), "PSSID"))) {
				send(exchange, 401, "application/json", "{\"error\":\"invalid or missing PSSID\"}");
			} else if ("POST".equals(method)) {
				String document = new String(body, StandardCharsets.UTF_8);
				posted.put(path, document);
				send(exchange, 200, "application/json", document);
			} else {
				String document = posted.get(path);
				Path file = dataDir.resolve(path.replaceAll("^/+|/+$", "") + ".json");
				if (document == null && Files.isRegularFile(file)) {
					document = Files.readString(file);
				}
				if (document == null) {
					send(exchange, 404, "application/json", "{\"error\":\"not found: " + path + "\"}");
				} else {
					send(exchange, 200, "application/json", document);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "application/json", "{\"error\":\"server error\"}");
		}
	}

	// Answers a Session.createSession request: a new session id as the first <val> when the
	// Username and Password vals match an account in users.properties, else 401.
	static void login(HttpExchange exchange, byte[] body) throws Exception {
		String username = null, password = null;
		NodeList vals = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(body)).getElementsByTagName("val");
		for (int i = 0; i < vals.getLength(); i++) {
			Element val = (Element) vals.item(i);
			if ("Username".equals(val.getAttribute("name"))) {
				username = val.getTextContent();
			} else if ("Password".equals(val.getAttribute("name"))) {
				password = val.getTextContent();
			}
		}
		Properties users = new Properties();
		try (FileInputStream in = new FileInputStream(dataDir.resolve("users.properties").toFile())) {
			users.load(in);
		}
		if (username == null || password == null || !password.equals(users.getProperty(username))) {
			send(exchange, 401, "application/xml",
					"<response><fn name=\"Session.createSession\" rc=\"AuthenticationFailed\"/></response>");
			return;
		}
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.add(sessionId);
		send(exchange, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n"
				+ "<response><fn name=\"Session.createSession\" rc=\"OK\"><val>" + sessionId + "</val></fn></response>");
	}

	static String queryParameter(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return "";
	}

	static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
