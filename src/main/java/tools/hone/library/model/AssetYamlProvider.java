/*
 * Reads the hone YAML documents from Android assets kept under one base directory, `filename`. The
 * manifest is read from `filename/manifest.yaml` and each theme's values from
 * `filename/<theme>/values.yaml`. Each path is built by joining the parts with the platform
 * separator, opened through the AssetManager and read fully into a string.
 */
package tools.hone.library.model;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import tools.hone.library.util.Utils;

public class AssetYamlProvider implements HoneYamlProvider{

    AssetManager assets;
    String filename;

    public AssetYamlProvider(AssetManager assets, String filename) {
        this.assets = assets;
        this.filename = filename;
    }

    @Override
    public String openManifest() {
        String path = getFilePath(HoneYamlProvider.MANIFEST_YAML);
        return Utils.readInputStream(openInputStream(path));
    }

    @Override
    public String openThemeValues(String theme) {
        String path = getFilePath(theme, HoneYamlProvider.VALUES_YAML);
        return Utils.readInputStream(openInputStream(path));
    }

    /**
     * An IOException is rethrown unchecked, so the interface methods need no throws clause;
     * DocumentLoader.loadAsync's catch of Exception still reports it.
     */
    private InputStream openInputStream(String path) {
        try {
            return assets.open(path);
        } catch(IOException e) {
            throw new RuntimeException("can't load hone document manifest from " + path);
        }
    }

    /**
     * For example, filename "hone" with ("dark", "values.yaml") gives "hone/dark/values.yaml"
     * where the separator is '/'. With no elements the result is just filename.
     */
    private String getFilePath(String ... pathElements) {
        StringBuilder path = new StringBuilder();
        path.append(filename);
        for (String element : pathElements) {
            path.append(File.separator);
            path.append(element);
        }
        return path.toString();
    }
}
