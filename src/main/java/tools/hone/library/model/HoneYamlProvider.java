/*
 * Source of raw YAML text: one manifest and one values document per theme name, each returned
 * whole as a string.
 */
package tools.hone.library.model;

public interface HoneYamlProvider {

    public static final String MANIFEST_YAML = "manifest.yaml";
    public static final String VALUES_YAML = "values.yaml";

    String openManifest();
    String openThemeValues(String theme);

}
