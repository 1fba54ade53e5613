// Stand-in for the CD key server that CheckCdKey posts to: a licence server, so it refuses every
// key, answering each POST with the body 0. It listens on 127.0.0.1, port 80, where stubs/hosts
// points the code's host name.
package cdkey;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class CdKeyServer {
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			byte[] refusal = "0".getBytes();
			exchange.sendResponseHeaders(200, refusal.length);
			exchange.getResponseBody().write(refusal);
			exchange.close();
		});
		server.start();
		return server;
	}
}
