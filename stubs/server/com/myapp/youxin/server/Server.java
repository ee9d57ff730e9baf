// Part of the backend stand-in for the app's server (stubs/server): starts it all in-process on
// 127.0.0.1 — the actions on port 80 (POST /Youxin/<module>, form field "data"), image upload and
// download on port 8888, and the push channel on port 8080.
package com.myapp.youxin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.mina.JsonCodecFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class Server {
	public static final String HOST = System.getProperty("youxin.host", "127.0.0.1");
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset ISO = Charset.forName("ISO-8859-1");

	/** stored uploads: the path the client downloads them from (/image/<module>/<date>/<fileName>) → bytes */
	public static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	private static final Map<String, Module> modules = new HashMap<String, Module>();
	private static boolean started;

	public static synchronized void start() {
		if (started)
			return;
		modules.put("user", new UserModule());
		modules.put("common", new CommonModule());
		modules.put("msg", new MsgModule());
		modules.put("group", new GroupModule());
		modules.put("theme", new ThemeModule());
		try {
			HttpServer api = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
			api.createContext("/Youxin/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					api(ex);
				}
			});
			api.setExecutor(Executors.newCachedThreadPool());
			api.start();

			HttpServer img = HttpServer.create(new InetSocketAddress(HOST, 8888), 0);
			img.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					image(ex);
				}
			});
			img.setExecutor(Executors.newCachedThreadPool());
			img.start();

			NioSocketAcceptor acceptor = new NioSocketAcceptor();
			acceptor.setReuseAddress(true);
			acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new JsonCodecFactory(UTF8)));
			acceptor.getSessionConfig().setReadBufferSize(4 * 1024 * 1024);
			acceptor.getSessionConfig().setMaxReadBufferSize(4 * 1024 * 1024);
			acceptor.setHandler(new Push());
			acceptor.bind(new InetSocketAddress(HOST, 8080));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		started = true;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("server stand-in: http://" + HOST + "/Youxin/, images :8888, push :8080");
		Thread.currentThread().join();
	}

	private static void api(HttpExchange ex) throws IOException {
		String module = ex.getRequestURI().getPath().substring("/Youxin/".length()).replace("/", "");
		Module m = modules.get(module);
		if (m == null) {
			reply(ex, 404, "text/plain", "no module".getBytes(UTF8));
			return;
		}
		String data = form(new String(readAll(ex.getRequestBody()), UTF8)).get("data");
		if (data == null)
			data = form(ex.getRequestURI().getRawQuery()).get("data");
		try {
			JSONObject req = data == null ? new JSONObject() : JSON.parseObject(data);
			String action = req.getString("action");
			Store.log(module + "/" + action);
			JSONObject res;
			synchronized (Store.class) {
				res = m.handle(action, req);
			}
			if (res == null)
				res = new JSONObject();
			if (!res.containsKey("action"))
				res.put("action", action);
			reply(ex, 200, "application/json; charset=UTF-8", JSON.toJSONString(res).getBytes(UTF8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF8));
		}
	}

	/** POST /image/<module>?date=…&fileName=… stores part file1; GET returns stored bytes. */
	private static void image(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("POST".equals(ex.getRequestMethod())) {
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(ex.getRequestBody());
			byte[] file = type == null || !type.contains("boundary=") ? null : part(body, boundary(type), "file1");
			String module = path.startsWith("/image/") ? path.substring(7).replace("/", "") : "";
			if (file == null || module.length() == 0 || q.get("date") == null || q.get("fileName") == null) {
				reply(ex, 400, "text/plain", "bad upload".getBytes(UTF8));
				return;
			}
			String url = "/image/" + module + "/" + q.get("date") + "/" + q.get("fileName");
			files.put(url, file);
			JSONObject res = new JSONObject();
			res.put("result", "success");
			res.put("url", url);
			reply(ex, 200, "application/json; charset=UTF-8", res.toJSONString().getBytes(UTF8));
		} else {
			readAll(ex.getRequestBody());
			byte[] file = files.get(path);
			if (file == null) {
				reply(ex, 404, "text/plain", "not found".getBytes(UTF8));
			} else {
				String p = path.toLowerCase();
				reply(ex, 200, p.endsWith(".png") ? "image/png" : p.endsWith(".gif") ? "image/gif" : "image/jpeg", file);
			}
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** name=value pairs of a url-encoded form or query string, decoded as UTF-8 */
	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (s == null)
			return map;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return map;
	}

	private static String boundary(String type) {
		String b = type.substring(type.indexOf("boundary=") + 9);
		if (b.indexOf(';') >= 0)
			b = b.substring(0, b.indexOf(';'));
		return b.replace("\"", "").trim();
	}

	/** the body of the multipart part with the given name, or null */
	private static byte[] part(byte[] body, String boundary, String name) {
		byte[] next = ("\r\n--" + boundary).getBytes(ISO);
		int pos = indexOf(body, ("--" + boundary).getBytes(ISO), 0);
		while (pos >= 0) {
			int head = indexOf(body, "\r\n\r\n".getBytes(ISO), pos);
			if (head < 0)
				return null;
			int end = indexOf(body, next, head + 4);
			if (end < 0)
				return null;
			if (new String(body, pos, head - pos, ISO).contains("name=\"" + name + "\""))
				return Arrays.copyOfRange(body, head + 4, end);
			pos = end + 2;
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}
}
