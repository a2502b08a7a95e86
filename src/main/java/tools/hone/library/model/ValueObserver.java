/*
 * Callback contract for receiving an updated value along with its parameter type.
 */
package tools.hone.library.model;

public interface ValueObserver {
    void onValueUpdated(Object value, ParameterType type);
}
