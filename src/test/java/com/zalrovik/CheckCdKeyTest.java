/*
 * Tests CheckCdKey.checkCdKey against a local HTTP server. The key is posted form-encoded as
 * cdKey, and the handler's message carries in arg1 the number the server replies, or -1 for an
 * empty or non-numeric body or when there is no server.
 */
package com.zalrovik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckCdKeyTest {
	private String body;
	private String form;

	/** The number the handler gets for one check, waiting 10 s at most. */
	private int check(String url) throws InterruptedException {
		// MIN_VALUE marks that no message has come yet; it sits in an array because the anonymous
		// handler cannot assign a local.
		final int[] result = { Integer.MIN_VALUE };
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == CheckCdKey.HANDLER_MESSAGE)
					result[0] = msg.arg1;
			}
		};
		CheckCdKey.checkCdKey(handler, url, "KEY 1");
		// Up to 500 rounds of 20 ms, idling the main looper so the handler gets the message.
		for (int i = 0; i < 500 && result[0] == Integer.MIN_VALUE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0];
	}

	@Test
	public void serverNumberIsHandedOnAndAnythingElseIsMinusOne() throws Exception {
		// Port 0 takes any free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// A length of -1 means no body; body.length() counts the bytes only because these
			// bodies are ASCII.
			exchange.sendResponseHeaders(200, body.isEmpty() ? -1 : body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/checkDb.php";
		try {
			body = "7";
			assertEquals(7, check(url));
			// The space in KEY 1 is form-encoded as +.
			assertEquals("cdKey=KEY+1", form);
			body = "";
			assertEquals(-1, check(url));
			body = "yes";
			assertEquals(-1, check(url));
		} finally {
			server.stop(0);
		}
		assertEquals(-1, check(url));
	}
}
