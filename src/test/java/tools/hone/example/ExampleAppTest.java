/*
 * Tests the example as a whole app. It covers how the manager and the installation id reach the
 * activity, when the device API server runs, how bound views take values, how orientation picks a
 * theme, and how fonts are found by name. Each test starts from the base class's resumed activity,
 * pushes values into the value store or changes the configuration, and reads the title back. The
 * server's life is followed through the lines that HoneServerStarter logs.
 */
package tools.hone.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tools.hone.library.managers.HoneManager;
import tools.hone.library.model.DocumentParameter;
import tools.hone.library.model.FontValue;
import tools.hone.library.model.ParameterType;
import tools.hone.library.model.ValueStore;
import tools.hone.library.util.FontManager;
import tools.hone.library.util.TTFAnalyzer;

public class ExampleAppTest extends ExampleTestBase {

    @Test
    public void appStartHandsTheManagerToTheActivityAndKeepsTheInstallationId() {
        // onCreate's body loaded the document through the manager that it was handed
        assertEquals("Hello from the document", title().getText().toString());
        String uuid = activity.getSharedPreferences("HoneLibrary", Context.MODE_PRIVATE).getString("UUID", null);
        assertNotNull(uuid);
        assertEquals(uuid, activity.getHone().getDeviceInfo().getDevice_guid());

        // Running the application's onCreate again and building a second activity gives a new
        // manager but the same stored id.
        RuntimeEnvironment.getApplication().onCreate();
        HoneManager second = Robolectric.buildActivity(ExampleActivity.class).setup().get().getHone();
        assertNotSame(activity.getHone(), second);
        assertEquals(uuid, second.getDeviceInfo().getDevice_guid());
        // Waits until a second nsd start is logged, so the second manager's server is up before
        // the test ends.
        idleUntil(() -> logged("starting nsd") == 2);
    }

    @Test
    public void serverRunsWhileResumedAndStopsFiveSecondsAfterTheLastPause() throws Exception {
        assertEquals(200, http("GET", "/v1/device_info", null).status);
        String registered = "Registered service. Actual name used: Hone Example - " + Build.MODEL;
        idleUntil(() -> logged(registered) == 1);

        controller.pause();
        // A resume within five seconds of the pause keeps the server up, and five more idle
        // seconds while resumed don't stop it.
        idleFor(4000);
        controller.resume();
        idleFor(5000);
        assertEquals(200, http("GET", "/v1/device_info", null).status);

        controller.pause();
        idleFor(5000);
        // Once five seconds have passed since the last pause the port refuses connections;
        // Future.get wraps that IOException in an ExecutionException, so the test checks the
        // cause.
        try {
            http("GET", "/v1/device_info", null);
            fail("the server still answers");
        } catch (Exception e) {
            assertTrue(e.getCause() instanceof IOException);
        }
        controller.resume();
        idleUntil(() -> logged("starting nsd") == 2);
    }

    @Test
    public void boundViewTakesEachValueAndAnUnknownNameStaysUnbound() {
        TextView title = title();
        assertEquals(0xFF1A4DB3, title.getCurrentTextColor());
        assertEquals(24f, title.getTextSize(), 0.01f);
        assertEquals(280, title.getLayoutParams().width);
        Typeface dejaVu = FontManager.getFont("DejaVuSans.ttf");
        assertNotNull(dejaVu);
        assertSame(dejaVu, title.getTypeface());

        HoneManager hone = activity.getHone();
        // Names the view has no property for must register without failing; the text listener
        // below gets the current value at once and then the changed one, as the list shows.
        hone.registerParameter("title", "blink", ParameterType.BOOL, title);
        hone.registerParameter("title", "layout.depth", ParameterType.INT, title);
        List<Object> observed = new ArrayList<>();
        hone.registerParameter("title", "text", ParameterType.STRING, (value, type) -> observed.add(value));
        hone.getValueStore().setValue(ValueStore.Source.NETWORK, parameter(hone, "title", "text", ParameterType.STRING), "changed", null);

        assertEquals("changed", title.getText().toString());
        assertEquals(List.of("Hello from the document", "changed"), observed);
    }

    @Test
    public void landscapeGivesTheLandThemeAndPortraitTheDefault() {
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange hands the new orientation to the library, which switches the title
        // to the default-land values.
        controller.configurationChange(land);
        assertEquals("Hello in landscape", title().getText().toString());
        assertEquals(400, title().getLayoutParams().width);
        // not in default-land: the default theme's value
        assertEquals(24f, title().getTextSize(), 0.01f);

        Configuration port = new Configuration(land);
        port.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(port);
        assertEquals("Hello from the document", title().getText().toString());
        assertEquals(280, title().getLayoutParams().width);
    }

    @Test
    public void fontsAreReadByNameAndAnUnknownNameKeepsTheDefaultTypeface() {
        TTFAnalyzer analyzer = new TTFAnalyzer();
        // Paths are relative to the working directory; a file that is not a font and a missing
        // file both give null.
        assertEquals("DejaVu Sans", analyzer.getTtfFontName("example/assets/fonts/DejaVuSans.ttf"));
        assertNull(analyzer.getTtfFontName("example/assets/hone/manifest.yaml"));
        assertNull(analyzer.getTtfFontName("no/such/file.ttf"));

        TextView plain = new TextView(activity);
        Typeface before = plain.getTypeface();
        HoneManager hone = activity.getHone();
        hone.registerFontParameter("other", "font", plain);
        // The unknown font name still applies the FontValue's size of 13.
        hone.getValueStore().setValue(ValueStore.Source.NETWORK, parameter(hone, "other", "font", ParameterType.FONT), new FontValue("NoSuchFont", 13f), null);
        // null is the paint's default typeface
        assertTrue(plain.getTypeface() == null || plain.getTypeface() == before);
        assertEquals(13f, plain.getTextSize(), 0.01f);
    }

    /**
     * Finds the registered parameter by object, name and type; get throws if there is none.
     */
    private static DocumentParameter parameter(HoneManager hone, String object, String name, ParameterType type) {
        return hone.getObjectTree().stream().filter(o -> o.getName().equals(object)).findFirst().get()
                .getParameters().stream().filter(p -> p.name.equals(name) && p.type == type).findFirst().get();
    }
}
