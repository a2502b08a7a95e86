/*
 * Developer panel that shows a counter read from the ValueStore.Source constants for each source:
 * network, cloud, local document and code. Its buttons clear cloud or network values, or pull
 * values from the cloud. The constructor inflates the layout into this scroll view, binds the
 * labels, and fills them once. It then registers with the value store, so later store
 * notifications refresh the counts. A pull reports its progress in a status line and shows errors
 * in an alert.
 */
package tools.hone.library.views.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import tools.hone.honelibrary.R;
import tools.hone.library.managers.HoneManager;
import tools.hone.library.model.LoadStatusListener;
import tools.hone.library.model.ValueStore;

public class DeveloperView extends ScrollView implements Observer {

    /**
     * Counter labels for each source, written only by refresh.
     */
    TextView networkValueView;
    TextView cloudValueView;
    TextView documentValueView;
    TextView codeValueView;
    TextView statusCloud;

    public DeveloperView(Context context, final HoneManager hone) {
        super(context);
        // Declared final so that the click listeners below can capture it.
        final ValueStore valueStore = hone.getValueStore();
        LayoutInflater.from(context).inflate(R.layout.view_developer, this);
        setBackgroundResource(R.color.background_material_light);
        networkValueView = (TextView) findViewById(R.id.valueNetwork);
        cloudValueView = (TextView) findViewById(R.id.valueCloud);
        documentValueView = (TextView) findViewById(R.id.valueLocalDocument);
        codeValueView = (TextView) findViewById(R.id.valueCode);
        statusCloud = (TextView) findViewById(R.id.statusCloud);
        // refresh writes into the label fields, so it must run after they are bound above.
        refresh();
        // java.util.Observable keeps a reference to this view from here on.
        valueStore.addObserver(this);
        statusCloud.setText("Ready to pull.");
        findViewById(R.id.clearCloudValues).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                valueStore.clear(ValueStore.Source.CLOUD);
                // The counters are refreshed directly after clearing, without depending on whether
                // clear notifies observers.
                refresh();
            }
        });
        findViewById(R.id.clearNetworkValues).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                valueStore.clear(ValueStore.Source.NETWORK);
                refresh();
            }
        });
        findViewById(R.id.pullCloudValues).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click registers a new listener; the status line follows every status it
                // reports.
                hone.loadFromCloud(new LoadStatusListener() {
                    @Override
                    public void statusChanged(Status status) {
                        switch (status) {
                            case READY:
                                statusCloud.setText("Done. Ready to pull.");
                                break;
                            case LOADING:
                                statusCloud.setText("Pulling values from cloud...");
                                break;
                            case UPDATING:
                                statusCloud.setText("Updating values...");
                                break;
                            case ERROR:
                                statusCloud.setText("Error pulling values from cloud.");
                                break;
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        // The view's own context hosts the dialog.
                        new AlertDialog.Builder(getContext())
                                .setMessage("problem loading hone document: " + e.toString())
                                .setNeutralButton("close", null)
                                .create().show();
                    }
                });
            }
        });
    }

    /**
     * Called on every change of the value store, which the constructor registers this view with.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Both arguments are ignored; all four counters are re-read.
        refresh();
    }

    private void refresh() {
        // Counts are read from the Source constants, not from the store instance, so they are
        // shared by every store. Concatenating with "" passes text to setText rather than a
        // number.
        networkValueView.setText("" + ValueStore.Source.NETWORK.getCounter());
        cloudValueView.setText("" + ValueStore.Source.CLOUD.getCounter());
        documentValueView.setText("" + ValueStore.Source.DOCUMENT.getCounter());
        codeValueView.setText("" + ValueStore.Source.CODE.getCounter());
    }
}
