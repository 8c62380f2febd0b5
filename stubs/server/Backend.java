// Stand-in for the app's backend: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, data in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's scripts (routed on the file name of the path, whatever the host and prefix), the uploaded
 * pictures and videos under rivendel/user_images, chat_images and chat_videos, and plain pictures for the static map.
 * The key store is the trust store the tests name (-Djavax.net.ssl.trustStore), by default stubs/server/keystore.jks.
 */
public class Backend {

	private static HttpServer http;

	public static void main(String[] args) throws InterruptedException {
		if (serving()) {
			System.err.println("127.0.0.1:80 is already served");
			return;
		}
		ensureRunning();
		System.err.println("Backend stand-in on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
		Thread.currentThread().join();
	}

	/** Starts both servers in this JVM unless 127.0.0.1:80 already accepts connections. */
	public static synchronized void ensureRunning() {
		if (http != null || serving()) {
			return;
		}
		try {
			ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			});
			KeyStore keys = KeyStore.getInstance("JKS");
			char[] password = "changeit".toCharArray();
			try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/server/keystore.jks"))) {
				keys.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
			HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			// The servers' dispatcher threads take the daemon flag of the thread that starts them, so a test JVM can end.
			Thread starter = new Thread(() -> List.of(plain, secure).forEach(s -> {
				s.createContext("/", Backend::handle);
				s.setExecutor(pool);
				s.start();
			}));
			starter.setDaemon(true);
			starter.start();
			starter.join();
			http = plain;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Clears all data: here, and in the running servers when another class loader of this JVM started them. */
	public static void reset() {
		synchronized (Store.class) {
			Store.clear();
		}
		if (http == null && serving()) {
			try {
				new URL("http://127.0.0.1/backendReset").openStream().close();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	private static boolean serving() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
			String folder = path.replaceAll(".*/([^/]+)/[^/]*$", "$1");
			Form form = new Form(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestURI().getRawQuery(), ex.getRequestBody().readAllBytes());
			byte[] out;
			String type = "application/json; charset=utf-8";
			synchronized (Store.class) {
				if (path.endsWith("/maps/api/staticmap")) {
					String[] size = (form.get("size") + "x").split("x");
					out = png(Math.min(num(size[0], 200), 640), Math.min(num(size[1], 200), 640));
					type = "image/png";
				} else if (List.of("user_images", "chat_images", "chat_videos").contains(folder)) {
					out = Store.files.get(folder + "/" + name);
					type = name.endsWith(".mp4") ? "video/mp4" : "image/png";
				} else if (name.equals("gview")) {
					out = ("<html><body><p>" + form.get("url").replace("<", "&lt;") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else if (name.equals("backendReset")) {
					Store.clear();
					out = new byte[0];
				} else if (name.equals("backendPushId")) {
					out = Store.pushIds.getOrDefault(form.get("name"), "").getBytes(StandardCharsets.UTF_8);
				} else if (name.equals("backendFeedback")) {
					out = json(Store.feedback).getBytes(StandardCharsets.UTF_8);
				} else if (name.equals("backendScheme")) {
					out = Store.schemes.getOrDefault(form.get("name"), "").getBytes(StandardCharsets.UTF_8);
				} else {
					Store.schemes.put(name, ex instanceof HttpsExchange ? "https" : "http");
					Map<String, Object> reply = Api.call(name.replaceAll("\\.php$", ""), form);
					out = reply == null ? null : json(reply).getBytes(StandardCharsets.UTF_8);
				}
			}
			if (out == null) {
				reply(ex, 404, "application/json", "{\"error_desc\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
			} else {
				reply(ex, 200, type, out);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** A JSON object of alternating keys and values, in that order. */
	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Maps, collections, numbers and strings as JSON; every char past ASCII is escaped, so the text is ASCII. */
	static String json(Object v) {
		StringJoiner j;
		if (v instanceof Map<?, ?> m) {
			j = new StringJoiner(",", "{", "}");
			m.forEach((k, x) -> j.add(json(k) + ":" + json(x)));
		} else if (v instanceof Collection<?> c) {
			j = new StringJoiner(",", "[", "]");
			c.forEach(x -> j.add(json(x)));
		} else if (v instanceof Number || v instanceof Boolean) {
			return v.toString();
		} else {
			StringBuilder b = new StringBuilder("\"");
			for (char c : String.valueOf(v).toCharArray()) {
				b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 || c > 126 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
			return b.append('"').toString();
		}
		return j.toString();
	}

	/** The string values of a flat JSON object (the search parameters). */
	static Map<String, String> flatJson(String text) {
		Map<String, String> m = new LinkedHashMap<>();
		Matcher r = Pattern.compile("\"([^\"]*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(text);
		while (r.find()) {
			m.put(r.group(1), r.group(2) != null ? r.group(2).replaceAll("\\\\(.)", "$1") : r.group(3));
		}
		return m;
	}

	/** The first whole number in a text (labels such as "18" or "60+"), or the fallback. */
	static int num(String text, int fallback) {
		Matcher m = Pattern.compile("-?\\d+").matcher(text == null ? "" : text);
		return m.find() ? Integer.parseInt(m.group()) : fallback;
	}

	/** A plain light-grey PNG picture of w x h pixels. */
	static byte[] png(int w, int h) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w * 3; x++) {
				raw.write(0xDD);
			}
		}
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		out.writeBytes(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
