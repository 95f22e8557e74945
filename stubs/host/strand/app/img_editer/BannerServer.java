// Stand-in for the maker's banner-list server (a promotion service that can't be had here): a
// small HTTP server on 127.0.0.1 port 80 that serves the files of one folder. The hosts file given
// to the test JVM (src/test/resources/hosts) points files.example at it. The key file path is a
// licence check: it is never served, whatever the folder holds.
package strand.app.img_editer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class BannerServer {
	static final String KEY_PATH = "/app/img_editer_key.txt";

	private final HttpServer server;
	private final File folder;

	private BannerServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	/** Serves the files under folder, by their path below it. */
	public static BannerServer start(File folder) throws IOException {
		return new BannerServer(folder);
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, path);
		boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		if (path.equals(KEY_PATH) || !inside || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
