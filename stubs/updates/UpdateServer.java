// Stand-in for the update server at https://updates.example, which can't be had here.
// It serves a JSON file of the caller's at /output.json over HTTPS on 127.0.0.1:443, reading
// the file on each request. Its key is javax.net.ssl.keyStore (made by android-res.sh);
// stubs/hosts points updates.example at this machine.
package updates;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.net.ssl.SSLContext;

public final class UpdateServer {
    private final HttpsServer server;

    private UpdateServer(HttpsServer server) {
        this.server = server;
    }

    public static UpdateServer start(final Path json) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/output.json", exchange -> {
            byte[] body = Files.readAllBytes(json);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new UpdateServer(server);
    }

    public void stop() {
        server.stop(0);
    }
}
