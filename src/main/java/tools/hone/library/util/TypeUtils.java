package tools.hone.library.util;

/**
 * Converts the numbers, booleans and strings that YAML gives into the types of parameters.
 */
public class TypeUtils {

    /**
     * A missing value gives 0; true gives 1 and false 0.
     */
    public static float coerceToFloat(Object value) {
        // Numbers are checked first, so a number never goes through its text.
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1f : 0f;
        }
        if (value == null) {
            return 0f;
        }
        // Any other value is parsed as text; text that is not a number throws
        // NumberFormatException here, while coerceToBoolean gives false for it.
        return Float.parseFloat(value.toString().trim());
    }

    /**
     * A number is true when it is not 0, the form in which the device API writes a bool; a string
     * is true for "true" or a number other than 0.
     */
    public static boolean coerceToBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value == null) {
            return false;
        }
        String text = value.toString().trim();
        if (text.equalsIgnoreCase("true")) {
            return true;
        }
        try {
            // "1.5" and "-1" are true and "0.0" is false.
            return Double.parseDouble(text) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
