/*
 * Calls each device API route over HTTP, as the desktop tool does, and checks the JSON, PNG or
 * status code that comes back. The base class has resumed the example, so its server is up, and
 * each call goes to the port that the server logged. One test runs its own small HTTP server as
 * the talkback target and parses the changes that the device sends to it.
 */
package tools.hone.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tools.hone.library.model.FullConfiguration;
import tools.hone.library.model.ParameterType;

public class DeviceApiTest extends ExampleTestBase {

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Fails with the reply's body as the message unless the status is 200, then parses the body as
     * JSON.
     */
    private JsonNode json(Reply reply) throws Exception {
        assertEquals(reply.text(), 200, reply.status);
        return mapper.readTree(reply.body);
    }

    private void assertDeviceInfo(JsonNode info) {
        // The guid is compared with the manager's own device info because it comes from the
        // installation's stored preferences, not from a fixed value.
        assertEquals(activity.getHone().getDeviceInfo().getDevice_guid(), info.get("device_guid").asText());
        assertEquals(Build.MODEL, info.get("device_name").asText());
        assertEquals("example-project", info.get("project_id").asText());
        assertEquals("Hone Example", info.get("project_name").asText());
    }

    @Test
    public void sessionStartSetsTheTalkbackUrlAndKeepsTheScreenOn() throws Exception {
        View content = activity.findViewById(android.R.id.content);
        // The session start route takes only PUT; a GET is refused with 400.
        assertEquals(400, http("GET", "/v1/device_session_start", null).status);
        assertDeviceInfo(json(http("PUT", "/v1/device_session_start", "{\"device_talkback_url\": \"http://127.0.0.1:9/\"}")));
        // The keep-screen-on flag is read only after the main looper has run.
        idleFor(10);
        assertTrue(content.getKeepScreenOn());
    }

    @Test
    public void deviceInfoAnswersAGetOnly() throws Exception {
        assertDeviceInfo(json(http("GET", "/v1/device_info", null)));
        assertEquals(400, http("PUT", "/v1/device_info", "{}").status);
    }

    @Test
    public void fontsListTheAssetFontsByFileName() throws Exception {
        JsonNode fonts = json(http("GET", "/v1/fonts", null));
        // The first entry's installed list names the font by its asset file name.
        assertTrue(fonts.toString(), fonts.get(0).get("installed").toString().contains("\"DejaVuSans.ttf\""));
    }

    @Test
    public void screenshotIsAPngOfTheContent() throws Exception {
        Reply reply = http("GET", "/v1/png_representation", null);
        assertEquals(200, reply.status);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, Arrays.copyOf(reply.body, 8));
        // PNG stores the IHDR width and height as big-endian ints at bytes 16 to 23, and
        // ByteBuffer reads big-endian by default.
        ByteBuffer header = ByteBuffer.wrap(reply.body, 16, 8);
        View content = activity.findViewById(android.R.id.content);
        // Makes sure a zero-sized capture can't pass the comparison below.
        assertTrue(content.getWidth() > 0);
        assertEquals(content.getWidth(), header.getInt());
        assertEquals(content.getHeight(), header.getInt());

        // resumed, not laid out yet: no capture, the error PNG
        ActivityController<ExampleActivity> unshown = Robolectric.buildActivity(ExampleActivity.class).create().start().resume();
        reply = http("GET", "/v1/png_representation", null);
        unshown.pause();
        assertEquals(200, reply.status);
        // The fallback still answers 200; the image being 300 wide is what sets it apart.
        assertEquals(300, ByteBuffer.wrap(reply.body, 16, 4).getInt());
    }

    @Test
    @Config(qualifiers = "tr-rTR")
    public void aTurkishDeviceReadsTheTypeNames() throws Exception {
        // "string" upper-cased in Turkish has a dotted capital I
        assertEquals("Hello from the document", title().getText().toString());
        assertTrue(http("GET", "/v1/objects", null).text().contains("{\"text~string\":\"Hello from the document\"}"));
        assertEquals(200, http("PUT", "/v1/objects/title/parameters", "[{\"text~string\": \"Merhaba\"}]").status);
        idleFor(10);
        assertEquals("Merhaba", title().getText().toString());
    }

    @Test
    public void objectTreeGivesEachParameterWithItsValue() throws Exception {
        // A parameter that is registered only in code, with no document value, shows its bool as
        // 0.
        activity.getHone().registerParameter("flags", "shown", ParameterType.BOOL, (value, type) -> { });
        JsonNode tree = json(http("GET", "/v1/objects", null));
        String text = tree.toString();
        assertTrue(text, text.contains("{\"title\":["));
        assertTrue(text, text.contains("{\"text~string\":\"Hello from the document\"}"));
        assertTrue(text, text.contains("{\"layout.width~int\":280}"));
        assertTrue(text, text.contains("{\"textSize~float\":24.0}"));
        assertTrue(text, text.contains("{\"textColor~color\":[0.101960786,0.3019608,0.7019608,1.0]}"));
        assertTrue(text, text.contains("{\"style\":[{\"font~font\":{\"typeface\":\"DejaVuSans.ttf\",\"size\":24.0}}]}"));
        assertTrue(text, text.contains("{\"flags\":[{\"shown~bool\":0}]}"));
    }

    @Test
    public void changedValuesReachTheViewAndBadPathsAreRefused() throws Exception {
        assertEquals(200, http("PUT", "/v1/objects/title/parameters", "[{\"text~string\": \"Hello from the desktop\"}]").status);
        idleFor(10);
        assertEquals("Hello from the desktop", title().getText().toString());
        // A value sent to the default-land theme leaves the portrait color as it was, and takes
        // effect only once the store's configuration is landscape.
        assertEquals(200, http("PUT", "/v1/objects/title/parameters/default-land", "[{\"textColor~color\": [1, 0, 0, 1]}]").status);
        idleFor(10);
        assertEquals(0xFF1A4DB3, title().getCurrentTextColor());
        activity.getHone().getValueStore().setConfiguration(new FullConfiguration().orientation("land"));
        assertEquals(0xFFFF0000, title().getCurrentTextColor());

        // An object path that ends in anything other than parameters is refused with 400, while an
        // unknown route gives 404.
        assertEquals(400, http("PUT", "/v1/objects/title/values", "[]").status);
        assertEquals(404, http("GET", "/v1/nothing", null).status);
    }

    @Test
    public void aChangeIsToldToTheTalkbackUrl() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        HttpServer desktop = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        desktop.createContext("/", exchange -> {
            // Records the method and the body so that the test can parse the JSON after the "PUT "
            // prefix.
            received.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // -1 tells HttpServer that the 200 reply has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        desktop.start();
        try {
            http("PUT", "/v1/device_session_start", "{\"device_talkback_url\": \"http://127.0.0.1:" + desktop.getAddress().getPort() + "/talkback\"}");
            http("PUT", "/v1/objects/title/parameters", "[{\"textColor~color\": [0, 1, 0, 1]}]");
            // The handler runs on HttpServer's own threads, so the test polls the queue while it
            // idles the main looper.
            idleUntil(() -> !received.isEmpty());
            JsonNode change = mapper.readTree(received.take().substring("PUT ".length())).get(0);
            assertEquals("title", change.get("object").asText());
            assertEquals("textColor", change.get("parameter").asText());
            assertEquals("color", change.get("parameter_type").asText());
            assertEquals("[0.0,1.0,0.0,1.0]", change.get("value").toString());
            assertEquals("example-project", change.get("project_id").asText());

            // A direct talkBack with no changed parameter still sends a PUT, and its first entry
            // carries the error text asserted below.
            activity.getHone().talkBack();
            idleUntil(() -> !received.isEmpty());
            assertEquals("param == null!", mapper.readTree(received.take().substring("PUT ".length())).get(0).get("error").asText());
        } finally {
            desktop.stop(0);
        }
    }
}
