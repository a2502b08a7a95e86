package tools.hone.library;

import android.app.Application;

import tools.hone.library.managers.ActivityLifecycleManager;

/**
 * Subclasses supply project credentials; onCreate wires the lifecycle manager that owns the
 * HoneManager and server.
 */
public abstract class HoneApplication extends Application {
	public HoneApplication() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String hone_project_id = getHoneProjectId();
		String hone_project_secret = getHoneProjectSecret();
		String hone_project_name = getHoneProjectName();

		ActivityLifecycleManager lifecycleManager = new ActivityLifecycleManager(
				this, hone_project_id, hone_project_secret, hone_project_name);
		registerActivityLifecycleCallbacks(lifecycleManager);
	}

	/**
	 * Optional name; the default is an empty string.
	 */
	protected String getHoneProjectName() {
		return "";
	}

	protected abstract String getHoneProjectId();
	protected abstract String getHoneProjectSecret();
}
