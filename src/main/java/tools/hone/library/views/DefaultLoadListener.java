/*
 * Load listener that acts only on READY, by calling the empty onLoadingDone hook that subclasses
 * can override. Load errors are shown in an alert with a close button, using the context passed
 * in.
 */
package tools.hone.library.views;

import android.app.AlertDialog;
import android.content.Context;

import tools.hone.library.model.LoadStatusListener;

public class DefaultLoadListener implements LoadStatusListener {
    Context context;

    public DefaultLoadListener(Context context) {
        this.context = context;
    }

    @Override
    public void statusChanged(LoadStatusListener.Status status) {
        if (status == LoadStatusListener.Status.READY)
            onLoadingDone();
    }

    @Override
    public void onError(Exception e) {
        new AlertDialog.Builder(context)
                .setMessage("problem loading hone document: " + e.toString())
                .setNeutralButton("close", null)
                .create().show();
    }

    protected void onLoadingDone() {
    }
}
