/*
 * Binds a parameter name to a bean-style setter on an object through reflection. createUpdater
 * derives the setter name, resolves a public method that takes exactly valueClass, and returns
 * null if there is none. Each update invokes that setter with the new value.
 */
package tools.hone.library.views;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import tools.hone.library.model.ParameterType;
import tools.hone.library.model.ValueObserver;

public class PropertyUpdater implements ValueObserver {

    private static final String TAG = PropertyUpdater.class.getSimpleName();

    Object object;
    Method method;

    /**
     * Package-private, so outside this package instances come only from createUpdater.
     */
    PropertyUpdater(Object object, Method method) {
        this.object = object;
        this.method = method;
    }

    @Override
    public void onValueUpdated(Object newValue, ParameterType parameterType) {
        try {
            // An exception thrown inside the setter arrives wrapped in InvocationTargetException
            // and is only printed.
            method.invoke(object, newValue);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static PropertyUpdater createUpdater(Object object, String parameterName, Class<?> valueClass) {
        // "textColor" becomes "setTextColor". The name must be non-empty, or substring(0, 1)
        // throws.
        String setterName = "set" + parameterName.substring(0, 1).toUpperCase(Locale.ROOT) + parameterName.substring(1);
        try {
            // The parameter type must match exactly, so an int setter is not found when valueClass
            // is Integer.class.
            Method method = object.getClass().getMethod(setterName, valueClass);
            return new PropertyUpdater(object, method);
        } catch (NoSuchMethodException e) {
        }
        Log.i(TAG, "no setter found for " + setterName);
        return null;
    }

}
