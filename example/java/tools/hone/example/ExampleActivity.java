package tools.hone.example;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import tools.hone.library.HoneActivity;

/**
 * A title bound to the document's parameters, and a button that opens the developer screen.
 */
public class ExampleActivity extends HoneActivity {

    private static final String TAG = ExampleActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find the title.
        setContentView(R.layout.activity_example);
        try {
            // A document that fails to load is only logged; the views are still bound below.
            getHone().loadDocument(getAssets(), "hone");
        } catch (Exception e) {
            Log.e(TAG, "can't load the hone document", e);
        }
        TextView title = (TextView) findViewById(R.id.title);
        // text, textColor, textSize and layout.width, as the document gives them
        getHone().registerToObject("title", title);
        // The font is bound under its own object, "style", not under "title".
        getHone().registerFontParameter("style", "font", title);
        findViewById(R.id.developer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDeveloperView();
            }
        });
    }
}
