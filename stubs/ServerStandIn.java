// Stands in for the app's web server: its XML feeds, posted ads and searches, sold and deleted ads,
// view counts, the SMS gateway (messages are only recorded) and the image folders.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ServerStandIn {

	/** Ads per page, as the screens page them (Personal_Advs 10 rows; Market_Advs 15; special offers more than 10). */
	static final int PERSONAL_PAGE = 10, MARKET_PAGE = 15;

	/** Table name to rows by ID; a stored row is never changed, only replaced. */
	private final Map<String, Map<String, Map<String, String>>> tables = new HashMap<>();
	/** View counts by "type/id" (type 1 market ad, 2 personal ad, 3 banner). */
	public final Map<String, Integer> views = new ConcurrentHashMap<>();
	/** Messages the SMS gateway was asked to send: the posted fields mob, msg, deviceid, type. */
	public final List<Map<String, String>> sms = Collections.synchronizedList(new ArrayList<>());
	private final File dataDir;
	private File uploads;
	private long lastChange = 10000;
	private HttpServer server;
	private ExecutorService executor;

	public ServerStandIn() {
		dataDir = null;
	}

	/** Loads every dataDir/Table.xml (Rows/Row as in the feeds); images come from dataDir/images. */
	public ServerStandIn(File dataDir) throws IOException {
		this.dataDir = dataDir;
		File[] files = dataDir.listFiles((d, n) -> n.endsWith(".xml"));
		if (files == null)
			throw new FileNotFoundException(dataDir.getPath());
		Arrays.sort(files);
		for (File f : files) {
			NodeList rows;
			try {
				rows = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName("Row");
			} catch (Exception e) {
				throw new IOException(f.getPath(), e);
			}
			for (int i = 0; i < rows.getLength(); i++) {
				Map<String, String> row = new LinkedHashMap<>();
				for (Node n = rows.item(i).getFirstChild(); n != null; n = n.getNextSibling())
					if (n.getNodeType() == Node.ELEMENT_NODE)
						row.put(n.getNodeName(), n.getTextContent());
				put(f.getName().replace(".xml", ""), row);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		(args.length > 0 ? new ServerStandIn(new File(args[0])) : new ServerStandIn()).start();
		System.out.println("Server stand-in listening on 127.0.0.1:80");
	}

	public void start() throws IOException {
		for (int i = 0; server == null; i++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			} catch (BindException e) {
				if (i == 20)
					throw e;
				try {
					Thread.sleep(250);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** Adds the row (a new ID, or none: the next one) or replaces the row with its ID; null values are left out. Returns it as stored. */
	public synchronized Map<String, String> put(String table, Map<String, String> row) {
		Map<String, Map<String, String>> t = tables.computeIfAbsent(table, k -> new LinkedHashMap<>());
		Map<String, String> r = new LinkedHashMap<>();
		if (row.get("ID") == null)
			r.put("ID", nextId(table));
		row.forEach((k, v) -> {
			if (v != null)
				r.put(k, v);
		});
		r.put("LastChange", String.valueOf(++lastChange));
		r.put("LastChangeType", t.containsKey(r.get("ID")) ? "2" : "1");
		t.put(r.get("ID"), r);
		return new LinkedHashMap<>(r);
	}

	/** put(table, row) with the row given as field, value, field, value... */
	public Map<String, String> put(String table, String... fieldValuePairs) {
		Map<String, String> r = new LinkedHashMap<>();
		for (int i = 0; i + 1 < fieldValuePairs.length; i += 2)
			r.put(fieldValuePairs[i], fieldValuePairs[i + 1]);
		return put(table, r);
	}

	/** Keeps the row as a tombstone (LastChangeType 3); false if there was no such row. */
	public synchronized boolean delete(String table, String id) {
		Map<String, String> r = row(table, id);
		if (r == null)
			return false;
		r = new LinkedHashMap<>(r);
		r.put("LastChange", String.valueOf(++lastChange));
		r.put("LastChangeType", "3");
		tables.get(table).put(id, r);
		return true;
	}

	/** Copies of the table's rows, tombstones included. */
	public synchronized List<Map<String, String>> rows(String table) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> r : tables.getOrDefault(table, Collections.emptyMap()).values())
			l.add(new LinkedHashMap<>(r));
		return l;
	}

	private synchronized Map<String, String> row(String table, String id) {
		Map<String, String> r = tables.getOrDefault(table, Collections.emptyMap()).get(id);
		return r == null || deleted(r) ? null : r;
	}

	private synchronized String nextId(String table) {
		long max = 0;
		for (String id : tables.getOrDefault(table, Collections.emptyMap()).keySet())
			max = Math.max(max, num(id, 0));
		return String.valueOf(max + 1);
	}

	private static boolean deleted(Map<String, String> r) {
		return "3".equals(r.get("LastChangeType"));
	}

	private static long num(String s, long otherwise) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** Rows changed after lastChange, the latest change first; tombstones only in change feeds. */
	private synchronized List<Map<String, String>> changes(String table, Map<String, String> q, boolean tombstones, Predicate<Map<String, String>> p) {
		long since = num(q.get("lastChange"), 0);
		return tables.getOrDefault(table, Collections.emptyMap()).values().stream()
				.filter(r -> (tombstones || !deleted(r)) && num(r.get("LastChange"), 0) > since).filter(p)
				.sorted(Comparator.comparingLong((Map<String, String> r) -> num(r.get("LastChange"), 0)).reversed())
				.collect(Collectors.toList());
	}

	/** Up to size live rows with an ID below the given one (none: no bound), highest ID first. */
	private synchronized List<Map<String, String>> page(String table, String below, int size, Predicate<Map<String, String>> p) {
		long max = num(below, Long.MAX_VALUE);
		return tables.getOrDefault(table, Collections.emptyMap()).values().stream()
				.filter(r -> !deleted(r) && num(r.get("ID"), 0) < max).filter(p)
				.sorted(Comparator.comparingLong((Map<String, String> r) -> num(r.get("ID"), 0)).reversed())
				.limit(size).collect(Collectors.toList());
	}

	/** Live rows in stored order. */
	private synchronized List<Map<String, String>> live(String table) {
		return tables.getOrDefault(table, Collections.emptyMap()).values().stream().filter(r -> !deleted(r)).collect(Collectors.toList());
	}

	private static boolean approved(Map<String, String> r) {
		return "true".equalsIgnoreCase(r.get("Approved"));
	}

	private List<Map<String, String>> searchAds(String id) {
		Map<String, String> s = row("SearchResult", id);
		if (s == null)
			return Collections.emptyList();
		List<String> words = new ArrayList<>();
		for (String k : new String[] { "KeyWord1", "KeyWord2", "KeyWord3" })
			if (s.get(k) != null && !s.get(k).trim().isEmpty())
				words.add(s.get(k).trim().toLowerCase());
		return page("PersonalAds", null, Integer.MAX_VALUE, r -> approved(r) && s.get("SubCategoryID") != null
				&& s.get("SubCategoryID").equals(r.get("SubCategoryID"))
				&& (words.isEmpty() || words.stream().anyMatch(w -> r.getOrDefault("Description", "").toLowerCase().contains(w))));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			int images = path.indexOf("/Images/");
			if (images >= 0) {
				image(ex, path.substring(images + 8).split("/"));
				return;
			}
			switch (path.substring(path.lastIndexOf('/') + 1)) {
			case "xmlCompanies.aspx":
				String id = q.getOrDefault("id", "0");
				xml(ex, changes("Companies", q, true, r -> id.equals("0") || id.equals(r.get("ID"))));
				break;
			case "xmlCategories.aspx":
				String compid = q.getOrDefault("compid", "-1");
				xml(ex, changes("Categories", q, compid.equals("-1"), r -> compid.equals(r.get("CompanyID"))));
				break;
			case "xmlSubCategories.aspx":
				String catid = q.getOrDefault("catid", "0");
				xml(ex, changes("SubCategories", q, true, r -> catid.equals("0") || catid.equals(r.get("CategoryID"))));
				break;
			case "xmlBanners.aspx":
				xml(ex, changes("Banner", q, true, r -> true));
				break;
			case "xmlPersonalAds.aspx":
				xml(ex, page("PersonalAds", q.get("minid"), PERSONAL_PAGE, r -> approved(r) && Objects.equals(r.get("CategoryID"), q.get("catid"))));
				break;
			case "xmlMarketAds.aspx":
				xml(ex, page("MarketAds", q.get("minid"), MARKET_PAGE, r -> Objects.equals(r.get("CompanyID"), q.get("compid"))));
				break;
			case "xmlSpecialOffers.aspx":
				xml(ex, page("MarketAds", q.get("maxid"), MARKET_PAGE, r -> Objects.equals(r.get("Offer"), q.get("offer"))));
				break;
			case "xmlMyAds.aspx":
				xml(ex, page("PersonalAds", null, Integer.MAX_VALUE, r -> Objects.equals(r.get("UserID"), q.get("userid"))));
				break;
			case "xmlSearchResult.aspx":
				xml(ex, page("SearchResult", null, Integer.MAX_VALUE, r -> Objects.equals(r.get("UserID"), q.get("userid"))));
				break;
			case "xmlSearchAds.aspx":
				xml(ex, searchAds(q.get("id")));
				break;
			case "xmlCountries.aspx":
				xml(ex, live("Countries"));
				break;
			case "xmlContact.xml":
				xml(ex, live("Contact"));
				break;
			case "frmAbout.aspx":
				File about = new File(dataDir, "about.html");
				if (dataDir != null && about.isFile())
					send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(about.toPath()));
				else
					send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
				break;
			case "frmViewCount.aspx":
				String key = q.get("type") + "/" + q.get("id");
				if ("1".equals(q.get("addOne")))
					views.merge(key, 1, Integer::sum);
				send(ex, 200, "application/json; charset=utf-8", ("{\"NumViewd\":\"" + views.getOrDefault(key, 0) + "\"}").getBytes(UTF_8));
				break;
			case "frmPostPersonalAdsAndroid.aspx":
				text(ex, 200, postAd(form(ex)));
				break;
			case "frmPostPersonalSearch.aspx":
				Map<String, String> f = form(ex);
				Map<String, String> sub = row("SubCategories", f.get("subcatid"));
				text(ex, 200, put("SearchResult", "UserID", f.get("userid"), "CategoryID", sub == null ? null : sub.get("CategoryID"),
						"SubCategoryID", f.get("subcatid"), "KeyWord1", f.get("keyword1"), "KeyWord2", f.get("keyword2"),
						"KeyWord3", f.get("keyword3"), "Notify", f.get("notif"), "EntryDate", today()).get("ID"));
				break;
			case "frmSold.aspx":
				f = form(ex);
				if (sold(f.get("id"), "1".equals(f.get("status"))))
					text(ex, 200, "1");
				else
					text(ex, 404, "Not found");
				break;
			case "frmSMS.aspx":
				sms.add(form(ex));
				text(ex, 200, "1");
				break;
			case "frmDeleteAd.aspx":
				if (delete("PersonalAds", q.get("id")))
					xml(ex, Collections.emptyList());
				else
					text(ex, 404, "Not found");
				break;
			default:
				text(ex, 404, "Not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			text(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private synchronized boolean sold(String id, boolean sold) {
		Map<String, String> ad = row("PersonalAds", id);
		if (ad == null)
			return false;
		ad = new LinkedHashMap<>(ad);
		ad.put("Sold", String.valueOf(sold));
		put("PersonalAds", ad);
		return true;
	}

	/** Stores a posted personal ad, waiting for approval, with its base64 images img1..img4 as files. */
	private String postAd(Map<String, String> f) throws IOException {
		Map<String, byte[]> images = new LinkedHashMap<>();
		for (int i = 1; i <= 4; i++)
			if (f.get("img" + i) != null)
				images.put(i + "", Base64.getMimeDecoder().decode(f.get("img" + i)));
		synchronized (this) {
			String id = nextId("PersonalAds");
			Map<String, String> ad = new LinkedHashMap<>();
			ad.put("ID", id);
			ad.put("UserID", f.get("userid"));
			ad.put("CategoryID", f.get("catid"));
			ad.put("Description", f.get("desc"));
			ad.put("Phone", f.get("tel"));
			ad.put("Price", f.get("price"));
			ad.put("Email", f.get("email"));
			ad.put("Name", f.get("name"));
			ad.put("EntryDate", today());
			if (!images.isEmpty()) {
				if (uploads == null) {
					uploads = Files.createTempDirectory("stand-in").toFile();
					uploads.deleteOnExit();
				}
				File dir = new File(uploads, "PersonalAds/" + id);
				dir.getParentFile().mkdir();
				dir.getParentFile().deleteOnExit();
				dir.mkdir();
				dir.deleteOnExit();
				for (Map.Entry<String, byte[]> e : images.entrySet()) {
					File file = new File(dir, "img" + e.getKey() + ".png");
					Files.write(file.toPath(), e.getValue());
					file.deleteOnExit();
					ad.put("File_Name" + e.getKey(), file.getName());
				}
			}
			ad.put("Sold", "false");
			ad.put("Approved", "false");
			return put("PersonalAds", ad).get("ID");
		}
	}

	/** Folder/file, or (ad folders) Folder/adId/file of a live ad naming that file: uploaded, else a sample file. */
	private void image(HttpExchange ex, String[] p) throws IOException {
		File file = null;
		if (dataDir != null && p.length == 2 && Arrays.asList("Banners", "Categories", "Companies").contains(p[0]))
			file = new File(dataDir, "images/" + p[0] + "/" + p[1]);
		else if (p.length == 3 && (p[0].equals("MarketAds") || p[0].equals("PersonalAds"))) {
			Map<String, String> ad = row(p[0], p[1]);
			if (ad != null && Arrays.asList(ad.get("File_Name1"), ad.get("File_Name2"), ad.get("File_Name3"), ad.get("File_Name4")).contains(p[2])) {
				file = uploads == null ? null : new File(uploads, p[0] + "/" + p[1] + "/" + p[2]);
				if ((file == null || !file.isFile()) && dataDir != null)
					file = new File(dataDir, "images/" + p[0] + "/" + p[2]);
			}
		}
		if (file != null && file.isFile())
			send(ex, 200, file.getName().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
		else
			text(ex, 404, "Not found");
	}

	private static String today() {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&"))
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
				}
		return q;
	}

	/** The multipart/form-data fields of the request, by name, as UTF-8 text. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = null;
		for (String param : type == null ? new String[0] : type.split(";"))
			if (param.trim().startsWith("boundary="))
				boundary = param.trim().substring(9).replace("\"", "");
		if (boundary == null)
			return f;
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		for (String part : body.split("--" + Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (end < 0 || name < 0 || name > end)
				continue;
			String value = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			f.put(new String(part.substring(name + 6, part.indexOf('"', name + 6)).getBytes(ISO_8859_1), UTF_8),
					new String(value.getBytes(ISO_8859_1), UTF_8));
		}
		return f;
	}

	private static void xml(HttpExchange ex, List<Map<String, String>> rows) throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Rows>\n");
		for (Map<String, String> r : rows) {
			b.append("<Row>");
			r.forEach((k, v) -> b.append('<').append(k).append('>').append(escape(v)).append("</").append(k).append('>'));
			b.append("</Row>\n");
		}
		send(ex, 200, "text/xml; charset=utf-8", b.append("</Rows>\n").toString().getBytes(UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static void text(HttpExchange ex, int code, String s) throws IOException {
		send(ex, code, "text/plain; charset=utf-8", s.getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
