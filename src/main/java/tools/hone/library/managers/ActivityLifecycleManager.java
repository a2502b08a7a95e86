/*
 * Runs the shared server only while an activity is in the foreground. The constructor loads the
 * asset fonts, builds one HoneManager keyed by a per-installation id, and creates the server with
 * the app's label. Each resume hands the activity to the manager, cancels any pending shutdown
 * and, if the server is not running, starts it off the main thread. When the last resumed activity
 * pauses, shutdown is scheduled after a delay, so moving between activities does not restart the
 * server.
 */
package tools.hone.library.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import tools.hone.library.network.HoneServerStarter;
import tools.hone.library.util.FontManager;
import tools.hone.library.views.IHoneActivity;

public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

	private HoneServerStarter server;

	public static final String TAG = "honeapp";
	public static final int SHUTDOWN_DELAY_MILLIS = 5000;
	/**
	 * Holds activities between resume and pause; the set becoming empty is what schedules the
	 * delayed shutdown.
	 */
	Set<Activity> activeActivities = new HashSet<Activity>();

	Handler handler;
	/**
	 * Becomes true as soon as start is queued, before it finishes, and false when shutDownServer
	 * runs.
	 */
	private boolean isRunning;
	private HoneManager hone;
	private Runnable shutDownServer = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, " === shutting down server === ");
            server.stop();
			isRunning = false;
		}
	};

	public ActivityLifecycleManager(Application application, String projectId, String projectSecret, String projectName) {
		FontManager.loadAssetsFonts(application.getAssets());
		hone = new HoneManager(projectId, projectSecret, projectName,
				getInstallationUuid(application));
		server = new HoneServerStarter(application, hone, application.getString(application.getApplicationInfo().labelRes));
		// Uses the main looper so the shutdown runnable runs on the same thread as the lifecycle
		// callbacks that read and write isRunning.
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Returns the id stored for this installation, creating it on first use.
	 */
	private String getInstallationUuid(Context context) {

		final SharedPreferences preferences = context.getSharedPreferences(
				"HoneLibrary", Context.MODE_PRIVATE);
		String honeDeviceId = preferences.getString("UUID", null);
		// On first use a random id is generated and committed synchronously, so every later call
		// returns the same value.
		if (honeDeviceId == null) {
			honeDeviceId = UUID.randomUUID().toString();
			preferences.edit().putString("UUID", honeDeviceId).commit();
		}
		return honeDeviceId;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (activity instanceof IHoneActivity) {
			((IHoneActivity) activity).setHoneManager(hone);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Log.i(TAG, "resume activity "+activity.getClass().getSimpleName());
		hone.setActivity(activity);
		activeActivities.add(activity);
		// Cancels a shutdown queued by an earlier pause: if A pauses and B resumes within 5000 ms,
		// the server keeps running.
		handler.removeCallbacks(shutDownServer);
		if (!isRunning) {
			Log.i(TAG, " ++++ starting server ++++ ");
			AsyncTask<Void,Void,Void> runner = new AsyncTask<Void,Void,Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					server.start();
					return null;
				}
			};
			runner.execute();
			isRunning = true;

		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Log.i(TAG, "pause activity "+activity.getClass().getSimpleName());
		activeActivities.remove(activity);
		// With one resumed activity, pausing it empties the set, and the server stops 5000 ms
		// later unless another resume cancels the shutdown.
		if (activeActivities.size() == 0) {
			handler.postDelayed(shutDownServer, SHUTDOWN_DELAY_MILLIS);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
