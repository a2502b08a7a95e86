/*
 * Holds the project identity, parameter registry and value store, and answers the protocol
 * delegate's requests for device info, fonts, the object tree, screenshots and parameter updates.
 * Views bind to parameters through registerParameter, which attaches an observer and pushes the
 * current value at once. Later values come through the value store, which is fed by asset
 * documents, cloud loads or network PUTs. setActivity must run before captures or PUTs, because
 * both use that activity's content view. Screenshots are drawn on the main thread while the
 * calling thread waits on a shared lock.
 */
package tools.hone.library.managers;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import tools.hone.library.model.AssetYamlProvider;
import tools.hone.library.model.DeviceInfo;
import tools.hone.library.model.DocumentLoader;
import tools.hone.library.model.DocumentObject;
import tools.hone.library.model.DocumentParameter;
import tools.hone.library.model.Font;
import tools.hone.library.model.FullConfiguration;
import tools.hone.library.model.LoadStatusListener;
import tools.hone.library.model.ParameterRegistry;
import tools.hone.library.model.ParameterType;
import tools.hone.library.model.ValueObserver;
import tools.hone.library.model.ValueStore;
import tools.hone.library.network.CloudYamlProvider;
import tools.hone.library.network.HoneProtocolDelegate;
import tools.hone.library.network.HoneTalkbackApi;
import tools.hone.library.util.FontManager;
import tools.hone.library.views.FontPropertyUpdater;
import tools.hone.library.views.LayoutPropertyUpdater;
import tools.hone.library.views.PropertyUpdater;

public class HoneManager implements HoneProtocolDelegate {

	private static final String TAG = HoneManager.class.getSimpleName();
	private final String installationUuid;
	private final String projectId;
	private final String projectName;
	private final String projectSecret;

	private ParameterRegistry parameterRegistry;
	private ValueStore valueStore;


	private boolean isConnected;

	protected HoneTalkbackApi talkbackApi;

	private ViewGroup viewRoot;

	private Bitmap screenShot;

	/**
	 * Guards screenShot and screenCaptureBusy; busy stays true from a capture request until the
	 * main-thread handler finishes drawing, so only one capture is in flight at a time.
	 */
	private Object threadLock = new Object();
	boolean screenCaptureBusy;

	/**
	 * Drawing happens on the main looper, and notifyAll wakes the thread blocked in getScreenShot.
	 */
	Handler screenShotHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			synchronized(threadLock) {
				// A content view that is not laid out yet has no size, and gives no capture.
				if (viewRoot.getWidth() == 0 || viewRoot.getHeight() == 0) {
					screenShot = null;
				} else {
					// recreate bitmap if parent view has changed dimensions
					if (screenShot == null || screenShot.getWidth() != viewRoot.getWidth() || screenShot.getHeight() != viewRoot.getHeight()) {
						screenShot = Bitmap.createBitmap(viewRoot.getWidth(), viewRoot.getHeight(), Bitmap.Config.ARGB_8888);
					}
					Canvas canvas = new Canvas(screenShot);
					// Filling with the theme background first means areas the views leave
					// transparent show the window colour instead of transparent pixels.
					canvas.drawColor(backgroundColor);
					viewRoot.draw(canvas);
				}
				screenCaptureBusy = false;
				threadLock.notifyAll();
			}
		}
	};
	private DocumentLoader document;
	private int backgroundColor;

	public HoneManager(String projectId, String projectSecret, String projectName, String uuid) {
		this.projectId = projectId;
		this.projectName = projectName;
		this.projectSecret = projectSecret;
		this.installationUuid = uuid;
		talkbackApi = new HoneTalkbackApi(uuid, projectId);

		parameterRegistry = new ParameterRegistry();
		valueStore = new ValueStore(talkbackApi, parameterRegistry);
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		DeviceInfo di = new DeviceInfo();
		di.setDevice_guid(installationUuid);
		di.setDevice_name(Build.MODEL);
		di.setProject_id(projectId);
		di.setProject_name(projectName);
		return di;
	}


	@Override
	public List<Font> getFonts() {
		List<Font> fonts = new ArrayList<>();
		Font installedFonts = new Font("installed", FontManager.getFontNames());
		fonts.add(installedFonts);
		return fonts;
	}


	@Override
	public Bitmap getScreenShot() {
		synchronized(threadLock) {
			// A second caller during a capture gets null instead of waiting.
			if (screenCaptureBusy) {
				return null;
			}
			screenCaptureBusy = true;
			screenShotHandler.sendEmptyMessage(0);

			// wait for screenshot to finish
			while(screenCaptureBusy) {
				try {
					threadLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		// The shared bitmap is returned outside the lock; it is null when the content view had
		// zero size.
		return screenShot;
	}

	@Override
	public void setTalkbackUrl(String talkback_url) {
		talkbackApi.setUri(talkback_url);
		// Once connected, each later setActivity keeps the screen on and calls talkBack.
		isConnected = true;

		if (viewRoot != null) {
			// Posted so that the view flag is set on the view's UI thread.
			viewRoot.post(new Runnable() {
				@Override
				public void run() {
					viewRoot.setKeepScreenOn(true);
				}
			});

		}
	}

	@Override
	public Collection<DocumentObject> getObjectTree() {
		return parameterRegistry.getAllObjects();
	}


	@Override
	public ValueStore getValueStore() {
		return valueStore;
	}

	@Override
	public void putObjectParams(final String objectName, final JsonNode node, final String theme) {
		// Only an array of single-field objects is applied, for example [{"textColor": value}],
		// where each element names one parameter and its value; other bodies are only logged.
		if (node.isArray()) {
			// send in ui thread so we automatically avoid concurrency issues
			viewRoot.post(new Runnable() {
				@Override
				public void run() {
					for(JsonNode no : node) {
						Iterator<String> fields = no.fieldNames();
						String fieldName = fields.hasNext() ? fields.next() : null;
						// Elements with zero fields or more than one field are logged and skipped.
						if (fieldName != null && !fields.hasNext()) {
							JsonNode val = no.get(fieldName);
							updateParameter(objectName, fieldName, val, theme);
						} else {
							Log.w(TAG, "unexpected json for parameter: "+no.asText());
						}
					}
				}
			});
		}
		Log.d(TAG, "recieved parameter PUT");
	}


	/**
	 * Automatically creates a parameter updater for the given control
	 */
	public void registerParameter(String objectName, String parameterName, ParameterType type, View control) {
		ValueObserver observer;
		// A font updater is used for FONT on a TextView, a layout updater for names with the
		// layout prefix, and a generic property updater otherwise; a null updater means nothing is
		// registered.
		if (type == ParameterType.FONT && control instanceof TextView) {
			observer = new FontPropertyUpdater((TextView)control);
		} else if (parameterName.startsWith(LayoutPropertyUpdater.PREFIX)) {
			observer = LayoutPropertyUpdater.createLayoutUpdater(control, parameterName, type.getValueType());
		} else {
			observer = PropertyUpdater.createUpdater(control, parameterName, type.getValueType());
		}
		if (observer != null) {
			registerParameter(objectName, parameterName, type, observer);
		}
	}

	public void registerToObject(String objectName, View view) {
		// Binds the view to every parameter the registry already holds for this object.
		Collection<DocumentParameter> parameters = parameterRegistry.getObjectParameters(objectName);
		for(DocumentParameter p : parameters) {
			registerParameter(objectName, p.name, p.type, view);
		}
	}

	/**
	 * register an arbitrary value observer to a parameter
	 */
	public void registerParameter(String objectName, String parameterName, ParameterType type, ValueObserver observer) {
		DocumentParameter parameter = parameterRegistry.getParameter(objectName, parameterName, type);
		parameter.addObserver(observer);
		// The observer gets the stored value right away, so the view shows current values without
		// waiting for an update.
		observer.onValueUpdated(valueStore.getValue(parameter), type);
	}

	public void registerFontParameter(String objectName, String propertyName, TextView textView) {
		registerParameter(objectName, propertyName, ParameterType.FONT, new FontPropertyUpdater(textView));
	}

	public void setActivity(Activity activity) {
		viewRoot = (ViewGroup)activity.findViewById(android.R.id.content);
		// When a talkback URL is already set, keep-screen-on is applied to the new content view
		// and the new activity is reported.
		if (isConnected) {
			viewRoot.setKeepScreenOn(true);
			talkbackApi.talkBack();
		}

		// Reads the theme's colorBackground for the screenshot fill; Color.BLUE is used if the
		// attribute is absent.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {
				android.R.attr.colorBackground
		});
		backgroundColor = a.getColor(0, Color.BLUE);
		a.recycle();
	}

	public void talkBack() {
		talkbackApi.talkBack();
	}

	public void loadDocument(AssetManager assets, String filename) throws Exception {
		// A positive DOCUMENT counter means a document load has already run, so repeated calls do
		// nothing.
		if (ValueStore.Source.DOCUMENT.getCounter() > 0) {
			Log.i(TAG, "document already loaded: skipping...");
			return;
		}
		AssetYamlProvider streamProvider = new AssetYamlProvider(assets, filename);
		// Loads synchronously on the caller's thread, unlike loadFromCloud.
		DocumentLoader.loadSync(streamProvider, ValueStore.Source.DOCUMENT, parameterRegistry, valueStore);
	}

	public void loadFromCloud(LoadStatusListener listener) {
		CloudYamlProvider streamProvider = new CloudYamlProvider(
				projectId, projectSecret, CloudYamlProvider.createService());
		// Loads in the background, tags values as CLOUD and reports progress through the listener.
		DocumentLoader.loadAsync(streamProvider, ValueStore.Source.CLOUD, parameterRegistry, valueStore, listener);
	}

	public void setTheme(String theme) {
		valueStore.setTheme(theme);
	}

	public void setConfiguration(Configuration configuration) {
		valueStore.setConfiguration(new FullConfiguration(configuration));
	}

	protected void updateParameter(String objectName, String parameterName, JsonNode jsonNode, String theme) {
		// Looks up the parameter by name alone and stores the decoded value as NETWORK-sourced for
		// the given theme; it runs on the UI thread when called from putObjectParams.
		DocumentParameter parameter = parameterRegistry.getParameter(objectName, parameterName);
		valueStore.setValue(ValueStore.Source.NETWORK, parameter, parameter.type.fromJson(jsonNode), theme);
	}
}
