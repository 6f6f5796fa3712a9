// Stand-in for the app's server (test code, not part of the app). It answers, on the loopback address:
//   https://qingke.example/<action>.api  (port 443; key store from -Dstub.keystore / -Dstub.storepass)
//   http://app.example/.., http://taskapp.example/.., http://qingke.example/..  (port 80: plain web pages)
//   wss://chat01.example:18881  (the chat websocket, see Chat)
// and pictures on both web ports: /file/<id>.jpg (uploaded files), any other *.png/*.jpg/*.gif (drawn placeholders);
// any *.apk is a small package file (a download).
// The host names reach it through stubs/hosts (-Djdk.net.hosts.file). The state starts from
// stubs/server/seed.json (or -Dstub.seed=<file>) and lives in memory.
package com.solrelin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** The stand-in server: start() (idempotent, one per JVM), stop(), main. */
public final class StubServer {
	/** System property holding a Runnable that closes the running server (shared by all class loaders of the JVM) */
	private static final String KEY = "com.solrelin.stub.running";
	private static StubServer instance;
	final Api api;
	private Chat chat;
	private final List<AutoCloseable> open = new ArrayList<>();
	private final Map<String, byte[]> pictures = new HashMap<>();

	private StubServer(Api api) {
		this.api = api;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server: https://qingke.example, http://app.example, wss://chat01.example:18881 on " + InetAddress.getLoopbackAddress());
		Thread.currentThread().join();
	}

	/** Starts the server once per JVM; later calls (also from another class loader) find it running. */
	public static synchronized StubServer start() {
		if (instance != null) return instance;
		if (System.getProperties().get(KEY) != null) return instance = new StubServer(null); // started by another class loader
		try {
			String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
			StubServer s = new StubServer(new Api((O) Json.parse(new String(Files.readAllBytes(Paths.get(seed)), UTF_8))));
			System.getProperties().put(KEY, (Runnable) s::close);
			instance = s;
			s.open();
			return s;
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("stand-in server did not start: " + e, e);
		}
	}

	/** Stops the running server; the next start() begins again from the seed. */
	public static synchronized void stop() {
		Object closer = System.getProperties().remove(KEY);
		if (closer instanceof Runnable) ((Runnable) closer).run();
		instance = null;
	}

	/** The last code "sent" by SMS to this number (the bindmobile reply names it too), or null (also when another class loader runs it). */
	public String smsCode(String mobile) {
		if (api == null) return null;
		synchronized (api) {
			return api.smsCodes.get(mobile);
		}
	}

	/** A new access token of a seeded user, as its sign-in gives it (a test playing that user in the chat uses it). */
	public String token(long uid) {
		synchronized (api) {
			return api.signIn(api.user(uid)).s("accesstoken");
		}
	}

	/** Closes the user's chat connections from the server's side. */
	public void dropChat(long uid) {
		chat.drop(uid);
	}

	/** Copies of the reports users sent (userext type=report), oldest first. */
	public List<Map<String, Object>> reports() {
		return copies(api == null ? null : api.reports);
	}

	/** Copies of the app-wall reports (wall) the app sent, oldest first. */
	public List<Map<String, Object>> plays() {
		return copies(api == null ? null : api.plays);
	}

	private List<Map<String, Object>> copies(List<O> l) {
		List<Map<String, Object>> r = new ArrayList<>();
		if (l == null) return r;
		synchronized (api) {
			for (O x : l) r.add(new O(x));
		}
		return r;
	}

	/** Whether the user is signed in to the chat (false also when another class loader runs it). */
	public boolean online(long uid) {
		return chat != null && chat.online(uid);
	}

	/** A copy of a user's record on the server, or null (also when another class loader runs it). */
	public Map<String, Object> user(long uid) {
		if (api == null) return null;
		synchronized (api) {
			O u = api.user(uid);
			return u == null ? null : new O(u);
		}
	}

	/** Sets a field of a user's record on the server (a test gives a user a large total). */
	public void setUser(long uid, String key, Object value) {
		synchronized (api) {
			api.user(uid).put(key, value);
		}
	}

	/** Copies of the lottery's prize records (the winners) on the server, oldest first. */
	public List<Map<String, Object>> codes() {
		return copies(api == null ? null : api.codes);
	}

	/** Seeds the server's random numbers, so that a test knows how the next draw goes. */
	public void seedRandom(long seed) {
		if (api == null) return;
		synchronized (api) {
			api.rnd.setSeed(seed);
		}
	}

	private void open() throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		open.add(pool::shutdownNow);
		char[] pass = System.getProperty("stub.storepass", "").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls/server.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		for (HttpServer s : new HttpServer[] {https, HttpServer.create(new InetSocketAddress(lo, 80), 0)}) {
			s.createContext("/", this::serve);
			s.setExecutor(pool);
			pool.submit(s::start).get(); // a daemon thread starts it, so its dispatcher thread is a daemon too
			open.add(() -> s.stop(0));
		}
		chat = new Chat(api, new InetSocketAddress(lo, 0));
		open.add(() -> chat.stop(1000));
		chat.startAndWait();
		// wss: the JDK's TLS on 18881 in front of the plain websocket, one pair of pipes a connection
		ServerSocket tls = ctx.getServerSocketFactory().createServerSocket();
		tls.setReuseAddress(true);
		tls.bind(new InetSocketAddress(lo, 18881));
		open.add(tls);
		pool.submit(() -> {
			while (!tls.isClosed()) {
				try {
					Socket in = tls.accept(), out = new Socket(lo, chat.getPort());
					for (Socket[] p : new Socket[][] {{in, out}, {out, in}}) pool.submit(() -> pipe(p[0], p[1]));
				} catch (java.io.IOException e) {
					// closed
				}
			}
		});
	}

	private static void pipe(Socket from, Socket to) {
		try (from; to) {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (java.io.IOException e) {
			// either side closed: both close
		}
	}

	private void close() {
		for (AutoCloseable c : open) {
			try {
				c.close();
			} catch (Exception e) {
				// closing anyway
			}
		}
	}

	// ------------------------------------------------------------------ HTTP

	/** While not 0, every API call gets this HTTP status and no body (a test sets it for a server error). */
	public volatile int failWith;

	private void serve(HttpExchange ex) {
		try (ex) {
			String path = ex.getRequestURI().getRawPath(), ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] body = ex.getRequestBody().readAllBytes(), f;
			if (path.endsWith(".api") && failWith != 0) {
				reply(ex, failWith, "text/plain", new byte[0]);
			} else if (path.endsWith(".api")) {
				O p = new O();
				Map<String, byte[]> files = new LinkedHashMap<>();
				form(ex.getRequestURI().getRawQuery(), p);
				if (ct.startsWith("multipart/")) multipart(new String(body, ISO_8859_1), ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim(), p, files);
				else form(new String(body, UTF_8), p);
				O r;
				try {
					r = api.handle(path.substring(path.lastIndexOf('/') + 1, path.length() - 4), p, files);
				} catch (RuntimeException e) {
					e.printStackTrace();
					r = Api.err(500, "服务器出错：" + e);
				}
				reply(ex, 200, "application/json; charset=utf-8", Json.write(r).getBytes(UTF_8));
			} else if (path.startsWith("/file/")) {
				synchronized (api) {
					f = api.files.get(O.L(path.substring(6).replaceAll("[^0-9].*", "")));
				}
				reply(ex, f == null ? 404 : 200, "image/jpeg", f == null ? new byte[0] : f);
			} else if (path.matches("(?i).*\\.(png|jpe?g|gif)")) {
				reply(ex, 200, "image/png", picture(path));
			} else if (path.endsWith(".apk")) {
				reply(ex, 200, "application/vnd.android.package-archive", apk(path));
			} else {
				String url = (ex.getRequestHeaders().getFirst("Host") + path).replace("&", "&amp;").replace("<", "&lt;");
				reply(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>轻客</title></head><body><h1>轻客</h1><p>"
						+ url + "</p></body></html>").getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] b) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}

	private static String dec(String s) {
		return URLDecoder.decode(s.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), UTF_8);
	}

	private static void form(String q, O p) {
		for (String kv : q == null ? new String[0] : q.split("&")) {
			int k = kv.indexOf('=');
			if (!kv.isEmpty()) p.put(dec(k < 0 ? kv : kv.substring(0, k)), k < 0 ? "" : dec(kv.substring(k + 1)));
		}
	}

	/** Splits a multipart body: text parts (URL-decoded, as the app encodes them) into p, file parts into files. */
	private static void multipart(String all, String boundary, O p, Map<String, byte[]> files) {
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find()) continue;
			String data = part.substring(h + 4), name = n.group(1);
			data = data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data;
			if (part.substring(0, h).contains("filename=")) files.put(files.containsKey(name) ? name + files.size() : name, data.getBytes(ISO_8859_1));
			else p.put(name, dec(new String(data.getBytes(ISO_8859_1), UTF_8)));
		}
	}

	/** A package file for a download: a zip archive naming its path, padded so that a download reports progress. */
	private static byte[] apk(String path) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
			zip.setLevel(0);
			java.util.zip.ZipEntry e = new java.util.zip.ZipEntry("assets/name");
			e.setTime(0);
			zip.putNextEntry(e);
			zip.write(path.getBytes(UTF_8));
			zip.write(new byte[256 * 1024]);
		}
		return out.toByteArray();
	}

	/** A plain 160x160 picture in a colour taken from its name. */
	private synchronized byte[] picture(String name) throws java.io.IOException {
		if (!pictures.containsKey(name)) {
			BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
			int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
			for (int k = 0; k < 160 * 160; k++) img.setRGB(k % 160, k / 160, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			pictures.put(name, out.toByteArray());
		}
		return pictures.get(name);
	}
}
