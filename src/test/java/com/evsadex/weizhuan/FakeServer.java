/*
 * Runs a local JDK HTTP server for the tests. The class's static initializer starts it once, on
 * first use, and publishes its address as the weizhuan.host system property. The handler runs on
 * the server's own thread, which is why answers and requests are concurrent maps shared with the
 * test thread.
 */
package com.evsadex.weizhuan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 测试用的服务器：按动作名(LG001、update.apk …)记下请求体，回答测试给定的内容，没给的答 500。
 * 在 Common 读 weizhuan.host 之前启动，所以测试先碰它。
 */
class FakeServer {
	static final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	static final Map<String, String> requests = new ConcurrentHashMap<String, String>();
	static final String HOST;

	static {
		try {
			// Port 0 lets the system pick a free port.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				// Keeps only the last path segment and drops a trailing .action: /app/update.apk
				// gives update.apk, and /x/LG001.action gives LG001.
				String name = exchange.getRequestURI().getPath().replaceAll(".*/|\\.action$", "");
				// The \A delimiter makes the whole body one token; an empty body has no token and
				// is stored as an empty string.
				Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
				requests.put(name, in.hasNext() ? in.next() : "");
				String answer = answers.get(name);
				byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
				// A length of -1 tells HttpServer there is no body.
				exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
			HOST = "http://127.0.0.1:" + server.getAddress().getPort();
			System.setProperty("weizhuan.host", HOST);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void reset() {
		answers.clear();
		requests.clear();
	}

	static JSONObject request(String action) throws Exception {
		return new JSONObject(requests.get(action));
	}

	// 让主线程跑起来，直到 done 成立（Volley 在主线程回调）
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 200 rounds of 50 ms, about 10 seconds; each round runs queued main-looper work,
		// where Volley delivers its replies.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	// 等主线程上出现这条提示
	static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
