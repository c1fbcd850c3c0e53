// Stand-in for Amazon S3, for the tests and the start: a local HTTP server that serves a bucket
// folder from disk, and an https handler, set once per JVM, that sends requests for the fixed
// s3.amazonaws.com address to it. Robolectric sandboxes each load their own copy of this class,
// so what must outlive one lives in System properties.
package s3stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

public class S3Server {

  private static final String HOST = "s3.amazonaws.com";
  private static final String PORT = "s3stub.port";

  /** Serves the files under root on the given port (0 for any free one) and routes S3 to it. */
  public static HttpServer start(final File root, int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      File file = new File(root, exchange.getRequestURI().getPath());
      byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
      // A missing file gets a bare 404, unlike S3, which sends an XML error body.
      exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
      if (body != null)
        exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    if (System.getProperty(PORT) == null)
      route();
    System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
    return server;
  }

  private static void route() throws IOException {
    // Made before the factory is set, so it keeps the JDK's own https handler for other hosts.
    final URL direct = new URL("https://" + HOST + "/");
    URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
      @Override
      protected URLConnection openConnection(URL url) throws IOException {
        if (!HOST.equals(url.getHost()))
          return new URL(direct, url.toExternalForm()).openConnection();
        int port = Integer.parseInt(System.getProperty(PORT));
        return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
      }
    });
  }
}
