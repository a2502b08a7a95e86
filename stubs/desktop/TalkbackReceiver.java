import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the desktop tool's talkback endpoint (a host program, not rebuilt): listens on
 * 127.0.0.1 at the port given, answers each PUT with 200 and prints its body as one line.
 * Run: java stubs/desktop/TalkbackReceiver.java PORT
 */
public class TalkbackReceiver {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = "PUT".equals(exchange.getRequestMethod()) ? 200 : 405;
            if (status == 200) {
                System.out.println(body.replace('\n', ' '));
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("talkback receiver at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
