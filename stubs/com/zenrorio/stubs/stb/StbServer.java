/*
 * Stands for the set-top box (STB) the apps control: a device, so not rebuilt, a plain stand-in. It answers on
 * 127.0.0.1 the HTTP paths that com.zenrorio.phoenix.stb.receiver.ApiUrlsProvider and ReceiverParams build (protocol
 * v1.3, v1.2 and the bare v1.0 ones), in the JSON the app's parsers read, keeping its state in memory from a data file
 * (stubs/stb-data.json): a switch, a key or a new session changes what it answers next. Push notifications (current
 * channel, EPG current/following, the live session) are long GETs writing one JSON object a line. Its DRM side makes
 * its own EC P-256 key and self-signed certificate, shows a PIN on its console, pairs clients that prove the PIN over
 * ECDH, and then takes AES-GCM commands. Where multicast allows it, it answers the mDNS query of DiscoveryThread.
 * Only the JDK: run it with `java stubs/com/zenrorio/stubs/stb/StbServer.java [port] [data file]`.
 */
package com.zenrorio.stubs.stb;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StbServer {
	public static final String SERVICE_TYPE = "_stingray-remote._tcp.local";
	private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME;
	private static final int MAX_SESSIONS = 2;
	private static final int PIN_TRIES = 3;

	private final Map<String, Object> data;
	private final Map<String, Object> receiver;
	private final List<Map<String, Object>> channels;
	private final Map<String, Object> programmes;
	private final Map<String, List<Map<String, Object>>> schedule = new LinkedHashMap<>();
	private final Map<Integer, Map<String, Object>> sessions = new LinkedHashMap<>();
	private final Map<String, byte[]> pairedClients = new LinkedHashMap<>();
	private final List<String> keys = Collections.synchronizedList(new ArrayList<>());
	private final List<BlockingQueue<String>> channelPushes = new CopyOnWriteArrayList<>();
	private final List<BlockingQueue<String>> livePushes = new CopyOnWriteArrayList<>();
	private final Map<Integer, List<BlockingQueue<String>>> sessionPushes = new java.util.concurrent.ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final KeyPair deviceKeys;
	private final byte[] certificate;
	private String currentList;
	private int currentNumber;
	private long channelsModified = Instant.now().truncatedTo(ChronoUnit.SECONDS).toEpochMilli();
	private int nextId = 1;
	private String pin;
	private int pinFailures;
	private boolean standby;
	private HttpServer http;
	private volatile boolean running;
	private Thread mdns;
	private MulticastSocket mdnsSocket;

	@SuppressWarnings("unchecked")
	public StbServer(String dataFile) throws Exception {
		data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		receiver = (Map<String, Object>) data.get("receiver");
		channels = (List<Map<String, Object>>) data.get("channels");
		programmes = (Map<String, Object>) data.get("programmes");
		Map<String, Object> current = (Map<String, Object>) data.get("current");
		currentList = (String) current.get("channelListId");
		currentNumber = num(current.get("channelNumber"));
		for (String kind : new String[]{"records", "viewings"}) {
			schedule.put(kind, new ArrayList<>());
			for (Object o : (List<Object>) ((Map<String, Object>) data.get("schedule")).get(kind)) {
				Map<String, Object> event = new LinkedHashMap<>((Map<String, Object>) o);
				event.put("id", nextId++);
				schedule.get(kind).add(event);
			}
		}
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
		kpg.initialize(new ECGenParameterSpec("secp256r1"), random);
		deviceKeys = kpg.generateKeyPair();
		certificate = selfSignedCertificate("CN=" + receiver.get("serialNumber") + ",O=" + receiver.get("modelName"));
		newPin();
	}

	/** Starts the stand-in on 127.0.0.1:port (0: a free port), answering mDNS too when {@code mdns} is set. */
	public static StbServer start(int port, String dataFile, boolean mdns) throws Exception {
		StbServer s = new StbServer(dataFile);
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stb-http");
			t.setDaemon(true);
			return t;
		}));
		s.running = true;
		s.http.start();
		if (mdns) {
			s.startMdns();
		}
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The PIN the box shows on its screen (here, its console). */
	public synchronized String pin() {
		return pin;
	}

	public synchronized String currentChannel() {
		return currentList + "#" + currentNumber;
	}

	public List<String> keysReceived() {
		return new ArrayList<>(keys);
	}

	public void stop() {
		running = false;
		if (mdnsSocket != null) {
			mdnsSocket.close();
		}
		http.stop(0);
	}

	private synchronized void newPin() {
		pin = String.format("%04d", random.nextInt(10000));
		pinFailures = 0;
		System.out.println("STB console: pairing PIN " + pin);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String version = "";
			for (String v : new String[]{"/v1.3", "/v1.2"}) {
				if (path.equals(v) || path.startsWith(v + "/")) {
					version = v;
					path = path.substring(v.length());
				}
			}
			route(ex, version, path.isEmpty() ? "/" : path, ex.getRequestMethod());
		} catch (Exception e) {
			send(ex, 500, Json.obj("error", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	@SuppressWarnings("unchecked")
	private void route(HttpExchange ex, String version, String path, String method) throws Exception {
		boolean options = method.equals("OPTIONS");
		String[] p = path.substring(1).split("/");
		switch (path) {
			case "/":
			case "/ping":
				allow(ex, "GET, OPTIONS");
				if (options || version.equals("/v1.3") || path.equals("/ping")) {
					send(ex, 200, Json.obj("status", standby ? "standby" : "on"));
				} else {
					send(ex, 404, null);
				}
				return;
			case "/receiver-info":
				if (!version.equals("/v1.3")) {
					send(ex, 404, null);
					return;
				}
				send(ex, 200, info(false));
				return;
			case "/meta-info.json":
				send(ex, 200, info(true));
				return;
			case "/channels":
				allow(ex, "GET, OPTIONS");
				channelList(ex, version);
				return;
			case "/channels/current":
				allow(ex, "GET, PUT, OPTIONS");
				if (method.equals("PUT")) {
					Map<String, Object> body = (Map<String, Object>) Json.parse(body(ex));
					Object list = body.containsKey("channelListId") ? body.get("channelListId") : body.get("channelList");
					send(ex, switchChannel((String) list, num(body.get("channelNumber"))) ? 204 : 404, null);
				} else if (options) {
					send(ex, 200, null);
				} else {
					push(ex, channelPushes, this::currentChannelJson, null);
				}
				return;
			case "/input/events":
			case "/keys":
				allow(ex, "POST, OPTIONS");
				if (options) {
					send(ex, 200, null);
					return;
				}
				Object k = Json.parse(body(ex));
				String key = k instanceof Map ? (String) ((Map<String, Object>) k).get("key") : (String) k;
				send(ex, key != null && key(key) ? 204 : 400, null);
				return;
			case "/epg/current-following":
				allow(ex, "GET, OPTIONS");
				if (options) {
					send(ex, 200, null);
				} else {
					epgPush(ex);
				}
				return;
			case "/epg/schedule":
				channelSchedule(ex);
				return;
			case "/streaming/sessions":
				allow(ex, "GET, OPTIONS, POST");
				if (options) {
					send(ex, 200, null);
				} else if (method.equals("POST")) {
					createSession(ex, version, (Map<String, Object>) Json.parse(body(ex)));
				} else {
					synchronized (this) {
						send(ex, 200, new ArrayList<>(sessions.values()));
					}
				}
				return;
			case "/streaming/sessions/live":
				allow(ex, "GET, OPTIONS");
				if (options) {
					send(ex, 200, null);
				} else {
					push(ex, livePushes, () -> liveSessionJson(version), this::lockedCurrent);
				}
				return;
			case "/media/records":
			case "/media/movies":
				allow(ex, "GET, OPTIONS");
				if (options) {
					send(ex, 200, null);
				} else {
					List<Object> items = (List<Object>) ((Map<String, Object>) data.get("media")).get(p[1]);
					ex.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(ZonedDateTime.now(ZoneOffset.UTC)));
					send(ex, 200, p[1].equals("records") ? records(items) : items);
				}
				return;
			case "/schedule/records":
			case "/schedule/viewings":
				allow(ex, "GET, POST, OPTIONS");
				scheduleList(ex, version, p[1], method, options);
				return;
			case "/drm":
				allow(ex, "POST, OPTIONS, GET");
				send(ex, 200, Json.obj("certificate", version + "/drm/certificate", "pin", version + "/drm/pin",
						"command", version + "/drm/command", "paired", pairedClients.size()));
				return;
			case "/drm/certificate":
				send(ex, 200, Json.obj("format", "X.509", "certificate", b64(certificate),
						"publicKey", b64(deviceKeys.getPublic().getEncoded())));
				return;
			case "/drm/pin":
				pair(ex, (Map<String, Object>) Json.parse(body(ex)));
				return;
			case "/drm/command":
				command(ex, (Map<String, Object>) Json.parse(body(ex)));
				return;
			default:
				break;
		}
		if (p.length == 3 && p[0].equals("streaming") && p[1].equals("sessions")) {
			session(ex, version, Integer.parseInt(p[2]), method);
		} else if (p.length == 3 && p[0].equals("schedule") && method.equals("DELETE")) {
			synchronized (this) {
				List<Map<String, Object>> list = schedule.get(p[1]);
				boolean removed = list != null && list.removeIf(e -> e.get("id").equals(Integer.parseInt(p[2])));
				send(ex, removed ? 204 : 404, null);
			}
		} else {
			send(ex, 404, null);
		}
	}

	private Map<String, Object> info(boolean withFeatures) {
		Map<String, Object> info = new LinkedHashMap<>(receiver);
		info.put("standby", standby);
		if (withFeatures) {
			info.put("features", List.of("streaming", "live_streaming", "independent_streaming", "mediaServer",
					"recorder", "record_scheduling", "view_scheduling"));
		}
		return info;
	}

	private void channelList(HttpExchange ex, String version) throws IOException {
		String ims = ex.getRequestHeaders().getFirst("If-Modified-Since");
		long modified;
		synchronized (this) {
			modified = channelsModified;
		}
		ex.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(modified).atZone(ZoneOffset.UTC)));
		if (ims != null) {
			try {
				if (!Instant.ofEpochMilli(modified).isAfter(ZonedDateTime.parse(ims, HTTP_DATE).toInstant())) {
					send(ex, 304, null);
					return;
				}
			} catch (Exception ignored) {
				// an unreadable date asks for the whole list
			}
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : channels) {
			Map<String, Object> ch = new LinkedHashMap<>();
			if (version.isEmpty()) {
				ch.put("channelList", c.get("channelListName"));
			} else {
				ch.put("channelId", c.get("channelId"));
				ch.put("channelListName", c.get("channelListName"));
				ch.put("channelListId", c.get("channelListId"));
				ch.put("streamable", c.getOrDefault("streamable", Boolean.TRUE));
				ch.put("streams", Boolean.TRUE.equals(c.get("radio"))
						? List.of(Json.obj("type", "audio", "codec", "aac"))
						: List.of(Json.obj("type", "video", "codec", c.getOrDefault("codec", "h264")), Json.obj("type", "audio", "codec", "aac")));
				if (c.containsKey("modes")) {
					ch.put("modes", c.get("modes"));
				}
			}
			ch.put("channelName", c.get("channelName"));
			ch.put("channelNumber", c.get("channelNumber"));
			out.add(ch);
		}
		send(ex, 200, out);
	}

	private Map<String, Object> channel(String list, int number) {
		for (Map<String, Object> c : channels) {
			if ((c.get("channelListId").equals(list) || c.get("channelListName").equals(list)) && num(c.get("channelNumber")) == number) {
				return c;
			}
		}
		return null;
	}

	/** Switches the box to a channel, as the app or its own remote does; pushes the change. */
	public boolean switchChannel(String list, int number) {
		Map<String, Object> c = channel(list, number);
		if (c == null) {
			return false;
		}
		synchronized (this) {
			currentList = (String) c.get("channelListId");
			currentNumber = number;
			standby = false;
		}
		System.out.println("STB console: channel " + currentList + " #" + number + " " + c.get("channelName"));
		notify(channelPushes, currentChannelJson());
		notify(livePushes, null);
		return true;
	}

	private synchronized String currentChannelJson() {
		return Json.write(Json.obj("channelListId", currentList, "channelNumber", currentNumber));
	}

	private synchronized boolean key(String key) {
		keys.add(key);
		System.out.println("STB console: key " + key);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : channels) {
			if (c.get("channelListId").equals(currentList)) {
				list.add(c);
			}
		}
		int at = list.indexOf(channel(currentList, currentNumber));
		switch (key) {
			case "Power Off":
				standby = !standby;
				return true;
			case "Up":
			case "Down":
				Map<String, Object> next = list.get(Math.floorMod(at + (key.equals("Up") ? 1 : -1), list.size()));
				new Thread(() -> switchChannel(currentList, num(next.get("channelNumber")))).start();
				return true;
			// Record only appends an entry to the records schedule, taking the name and times of
			// the programme that the daily repeating EPG gives for now; nothing is recorded, and
			// /media/records keeps answering the list from the data file, whereas a real box
			// records the programme.
			case "Record":
				Map<String, Object> now = event(list.get(at), System.currentTimeMillis(), 0);
				Map<String, Object> rec = new LinkedHashMap<>();
				rec.put("id", nextId++);
				rec.put("channelListId", currentList);
				rec.put("channelNumber", currentNumber);
				rec.put("name", now.get("programName"));
				rec.put("startTime", now.get("startTime"));
				rec.put("endTime", now.get("endTime"));
				schedule.get("records").add(rec);
				return true;
			default:
				return List.of("Left", "Right", "Select", "Menu", "Volume Mute", "Back", "Rewind", "Pause", "Stop",
						"Fast Forward").contains(key);
		}
	}

	// ---------------------------------------------------------------- EPG: each channel's programmes repeat daily from 00:00 UTC

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> day(Map<String, Object> c, long dayStart) {
		Map<String, Object> id = (Map<String, Object>) c.get("channelId");
		String key = num(id.get("s")) + "-" + num(id.get("n")) + "-" + num(id.get("t"));
		List<Object> list = (List<Object>) programmes.get(key);
		List<Map<String, Object>> out = new ArrayList<>();
		if (list == null) {
			return out;
		}
		long t = dayStart;
		while (t < dayStart + 86_400_000L) {
			for (Object o : list) {
				Map<String, Object> pr = (Map<String, Object>) o;
				long end = Math.min(t + num(pr.get("minutes")) * 60_000L, dayStart + 86_400_000L);
				Map<String, Object> e = new LinkedHashMap<>();
				e.put("channelId", id);
				e.put("programName", pr.get("programName"));
				e.put("text", pr.get("text"));
				e.put("description", pr.get("description"));
				e.put("startTime", t);
				e.put("endTime", end);
				e.put("rating", pr.getOrDefault("rating", 0));
				out.add(e);
				t = end;
				if (t >= dayStart + 86_400_000L) {
					break;
				}
			}
		}
		return out;
	}

	/** The event at {@code time} (shift 0) or the one after it (shift 1). */
	private Map<String, Object> event(Map<String, Object> c, long time, int shift) {
		long dayStart = Instant.ofEpochMilli(time).truncatedTo(ChronoUnit.DAYS).toEpochMilli();
		List<Map<String, Object>> events = day(c, dayStart);
		events.addAll(day(c, dayStart + 86_400_000L));
		for (int i = 0; i < events.size(); i++) {
			if ((long) events.get(i).get("endTime") > time) {
				return i + shift < events.size() ? events.get(i + shift) : null;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void channelSchedule(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		String raw = q != null && q.startsWith("channelId=") ? URLDecoder.decode(q.substring(10), StandardCharsets.UTF_8) : "{}";
		Map<String, Object> id = (Map<String, Object>) Json.parse(raw);
		for (Map<String, Object> c : channels) {
			Map<String, Object> cid = (Map<String, Object>) c.get("channelId");
			if (cid.equals(id) || (num(cid.get("s")) == num(id.get("s")) && num(cid.get("n")) == num(id.get("n")) && num(cid.get("t")) == num(id.get("t")))) {
				long dayStart = Instant.now().truncatedTo(ChronoUnit.DAYS).toEpochMilli();
				List<Map<String, Object>> events = day(c, dayStart);
				events.addAll(day(c, dayStart + 86_400_000L));
				send(ex, 200, events);
				return;
			}
		}
		send(ex, 404, null);
	}

	private void epgPush(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		Map<Object, Object> sent = new LinkedHashMap<>();
		while (running) {
			long now = System.currentTimeMillis();
			for (Map<String, Object> c : channels) {
				Map<String, Object> cur = event(c, now, 0);
				if (cur != null && !cur.get("startTime").equals(sent.get(c.get("channelId")))) {
					sent.put(c.get("channelId"), cur.get("startTime"));
					Map<String, Object> next = event(c, now, 1);
					if (!writeLine(out, Json.write(cur)) || (next != null && !writeLine(out, Json.write(next)))) {
						return;
					}
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	// ---------------------------------------------------------------- push streams and sessions

	private interface Source {
		String get();
	}

	private interface Guard {
		boolean locked();
	}

	/** A long GET: the present state, then one line a change, until the client leaves. */
	private void push(HttpExchange ex, List<BlockingQueue<String>> subscribers, Source source, Guard guard) throws IOException {
		if (guard != null && guard.locked() && !pinOk(ex)) {
			send(ex, 401, Json.obj("error", "PIN required"));
			return;
		}
		BlockingQueue<String> queue = new LinkedBlockingQueue<>();
		subscribers.add(queue);
		try {
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, 0);
			OutputStream out = ex.getResponseBody();
			if (!writeLine(out, source.get())) {
				return;
			}
			while (running) {
				String line = queue.poll(1, TimeUnit.SECONDS);
				if (line == null) {
					continue;
				}
				if (guard != null && guard.locked() && !pinOk(ex)) {
					return;
				}
				if (!writeLine(out, line.equals("") ? source.get() : line)) {
					return;
				}
			}
		} catch (InterruptedException ignored) {
			// stopping
		} finally {
			subscribers.remove(queue);
		}
	}

	private void notify(List<BlockingQueue<String>> subscribers, String line) {
		for (BlockingQueue<String> q : subscribers) {
			q.offer(line == null ? "" : line);
		}
	}

	private static boolean writeLine(OutputStream out, String line) {
		try {
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private synchronized boolean lockedCurrent() {
		return Boolean.TRUE.equals(channel(currentList, currentNumber).get("locked"));
	}

	/** The PIN comes as HTTP Basic with an empty user, as the app sends it. */
	private boolean pinOk(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			return false;
		}
		String cred = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		String given = cred.substring(cred.indexOf(':') + 1);
		return MessageDigest.isEqual(given.getBytes(StandardCharsets.UTF_8), pin().getBytes(StandardCharsets.UTF_8));
	}

	private String liveSessionJson(String version) {
		Map<String, Object> s;
		synchronized (this) {
			s = Json.obj("channelListId", currentList, "channelNumber", currentNumber);
		}
		s.put("_links", Json.obj("stream", Json.obj("href", "rtsp://127.0.0.1:" + port() + version + "/streams/live")));
		return Json.write(s);
	}

	private void createSession(HttpExchange ex, String version, Map<String, Object> body) throws IOException {
		Map<String, Object> c = channel((String) body.get("channelListId"), num(body.get("channelNumber")));
		if (c == null) {
			send(ex, 404, Json.obj("error", "no such channel"));
			return;
		}
		if (Boolean.TRUE.equals(c.get("locked")) && !pinOk(ex)) {
			send(ex, 401, Json.obj("error", "PIN required"));
			return;
		}
		Map<String, Object> s;
		synchronized (this) {
			if (sessions.size() >= MAX_SESSIONS) {
				send(ex, 409, Json.obj("error", "all tuners busy"));
				return;
			}
			int id = nextId++;
			s = Json.obj("id", id, "channelListId", c.get("channelListId"), "channelNumber", c.get("channelNumber"));
			s.put("_links", Json.obj("stream", Json.obj("href", "http://127.0.0.1:" + port() + version + "/streams/" + id + "/index.m3u8")));
			sessions.put(id, s);
		}
		ex.getResponseHeaders().set("Location", version + "/streaming/sessions/" + s.get("id"));
		send(ex, 201, s);
	}

	@SuppressWarnings("unchecked")
	private void session(HttpExchange ex, String version, int id, String method) throws IOException {
		Map<String, Object> s;
		synchronized (this) {
			s = sessions.get(id);
			if (s != null && method.equals("DELETE")) {
				sessions.remove(id);
			}
		}
		if (s == null) {
			send(ex, 404, null);
		} else if (method.equals("GET") && version.equals("/v1.3")) {
			// v1.3 pushes the session (a line a channel switch), which the RTSP session listens to
			final Map<String, Object> session = s;
			push(ex, sessionPushes.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()), () -> {
				synchronized (this) {
					return Json.write(session);
				}
			}, null);
		} else if (method.equals("PUT")) {
			Map<String, Object> body = (Map<String, Object>) Json.parse(body(ex));
			Map<String, Object> c = channel((String) body.get("channelListId"), num(body.get("channelNumber")));
			boolean switched;
			synchronized (this) {
				switched = c != null && (!c.get("channelListId").equals(s.get("channelListId")) || !c.get("channelNumber").equals(s.get("channelNumber")));
			}
			if (c == null) {
				send(ex, 404, null);
			} else if (switched && Boolean.TRUE.equals(c.get("locked")) && !pinOk(ex)) {
				// a renewal keeps the session on its channel and needs no PIN; a switch to a locked channel does
				send(ex, 401, null);
			} else {
				synchronized (this) {
					s.put("channelListId", c.get("channelListId"));
					s.put("channelNumber", c.get("channelNumber"));
				}
				send(ex, 200, s);
				if (switched) {
					notify(sessionPushes.getOrDefault(id, List.of()), null);
				}
			}
		} else {
			send(ex, method.equals("DELETE") ? 204 : 200, method.equals("DELETE") ? null : s);
		}
	}

	@SuppressWarnings("unchecked")
	private List<Object> records(List<Object> items) {
		List<Object> out = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (Object o : items) {
			Map<String, Object> r = new LinkedHashMap<>((Map<String, Object>) o);
			// recorded hoursAgo before now
			r.put("startTime", now - num(r.remove("hoursAgo")) * 3_600_000L);
			out.add(r);
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private void scheduleList(HttpExchange ex, String version, String kind, String method, boolean options) throws IOException {
		if (options) {
			send(ex, 200, null);
		} else if (method.equals("POST")) {
			Map<String, Object> e = new LinkedHashMap<>((Map<String, Object>) Json.parse(body(ex)));
			if (channel((String) e.get("channelListId"), num(e.get("channelNumber"))) == null) {
				send(ex, 404, null);
				return;
			}
			synchronized (this) {
				e.put("id", nextId++);
				schedule.get(kind).add(e);
			}
			ex.getResponseHeaders().set("Location", version + "/schedule/" + kind + "/" + e.get("id"));
			send(ex, 201, e);
		} else {
			synchronized (this) {
				send(ex, 200, new ArrayList<>(schedule.get(kind)));
			}
		}
	}

	// ---------------------------------------------------------------- DRM: certificate, PIN pairing, commands

	/*
	 * Pairing: POST drm/pin {"clientKey": base64 X.509 EC P-256 public key, "pinProof": base64 HMAC-SHA256(K, PIN)}
	 * where K = SHA-256(ECDH(client, device) || "stb-pairing"). The box checks the proof against the PIN on its screen,
	 * keeps K for the client, and answers {"clientId", "deviceProof": HMAC-SHA256(K, "device:" + PIN)}; after three
	 * wrong proofs it shows a new PIN. Commands: POST drm/command {"clientId", "iv", "data"}: AES-GCM under K of
	 * {"command": "srtp" | "key" | "unpair", ...}; the answer comes back the same way.
	 */
	@SuppressWarnings("unchecked")
	private void pair(HttpExchange ex, Map<String, Object> body) throws Exception {
		byte[] clientKey = Base64.getDecoder().decode((String) body.get("clientKey"));
		PublicKey pub = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(clientKey));
		KeyAgreement ka = KeyAgreement.getInstance("ECDH");
		ka.init(deviceKeys.getPrivate());
		ka.doPhase(pub, true);
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		sha.update(ka.generateSecret());
		byte[] k = sha.digest("stb-pairing".getBytes(StandardCharsets.UTF_8));
		byte[] proof = Base64.getDecoder().decode((String) body.get("pinProof"));
		synchronized (this) {
			if (!MessageDigest.isEqual(proof, hmac(k, pin))) {
				int left = PIN_TRIES - ++pinFailures;
				if (left <= 0) {
					newPin();
				}
				send(ex, 403, Json.obj("error", "wrong PIN", "triesLeft", Math.max(left, 0)));
				return;
			}
			String id = hex(MessageDigest.getInstance("SHA-256").digest(clientKey)).substring(0, 16);
			pairedClients.put(id, k);
			pinFailures = 0;
			System.out.println("STB console: paired client " + id);
			send(ex, 200, Json.obj("clientId", id, "deviceProof", b64(hmac(k, "device:" + pin))));
		}
	}

	@SuppressWarnings("unchecked")
	private void command(HttpExchange ex, Map<String, Object> body) throws Exception {
		String id = (String) body.get("clientId");
		byte[] k;
		synchronized (this) {
			k = pairedClients.get(id);
		}
		if (k == null) {
			send(ex, 401, Json.obj("error", "not paired"));
			return;
		}
		Map<String, Object> cmd;
		try {
			cmd = (Map<String, Object>) Json.parse(new String(gcm(Cipher.DECRYPT_MODE, k,
					Base64.getDecoder().decode((String) body.get("iv")), Base64.getDecoder().decode((String) body.get("data"))), StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 400, Json.obj("error", "cannot decrypt"));
			return;
		}
		Map<String, Object> answer;
		switch (String.valueOf(cmd.get("command"))) {
			case "srtp":
				answer = new LinkedHashMap<>((Map<String, Object>) data.get("srtp"));
				break;
			case "key":
				answer = Json.obj("accepted", key(String.valueOf(cmd.get("key"))));
				break;
			case "unpair":
				synchronized (this) {
					pairedClients.remove(id);
				}
				answer = Json.obj("unpaired", true);
				break;
			default:
				answer = Json.obj("error", "unknown command");
		}
		byte[] iv = new byte[12];
		random.nextBytes(iv);
		send(ex, 200, Json.obj("iv", b64(iv), "data", b64(gcm(Cipher.ENCRYPT_MODE, k, iv, Json.write(answer).getBytes(StandardCharsets.UTF_8)))));
	}

	private static byte[] gcm(int mode, byte[] k, byte[] iv, byte[] in) throws Exception {
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, iv));
		return c.doFinal(in);
	}

	private static byte[] hmac(byte[] k, String s) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(k, "HmacSHA256"));
		return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
	}

	/** A self-signed X.509 v1 certificate of the device key, ECDSA with SHA-256, valid ten years. */
	private byte[] selfSignedCertificate(String dn) throws Exception {
		byte[] ecdsaSha256 = Der.tlv(0x30, Der.oid(1, 2, 840, 10045, 4, 3, 2));
		byte[] name = Der.tlv(0x30, Der.tlv(0x31, Der.tlv(0x30, Der.oid(2, 5, 4, 3), Der.tlv(0x0c, dn.substring(3, dn.indexOf(',')).getBytes(StandardCharsets.UTF_8)))),
				Der.tlv(0x31, Der.tlv(0x30, Der.oid(2, 5, 4, 10), Der.tlv(0x0c, dn.substring(dn.indexOf(",O=") + 3).getBytes(StandardCharsets.UTF_8)))));
		DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'").withZone(ZoneOffset.UTC);
		Instant now = Instant.now();
		byte[] validity = Der.tlv(0x30, Der.tlv(0x17, utc.format(now).getBytes(StandardCharsets.US_ASCII)),
				Der.tlv(0x17, utc.format(now.plus(3650, ChronoUnit.DAYS)).getBytes(StandardCharsets.US_ASCII)));
		byte[] tbs = Der.tlv(0x30, Der.tlv(0x02, new BigInteger(63, random).toByteArray()), ecdsaSha256, name, validity, name,
				deviceKeys.getPublic().getEncoded());
		Signature sig = Signature.getInstance("SHA256withECDSA");
		sig.initSign(deviceKeys.getPrivate());
		sig.update(tbs);
		byte[] signature = sig.sign();
		byte[] bits = new byte[signature.length + 1];
		System.arraycopy(signature, 0, bits, 1, signature.length);
		return Der.tlv(0x30, tbs, ecdsaSha256, Der.tlv(0x03, bits));
	}

	// ---------------------------------------------------------------- mDNS

	private void startMdns() {
		try {
			InetAddress group = InetAddress.getByName("224.0.0.251");
			MulticastSocket s = new MulticastSocket(null);
			s.setReuseAddress(true);
			// bound to the group, so unicast answers to this machine's port 5353 reach the querier, not this socket
			s.bind(new InetSocketAddress(group, 5353));
			int joined = 0;
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && ni.supportsMulticast()) {
					try {
						s.joinGroup(new InetSocketAddress(group, 5353), ni);
						joined++;
					} catch (IOException ignored) {
						// this interface takes no multicast
					}
				}
			}
			if (joined == 0) {
				s.close();
				System.out.println("STB console: no multicast here, mDNS off");
				return;
			}
			mdnsSocket = s;
			mdns = new Thread(this::answerMdns, "stb-mdns");
			mdns.setDaemon(true);
			mdns.start();
		} catch (IOException e) {
			System.out.println("STB console: mDNS off: " + e);
		}
	}

	private void answerMdns() {
		byte[] buf = new byte[1500];
		try (DatagramSocket loopback = new DatagramSocket(0, InetAddress.getLoopbackAddress());
				DatagramSocket any = new DatagramSocket()) {
			while (running) {
				DatagramPacket q = new DatagramPacket(buf, buf.length);
				mdnsSocket.receive(q);
				if (!Dns.asksFor(q.getData(), q.getLength(), SERVICE_TYPE)) {
					continue;
				}
				// a querier on this machine is answered from 127.0.0.1, where the HTTP side listens
				boolean local = NetworkInterface.getByInetAddress(q.getAddress()) != null;
				byte[] a = Dns.answer(String.valueOf(receiver.get("serialNumber")), String.valueOf(receiver.get("modelName")),
						port(), local ? InetAddress.getLoopbackAddress().getAddress() : null);
				(local ? loopback : any).send(new DatagramPacket(a, a.length, q.getSocketAddress()));
			}
		} catch (IOException e) {
			// socket closed: stopping
		}
	}

	// ---------------------------------------------------------------- small helpers

	/** One Allow line a method: the app looks for a method among the values, and OkHttp reads the last line. */
	private static void allow(HttpExchange ex, String methods) {
		for (String m : methods.split(", ")) {
			ex.getResponseHeaders().add("Allow", m);
		}
	}

	private static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
	}

	private static void send(HttpExchange ex, int code, Object json) throws IOException {
		Headers h = ex.getResponseHeaders();
		if (json == null || ex.getRequestMethod().equals("OPTIONS") || code == 204 || code == 304) {
			ex.sendResponseHeaders(code, -1);
			return;
		}
		byte[] b = Json.write(json).getBytes(StandardCharsets.UTF_8);
		h.set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}

	static int num(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o));
	}

	private static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 50000;
		String file = args.length > 1 ? args[1] : "stubs/stb-data.json";
		StbServer s = start(port, file, true);
		System.out.println("STB stand-in on http://127.0.0.1:" + s.port() + "/v1.3 (" + s.receiver.get("modelName") + " "
				+ s.receiver.get("serialNumber") + "), Ctrl-C stops it");
		Thread.currentThread().join();
	}
}

/** DER pieces for the certificate. */
final class Der {
	static byte[] tlv(int tag, byte[]... parts) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			body.writeBytes(p);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int n = body.size();
		if (n < 128) {
			out.write(n);
		} else {
			byte[] len = BigInteger.valueOf(n).toByteArray();
			int skip = len[0] == 0 ? 1 : 0;
			out.write(0x80 | (len.length - skip));
			out.write(len, skip, len.length - skip);
		}
		out.writeBytes(body.toByteArray());
		return out.toByteArray();
	}

	static byte[] oid(int... arcs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(arcs[0] * 40 + arcs[1]);
		for (int i = 2; i < arcs.length; i++) {
			int v = arcs[i];
			int shift = 28;
			while (shift > 0 && (v >> shift) == 0) {
				shift -= 7;
			}
			for (; shift > 0; shift -= 7) {
				out.write(0x80 | ((v >> shift) & 0x7f));
			}
			out.write(v & 0x7f);
		}
		return tlv(0x06, out.toByteArray());
	}
}

/** The few mDNS bytes the box reads and writes (RFC 6762): the question it answers, and its answer. */
final class Dns {
	static boolean asksFor(byte[] m, int len, String service) {
		if (len < 12 || (m[2] & 0x80) != 0) {
			return false;
		}
		int qd = ((m[4] & 0xff) << 8) | (m[5] & 0xff);
		int[] pos = {12};
		for (int i = 0; i < qd && pos[0] < len; i++) {
			String name = name(m, len, pos);
			int type = ((m[pos[0]] & 0xff) << 8) | (m[pos[0] + 1] & 0xff);
			pos[0] += 4;
			if (name.equalsIgnoreCase(service) && (type == 12 || type == 255)) {
				return true;
			}
		}
		return false;
	}

	private static String name(byte[] m, int len, int[] pos) {
		StringBuilder sb = new StringBuilder();
		int p = pos[0];
		int end = -1;
		for (int jumps = 0; p < len && jumps < 32; ) {
			int l = m[p] & 0xff;
			if (l == 0) {
				p++;
				break;
			}
			if ((l & 0xc0) == 0xc0) {
				if (end < 0) {
					end = p + 2;
				}
				p = ((l & 0x3f) << 8) | (m[p + 1] & 0xff);
				jumps++;
				continue;
			}
			sb.append(sb.length() > 0 ? "." : "").append(new String(m, p + 1, l, StandardCharsets.UTF_8));
			p += l + 1;
		}
		pos[0] = end >= 0 ? end : p;
		return sb.toString();
	}

	/** PTR, SRV, TXT (model) and, when given, A: an authoritative response with no questions. */
	static byte[] answer(String instance, String model, int port, byte[] address) {
		String full = instance + "." + StbServer.SERVICE_TYPE;
		String host = instance + ".local";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int count = address != null ? 4 : 3;
		out.writeBytes(new byte[]{0, 0, (byte) 0x84, 0, 0, 0, 0, (byte) count, 0, 0, 0, 0});
		record(out, StbServer.SERVICE_TYPE, 12, name(full));
		ByteArrayOutputStream srv = new ByteArrayOutputStream();
		srv.writeBytes(new byte[]{0, 0, 0, 0, (byte) (port >> 8), (byte) port});
		srv.writeBytes(name(host));
		record(out, full, 33, srv.toByteArray());
		ByteArrayOutputStream txt = new ByteArrayOutputStream();
		for (String s : new String[]{"model=" + model, "port=" + port, "txtvers=1"}) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			txt.write(b.length);
			txt.writeBytes(b);
		}
		record(out, full, 16, txt.toByteArray());
		if (address != null) {
			record(out, host, 1, address);
		}
		return out.toByteArray();
	}

	private static void record(ByteArrayOutputStream out, String name, int type, byte[] rdata) {
		out.writeBytes(name(name));
		out.writeBytes(new byte[]{0, (byte) type, (byte) 0x80, 1, 0, 0, 0x11, (byte) 0x94, (byte) (rdata.length >> 8), (byte) rdata.length});
		out.writeBytes(rdata);
	}

	private static byte[] name(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String label : name.split("\\.")) {
			byte[] b = label.getBytes(StandardCharsets.UTF_8);
			out.write(b.length);
			out.writeBytes(b);
		}
		out.write(0);
		return out.toByteArray();
	}
}

/** A small JSON reader and writer: objects as LinkedHashMap, arrays as List, whole numbers as Long. */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json j = new Json(text);
		Object v = j.value();
		j.ws();
		if (j.i != text.length()) {
			throw new IllegalArgumentException("JSON: trailing text at " + j.i);
		}
		return v;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private Object value() {
		ws();
		if (i >= s.length()) {
			throw new IllegalArgumentException("JSON: unexpected end");
		}
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			i++;
			ws();
			if (s.charAt(i) == '}') {
				i++;
				return m;
			}
			while (true) {
				ws();
				String k = string();
				ws();
				expect(':');
				m.put(k, value());
				ws();
				if (s.charAt(i) == ',') {
					i++;
				} else {
					expect('}');
					return m;
				}
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			i++;
			ws();
			if (s.charAt(i) == ']') {
				i++;
				return l;
			}
			while (true) {
				l.add(value());
				ws();
				if (s.charAt(i) == ',') {
					i++;
				} else {
					expect(']');
					return l;
				}
			}
		}
		if (c == '"') {
			return string();
		}
		for (String lit : new String[]{"true", "false", "null"}) {
			if (s.startsWith(lit, i)) {
				i += lit.length();
				return lit.equals("null") ? null : Boolean.valueOf(lit);
			}
		}
		int st = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		String n = s.substring(st, i);
		if (n.isEmpty()) {
			throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + st);
		}
		return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
	}

	private void expect(char c) {
		if (i >= s.length() || s.charAt(i) != c) {
			throw new IllegalArgumentException("JSON: '" + c + "' expected at " + i);
		}
		i++;
	}

	private String string() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (s.charAt(i) != '"') {
			char c = s.charAt(i++);
			if (c == '\\') {
				char e = s.charAt(i++);
				switch (e) {
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: sb.append(e);
				}
			} else {
				sb.append(c);
			}
		}
		i++;
		return sb.toString();
	}

	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object v) {
		if (v == null || v instanceof Boolean || v instanceof Number) {
			sb.append(v);
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				sb.append(first ? "" : ",");
				first = false;
				write(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<Object>) v) {
				sb.append(first ? "" : ",");
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
