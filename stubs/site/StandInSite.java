/*
 * Stand-in for the outside servers that the app reads: the sales site (sale page, search page and
 * images), the store's item pages with their discount countdown, the community site's wish list
 * pages and the image hosts. Built from the data file given as its argument, read anew on every
 * request. JDK only; run as its own process with `java stubs/site/StandInSite.java DATA`, it
 * listens on this machine's loopback, port 80, where stubs/hosts points the app's host names.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Answers each request by reading the data file again into items and wish-list lines, then picking
 * a page by host and path: any .jpg or .png path gets a generated image, the sales host's root and
 * search.php get the sale list, store paths holding an app or sub id get that item's page, and
 * community wish-list paths get the listed apps of that user. Search keeps titles holding the
 * lower-cased term. A malformed data line or failed date parse ends in a 500 page showing the
 * exception text, and anything unmatched gets a 404.
 */
public class StandInSite {
	private static final String SALES_HOST = "http://sales-tracker.example/";
	private static final String STORE_HOST = "http://store.steampowered.com/";
	private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)\\.");
	private static final Pattern ID = Pattern.compile("(app|sub)s?[_/](\\d+)");

	private static File data;

	static class Item {
		String id, kind, original, ends, compare, title;
		int best, current;

		boolean onSale() {
			return current > 0;
		}

		String number() {
			return id.substring(4);
		}

		String storeLink() {
			return STORE_HOST + id.substring(0, 3) + "/" + number() + "/";
		}

		String price(int percent) {
			double cents = Math.round(Double.parseDouble(original.substring(1)) * (100 - percent));
			return String.format(Locale.US, "$%.2f", cents / 100);
		}
	}

	public static void main(String[] args) throws IOException {
		data = new File(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/", StandInSite::handle);
		server.start();
		System.out.println("stand-in site ready");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		String query = exchange.getRequestURI().getRawQuery();
		try {
			List<Item> items = new ArrayList<>();
			List<String> wishLists = new ArrayList<>();
			for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.split("\t");
				if (f[0].equals("item")) {
					Item item = new Item();
					item.id = f[1];
					item.kind = f[2];
					item.original = f[3];
					item.best = Integer.parseInt(f[4]);
					item.current = Integer.parseInt(f[5]);
					item.ends = f[6];
					item.compare = f[7];
					item.title = f[8];
					items.add(item);
				} else if (f[0].equals("wishlist")) {
					wishLists.add(line);
				}
			}
			if (path.matches(".*\\.(jpg|png)")) {
				send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image(path));
			} else if (host.equals("sales-tracker.example") && path.equals("/")) {
				String time = format("MMM dd, yyyy h:mm a z", new Date(data.lastModified()));
				sendHtml(exchange, 200, salePage("Sales as of " + time, items, null));
			} else if (host.equals("sales-tracker.example") && path.equals("/search.php")) {
				String term = query == null ? "" : URLDecoder.decode(query.replaceFirst("^term=", ""), "UTF-8");
				sendHtml(exchange, 200, salePage("Sale Search", items, term.toLowerCase(Locale.US)));
			} else if (host.equals("store.steampowered.com") && find(items, path) != null) {
				sendHtml(exchange, 200, storePage(find(items, path)));
			} else if (host.equals("steamcommunity.com") && path.matches("/id/[^/]+/wishlist/?")) {
				String user = path.split("/")[2];
				for (String line : wishLists) {
					String[] f = line.split("\t");
					if (f[1].equals(user)) {
						sendHtml(exchange, 200, wishListPage(items, f[2].split(" ")));
						return;
					}
				}
				sendHtml(exchange, 404, "<html><body>No such user</body></html>");
			} else {
				sendHtml(exchange, 404, "<html><body>Not found</body></html>");
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendHtml(exchange, 500, "<html><body>" + e + "</body></html>");
		}
	}

	private static Item find(List<Item> items, String path) {
		Matcher matcher = ID.matcher(path);
		if (matcher.find()) {
			for (Item item : items) {
				if (item.id.equals(matcher.group(1) + "_" + matcher.group(2))) {
					return item;
				}
			}
		}
		return null;
	}

	/** The items on sale, games first as the site lists them; a term keeps the titles holding it. */
	private static String salePage(String header, List<Item> items, String term) {
		StringBuilder html = new StringBuilder("<html><body><div id=\"leftcol_content_header\">")
				.append(escape(header)).append("</div><div id=\"leftcol_content\">");
		for (Item item : items) {
			if (!item.onSale() || (term != null && !item.title.toLowerCase(Locale.US).contains(term))) {
				continue;
			}
			html.append("<div class=\"").append(item.kind.equals("dlc") ? "tab_row dlc" : "tab_row").append("\">")
					.append("<div class=\"tab_item_img\"><img src=\"images/steam/").append(item.id).append(".jpg\"></div>")
					.append("<h4>").append(escape(item.title)).append("</h4>")
					.append("<div class=\"discount_pct\">-").append(item.best).append("%</div>")
					.append("<div class=\"discount_original_price\">").append(item.original).append("</div>")
					.append("<div class=\"discount_final_price\">").append(item.price(item.best)).append("</div>");
			if (item.current != item.best) {
				html.append("<div class=\"tab_discount discount_pct meh\">-").append(item.current).append("%</div>");
			}
			html.append("<div class=\"tab_price\"><span class=\"discount_original_price\">").append(item.original)
					.append("</span><span class=\"price\">").append(item.price(item.current)).append("</span>");
			if (!item.compare.equals("-")) {
				html.append("<span class=\"price meh\">").append(item.compare).append("</span>");
			}
			html.append("</div><div class=\"tab_graph\"><img src=\"images/graphs/").append(item.id).append("_300x60.png\"></div>")
					.append("<div class=\"tab_overlay\"><a href=\"").append(item.storeLink()).append("\" name=\"")
					.append(item.id).append("\"></a></div></div>");
		}
		return html.append("</div></body></html>").toString();
	}

	private static String storePage(Item item) throws Exception {
		// The item page holds only the title, the countdown when the item is on sale, and the
		// current price, far less than a real store page carries.
		StringBuilder html = new StringBuilder("<html><body><h2>").append(escape(item.title)).append("</h2>");
		if (item.onSale()) {
			SimpleDateFormat parse = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			parse.setTimeZone(TimeZone.getTimeZone("UTC"));
			html.append("<p class=\"game_purchase_discount_countdown\">Offer ends ")
					.append(format("MMMM d, h:mm a z", parse.parse(item.ends))).append("</p>");
		}
		return html.append("<div class=\"price\">").append(item.price(item.current)).append("</div></body></html>").toString();
	}

	private static String wishListPage(List<Item> items, String[] ids) {
		StringBuilder html = new StringBuilder("<html><body><div id=\"wishlist_items\">");
		for (Item item : items) {
			if (!item.id.startsWith("app_") || !Arrays.asList(ids).contains(item.number())) {
				continue;
			}
			html.append("<div class=\"wishlistRow\" id=\"game_").append(item.number()).append("\">")
					.append("<div class=\"gameLogo\"><img src=\"http://cdn4.steampowered.com/v/gfx/apps/")
					.append(item.number()).append("/capsule_184x69.jpg\"></div>")
					.append("<h4>").append(escape(item.title)).append("</h4>")
					.append(item.onSale() ? "<div class=\"discount_final_price\">" : "<div class=\"price\">")
					.append(item.price(item.current)).append("</div></div>");
		}
		return html.append("</div></body></html>").toString();
	}

	/** A plain image of the size in the path (a default one else), in a colour drawn from the id in it. */
	private static byte[] image(String path) throws IOException {
		Matcher size = SIZE.matcher(path);
		int width = size.find() ? Integer.parseInt(size.group(1)) : 184;
		int height = size.find(0) ? Integer.parseInt(size.group(2)) : 69;
		Matcher id = ID.matcher(path);
		int seed = id.find() ? Integer.parseInt(id.group(2)) : path.hashCode();
		Color color = Color.getHSBColor((seed * 37 % 360) / 360f, 0.6f, 0.8f);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Every pixel gets the same colour, so banners, capsules and price graphs all come
				// back as flat blocks instead of the artwork and graphs the real hosts serve.
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, path.endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}

	private static String format(String pattern, Date date) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void sendHtml(HttpExchange exchange, int status, String html) throws IOException {
		send(exchange, status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
