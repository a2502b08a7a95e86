/*
 * A qualifier parses itself from a string, exposes the parsed value, and tests a configuration
 * value against it.
 */
package tools.hone.library.model;

public interface IQualifier<T> {

    boolean parse(String string);
    T get();
    boolean isConsistent(T configurationValue);

}
