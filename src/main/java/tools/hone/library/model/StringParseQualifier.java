/*
 * Stores the string parseRaw returns for a token, and keeps the earlier value when parseRaw gives
 * null.
 */
package tools.hone.library.model;

public class StringParseQualifier extends BaseParseQualifier<String> {
    String value;

    public StringParseQualifier(String patternString) {
        super(patternString);
    }

    @Override
    public String get() {
        return value;
    }

    @Override
    public boolean isConsistent(String configurationValue) {
        if (value == null) return true;
        if (configurationValue == null) return false;
        // Unlike the choice qualifier, matching here ignores case, so a theme value en fits a
        // configuration value EN.
        return value.equalsIgnoreCase(configurationValue);
    }

    @Override
    public boolean parse(String s) {
        String rawValue = parseRaw(s);
        if (rawValue != null) {
            value = rawValue;
            return true;
        }
        return false;
    }

    /**
     * Ordering puts set values before unset ones, then sorts set values alphabetically.
     */
    public int compare(StringParseQualifier other) {
        if (value == null) {
            if (other.value == null) return 0;
            return 1;
        }
        if (other.value == null) return -1;
        return value.compareTo(other.value);
    }
}
