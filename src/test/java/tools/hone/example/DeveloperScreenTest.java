/*
 * Drives the library's developer screen from the example. A tap on the example's button starts the
 * screen, and the test then reads its per-source counters, clears the network values, pulls from a
 * local cloud server and leaves by the toolbar's up button. The counters are read as one string in
 * network, cloud, local document and code order, so each step shows up as a change in one
 * position.
 */
package tools.hone.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tools.hone.honelibrary.R;
import tools.hone.library.model.DocumentParameter;
import tools.hone.library.model.ParameterType;
import tools.hone.library.model.ValueStore;
import tools.hone.library.views.HoneDeveloperActivity;

public class DeveloperScreenTest extends ExampleTestBase {

    private HoneDeveloperActivity developer;

    private String text(int id) {
        return ((TextView) developer.findViewById(id)).getText().toString();
    }

    private String counts() {
        return text(R.id.valueNetwork) + " " + text(R.id.valueCloud) + " " + text(R.id.valueLocalDocument) + " " + text(R.id.valueCode);
    }

    @Test
    public void developerScreenOpensShowsTheCountsAndActs() throws Exception {
        activity.findViewById(tools.hone.example.R.id.developer).performClick();
        // Under Robolectric the click only records the intent, so the screen is built by hand from
        // that intent after the example is paused, as a real switch would do.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HoneDeveloperActivity.class.getName(), started.getComponent().getClassName());
        controller.pause();
        ActivityController<HoneDeveloperActivity> screen = Robolectric.buildActivity(HoneDeveloperActivity.class, started).setup();
        developer = screen.get();
        // Eight document values come from the example and nothing else, because the counters are
        // static and the base class clears them before each test.
        assertEquals("0 0 8 0", counts());
        assertEquals("Ready to pull.", text(R.id.statusCloud));

        ValueStore store = developer.getHone().getValueStore();
        DocumentParameter text = developer.getHone().getObjectTree().stream().filter(o -> o.getName().equals("title"))
                .findFirst().get().getParameters().stream().filter(p -> p.type == ParameterType.STRING).findFirst().get();
        // Sets the title's string parameter as the desktop tool would, which raises the network
        // count from 0 to 1.
        store.setValue(ValueStore.Source.NETWORK, text, "Hello from the desktop", null);
        assertEquals("1 0 8 0", counts());
        developer.findViewById(R.id.clearNetworkValues).performClick();
        assertEquals("0 0 8 0", counts());
        // With the network value cleared, the title falls back to the document's text.
        assertEquals("Hello from the document", title().getText().toString());

        HttpServer cloud = startCloud("example-secret");
        try {
            developer.findViewById(R.id.pullCloudValues).performClick();
            // The status must first show a pulling or updating text before the wait for the final
            // done text.
            idleUntil(() -> text(R.id.statusCloud).startsWith("Updating") || text(R.id.statusCloud).startsWith("Pulling"));
            idleUntil(() -> text(R.id.statusCloud).equals("Done. Ready to pull."));
        } finally {
            stopCloud(cloud);
        }
        assertEquals("0 2 8 0", counts());
        assertEquals("Hello from the cloud", title().getText().toString());

        Toolbar toolbar = (Toolbar) developer.findViewById(R.id.action_bar);
        View up = null;
        // The up arrow is taken to be the toolbar's ImageButton child; if there are several, the
        // loop keeps the last one.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                up = toolbar.getChildAt(i);
            }
        }
        up.performClick();
        assertTrue(developer.isFinishing());
        screen.pause();
        controller.resume();
    }
}
