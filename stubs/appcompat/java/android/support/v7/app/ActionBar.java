package android.support.v7.app;

import android.support.v7.appcompat.R;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's ActionBar, which is not served: it acts on the Toolbar that
 * AppCompatActivity found.
 */
public class ActionBar {

    private final Toolbar toolbar;

    ActionBar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Shows the up button on the toolbar, or hides it.
     */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        toolbar.setNavigationIcon(showHomeAsUp ? toolbar.getContext().getDrawable(R.drawable.abc_ic_ab_back_material) : null);
        // Fixed English text, unlike the support library, which uses a localized string resource.
        toolbar.setNavigationContentDescription(showHomeAsUp ? "Navigate up" : null);
    }
}
