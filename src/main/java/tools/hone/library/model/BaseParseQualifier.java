package tools.hone.library.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A qualifier read from a token by a regular expression whose first group holds the value.
 */
public abstract class BaseParseQualifier<T> implements IQualifier<T> {

    private final Pattern pattern;

    public BaseParseQualifier(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    /**
     * Gives the pattern's first group when the token matches, else null.
     */
    protected String parseRaw(String s) {
        Matcher matcher = pattern.matcher(s);
        // find() matches anywhere in the token, not only the whole of it; the pattern needs a
        // first group, or group(1) throws.
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }
}
