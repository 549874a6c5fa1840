// Stand-in for the game's API server, which can't be had here: it takes the SDK's push-open request
// (POST /push/open, app_id and send_id form-encoded), counts the opens of each send id, prints each and
// answers with the count. Run: java stubs/PushOpenServer.java PORT  (listens on 127.0.0.1)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PushOpenServer {
	public static void main(String[] args) throws IOException {
		final Map<String, Integer> opens = new HashMap<String, Integer>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/push/open", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = new HashMap<String, String>();
				for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
					String[] keyValue = pair.split("=", 2);
					params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
				}
				String sendId = params.get("send_id");
				int count;
				synchronized (opens) {
					count = opens.containsKey(sendId) ? opens.get(sendId) + 1 : 1;
					opens.put(sendId, count);
				}
				System.out.println("push open: app_id=" + params.get("app_id") + " send_id=" + sendId + " count=" + count);
				byte[] body = ("{\"send_id\":\"" + sendId + "\",\"count\":" + count + "}").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.out.println("PushOpenServer on 127.0.0.1:" + server.getAddress().getPort());
	}
}
