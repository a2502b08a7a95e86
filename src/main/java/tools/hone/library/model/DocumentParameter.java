/*
 * Identifies one tunable value by object name, parameter name and type, and passes value changes
 * on to its observers. The yaml key joins the name and the lower-cased type with "~": name
 * "padding" with FLOAT gives "padding~float", which is also what toString returns; the object name
 * is not part of it. onChanged sends the new value and this parameter's type to every observer in
 * the set, which holds each observer once and never null.
 */
package tools.hone.library.model;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DocumentParameter {


    public String objectName;
    public String name;
    public ParameterType type;
    Set<ValueObserver> observers = new HashSet<>();

    public DocumentParameter(String objectName, String name, ParameterType type) {
        this(objectName, name, type, null);
    }

    public DocumentParameter(String objectName, String name, ParameterType type, ValueObserver observer) {
        this.objectName = objectName;
        this.name = name;
        this.type = type;
        if (observer != null) {
            observers.add(observer);
        }
    }

    public String toString() {
        return getYamlKey();
    }

    public String getYamlKey() {
        return getYamlKey(name, type);
    }

    public void addObserver(ValueObserver observer) {
        if (observer == null) {
            return;
        }
        observers.add(observer);
    }

    public static String getYamlKey(String name, ParameterType type) {
        return name + "~" + type.name().toLowerCase(Locale.ROOT);
    }

    public void onChanged(Object value) {
        for (ValueObserver observer : observers) {
            observer.onValueUpdated(value, type);
        }
    }

}
