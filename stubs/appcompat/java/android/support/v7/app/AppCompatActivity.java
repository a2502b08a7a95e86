package android.support.v7.app;

import android.app.Activity;
import android.support.v7.appcompat.R;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's AppCompatActivity, which is not served: a plain Activity whose
 * support action bar is the Toolbar with the id action_bar in its content.
 */
public class AppCompatActivity extends Activity {

    /**
     * Null while the content holds no such Toolbar.
     */
    public ActionBar getSupportActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        // Builds a new ActionBar on every call, unlike the support library, which keeps one.
        return toolbar == null ? null : new ActionBar(toolbar);
    }
}
