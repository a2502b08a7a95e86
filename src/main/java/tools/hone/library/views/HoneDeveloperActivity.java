/*
 * Activity that shows the developer panel. It uses the toolbar screen layout, enables the up
 * arrow, and finishes when the navigation icon is clicked. It then adds a DeveloperView bound to
 * the activity's Hone manager into the content container.
 */
package tools.hone.library.views;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import tools.hone.honelibrary.R;
import tools.hone.library.HoneActivity;
import tools.hone.library.views.widget.DeveloperView;

public class HoneDeveloperActivity extends HoneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first so that the findViewById lookups below find the container
        // and toolbar.
        setContentView(R.layout.abc_screen_toolbar);
        ViewGroup contentView = (ViewGroup)findViewById(R.id.action_bar_activity_content);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Toolbar toolBar = (Toolbar) findViewById(R.id.action_bar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HoneDeveloperActivity.this.finish();
            }
        });

        contentView.addView(new DeveloperView(this, getHone()));
    }

}
