package tools.hone.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, not a test: Robolectric creates ExampleApplication and starts ExampleActivity,
 * which stays resumed for -Dseconds=N seconds while the main looper runs, so the device API
 * answers. -Dtap=id,id... taps those views one a second, as a user would; an activity that a tap
 * starts is started and resumed in place of the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<? extends Activity> current = Robolectric.buildActivity(ExampleActivity.class).setup();
        // An empty or absent tap property gives no taps, where splitting "" would give one tap on
        // an empty name.
        String[] taps = System.getProperty("tap", "").isEmpty() ? new String[0] : System.getProperty("tap").split(",");
        long start = System.currentTimeMillis();
        long end = start + 1000L * Long.getLong("seconds", 60);
        int tapped = 0;
        while (System.currentTimeMillis() < end) {
            // The looper's clock and the real clock both move 10 ms a turn, so the server thread
            // gets real time while posted work runs.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            // Tap n, counting from 1, waits until n seconds after the start; the second tap comes
            // after two seconds.
            if (tapped < taps.length && System.currentTimeMillis() > start + 1000L * (tapped + 1)) {
                Activity activity = current.get();
                // An id name that the app does not define finds no view and is reported rather
                // than thrown.
                View view = activity.findViewById(activity.getResources().getIdentifier(taps[tapped++], "id", activity.getPackageName()));
                System.out.println("tap " + taps[tapped - 1] + (view != null && view.performClick() ? "" : ": no such view"));
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null) {
                    // The current activity is paused before the started one is set up, as Android
                    // does when one activity replaces another.
                    current.pause();
                    current = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                }
            }
        }
        current.pause();
        // Five seconds of looper time let the stop that follows the last pause run before the run
        // ends.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
