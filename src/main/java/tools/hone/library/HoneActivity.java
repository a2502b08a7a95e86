/*
 * Activity base that receives the shared HoneManager through setHoneManager, sends the current and
 * later configurations to it, and can open the developer screen.
 */
package tools.hone.library;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;

import tools.hone.library.managers.HoneManager;
import tools.hone.library.views.HoneDeveloperActivity;
import tools.hone.library.views.IHoneActivity;
import tools.hone.library.views.widget.DeveloperView;

public class HoneActivity extends AppCompatActivity implements IHoneActivity {
	
	private static final String TAG = HoneActivity.class.getSimpleName();
	private HoneManager hone;
	private DeveloperView developerView;

	public HoneManager getHone() {
		return hone;
	}

	@Override
	public void setHoneManager(HoneManager hm) {
		hone = hm;
		// The configuration is sent when the manager is injected, so the value store matches this
		// activity before any onConfigurationChanged call.
		hone.setConfiguration(getResources().getConfiguration());
	}

	/**
	 * passes configuration changes to hone
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The manager arrives from the lifecycle callbacks, so a change before injection is
		// skipped.
		if (hone != null) {
			hone.setConfiguration(newConfig);
		}
	}

	public void toggleDeveloperView() {
		Intent devViewIntent = new Intent(this, HoneDeveloperActivity.class);
		startActivity(devViewIntent);
		// Reports to the talkback endpoint after the developer activity is launched.
		hone.talkBack();
	}
}
