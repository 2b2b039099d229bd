// Stand-in for the app's web server (the app server and the video thumbnail host): a small HTTP
// server on 127.0.0.1 that answers the paths the app requests from the data files in
// stubs/server/data. "{base}" in a text file becomes this server's base URL, so image links point
// back here. verifysubscription.php refuses every purchase ("0").
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class AppServerStub {
	/** Read relative to the working directory, which is the project root for the tests and the start. */
	public static final Path DATA = Paths.get("stubs", "server", "data").toAbsolutePath();

	private static final Map<String, String> PAGES = Map.of(
			"/getsgk1tutorialvideolink.php", "tutorialvideo.txt",
			"/getevprecordertutorialvideolink.php", "tutorialvideo.txt",
			"/websitecontroller/sgk1_getnews.php", "news.txt",
			"/websitecontroller/evprecorder_getghostvideo.php", "ghostvideo.txt",
			"/websitecontroller/evprecorder_getaffiliateproduct.php", "affiliateproduct.txt",
			"/websitecontroller/evprecorder_getghostpictures.php", "ghostpictures.txt",
			"/websitecontroller/evprecorder_getghostapps.php", "ghostapps.txt");

	private final int port;
	private final Path data;
	private HttpServer server;
	private String baseUrl;

	/** Listens on any free port. */
	public AppServerStub() {
		this(0);
	}

	public AppServerStub(int port) {
		this(port, DATA);
	}

	/** Serves the data files of the given folder instead of DATA. */
	public AppServerStub(int port, Path data) {
		this.port = port;
		this.data = data;
	}

	/** Starts listening and returns the base URL, "http://127.0.0.1:PORT". */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		return baseUrl;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		exchange.getRequestBody().readAllBytes();
		int status = 200;
		String type;
		byte[] body;
		if (path.equals("/verifysubscription.php")) {
			type = "text/html; charset=UTF-8";
			body = "0".getBytes(StandardCharsets.UTF_8);
		} else if (PAGES.containsKey(path)) {
			type = "text/html; charset=UTF-8";
			String text = Files.readString(data.resolve(PAGES.get(path)));
			body = text.replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8);
		} else {
			// Images: /images/<name> and the thumbnail host's /vi/<id>/0.jpg, files under the data folder.
			Path file = data.resolve(path.substring(1)).normalize();
			if (file.startsWith(data) && Files.isRegularFile(file)) {
				type = path.endsWith(".png") ? "image/png" : "image/jpeg";
				body = Files.readAllBytes(file);
			} else {
				status = 404;
				type = "text/plain; charset=UTF-8";
				body = "Not Found".getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Starts the server (on the port given as the first argument, or any free port) and prints its URL. */
	public static void main(String[] args) throws IOException {
		AppServerStub stub = new AppServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(stub.start());
	}
}
