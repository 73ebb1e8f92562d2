/*
 * Stand-in for the app's backends, which can't be reached here: the JSON command server (form
 * fields cmd/data), the XML query server (form field xml), the picture hosts and the update file.
 * Test scope only. Every reply is computed from the data file (stubs/server/data.json) and the
 * request. The app reaches it through the JVM's http proxy settings and the system property
 * yggk.query.path (see ServerRule in src/test/java).
 */
package cn.ralvirel.yggk.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInServer {
	public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "data.json");
	/** Recruit plan schools per page, as the app's plan list expects. */
	static final int PLAN_PAGE = 30;

	/** The data file's content; tests may change it (e.g. newest.version) while the server runs. */
	public final JsonObject data;
	/** save_feedback data objects, in the order received. */
	public final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** propose_submit fields (propose_content, propose_contact), in the order received. */
	public final List<Map<String, String>> proposals = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final Gson gson = new Gson();
	private HttpServer http;
	private ExecutorService pool;

	public StandInServer() throws IOException {
		this(DEFAULT_DATA);
	}

	public StandInServer(Path dataFile) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Starts on a free loopback port and returns it. */
	public int start() throws IOException {
		return start(0);
	}

	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
		return getPort();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	/** Starts the server alone: [port [data file]]; prints the proxy settings to use. */
	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
		int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port
				+ " -Dyggk.query.path=http://127.0.0.1:" + port + "/indexdo");
	}

	// ---- routing ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod())) {
				Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (form.containsKey("cmd")) {
					send(ex, 200, "application/json; charset=UTF-8", gson.toJson(command(form.get("cmd"), form.get("data"))).getBytes(StandardCharsets.UTF_8));
				} else if (form.containsKey("xml")) {
					send(ex, 200, "text/xml; charset=UTF-8", query(form.get("xml")).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 400, "text/plain", "no cmd or xml field".getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.matches("(?i).*\\.(png|jpe?g|gif)(!.*)?")) {
				send(ex, 200, "image/png", picture(path));
			} else if (path.toLowerCase().endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", updateFile(path));
			} else {
				send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** A small solid PNG whose colour follows from the path. */
	private static byte[] picture(String path) throws IOException {
		// Every image path gets a generated 16-pixel solid PNG, whatever extension it names, with
		// its colour taken from the path's hash; the real picture hosts serve the stored picture.
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(path.hashCode() & 0xFFFFFF);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** newest.size bytes that name the file and the version. */
	private byte[] updateFile(String path) {
		JsonObject newest = data.getAsJsonObject("newest");
		byte[] head = ("stand-in update " + path + " version " + newest.get("version").getAsInt() + "\n").getBytes(StandardCharsets.UTF_8);
		// A single text line padded with zero bytes up to newest.size, not an installable package
		// like the real update file.
		byte[] file = new byte[Math.max(head.length, newest.get("size").getAsInt())];
		System.arraycopy(head, 0, file, 0, head.length);
		return file;
	}

	// ---- JSON commands ----

	/** Bad or missing argument in a command's data. */
	static class BadArgument extends RuntimeException {
		BadArgument(String message) {
			super(message);
		}
	}

	JsonObject command(String cmd, String dataText) {
		try {
			JsonObject args = dataText == null || dataText.isEmpty() ? new JsonObject() : JsonParser.parseString(dataText).getAsJsonObject();
			JsonObject reply = new JsonObject();
			reply.addProperty("ret", 0);
			switch (cmd) {
			case "channel":
				reply.add("list", data.get("sections"));
				break;
			case "slideshow":
				reply.add("list", orEmpty(data.getAsJsonObject("slides").get(String.valueOf(intArg(args, "channel")))));
				break;
			case "news":
				reply.add("list", page(orEmpty(data.getAsJsonObject("news").get(String.valueOf(intArg(args, "channel")))),
						intArg(args, "page"), intArg(args, "size")));
				break;
			case "news_album": {
				JsonElement album = data.getAsJsonObject("albums").get(String.valueOf(intArg(args, "id")));
				if (album == null) {
					return error(3, "没有该图集");
				}
				reply.add("list", album);
				break;
			}
			case "newssearch":
				reply.add("list", page(search(stringArg(args, "words")), intArg(args, "index"), intArg(args, "size")));
				break;
			case "keywords": {
				JsonArray list = new JsonArray();
				for (JsonElement word : data.getAsJsonArray("keywords")) {
					JsonObject item = new JsonObject();
					item.add("keyword", word);
					list.add(item);
				}
				reply.add("list", list);
				break;
			}
			case "save_feedback":
				if (!args.has("content") || args.get("content").getAsString().trim().isEmpty()) {
					return error(4, "反馈内容不能为空");
				}
				feedback.add(args);
				break;
			case "check_version": {
				JsonObject newest = data.getAsJsonObject("newest");
				boolean newer = newest.get("version").getAsInt() > intArg(args, "version");
				reply.addProperty("isupdate", newer ? 1 : 0);
				reply.addProperty("forceupdate", newer ? newest.get("force").getAsInt() : 0);
				if (newer) {
					reply.add("url", newest.get("url"));
					reply.add("msglog", newest.get("log"));
				}
				break;
			}
			case "countdown":
				countdown(reply);
				break;
			case "subject":
				reply.add("list", page(data.getAsJsonArray("subjects"), intArg(args, "page"), intArg(args, "size")));
				break;
			case "subject_channel": {
				int subject = intArg(args, "channel");
				JsonArray list = new JsonArray();
				for (JsonElement e : data.getAsJsonArray("subject_sections")) {
					if (e.getAsJsonObject().get("subject").getAsInt() == subject) {
						JsonObject section = e.getAsJsonObject().deepCopy();
						section.remove("subject");
						list.add(section);
					}
				}
				reply.add("list", list);
				break;
			}
			case "subject_news": {
				// channel is the subject, category its section, as SubjectActivity / NewsListFragment send them
				int subject = intArg(args, "channel");
				int section = intArg(args, "category");
				JsonArray list = new JsonArray();
				for (JsonElement e : data.getAsJsonArray("subject_news")) {
					JsonObject n = e.getAsJsonObject();
					if (n.get("subject").getAsInt() == subject && n.get("section").getAsInt() == section) {
						list.add(n);
					}
				}
				reply.add("list", page(list, intArg(args, "page"), intArg(args, "size")));
				break;
			}
			case "calendar_event":
				reply.add("list", events(intArg(args, "year"), intArg(args, "month")));
				break;
			default:
				return error(1, "未知命令: " + cmd);
			}
			return reply;
		} catch (BadArgument e) {
			return error(2, e.getMessage());
		} catch (RuntimeException e) {
			// unreadable data: not a JSON object, or an argument of the wrong kind
			return error(2, "参数错误: " + e.getMessage());
		}
	}

	private static JsonObject error(int ret, String err) {
		JsonObject reply = new JsonObject();
		reply.addProperty("ret", ret);
		reply.addProperty("err", err);
		return reply;
	}

	/** An int argument, sent as a JSON number or as a numeric string. */
	private static int intArg(JsonObject args, String name) {
		try {
			return Integer.parseInt(stringArg(args, name));
		} catch (NumberFormatException e) {
			throw new BadArgument("参数" + name + "不是整数");
		}
	}

	private static String stringArg(JsonObject args, String name) {
		if (!args.has(name) || args.get(name).isJsonNull()) {
			throw new BadArgument("缺少参数" + name);
		}
		return args.get(name).getAsString().trim();
	}

	private static JsonArray orEmpty(JsonElement list) {
		return list == null ? new JsonArray() : list.getAsJsonArray();
	}

	/** Page 0 and 1 are both the first page. */
	private static JsonArray page(JsonArray all, int page, int size) {
		if (size <= 0 || page < 0) {
			throw new BadArgument("页码或每页条数错误");
		}
		JsonArray list = new JsonArray();
		for (int i = Math.max(page - 1, 0) * size; i < all.size() && list.size() < size; i++) {
			list.add(all.get(i));
		}
		return list;
	}

	/** News of every channel whose title holds each of the words, each news once. */
	private JsonArray search(String words) {
		if (words.isEmpty()) {
			throw new BadArgument("搜索词为空");
		}
		Map<Integer, JsonElement> found = new LinkedHashMap<Integer, JsonElement>();
		for (Map.Entry<String, JsonElement> channel : data.getAsJsonObject("news").entrySet()) {
			for (JsonElement e : channel.getValue().getAsJsonArray()) {
				String title = e.getAsJsonObject().get("title").getAsString();
				boolean all = true;
				for (String word : words.split("\\s+")) {
					all &= title.contains(word);
				}
				if (all) {
					found.putIfAbsent(e.getAsJsonObject().get("id").getAsInt(), e);
				}
			}
		}
		JsonArray list = new JsonArray();
		found.values().forEach(list::add);
		return list;
	}

	/** The next exam date (data exam.month / exam.day) and the days left until it from today. */
	private void countdown(JsonObject reply) {
		JsonObject exam = data.getAsJsonObject("exam");
		LocalDate today = LocalDate.now();
		LocalDate date = today.withMonth(exam.get("month").getAsInt()).withDayOfMonth(exam.get("day").getAsInt());
		if (date.isBefore(today)) {
			date = date.plusYears(1);
		}
		reply.addProperty("type", 1);
		reply.addProperty("date", date.toString());
		reply.addProperty("text", String.format(exam.get("text").getAsString(), ChronoUnit.DAYS.between(today, date)));
	}

	/** Event time of a data event: its month is counted from the current month, its day and hour as given. */
	static ZonedDateTime eventTime(JsonObject event) {
		return LocalDate.now().withDayOfMonth(1).plusMonths(event.get("month").getAsInt())
				.withDayOfMonth(event.get("day").getAsInt()).atTime(event.get("hour").getAsInt(), 0)
				.atZone(ZoneId.systemDefault());
	}

	private JsonArray events(int year, int month) {
		if (month < 1 || month > 12) {
			throw new BadArgument("月份应为1到12");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("events")) {
			ZonedDateTime time = eventTime(e.getAsJsonObject());
			if (time.getYear() == year && time.getMonthValue() == month) {
				JsonObject event = new JsonObject();
				for (String name : new String[] {"id", "title", "url", "top"}) {
					event.add(name, e.getAsJsonObject().get(name));
				}
				event.addProperty("time", time.toInstant().toEpochMilli());
				list.add(event);
			}
		}
		return list;
	}

	// ---- XML queries ----

	/** Error of an XML query, as its code and comment. */
	static class QueryError extends Exception {
		final String code;

		QueryError(String code, String comment) {
			super(comment);
			this.code = code;
		}
	}

	String query(String xml) {
		try {
			Map<String, String> args = new HashMap<String, String>();
			String name;
			try {
				Element request = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
						.getElementsByTagName("req_name").item(0);
				name = request.getAttribute("name");
				for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						args.put(n.getNodeName(), n.getTextContent().trim());
					}
				}
			} catch (Exception e) {
				throw new QueryError("0003", "请求格式错误");
			}
			StringBuilder out = new StringBuilder();
			switch (name) {
			case "cjcx_query": {
				JsonObject examinee = examinee(args);
				if (!examinee.has("score")) {
					throw new QueryError("0001", "成绩暂未发布");
				}
				for (Map.Entry<String, JsonElement> mark : examinee.getAsJsonObject("score").entrySet()) {
					element(out, mark.getKey(), mark.getValue().getAsString());
				}
				break;
			}
			case "lqcx_query": {
				JsonObject examinee = examinee(args);
				if (!examinee.has("schools")) {
					throw new QueryError("0001", "录取结果暂未公布");
				}
				List<JsonObject> schools = new ArrayList<JsonObject>();
				for (JsonElement id : examinee.getAsJsonArray("schools")) {
					schools.add(school(id.getAsString()));
				}
				if (schools.isEmpty()) {
					throw new QueryError("0002", "未查询到录取信息");
				}
				schoolList(out, schools, ",");
				break;
			}
			case "key_school_query":
			case "province_school_query": {
				boolean byKey = name.equals("key_school_query");
				String wanted = required(args, byKey ? "key" : "province_name");
				List<JsonObject> schools = new ArrayList<JsonObject>();
				for (JsonElement e : data.getAsJsonArray("schools")) {
					JsonObject school = e.getAsJsonObject();
					if (byKey ? school.get("name").getAsString().contains(wanted) : school.get("province").getAsString().equals(wanted)) {
						schools.add(school);
					}
				}
				if (schools.isEmpty()) {
					throw new QueryError("0002", "没有找到相关院校");
				}
				schoolList(out, schools, ",");
				break;
			}
			case "school_body_query": {
				JsonObject school = school(required(args, "school_id"));
				if (school == null || !school.has("body")) {
					throw new QueryError("0002", "暂无该院校简介");
				}
				element(out, "school_body", transfor(school.get("body").getAsString()));
				break;
			}
			case "recruit_school_query":
				recruitSchools(out, args);
				break;
			case "recruit_batch_query": {
				Set<String> batches = new LinkedHashSet<String>();
				for (JsonObject row : plan(required(args, "school_id"), null)) {
					batches.add(row.get("batch").getAsString());
				}
				if (batches.isEmpty()) {
					throw new QueryError("0002", "该院校无招生计划");
				}
				element(out, "batch", String.join("|", batches));
				break;
			}
			case "recruit_profession_query": {
				List<String> professions = new ArrayList<String>();
				List<String> sections = new ArrayList<String>();
				for (JsonObject row : plan(required(args, "school_id"), required(args, "batch"))) {
					professions.add(row.get("major").getAsString());
					sections.add(row.get("section").getAsString());
				}
				if (professions.isEmpty()) {
					throw new QueryError("0002", "该批次无招生专业");
				}
				element(out, "profession", String.join("|", professions));
				element(out, "recruit_section", String.join("|", sections));
				break;
			}
			case "recruit_detail_query":
				recruitDetail(out, args);
				break;
			case "propose_submit":
				if (required(args, "propose_content").isEmpty()) {
					throw new QueryError("0003", "建议内容不能为空");
				}
				proposals.add(args);
				break;
			default:
				throw new QueryError("0003", "未知请求: " + name);
			}
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result success=\"true\">" + out + "</result>";
		} catch (QueryError e) {
			StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result success=\"false\"><error code=\"");
			out.append(e.code).append("\">").append(escape(e.getMessage())).append("</error></result>");
			return out.toString();
		}
	}

	private static String required(Map<String, String> args, String name) throws QueryError {
		String value = args.get(name);
		if (value == null) {
			throw new QueryError("0003", "缺少" + name);
		}
		return value;
	}

	/** The examinee with this ID card, name and admission number; 0002 if there is none. */
	private JsonObject examinee(Map<String, String> args) throws QueryError {
		for (JsonElement e : data.getAsJsonArray("examinees")) {
			JsonObject examinee = e.getAsJsonObject();
			if (examinee.get("idcard").getAsString().equalsIgnoreCase(required(args, "idcard"))
					&& examinee.get("name").getAsString().equals(required(args, "name"))
					&& examinee.get("admission_number").getAsString().equals(required(args, "admission_number"))) {
				return examinee;
			}
		}
		throw new QueryError("0002", "没有查询到该考生的信息");
	}

	private JsonObject school(String id) {
		for (JsonElement e : data.getAsJsonArray("schools")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Plan rows of a school, of one batch unless batch is null. */
	private List<JsonObject> plan(String schoolId, String batch) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("plan")) {
			JsonObject row = e.getAsJsonObject();
			if (row.get("school").getAsString().equals(schoolId) && (batch == null || row.get("batch").getAsString().equals(batch))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Schools whose plan matches province, batch, subject (empty: any) and the keywords; 30 a page, pages from 0. */
	private void recruitSchools(StringBuilder out, Map<String, String> args) throws QueryError {
		int page;
		try {
			page = Integer.parseInt(required(args, "pages"));
		} catch (NumberFormatException e) {
			throw new QueryError("0003", "页码错误");
		}
		Set<String> ids = new LinkedHashSet<String>();
		for (JsonElement e : data.getAsJsonArray("plan")) {
			JsonObject row = e.getAsJsonObject();
			JsonObject school = school(row.get("school").getAsString());
			if (matches(args.get("province"), row.get("province"), true) && matches(args.get("batch"), row.get("batch"), true)
					&& matches(args.get("subject"), row.get("subject"), true)
					&& matches(args.get("school_keywords"), school.get("name"), false)
					&& matches(args.get("profession_keywords"), row.get("major"), false)) {
				ids.add(school.get("id").getAsString());
			}
		}
		if (ids.isEmpty()) {
			throw new QueryError("0002", "没有符合条件的招生院校");
		}
		List<JsonObject> schools = new ArrayList<JsonObject>();
		for (String id : new ArrayList<String>(ids).subList(Math.min(page * PLAN_PAGE, ids.size()), Math.min((page + 1) * PLAN_PAGE, ids.size()))) {
			schools.add(school(id));
		}
		if (!schools.isEmpty()) {
			schoolList(out, schools, "|");
		}
	}

	private static boolean matches(String wanted, JsonElement value, boolean equal) {
		return wanted == null || wanted.isEmpty() || (equal ? value.getAsString().equals(wanted) : value.getAsString().contains(wanted));
	}

	private void recruitDetail(StringBuilder out, Map<String, String> args) throws QueryError {
		for (JsonObject row : plan(required(args, "school_id"), required(args, "batch"))) {
			if (row.get("major").getAsString().equals(required(args, "profession"))
					&& row.get("section").getAsString().equals(required(args, "recruit_section"))) {
				element(out, "school_id", row.get("school").getAsString());
				element(out, "school_name", school(row.get("school").getAsString()).get("name").getAsString());
				String[][] fields = {{"major_code", "code"}, {"major_name", "major"}, {"recruit_num", "num"},
						{"recruit_section", "section"}, {"tuition", "tuition"}, {"learn_time", "years"},
						{"major_address", "address"}, {"foreign_language", "language"}, {"requirement", "requirement"},
						{"qualifications", "qualifications"}, {"remark", "remark"}, {"art_result", "art_result"}};
				for (String[] field : fields) {
					if (row.has(field[1])) {
						element(out, field[0], row.get(field[1]).getAsString());
					}
				}
				return;
			}
		}
		throw new QueryError("0002", "没有该专业的招生明细");
	}

	private static void schoolList(StringBuilder out, List<JsonObject> schools, String separator) {
		List<String> ids = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (JsonObject school : schools) {
			ids.add(school.get("id").getAsString());
			names.add(school.get("name").getAsString());
		}
		element(out, "school_id", String.join(separator, ids));
		element(out, "school_name", String.join(separator, names));
	}

	private static void element(StringBuilder out, String name, String text) {
		out.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The school body's own escaping, which the app undoes with XmlTransfor.transback. */
	private static String transfor(String text) {
		return text.replace("&", "#amp;").replace("\"", "#quot;").replace("'", "#apos;").replace("<", "#lt;").replace(">", "#gt;");
	}
}
