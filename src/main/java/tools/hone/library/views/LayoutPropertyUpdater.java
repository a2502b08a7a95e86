/*
 * Applies parameter values to a view's layout params through reflection. createLayoutUpdater
 * strips an optional "layout." prefix and looks up a public field with the remaining name on the
 * view's current LayoutParams class. It returns null when no such field exists. Each update writes
 * the value into that field and reassigns the params to the view.
 */
package tools.hone.library.views;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import tools.hone.library.model.ParameterType;
import tools.hone.library.model.ValueObserver;

public class LayoutPropertyUpdater implements ValueObserver {

    private static final String TAG = LayoutPropertyUpdater.class.getSimpleName();

    public static final String PREFIX = "layout.";

    View view;
    Field field;

    public LayoutPropertyUpdater(View view, Field field) {
        this.view = view;
        this.field = field;
    }

    @Override
    public void onValueUpdated(Object newValue, ParameterType parameterType) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        try {
            // field.set checks the value against the field's type; only IllegalAccessException is
            // handled here.
            field.set(layoutParams, newValue);
            // Passing the same params object back is what makes the view pick up the change and
            // lay out again.
            view.setLayoutParams(layoutParams);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static LayoutPropertyUpdater createLayoutUpdater(View view, String parameterName, Class<?> valueClass) {
        if (parameterName.startsWith(PREFIX))
            parameterName = parameterName.substring(PREFIX.length());
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        try {
            // getField sees only public fields, inherited ones included; for example
            // "layout.width" resolves to the width field of ViewGroup.LayoutParams.
            Field field = layoutParams.getClass().getField(parameterName);
            return new LayoutPropertyUpdater(view, field);
        } catch (NoSuchFieldException e) {
            Log.i(TAG, "no such field found in layout params: " + parameterName);
        }
        return null;
    }
}
