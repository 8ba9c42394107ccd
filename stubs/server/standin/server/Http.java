// Part of the stand-in for the app's servers: the HTTP side on one loopback port (the update check and
// its APK, and files put by areas: H5 pages, zips). Paths are matched whole. The open platform's version
// list put at /open/appVersion is answered with the rows of the product asked.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Http {
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private HttpServer server;
	/** The newest app version code on offer; 0 offers none. */
	private volatile int latestVersion;
	/** Paths answered from the request's body (an area's API). */
	private final Map<String, Api> apis = new ConcurrentHashMap<>();

	public interface Api {
		String answer(String body) throws IOException;
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				byte[] body = files.get(path);
				if ("/open/appVersion".equals(path) && body != null) {
					body = product(body, ex.getRequestURI().getQuery());
				}
				if ("/downloads".equals(path)) {
					body = update(ex.getRequestURI().getQuery()).getBytes("UTF-8");
				}
				if (apis.containsKey(path)) {
					body = apis.get(path).answer(new String(readAll(ex.getRequestBody()), "UTF-8")).getBytes("UTF-8");
				}
				ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					OutputStream out = ex.getResponseBody();
					out.write(body);
				}
				ex.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Answers the exchange with 200 and this text (UTF-8). */
	static void reply(HttpExchange ex, String text) throws IOException {
		byte[] b = text.getBytes("UTF-8");
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address of a path on this server. */
	public String url(String path) {
		return "http://127.0.0.1:" + getPort() + path;
	}

	public void api(String path, Api api) {
		apis.put(path, api);
	}

	private static byte[] readAll(java.io.InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	public void put(String path, byte[] body) {
		files.put(path, body);
	}

	/**
	 * The open platform's panel versions (the list put at /open/appVersion, rows with "uid" and "appid") cut to the
	 * product asked: ?uid=<user id in base 36>&pid=<product id>.
	 */
	private static byte[] product(byte[] list, String query) throws IOException {
		Map<String, String> q = new HashMap<>();
		for (String p : String.valueOf(query).split("&")) {
			if (p.indexOf('=') > 0) {
				q.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
			}
		}
		JsonObject jo = JsonParser.parseString(new String(list, "UTF-8")).getAsJsonObject();
		JsonArray rows = new JsonArray();
		for (JsonElement e : jo.getAsJsonArray("data")) {
			JsonObject r = e.getAsJsonObject();
			if (q.containsKey("uid") && r.get("uid").getAsLong() == Long.parseLong(q.get("uid"), 36)
					&& r.get("appid").getAsString().equals(q.get("pid"))) {
				rows.add(r);
			}
		}
		jo.add("data", rows);
		return jo.toString().getBytes("UTF-8");
	}

	/** Offers a new app version: an APK (a zip naming the version) at /apk/ruicher-<code>.apk. */
	public void offerVersion(int versionCode) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write(String.valueOf(versionCode).getBytes("UTF-8"));
		zip.close();
		put("/apk/ruicher-" + versionCode + ".apk", bos.toByteArray());
		latestVersion = versionCode;
	}

	/** The update check (?type=1&version=<installed code>): the APK address, or "fail" when nothing newer. */
	private String update(String query) {
		int installed = 0;
		for (String p : String.valueOf(query).split("&")) {
			if (p.startsWith("version=")) {
				installed = Integer.parseInt(p.substring(8));
			}
		}
		return latestVersion > installed ? url("/apk/ruicher-" + latestVersion + ".apk") : "fail";
	}
}
