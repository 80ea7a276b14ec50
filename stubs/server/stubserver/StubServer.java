package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's web server, which cannot be had here. It listens on 127.0.0.1 and answers
 * the paths the app calls from an in-memory store seeded from stubs/server/seed. Each area of the
 * app has its routes in one Routes class; the first that answers a request wins.
 * Start it alone with: java stubserver.StubServer [port]
 */
public class StubServer {

	/** One area's routes: the reply (a map, list or text for JSON, or bytes) or null if not its own. */
	public interface Routes {
		Object handle(Request r, Store store) throws Exception;
	}

	public final Store store = new Store();
	private final List<Routes> routes = new ArrayList<Routes>();
	private HttpServer server;

	public StubServer() {
		routes.add(new LookupRoutes());
		routes.add(new AccountRoutes());
		routes.add(new JobRoutes());
		routes.add(new CompanyRoutes());
		routes.add(new MapShakeRoutes());
		routes.add(new CenterRoutes());
		routes.add(new ResumeRoutes());
		routes.add(new SectionRoutes());
		routes.add(new TinyRoutes());
		routes.add(new InfoRoutes());
	}

	/** Starts listening on 127.0.0.1 at the port (0: any free port). */
	public StubServer start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				serve(exchange);
			}
		});
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The server root the app is given, e.g. http://127.0.0.1:8089/ */
	public String root() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void serve(HttpExchange exchange) {
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			Request r = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
					exchange.getRequestURI().getRawQuery(), body.toString("UTF-8"));
			r.address = exchange.getRemoteAddress().getAddress().getHostAddress();
			Object reply = null;
			synchronized (store) {
				for (Routes area : routes) {
					reply = area.handle(r, store);
					if (reply != null) {
						break;
					}
				}
			}
			if (reply == null) {
				System.err.println("stub server: no route for " + r);
				send(exchange, 404, "text/plain; charset=utf-8", "no route".getBytes("UTF-8"));
			} else if (reply instanceof byte[]) {
				send(exchange, 200, "image/png", (byte[]) reply);
			} else {
				String text = reply instanceof String ? (String) reply : Json.write(reply);
				send(exchange, 200, "application/json; charset=utf-8", text.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
			} catch (Exception ignored) {
				exchange.close();
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stub server at " + s.root());
	}
}
