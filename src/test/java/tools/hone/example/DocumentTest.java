/*
 * Checks how the hone document is loaded. It is loaded once from the assets, refused when
 * malformed, and overlaid with values pulled from the cloud. The cloud tests start the base
 * class's cloud server with a given secret and hand the loader a listener that records each
 * status. They then idle the main looper until that listener is marked done or failed. Counts come
 * from the static source counters that the base class clears before each test.
 */
package tools.hone.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import tools.hone.library.model.DocumentLoader;
import tools.hone.library.model.HoneYamlProvider;
import tools.hone.library.model.LoadStatusListener;
import tools.hone.library.model.ValueStore;
import tools.hone.library.views.DefaultLoadListener;

public class DocumentTest extends ExampleTestBase {

    @Test
    public void assetsDocumentGivesDocumentValuesOnce() throws Exception {
        // 5 values of default and 3 of default-land
        assertEquals(8, ValueStore.Source.DOCUMENT.getCounter());
        assertEquals("Hello from the document", title().getText().toString());
        // Loading the same assets a second time leaves the document count at 8.
        activity.getHone().loadDocument(activity.getAssets(), "hone");
        assertEquals(8, ValueStore.Source.DOCUMENT.getCounter());
    }

    private static void assertRefused(String manifest, String message) {
        try {
            // The provider is backed by strings, with the manifest under test and an empty map for
            // every theme, so only the manifest decides the error.
            DocumentLoader.loadYaml(new HoneYamlProvider() {
                public String openManifest() {
                    return manifest;
                }

                public String openThemeValues(String theme) {
                    return "{}";
                }
            });
            // Reached only if loading succeeds; the AssertionError this throws is not an
            // Exception, so the catch below lets it through.
            fail("loaded " + manifest);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void badDocumentsFailWithTheirMessage() {
        assertRefused("{format: 2, project_identifier: p, resources: {default: {}}}", "Illegal document version \"2\", only version 1 implemented");
        assertRefused("{format: 1, project_identifier: p}", "invalid hone document: missing attribute resources in manifest");
    }

    /** The example's DefaultLoadListener, noting each status and when loading is done. */
    private static class Listener extends DefaultLoadListener {
        final List<Status> statuses = new ArrayList<>();
        boolean done;
        boolean failed;

        Listener(ExampleActivity activity) {
            super(activity);
        }

        @Override
        public void statusChanged(Status status) {
            statuses.add(status);
            super.statusChanged(status);
        }

        @Override
        public void onError(Exception e) {
            failed = true;
            super.onError(e);
        }

        @Override
        protected void onLoadingDone() {
            done = true;
        }
    }

    private Listener pullFromCloud(String secret) throws Exception {
        HttpServer cloud = startCloud(secret);
        try {
            Listener listener = new Listener(activity);
            activity.getHone().loadFromCloud(listener);
            // Either flag ends the wait; if neither is set, idleUntil fails the test after ten
            // seconds.
            idleUntil(() -> listener.done || listener.failed);
            return listener;
        } finally {
            stopCloud(cloud);
        }
    }

    @Test
    public void cloudValuesWinOverTheDocument() throws Exception {
        Listener listener = pullFromCloud("example-secret");
        assertEquals(List.of(LoadStatusListener.Status.LOADING, LoadStatusListener.Status.UPDATING, LoadStatusListener.Status.READY), listener.statuses);
        TextView title = title();
        assertEquals("Hello from the cloud", title.getText().toString());
        assertEquals(0xFF1A9933, title.getCurrentTextColor());
        // not in the cloud: the document's
        assertEquals(280, title.getLayoutParams().width);
        assertEquals(2, ValueStore.Source.CLOUD.getCounter());
    }

    @Test
    public void aWrongTokenGivesAnErrorAndItsDialog() throws Exception {
        Listener listener = pullFromCloud("another-secret");
        assertEquals(List.of(LoadStatusListener.Status.LOADING, LoadStatusListener.Status.ERROR), listener.statuses);
        assertTrue(listener.failed);
        // On error, DefaultLoadListener's handling shows an alert with the fixed message prefix,
        // while the document's values stay and the cloud count remains 0.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).startsWith("problem loading hone document: "));
        assertEquals("Hello from the document", title().getText().toString());
        assertEquals(0, ValueStore.Source.CLOUD.getCounter());
    }
}
