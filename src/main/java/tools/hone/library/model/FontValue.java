/*
 * A typeface name and size pair used as the value of FONT parameters. Jackson builds it from JSON
 * through the no-argument constructor and the setters, ignoring unknown properties; fromYaml
 * builds it from a parsed YAML map.
 */
package tools.hone.library.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import tools.hone.library.util.TypeUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FontValue {

    private String typeface;
    private float size;

    public FontValue() {
        typeface = "";
        size = 0;
    }

    public FontValue(String typeface, float size) {
        this.typeface = typeface;
        this.size = size;
    }

    public String getTypeface() {
        return typeface;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }


    /**
     * A non-map value is logged and thrown as an unchecked exception. From a map, "typeface" is
     * cast to String (null if absent), "size" goes through TypeUtils.coerceToFloat, and other keys
     * are ignored.
     */
    public static FontValue fromYaml(Object yamlValue) {
        if (!(yamlValue instanceof Map)) {
            Log.w("FontValue", "yaml value is not a map");
            throw new RuntimeException("can't load font: yaml value is not a map: " + yamlValue.toString());
        } else {
            Map<String, Object> map = (Map<String, Object>) yamlValue;
            return new FontValue((String)map.get("typeface"), TypeUtils.coerceToFloat(map.get("size")));
        }
    }

}
