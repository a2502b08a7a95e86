import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the hone cloud service, which can't be had here: serves each project's document
 * from FOLDER/<project id>/, laid out as the assets document is, to a client whose access_token is
 * that project's secret.
 * GET .../projects/{id}/manifest                        gives manifest.yaml
 * GET .../projects/{id}/resources/{theme}/values.yaml   gives {theme}/values.yaml
 * 401 for a wrong token, 404 for what it does not hold.
 * Run: java stubs/cloud/CloudServer.java PORT FOLDER PROJECT_ID=SECRET...
 */
public class CloudServer {

    private static final Pattern MANIFEST = Pattern.compile(".*/projects/([^/]+)/manifest");
    private static final Pattern VALUES = Pattern.compile(".*/projects/([^/]+)/resources/([^/]+)/values\\.yaml");

    public static void main(String[] args) throws IOException {
        Map<String, String> secrets = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            secrets.put(pair[0], pair[1]);
        }
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]), secrets);
        System.out.println("cloud stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
    }

    public static HttpServer start(int port, Path folder, Map<String, String> secrets) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            Matcher manifest = MANIFEST.matcher(path);
            Matcher values = VALUES.matcher(path);
            Path file = null;
            String project = null;
            if (manifest.matches()) {
                project = manifest.group(1);
                file = folder.resolve(project).resolve("manifest.yaml");
            } else if (values.matches()) {
                project = values.group(1);
                file = folder.resolve(project).resolve(values.group(2)).resolve("values.yaml");
            }
            int status;
            byte[] body = new byte[0];
            if (file == null || !secrets.containsKey(project)) {
                status = 404;
            } else if (query == null || !query.equals("access_token=" + secrets.get(project))) {
                status = 401;
            } else if (!Files.isRegularFile(file)) {
                status = 404;
            } else {
                status = 200;
                body = Files.readAllBytes(file);
            }
            System.out.println(exchange.getRequestMethod() + " " + path + " -> " + status);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
