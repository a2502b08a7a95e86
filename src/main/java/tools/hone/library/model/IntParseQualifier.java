/*
 * Integer qualifier that takes its number from BaseParseQualifier.parseRaw and matches only an
 * equal configuration value; compare orders qualifiers by value.
 */
package tools.hone.library.model;

public class IntParseQualifier extends BaseParseQualifier<Integer> {

    Integer value;

    public IntParseQualifier(String pattern) {
        super(pattern);
    }

    @Override
    public boolean parse(String s) {
        String parsed = parseRaw(s);
        if (parsed != null) {
            // parseInt throws NumberFormatException if the raw text is not a plain integer. A
            // failed match returns false and keeps any earlier value.
            value = Integer.parseInt(parsed);
            return true;
        }
        return false;
    }

    @Override
    public Integer get() {
        return value;
    }


    @Override
    public boolean isConsistent(Integer configurationValue) {
        // An unparsed qualifier matches everything; a null or zero configuration value, 0 being
        // the platform's undefined, matches nothing.
        if (value == null) {
            return true;
        }
        if (configurationValue == null || configurationValue == 0) {
            return false;
        } else {
            return value.equals(configurationValue);
        }
    }

    /**
     * Orders larger values first and unparsed ones last: with this at 600 and other at 320 it
     * returns 320 - 600 = -280, so 600 sorts ahead.
     */
    public int compare(IntParseQualifier other) {
        if (value == null) {
            if (other.value == null) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (other.value == null) {
                return -1;
            } else {
                return other.value - value;
            }
        }
    }
}
