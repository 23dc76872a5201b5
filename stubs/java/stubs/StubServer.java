package stubs;

import com.brivetor.mixilauncher.net.security.MCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for MixiLauncher's servers, which can't be had here: the launcher API (WebAPI.URL), the
 * seller API (WebAPI.URL2) and the media API (WebAPI.LAKON, WebAPI.LAKON_IMAGE). It answers from
 * stubs/data.json by the request's fields, and serves the pictures, pages and update file that its
 * answers name, all under its own address on this machine.
 *
 * Alone: mvn -q test-compile exec:java (port from -Dstubs.port, else a free one).
 * The app is pointed at it by WebAPI's settings: see {@link #pointApp()}.
 */
public class StubServer {

	private final HttpServer server;
	private final String base;
	private final JSONObject data;
	private final File dir;
	/** The episodes that save_log recorded, in order. */
	public final List<String> viewLog = new ArrayList<String>();

	public StubServer(File dir, int port) throws Exception {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		String text = new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8);
		data = new JSONObject(text.replace("{base}", base));
		server.createContext("/api_launcher/_m_api.php", this::api);
		server.createContext("/api_seller/_m_api.php", this::api);
		server.createContext("/v01/api.php", this::api);
		server.createContext("/", this::file);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String getBase() {
		return base;
	}

	/**
	 * Points the app's web APIs at this server.
	 */
	public void pointApp() {
		com.brivetor.mixilauncher.config.WebAPI.URL = base + "/api_launcher/_m_api.php";
		com.brivetor.mixilauncher.config.WebAPI.URL2 = base + "/api_seller/_m_api.php";
		com.brivetor.mixilauncher.config.WebAPI.LAKON = base + "/v01/api.php";
		com.brivetor.mixilauncher.config.WebAPI.LAKON_IMAGE = base + "/v01/images/thumbs/";
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The launcher and seller APIs answer enciphered JSON, the media API plain JSON.
	 */
	private void api(HttpExchange exchange) throws IOException {
		try {
			if (exchange.getRequestURI().getPath().startsWith("/v01/")) {
				reply(exchange, "application/json", media(exchange.getRequestURI().getQuery()).toString());
			} else {
				reply(exchange, "text/plain", MCrypt.encode(answer(form(exchange)).toString()));
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * The deciphered fields of the POST field "input".
	 */
	private Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> input = fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		return fields(MCrypt.decode(input.get("input")));
	}

	private static Map<String, String> fields(String text) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) {
				fields.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private JSONObject answer(Map<String, String> request) throws Exception {
		String function = request.get("function");
		JSONObject reply = new JSONObject();
		switch (function) {
		case "authen": {
			reply = new JSONObject(data.getJSONObject("authen").toString());
			reply.put("app_version", Double.parseDouble(System.getProperty("stubs.app_version", reply.get("app_version").toString())));
			return reply;
		}
		case "slide_load":
		case "tv_channel":
		case "series_category":
		case "clip_category":
			return reply.put("result", data.getJSONArray(function));
		case "popup_banner":
			return reply.put("link", data.getString(function));
		case "series_list": {
			String catId = request.get("cat_id");
			String text = request.get("text").toLowerCase();
			JSONArray found = new JSONArray();
			for (JSONObject series : rows("series_list")) {
				boolean isMatch = "S".equals(catId) ? series.getString("series_name").toLowerCase().contains(text) : series.getString("cat_id").equals(catId);
				if (isMatch) {
					found.put(series);
				}
			}
			return reply.put("result", page(found, request));
		}
		case "series_detail_list":
			return reply.put("result", page(filter("series_detail_list", "series_id", request.get("series_id")), request));
		case "clip_list":
			return reply.put("result", page(filter("clip_list", "cat_id", request.get("cat_id")), request));
		case "save_log": {
			String episodeId = request.get("series_detail_id");
			synchronized (viewLog) {
				viewLog.add(episodeId);
			}
			System.out.println("stub server: save_log series_detail_id=" + episodeId);
			return reply.put("result", "saved");
		}
		case "ProductCat":
			return reply.put("metadata", new JSONObject().put("data", data.getJSONArray(function)));
		case "Product": {
			String id = request.get("id");
			JSONArray found = "0".equals(id) ? data.getJSONArray(function) : filter(function, "category", id);
			return reply.put("metadata", new JSONObject().put("results", found));
		}
		default:
			return reply.put("error", "unknown function " + function);
		}
	}

	/**
	 * The media API: its series, or with cat_id the videos of one series.
	 */
	private JSONObject media(String query) throws Exception {
		String catId = query == null ? null : fields(query).get("cat_id");
		JSONArray videos = catId == null ? data.getJSONArray("lakon_series") : filter("lakon_videos", "cat_id", catId);
		return new JSONObject().put("HDvideo", videos);
	}

	private List<JSONObject> rows(String name) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray array = data.getJSONArray(name);
		for (int i = 0; i < array.length(); i++) {
			rows.add(array.getJSONObject(i));
		}
		return rows;
	}

	private JSONArray filter(String name, String key, String value) throws Exception {
		JSONArray found = new JSONArray();
		for (JSONObject row : rows(name)) {
			if (row.getString(key).equals(value)) {
				found.put(row);
			}
		}
		return found;
	}

	/**
	 * Page page_id (from 1) of the rows; an empty page past the last.
	 */
	private JSONArray page(JSONArray rows, Map<String, String> request) throws Exception {
		int size = data.getInt("page_size");
		int from = (Integer.parseInt(request.get("page_id")) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = Math.max(from, 0); i < Math.min(from + size, rows.length()); i++) {
			page.put(rows.get(i));
		}
		return page;
	}

	/**
	 * Pictures (one placeholder serves for all), stat, player and product pages, and the update.
	 */
	private void file(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith(".png") || path.endsWith(".jpg")) {
			reply(exchange, "image/png", Files.readAllBytes(new File(dir, "placeholder.png").toPath()));
		} else if (path.endsWith(".apk")) {
			// The update: the app's own package as aapt built it, unsigned
			reply(exchange, "application/vnd.android.package-archive", Files.readAllBytes(new File(dir, "../target/resources.ap_").toPath()));
		} else {
			String query = exchange.getRequestURI().getQuery();
			reply(exchange, "text/html", "<html><body><p>" + path + (query == null ? "" : " " + query) + "</p></body></html>");
		}
	}

	private static void reply(HttpExchange exchange, String type, String body) throws IOException {
		reply(exchange, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream output = exchange.getResponseBody();
		output.write(body);
		output.close();
	}

	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : "stubs");
		StubServer server = new StubServer(dir, Integer.getInteger("stubs.port", 0));
		System.out.println("stub server: listening at " + server.getBase());
	}
}
