/*
 * Stand-in for the game platform's server (not the real one): one HTTP endpoint over a folder on
 * this machine. A POST is a platform call: its form's "mid" names the method, and the reply is the
 * file <folder>/<mid>.json, with %BASE_URL% in it standing for this server's URL. A GET serves
 * the file <folder>/<path> with its Last-Modified time.
 * What's missing is a 404. It listens on 127.0.0.1 only, on a free port.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class PlatformServer implements HttpHandler {
	private final File folder;
	private final HttpServer server;
	private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<String, Map<String, String>>();
	private final Map<String, Integer> calls = new ConcurrentHashMap<String, Integer>();

	public PlatformServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The platform URL to hand to the SDK; it ends in "/". */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The form of the last call of that method, or null when it wasn't called. */
	public Map<String, String> getLastParams(String mid) {
		return lastParams.get(mid);
	}

	/** How often that method was called. */
	public int getCalls(String mid) {
		Integer n = calls.get(mid);
		return n == null ? 0 : n;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		File file;
		boolean post = "POST".equals(exchange.getRequestMethod());
		if (post) {
			Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
			String mid = String.valueOf(form.get("mid"));
			lastParams.put(mid, form);
			synchronized (calls) {
				calls.put(mid, getCalls(mid) + 1);
			}
			file = new File(folder, mid + ".json");
		} else {
			file = new File(folder, URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8"));
		}
		if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		if (post) {
			body = new String(body, "UTF-8").replace("%BASE_URL%", getUrl()).getBytes("UTF-8");
		}
		SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		exchange.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(file.lastModified())));
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> parseForm(byte[] body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body, "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
