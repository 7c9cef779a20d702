// Stand-in for the feed service's search and stream API and for the app store's details page,
// which can't be reached here. It answers from feeds.json beside it, on a free port of this
// machine; the app reaches it through the system properties feed.service and store.service.
package feedservice;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedServer implements HttpHandler {
	private static final int PAGE = 20;

	static class Feed {
		String title;
		String feedId;
		/** Each article is its title, its link and, where it has one, its image. */
		List<List<String>> articles;
	}

	static class Data {
		Map<String, String> apps;
		List<Feed> feeds;
	}

	private final Gson mGson = new Gson();
	private final Data mData;
	private final HttpServer mServer;

	private FeedServer() throws IOException {
		mData = mGson.fromJson(new InputStreamReader(
				FeedServer.class.getResourceAsStream("feeds.json"), "UTF-8"), Data.class);
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	/** Starts a server on a free port of this machine. */
	public static FeedServer start() throws IOException {
		return new FeedServer();
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** Sets the version that the store page shows for a package; null shows a page with none. */
	public void setVersion(String pkg, String version) {
		mData.apps.put(pkg, version);
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		// The app's search asks for its endpoint's root, with a slash at the end.
		String path = exchange.getRequestURI().getPath().replaceAll("(.)/$", "$1");
		String body = null;
		String type = "application/json";
		if (path.equals("/v3/search/feeds")) {
			body = search(query.get("q"), Integer.parseInt(query.get("n")));
		} else if (path.equals("/v3/streams/contents")) {
			body = stream(query.get("streamId"), query.get("continuation"));
		} else if (path.equals("/store/apps/details") && mData.apps.containsKey(query.get("id"))) {
			String version = mData.apps.get(query.get("id"));
			body = "<html><body><h1>" + query.get("id") + "</h1>" + (version == null ? ""
					: "<div itemprop=\"softwareVersion\"> " + version + " </div>") + "</body></html>";
			type = "text/html";
		}
		byte[] bytes = (body == null ? "not found" : body).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The feeds whose title or id holds q, ignoring case, at most n of them. */
	private String search(String q, int n) {
		String word = q == null ? "" : q.toLowerCase();
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		for (Feed feed : mData.feeds) {
			if (results.size() >= n)
				break;
			if (feed.title.toLowerCase().contains(word) || feed.feedId.toLowerCase().contains(word)) {
				Map<String, String> result = new LinkedHashMap<String, String>();
				result.put("feedId", feed.feedId);
				result.put("title", feed.title);
				results.add(result);
			}
		}
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("results", results);
		return mGson.toJson(answer);
	}

	/** A page of a feed's articles from the continuation on; null for an unknown feed. */
	private String stream(String streamId, String continuation) {
		for (Feed feed : mData.feeds) {
			if (!feed.feedId.equals(streamId))
				continue;
			int from = continuation == null || continuation.isEmpty() ? 0 : Integer.parseInt(continuation);
			int to = Math.min(from + PAGE, feed.articles.size());
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (List<String> article : feed.articles.subList(from, to)) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("title", article.get(0));
				if (article.size() > 2)
					item.put("visual", single("url", article.get(2)));
				List<Object> alternate = new ArrayList<Object>();
				alternate.add(single("href", article.get(1)));
				item.put("alternate", alternate);
				items.add(item);
			}
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("items", items);
			if (to < feed.articles.size())
				answer.put("continuation", String.valueOf(to));
			return mGson.toJson(answer);
		}
		return null;
	}

	private static Map<String, String> single(String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		return map;
	}
}
