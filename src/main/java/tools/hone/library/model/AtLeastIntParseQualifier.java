/*
 * Integer qualifier that matches when the configuration value is at least the parsed one: parsed
 * 600 matches 720 but not 480. An unparsed qualifier matches anything, and a null or zero
 * configuration value matches nothing.
 */
package tools.hone.library.model;

public class AtLeastIntParseQualifier extends IntParseQualifier {

    public AtLeastIntParseQualifier(String pattern) {
        super(pattern);
    }


    @Override
    public boolean isConsistent(Integer configurationValue) {
        if (value == null) {
            return true;
        }
        if (configurationValue == null || configurationValue == 0) {
            return false;
        } else {
            return value <= configurationValue;
        }
    }
}
