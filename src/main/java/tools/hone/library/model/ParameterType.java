/*
 * Lists the value kinds a parameter can have, each with a Java value class and a default, and
 * converts values between YAML, JSON and their stored form. Colors are stored as packed ARGB ints
 * and exchanged as [r, g, b, a] lists of 0–1 floats. Fonts are FontValue objects, and the other
 * kinds are booleans, ints, floats and strings.
 */
package tools.hone.library.model;

import android.graphics.Color;
import android.graphics.Typeface;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.List;

import tools.hone.library.util.TypeUtils;

public enum ParameterType {

    /**
     * FONT's default is one FontValue instance, returned to every caller of getDefaultValue.
     */
    BOOL(boolean.class, false),
    INT(int.class, 0),
    FLOAT(float.class, 0f),
    COLOR(int.class, Color.BLACK),
    STRING(CharSequence.class, ""),
    FONT(Typeface.class, new FontValue("Roboto Regular", 16f));

    private Class<?> valueType;
    private Object defaultValue;

    private ParameterType(Class<?> valueType, Object defaultValue) {
        this.valueType = valueType;
        this.defaultValue = defaultValue;
    }

    public Class<?> getValueType() {
        return valueType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * Jackson's asX methods coerce instead of failing, e.g. asInt gives 12 for text "12" and 0 for
     * non-numeric text.
     */
    public Object fromJson(JsonNode jsonNode) {
        switch (this) {
            case BOOL:
                return jsonNode.asBoolean();
            case INT:
                return jsonNode.asInt();
            case FLOAT:
                return (float)jsonNode.asDouble();
            case COLOR:
                // COLOR needs an array of at least four numbers in r, g, b, a order, each scaled
                // from 0–1 to 0–255. For example, [1, 0.5, 0, 1] gives alpha 255, red 255, green
                // round(127.5)=128 and blue 0.
                ArrayNode colorElements = (ArrayNode) jsonNode;
                float r = (float) colorElements.get(0).asDouble();
                float g = (float) colorElements.get(1).asDouble();
                float b = (float) colorElements.get(2).asDouble();
                float a = (float) colorElements.get(3).asDouble();
                return Color.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
            case FONT:
                try {
                    // A FONT node that cannot be mapped is printed and returned as null.
                    return new ObjectMapper().treeToValue(jsonNode, FontValue.class);
                } catch (JsonProcessingException jpe) {
                    jpe.printStackTrace();
                }
                return null;
            case STRING:
            default:
                return jsonNode.asText();
        }
    }

    /**
     * Reverses the color conversion by splitting the ARGB int into r, g, b, a floats divided by
     * 255: opaque red gives [1.0, 0.0, 0.0, 1.0]. Every other kind passes through unchanged.
     */
    public Object toJsonableObject(Object value) {
        switch (this) {
            case COLOR:
                int colorValue = (Integer)value;
                List<Float> elements = new ArrayList<Float>();
                elements.add(Color.red(colorValue) / 255f);
                elements.add(Color.green(colorValue) / 255f);
                elements.add(Color.blue(colorValue) / 255f);
                elements.add(Color.alpha(colorValue) / 255f);
                return elements;
            case BOOL:
            case FLOAT:
            case INT:
            case FONT:
            case STRING:
            default:
                return value;
        }
    }

    /**
     * Converts a value parsed by SnakeYAML. INT returns the parsed object without conversion, so
     * the stored value keeps whatever type the parser produced.
     */
    public Object fromYaml(Object yamlValue) {
        switch (this) {
            case BOOL:
                return TypeUtils.coerceToBoolean(yamlValue);
            case INT:
                return yamlValue;
            case FLOAT:
                return TypeUtils.coerceToFloat(yamlValue);
            case COLOR:
                List<Object> colorElements = (List<Object>) yamlValue;

                float r = TypeUtils.coerceToFloat(colorElements.get(0));
                float g = TypeUtils.coerceToFloat(colorElements.get(1));
                float b = TypeUtils.coerceToFloat(colorElements.get(2));
                float a = TypeUtils.coerceToFloat(colorElements.get(3));
                // Packs the rounded components by hand with alpha in the top byte. For example,
                // [0, 0, 1, 0.5] gives alpha 128 shifted left 24 and blue 255 in the low byte; an
                // alpha of 128 or more makes the int negative, as with platform color ints.
                return (Math.round(a * 255) << 24) | (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
            case FONT:
                return FontValue.fromYaml(yamlValue);
            case STRING:
            default:
                // Any other YAML value becomes its toString text, e.g. the number 42 becomes "42".
                return yamlValue.toString();
        }
    }




}
