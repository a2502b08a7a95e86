/*
 * Application base that builds one lifecycle manager from the subclass's project id, secret and
 * name when it is created, and registers it for every activity's lifecycle events.
 */
package tools.hone.library;

import android.app.Application;

import tools.hone.library.managers.ActivityLifecycleManager;

public abstract class HoneApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ActivityLifecycleManager lifecycleManager = new ActivityLifecycleManager(
				this, getHoneProjectId(), getHoneProjectSecret(), getHoneProjectName());
		registerActivityLifecycleCallbacks(lifecycleManager);
	}

	protected String getHoneProjectName() {
		// An empty name is the default; subclasses may override it.
		return "";
	}

	protected abstract String getHoneProjectId();
	protected abstract String getHoneProjectSecret();
}
