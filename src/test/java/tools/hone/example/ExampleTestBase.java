/*
 * Gives each example test a freshly started ExampleActivity and a way to reach its device API.
 * Before each test the static value sources are emptied and the activity is built and resumed;
 * after each test it is paused and the looper idles five seconds. http finds the server's port
 * from the log and makes the request on a worker thread, running the main looper until the reply
 * arrives. startCloud and stopCloud bracket a local cloud server by setting and clearing the
 * endpoint property.
 */
package tools.hone.example;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import tools.hone.library.model.ParameterRegistry;
import tools.hone.library.model.ValueStore;

/**
 * Starts the example as Robolectric starts an app, and calls its device API from another thread
 * while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ExampleTestBase {

    protected ActivityController<ExampleActivity> controller;
    protected ExampleActivity activity;

    @Before
    public void startExample() {
        // the value sources are static, as in an app's process: each test starts with them empty
        for (ValueStore.Source source : ValueStore.Source.values()) {
            // clear works on the static source, so a throwaway store built with null is enough.
            new ValueStore(null, new ParameterRegistry()).clear(source);
        }
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void pauseExample() {
        controller.pause();
        // Five idle seconds after the pause let the server pass its stop delay before the next
        // test starts.
        idleFor(5000);
    }

    protected TextView title() {
        return (TextView) activity.findViewById(R.id.title);
    }

    protected static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, ten seconds at most. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each step runs ten milliseconds of looper time and sleeps ten of real time, so that
            // other threads can make progress.
            idleFor(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** How often the server starter logged this message. */
    protected static long logged(String message) {
        return ShadowLog.getLogsForTag("HoneServerStarter").stream().filter(l -> l.msg.equals(message)).count();
    }

    /** The port that the server logged, once it is up. */
    protected static int port() {
        // Waits for the nsd start, then takes the last port line, which belongs to the current
        // server if it has started more than once.
        idleUntil(() -> logged("starting nsd") > 0);
        String logged = ShadowLog.getLogsForTag("HoneServerStarter").stream()
                .filter(l -> l.msg.startsWith("port is ")).reduce((a, b) -> b).get().msg;
        return Integer.parseInt(logged.substring("port is ".length()));
    }

    protected static <T> T offMainThread(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = executor.submit(call);
            // The main looper keeps running while the worker waits, so work the call needs on the
            // main thread can finish.
            idleUntil(future::isDone);
            return future.get();
        } finally {
            executor.shutdown();
        }
    }

    /** The cloud stand-in, serving stubs/cloud/projects with this secret for the example's project. */
    protected static HttpServer startCloud(String secret) throws Exception {
        // a single-file program, in the unnamed package
        HttpServer cloud = (HttpServer) Class.forName("CloudServer").getMethod("start", int.class, Path.class, Map.class)
                .invoke(null, 0, Path.of("stubs/cloud/projects"), Map.of("example-project", secret));
        // Port 0 gave a free port, and the library is pointed at it through this property.
        System.setProperty("tools.hone.cloud.endpoint", "http://127.0.0.1:" + cloud.getAddress().getPort() + "/v1");
        return cloud;
    }

    protected static void stopCloud(HttpServer cloud) {
        // Cleared so that later tests don't reach a stopped server.
        System.clearProperty("tools.hone.cloud.endpoint");
        cloud.stop(0);
    }

    protected static class Reply {
        public int status;
        public byte[] body;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An HTTP call to the device API, as the desktop tool makes it. */
    protected static Reply http(String method, String path, String body) throws Exception {
        // The port is looked up before switching threads, because port idles the main looper from
        // this thread.
        URL url = new URL("http://127.0.0.1:" + port() + path);
        return offMainThread(() -> {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Connection", "close");
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            Reply reply = new Reply();
            reply.status = connection.getResponseCode();
            // Error statuses put their body on the error stream, which may be null; the body then
            // stays empty.
            InputStream in = reply.status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(bytes);
            }
            reply.body = bytes.toByteArray();
            return reply;
        });
    }
}
