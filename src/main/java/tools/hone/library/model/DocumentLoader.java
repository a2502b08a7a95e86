/*
 * Loads a hone document into a ValueStore in two phases. loadYaml reads the manifest through a
 * HoneYamlProvider, requires format 1, and parses the values file of each theme listed under
 * resources into a map keyed by theme name. updateStore then clears the given source and writes
 * each `name~type` entry as a registered parameter. loadAsync runs the first phase on an AsyncTask
 * background thread and the second in onPostExecute on the UI thread, reporting LOADING, UPDATING,
 * READY or ERROR to an optional listener. loadSync runs both phases on the caller's thread.
 */
package tools.hone.library.model;

import android.os.AsyncTask;
import android.support.annotation.UiThread;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class DocumentLoader {
    private static final String TAG = DocumentLoader.class.getSimpleName();

    public static final String KEY_FORMAT = "format";
    public static final String KEY_PROJECT_ID = "project_identifier";
    public static final String KEY_RESOURCES = "resources";

    public static Map<String, Map<String,Object>> loadYaml(HoneYamlProvider provider) throws Exception {
        Yaml yaml = new Yaml();
        Map<String, Map<String, Object>> loadedYaml = new HashMap<>();
        Map<String, Object> manifest = loadYaml(provider.openManifest(), yaml);
        String manifestName = "manifest";
        // format must be a YAML integer, or the cast throws ClassCastException; a missing key
        // throws through get.
        int format = (Integer)get(manifest, KEY_FORMAT, manifestName);

        if (format != 1) {
            String message = String.format("Illegal document version \"%d\", only version 1 implemented", format);
            throw new Exception(message);
        }

        // Reading project_identifier makes the manifest fail to load if the key is absent or is
        // not a string.
        String projectId = (String)get(manifest, KEY_PROJECT_ID, manifestName);
        Map<String, Object> resources = (Map<String, Object>) get(manifest, KEY_RESOURCES, manifestName);
        // Each key of resources is a theme name; its values file is fetched from the provider and
        // stored under that name. An empty values file yields an empty map for that theme.
        for (String themeName : resources.keySet()) {
            Map<String, Object> themeContents = (Map<String, Object>) get(resources, themeName, "resources");
            Map<String, Object> themeData = loadYaml(provider.openThemeValues(themeName), yaml);
            loadedYaml.put(themeName, themeData);
        }

        return loadedYaml;
    }

    @UiThread
    public static void updateStore(Map<String, Map<String, Object>> themeCollection, ValueStore.Source source, ParameterRegistry parameterRegistry, ValueStore valueStore) {
        valueStore.clear(source);
        for (String themeName : themeCollection.keySet()) {
            Map<String, Object> themeData = themeCollection.get(themeName);
            loadTheme(themeName, themeData, parameterRegistry, valueStore, source);
        }
    }

    /**
     * Top-level theme keys are object names, and entries whose value is not a map are skipped.
     * Each inner key is name~type: "background~color" under object "button" becomes parameter
     * "background" of type COLOR, converted by ParameterType.fromYaml and stored for this theme.
     * "a~b~c" splits into three parts and throws, as does "a~", whose trailing empty part split
     * drops; an unknown type name makes valueOf throw IllegalArgumentException.
     */
    public static void loadTheme(String themeName, Map<String, Object> themeData, ParameterRegistry parameterRegistry, ValueStore store, ValueStore.Source source) {
        for (String objectName : themeData.keySet()) {
            Object objectData = themeData.get(objectName);
            if (objectData instanceof Map) {
                Map<String, Object> parameters = (Map) objectData;
                for (String parameterKey : parameters.keySet()) {
                    Object parameterValue = parameters.get(parameterKey);
                    String[] split = parameterKey.split("~");
                    if (split.length != 2) {
                        throw new RuntimeException("invalid parameter id: " + parameterKey);
                    }
                    // Locale.ROOT keeps the upper-casing independent of the device locale, so a
                    // type such as "int" still maps to INT under a Turkish locale.
                    ParameterType type = ParameterType.valueOf(split[1].toUpperCase(Locale.ROOT));
                    // The registry creates a parameter the first time it is asked for, so every
                    // well-formed key in the document registers one.
                    DocumentParameter parameter = parameterRegistry.getParameter(objectName, split[0], type);
                    Object value = type.fromYaml(parameterValue);
                    store.setValue(source, parameter, value, themeName);
                }
            }
        }
    }



    /**
     * Only an absent key throws, with a message naming the entity; a key present with a null value
     * passes and returns null.
     */
    private static Object get(Map<String, Object> map, String key, String entityNameForError) throws Exception {
        if (!map.containsKey(key)) {
            throw new Exception(String.format("invalid hone document: missing attribute %s in %s", key, entityNameForError));
        }
        return map.get(key);
    }


    /**
     * yaml.load returns null for an empty document. A top level that is not a map, such as a list,
     * fails the cast to Map with ClassCastException.
     */
    public static Map<String, Object> loadYaml(String yamlString, Yaml yaml) throws IOException {
        Map<String, Object> map = (Map<String, Object>) yaml.load(yamlString);
        // an empty file holds no values
        return map != null ? map : new HashMap<String, Object>();
    }

    public static void loadAsync(final HoneYamlProvider streamProvider, final ValueStore.Source source, final ParameterRegistry parameterRegistry, final ValueStore valueStore, final LoadStatusListener statusListener) {
        // data and error carry results from doInBackground to onPostExecute; AsyncTask makes the
        // background writes visible on the UI thread.
        new AsyncTask<Void, LoadStatusListener.Status, Void>(){
            private Map<String, Map<String, Object>> data;
            Exception error;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // publishProgress hands LOADING to onProgressUpdate on the UI thread, so the
                    // listener is called on the main thread here and from onPostExecute below.
                    publishProgress(LoadStatusListener.Status.LOADING);
                    data = loadYaml(streamProvider);
                } catch (Exception e) {
                    publishProgress(LoadStatusListener.Status.ERROR);
                    e.printStackTrace();
                    error = e;
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(LoadStatusListener.Status... values) {
                if (statusListener != null && values.length > 0) {
                    statusListener.statusChanged(values[0]);
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (data != null) {
                    try {
                        // onProgressUpdate is called directly, since onPostExecute already runs on
                        // the UI thread and the background work has ended.
                        onProgressUpdate(LoadStatusListener.Status.UPDATING);
                        updateStore(data, source, parameterRegistry, valueStore);
                        onProgressUpdate(LoadStatusListener.Status.READY);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onProgressUpdate(LoadStatusListener.Status.ERROR);
                        error = e;
                    }
                }
                // Reached after either a load failure or an update failure; the listener gets the
                // ERROR status first, then onError with the exception.
                if (error != null && statusListener != null) {
                    statusListener.onError(error);
                }
            }
        }.execute();
    }

    /**
     * Runs both phases on the calling thread, so asset reads and YAML parsing block it. Exceptions
     * from either phase propagate to the caller instead of going to a listener.
     */
    public static void loadSync(final AssetYamlProvider streamProvider, final ValueStore.Source source, final ParameterRegistry parameterRegistry, final ValueStore valueStore) throws Exception {
        Map<String, Map<String, Object>> data = loadYaml(streamProvider);
        updateStore(data, source, parameterRegistry, valueStore);
    }


}
