/*
 * Resolves each document parameter's current value from several prioritized sources under the
 * active theme and configuration. It notifies the listener, the parameter itself and Observable
 * observers when values move.
 */
package tools.hone.library.model;

import android.support.annotation.Nullable;

import java.util.Observable;

/**
 * Represents the "current" known values of all document variables.
 */
public class ValueStore extends Observable {
    private static final String TAG = ValueStore.class.getSimpleName();

    public static final String DEFAULT = "default";

    private final OnParameterChangedListener listener;
    private ParameterRegistry parameterRegistry;

    private String currentTheme = DEFAULT;
    private FullConfiguration currentConfiguration = new FullConfiguration();

    private int sdkVersion;

    /**
     * Declaration order is lookup priority: getValue asks NETWORK first and CODE last. Each
     * constant owns its own value collection and counter, and since enum constants are single
     * instances, that data is shared by every ValueStore.
     */
    public enum Source {
        NETWORK, CLOUD, DOCUMENT, CODE;

        private void clear() {
            valueSetCounter = 0;
            values = new ThemedValueCollection();
        }

        public int getCounter() {
            return valueSetCounter;
        }

        private ThemedValueCollection values = new ThemedValueCollection();
        private int valueSetCounter = 0;
    }

    public ValueStore(OnParameterChangedListener listener, ParameterRegistry parameterRegistry) {
        this.listener = listener;
        this.parameterRegistry = parameterRegistry;
    }

    /**
     * Returns the first non-null value across sources. A source's collection already falls back
     * from the current theme to the default theme, so a NETWORK default outranks a CODE value
     * under the named theme.
     */
    public Object getValue(DocumentParameter parameter) {
        for (Source source : Source.values()) {
            Object value = source.values.get(parameter, currentTheme, currentConfiguration);
            if (value != null) {
                return value;
            }
        }

        return parameter.type.getDefaultValue();
    }

    public void setValue(Source source, DocumentParameter parameter, Object value, String theme) {
        if (theme == null) {
            theme = DEFAULT;
        }

        // Reading the effective value before and after the write means the change callbacks fire
        // only when the visible value moves. A CODE write is hidden while NETWORK holds a value,
        // yet Observable observers are still told.
        Object oldValue = getValue(parameter);
        source.values.put(value, parameter, theme);
        source.valueSetCounter += 1;
        Object newValue = getValue(parameter);

        if (differ(oldValue, newValue)) {
            if (listener != null) {
                listener.onParameterChanged(parameter, newValue);
            }
            parameter.onChanged(newValue);
        }
        setChanged();
        notifyObservers();
    }

    public void clear(Source source) {
        source.clear();
        sendUpdateAll();
    }

    public void setTheme(@Nullable String theme) {
        if (theme == null) {
            theme = DEFAULT;
        }
        currentTheme = theme;
        sendUpdateAll();
    }

    public void setConfiguration(@Nullable FullConfiguration configuration) {
        if (configuration == null) {
            configuration = new FullConfiguration();
        }
        currentConfiguration = configuration;
        sendUpdateAll();
    }

    /**
     * Pushes the freshly resolved value of every registered parameter, changed or not, after a
     * theme, configuration or source reset.
     */
    private void sendUpdateAll() {
        for (DocumentParameter p : parameterRegistry.parameters.values()) {
            Object value = getValue(p);
            p.onChanged(value);
            if (listener != null) {
                listener.onParameterChanged(p, value);
            }
        }
    }

    /**
     * Strings compare by content and anything else by reference, so a new but equal object counts
     * as a change.
     */
    private boolean differ(Object oldValue, Object newValue) {
        if (oldValue instanceof String && newValue instanceof String) {
            return ! oldValue.equals(newValue);
        }
        else
            return oldValue != newValue;
    }

}
