/*
 * Holds one value taken from a fixed set of keywords, matched against configuration strings
 * exactly.
 */
package tools.hone.library.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StringChoiceQualifier implements IQualifier<String> {

    Set<String> choices = new HashSet<>();
    String value;

    public StringChoiceQualifier(String ... choices) {
        Collections.addAll(this.choices, choices);
    }

    @Override
    public String get() {
        return value;
    }

    @Override
    public boolean isConsistent(String configurationValue) {
        if (value == null) return true;
        if (configurationValue == null) return false;
        return value.equals(configurationValue);
    }

    @Override
    public boolean parse(String s) {
        if (choices.contains(s)) {
            value = s;
            return true;
        }
        return false;
    }


    /**
     * A set value sorts before an unset one, two unset values tie, and two set values compare
     * alphabetically.
     */
    public int compare(StringChoiceQualifier other) {
        if (value == null) {
            if (other.value == null) return 0;
            return 1;
        }
        if (other.value == null) return -1;
        return value.compareTo(other.value);
    }
}
