// Stand-in for the app's web host, which can't be had: the version path answers the version it
// was started with, and the log path keeps and prints each visit. Any other path answers 404.
// Run: java stubs/host/HostStub.java PORT VERSION
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HostStub {

	static final String VERSION_PATH = "/app_vercheck/versioncheck_picturepuzzlepinocchio_for.php";
	static final String LOG_PATH = "/master/rss/app_log_save.php";
	static final String[] LOG_FIELDS = { "log_page", "log_type", "log_title", "log_language" };

	public final List<Map<String, String>> visits = Collections.synchronizedList(new ArrayList<>());
	private final HttpServer server;
	private final int version;

	public HostStub(int port, int version) throws IOException {
		this.version = version;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body;
		if (path.equals(VERSION_PATH)) {
			body = String.valueOf(version);
		} else if (path.equals(LOG_PATH)) {
			Map<String, String> query = new LinkedHashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			Map<String, String> visit = new LinkedHashMap<>();
			for (String field : LOG_FIELDS) {
				visit.put(field, query.getOrDefault(field, ""));
			}
			visits.add(visit);
			System.out.println("visit " + visit);
			body = "OK";
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new HostStub(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		System.out.println("host stand-in on port " + args[0] + ", version " + args[1]);
	}
}
