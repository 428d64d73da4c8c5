/*
 * Stands for the MDS web API (MDSInteractor.MDS_URL), a server that can't be had: a small replacement serving the
 * JSON:API paths of com.zenrorio.phoenix.mds_api.APIService on 127.0.0.1, computing every answer from a data file
 * (stubs/mds-data.json) and the query. Programmes repeat each day from the data's schedule (times in UTC); their
 * ids are numbers made of the channel's (numeric) id, the day and the slot, as the app's cache keeps them as ints.
 * Only the JDK: run it with `java stubs/com/zenrorio/stubs/mds/MdsServer.java [port] [data file]`.
 */
package com.zenrorio.stubs.mds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MdsServer {
	private static final String PREFIX = "/api/v1/";
	private static final int DEFAULT_PAGE = 5;
	private static final int MAX_DAYS = 31;
	/** The relationships of each resource type: name in the data and in JSON:API, then the type it points at. */
	private static final Map<String, Map<String, String>> RELATIONS = Map.of(
			"categories", Map.of("channels", "channels"),
			"shows", Map.of("genres", "genres", "countries", "countries", "staff", "staff"),
			"staff", Map.of("person", "persons"),
			"programs", Map.of("channel", "channels", "show", "shows", "genres", "genres"));

	private final Map<String, Object> data;
	private HttpServer http;
	private ExecutorService executor;

	public MdsServer(Map<String, Object> data) {
		this.data = data;
	}

	@SuppressWarnings("unchecked")
	public static MdsServer load(String path) throws IOException {
		return new MdsServer((Map<String, Object>) new Json(new String(Files.readAllBytes(Paths.get(path)),
				StandardCharsets.UTF_8)).value());
	}

	/** Serves on 127.0.0.1 at the port (0: any free one); returns the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		executor = Executors.newFixedThreadPool(8);
		http.setExecutor(executor);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		MdsServer server = load(args.length > 1 ? args[1] : "stubs/mds-data.json");
		int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("MDS replacement on http://127.0.0.1:" + port);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object body;
		try {
			if (ex.getRequestMethod().equals("OPTIONS")) {
				ex.getResponseHeaders().set("Allow", "GET, OPTIONS");
				answer(ex, 204, null);
				return;
			}
			body = route(ex);
		} catch (HttpError e) {
			status = e.status;
			body = Map.of("errors", List.of(Map.of("status", String.valueOf(e.status), "title", e.getMessage())));
		} catch (RuntimeException e) {
			status = 500;
			body = Map.of("errors", List.of(Map.of("status", "500", "title", String.valueOf(e))));
		}
		answer(ex, status, Json.write(body));
	}

	private static void answer(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/vnd.api+json");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Object route(HttpExchange ex) throws HttpError {
		if (!ex.getRequestMethod().equals("GET"))
			throw new HttpError(405, "Method not allowed");
		String path = ex.getRequestURI().getRawPath();
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		if (!path.startsWith(PREFIX))
			throw new HttpError(404, "Not found");
		String[] parts = path.substring(PREFIX.length()).split("/");
		String type = parts[0];
		String id = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : null;
		if (parts.length > 2)
			throw new HttpError(404, "Not found");
		if (type.equals("programs")) {
			if (id != null && !id.equals("current_next"))
				throw new HttpError(404, "Not found");
			return page(ex, query, "programs", id != null ? currentNext(query) : programs(query));
		}
		if (!Arrays.asList("categories", "channels", "shows", "staff").contains(type))
			throw new HttpError(404, "Not found");
		if (id == null)
			return page(ex, query, type, table(type));
		Map<String, Object> raw = find(type, id);
		if (raw == null)
			throw new HttpError(404, type + " " + id + " not found");
		return document(type, List.of(raw), false, query);
	}

	private Map<String, Object> page(HttpExchange ex, Map<String, String> query, String type,
			List<Map<String, Object>> all) throws HttpError {
		int offset = number(query.getOrDefault("page[offset]", "0"));
		String limitParam = query.getOrDefault("page[limit]", String.valueOf(DEFAULT_PAGE));
		int limit = limitParam.equals("all") ? Integer.MAX_VALUE : number(limitParam);
		int end = (int) Math.min(all.size(), (long) offset + limit);
		Map<String, Object> doc = document(type, all.subList(Math.min(offset, all.size()), end), true, query);
		if (end < all.size()) {
			StringBuilder next = new StringBuilder("http://").append(ex.getRequestHeaders().getFirst("Host"))
					.append(ex.getRequestURI().getRawPath()).append("?page[offset]=").append(end)
					.append("&page[limit]=").append(limit);
			for (String pair : rawPairs(ex.getRequestURI().getRawQuery()))
				if (!pair.startsWith("page["))
					next.append('&').append(pair);
			doc.put("links", Map.of("next", next.toString()));
		}
		return doc;
	}

	private Map<String, Object> document(String type, List<Map<String, Object>> primary, boolean many,
			Map<String, String> query) {
		List<Object> resources = new ArrayList<>();
		Set<String> seen = new LinkedHashSet<>();
		List<Object> included = new ArrayList<>();
		String include = query.get("include");
		for (Map<String, Object> raw : primary) {
			resources.add(resource(type, raw));
			seen.add(type + "/" + raw.get("id"));
		}
		for (Map<String, Object> raw : primary) {
			if (include == null)
				break;
			for (String rel : include.split(",")) {
				String target = RELATIONS.getOrDefault(type, Map.of()).get(rel);
				if (target == null)
					continue;
				for (String relId : ids(raw.get(rel))) {
					Map<String, Object> related = find(target, relId);
					if (related != null && seen.add(target + "/" + relId))
						included.add(resource(target, related));
				}
			}
		}
		Map<String, Object> doc = new LinkedHashMap<>();
		doc.put("data", many ? resources : resources.get(0));
		if (include != null)
			doc.put("included", included);
		return doc;
	}

	private static Map<String, Object> resource(String type, Map<String, Object> raw) {
		Map<String, String> relations = RELATIONS.getOrDefault(type, Map.of());
		Map<String, Object> attributes = new LinkedHashMap<>();
		Map<String, Object> relationships = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : raw.entrySet()) {
			String target = relations.get(e.getKey());
			if (e.getKey().equals("id")) {
				continue;
			} else if (target == null) {
				attributes.put(e.getKey(), e.getValue());
			} else if (e.getValue() instanceof List) {
				List<Object> links = new ArrayList<>();
				for (String relId : ids(e.getValue()))
					links.add(Map.of("type", target, "id", relId));
				relationships.put(e.getKey(), Map.of("data", links));
			} else {
				Map<String, Object> link = new LinkedHashMap<>();
				link.put("data", e.getValue() == null ? null : Map.of("type", target, "id", String.valueOf(e.getValue())));
				relationships.put(e.getKey(), link);
			}
		}
		Map<String, Object> res = new LinkedHashMap<>();
		res.put("type", type);
		res.put("id", String.valueOf(raw.get("id")));
		res.put("attributes", attributes);
		if (!relationships.isEmpty())
			res.put("relationships", relationships);
		return res;
	}

	/** Programmes of the channels in filter[channel] (all if none) from filter[from] (now) to filter[to], or for
	 * filter[days] days, or one day. */
	private List<Map<String, Object>> programs(Map<String, String> query) throws HttpError {
		Instant from = query.containsKey("filter[from]") ? time(query.get("filter[from]")) : Instant.now();
		Instant to;
		if (query.containsKey("filter[to]"))
			to = time(query.get("filter[to]"));
		else
			to = from.plus(query.containsKey("filter[days]") ? number(query.get("filter[days]")) : 1, ChronoUnit.DAYS);
		if (to.isAfter(from.plus(MAX_DAYS, ChronoUnit.DAYS)))
			throw new HttpError(400, "Period longer than " + MAX_DAYS + " days");
		List<Map<String, Object>> result = new ArrayList<>();
		for (String channel : channels(query)) {
			for (Map<String, Object> p : airing(channel, from, to))
				if (instant(p, "end-time").isAfter(from) && instant(p, "start-time").isBefore(to))
					result.add(p);
		}
		return result;
	}

	/** For each channel, the programme on air now and the one after it. */
	private List<Map<String, Object>> currentNext(Map<String, String> query) throws HttpError {
		Instant now = Instant.now();
		List<Map<String, Object>> result = new ArrayList<>();
		for (String channel : channels(query)) {
			int found = 0;
			for (Map<String, Object> p : airing(channel, now, now.plus(1, ChronoUnit.DAYS))) {
				if (found < 2 && instant(p, "end-time").isAfter(now)) {
					result.add(p);
					found++;
				}
			}
		}
		return result;
	}

	private List<String> channels(Map<String, String> query) throws HttpError {
		List<String> ids = new ArrayList<>();
		String filter = query.get("filter[channel]");
		if (filter == null) {
			for (Map<String, Object> channel : table("channels"))
				ids.add(String.valueOf(channel.get("id")));
		} else {
			for (String id : filter.split(","))
				if (find("channels", id.trim()) == null)
					throw new HttpError(404, "channels " + id + " not found");
				else
					ids.add(id.trim());
		}
		return ids;
	}

	/** The channel's programmes of the days around from..to, in order, each ending when the next starts. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> airing(String channel, Instant from, Instant to) {
		List<Map<String, Object>> slots = (List<Map<String, Object>>) ((Map<String, Object>) data.get("schedule"))
				.getOrDefault(channel, List.of());
		List<Map<String, Object>> result = new ArrayList<>();
		if (slots.isEmpty())
			return result;
		Instant day = from.truncatedTo(ChronoUnit.DAYS).minus(1, ChronoUnit.DAYS);
		Instant last = to.truncatedTo(ChronoUnit.DAYS).plus(1, ChronoUnit.DAYS);
		for (; !day.isAfter(last); day = day.plus(1, ChronoUnit.DAYS)) {
			for (int i = 0; i < slots.size(); i++) {
				Map<String, Object> slot = slots.get(i);
				Instant start = day.plusSeconds(LocalTime.parse((String) slot.get("at")).toSecondOfDay());
				Instant end = i + 1 < slots.size()
						? day.plusSeconds(LocalTime.parse((String) slots.get(i + 1).get("at")).toSecondOfDay())
						: day.plus(1, ChronoUnit.DAYS).plusSeconds(LocalTime.parse((String) slots.get(0).get("at"))
								.toSecondOfDay());
				Map<String, Object> p = new LinkedHashMap<>(slot);
				p.remove("at");
				p.put("id", String.valueOf(Long.parseLong(channel) * 1_000_000 + day.getEpochSecond() / 86400 % 10000 * 100 + i));
				p.put("start-time", start.toString());
				p.put("end-time", end.toString());
				p.put("channel", channel);
				result.add(p);
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> table(String type) {
		return (List<Map<String, Object>>) data.getOrDefault(type, List.of());
	}

	private Map<String, Object> find(String type, String id) {
		for (Map<String, Object> raw : table(type))
			if (String.valueOf(raw.get("id")).equals(id))
				return raw;
		return null;
	}

	private static List<String> ids(Object value) {
		List<String> ids = new ArrayList<>();
		if (value instanceof List)
			for (Object v : (List<?>) value)
				ids.add(String.valueOf(v));
		else if (value != null)
			ids.add(String.valueOf(value));
		return ids;
	}

	private static Instant instant(Map<String, Object> program, String key) {
		return Instant.parse((String) program.get(key));
	}

	private static Instant time(String value) throws HttpError {
		try {
			return Instant.parse(value);
		} catch (DateTimeParseException e) {
			throw new HttpError(400, "Bad time: " + value);
		}
	}

	private static int number(String value) throws HttpError {
		try {
			int n = Integer.parseInt(value.trim());
			if (n < 0)
				throw new NumberFormatException();
			return n;
		} catch (NumberFormatException e) {
			throw new HttpError(400, "Bad number: " + value);
		}
	}

	private static List<String> rawPairs(String rawQuery) {
		return rawQuery == null || rawQuery.isEmpty() ? List.of() : Arrays.asList(rawQuery.split("&"));
	}

	/** Query parameters, percent-decoded; a '+' stays itself (the app sends "+3" as a time zone unencoded). */
	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new LinkedHashMap<>();
		for (String pair : rawPairs(rawQuery)) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(key.replace("+", "%2B"), StandardCharsets.UTF_8),
					URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8));
		}
		return query;
	}

	private static final class HttpError extends Exception {
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** A small JSON reader and writer (maps, lists, strings, numbers as Long or Double, booleans, null). */
	static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				i++;
				skip();
				if (s.charAt(i) == '}') {
					i++;
					return map;
				}
				do {
					skip();
					String key = (String) value();
					skip();
					expect(':');
					map.put(key, value());
					skip();
				} while (s.charAt(i++) == ',');
				if (s.charAt(i - 1) != '}')
					throw new IllegalArgumentException("} expected at " + i);
				return map;
			} else if (c == '[') {
				List<Object> list = new ArrayList<>();
				i++;
				skip();
				if (s.charAt(i) == ']') {
					i++;
					return list;
				}
				do {
					list.add(value());
					skip();
				} while (s.charAt(i++) == ',');
				if (s.charAt(i - 1) != ']')
					throw new IllegalArgumentException("] expected at " + i);
				return list;
			} else if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char ch = s.charAt(i);
					if (ch == '\\') {
						ch = s.charAt(++i);
						switch (ch) {
							case 'n': ch = '\n'; break;
							case 't': ch = '\t'; break;
							case 'r': ch = '\r'; break;
							case 'b': ch = '\b'; break;
							case 'f': ch = '\f'; break;
							case 'u': ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; break;
							default: break;
						}
					}
					sb.append(ch);
				}
				i++;
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String word = s.substring(start, i);
			switch (word) {
				case "true": return Boolean.TRUE;
				case "false": return Boolean.FALSE;
				case "null": return null;
				default:
					return word.matches("-?\\d+") ? (Object) Long.parseLong(word) : (Object) Double.parseDouble(word);
			}
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		private void expect(char c) {
			if (s.charAt(i++) != c)
				throw new IllegalArgumentException(c + " expected at " + i);
		}

		static String write(Object value) {
			StringBuilder sb = new StringBuilder();
			write(sb, value);
			return sb.toString();
		}

		private static void write(StringBuilder sb, Object value) {
			if (value instanceof Map) {
				sb.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
					sb.append(sep);
					write(sb, String.valueOf(e.getKey()));
					sb.append(':');
					write(sb, e.getValue());
					sep = ",";
				}
				sb.append('}');
			} else if (value instanceof List) {
				sb.append('[');
				String sep = "";
				for (Object v : (List<?>) value) {
					sb.append(sep);
					write(sb, v);
					sep = ",";
				}
				sb.append(']');
			} else if (value instanceof String) {
				sb.append('"');
				for (char c : ((String) value).toCharArray()) {
					if (c == '"' || c == '\\')
						sb.append('\\').append(c);
					else if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
				}
				sb.append('"');
			} else {
				sb.append(value);
			}
		}
	}
}
