package tools.hone.library.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Value store for a bunch of themed values.
 */
class ThemedValueCollection {

    /**
     * Keyed by full theme name; each name maps to its own value table.
     */
    Map<String, DocumentTheme> themes = new HashMap<>();
    /**
     * Keyed by family name, the part before the first "-"; each set holds every qualified theme of
     * that family.
     */
    Map<String, Set<QualifiedTheme>> themeFamilies = new HashMap<>();


    /**
     * The default theme always exists, so the fallback lookup for it always finds a family.
     */
    public ThemedValueCollection() {
        createTheme(ValueStore.DEFAULT);
    }

    public Object get(@NonNull DocumentParameter parameter, @NonNull String theme, @NonNull FullConfiguration configuration) {

        // The theme passed in is looked up as a family name. A qualified name such as "Base-night"
        // is registered only inside family "Base", so it falls through to the default fallback.
        if (themeFamilies.containsKey(theme)) {
            Object value = lookupInThemeFamily(parameter, theme, configuration);
            if (value != null) {
                return value;
            }
        }

        // We didn't find anything with the given "full" theme name, so fall back to the "default" theme
        if (theme != null && ! theme.equals(ValueStore.DEFAULT)) {
            Object value = lookupInThemeFamily(parameter, ValueStore.DEFAULT, configuration);
            if (value != null) {
                return value;
            }
        }

        return null;
    }

    public void put(@NonNull Object value, @NonNull DocumentParameter parameter, @NonNull String theme) {
        if (! hasTheme(theme)) {
            createTheme(theme);
        }
        getTheme(theme).put(parameter, value);
    }

    /**
     * Looks through each matching member of a theme family, most specific first,
     * and returns the first value found for the given parameter.
     */
    @Nullable
    private Object lookupInThemeFamily(@NonNull DocumentParameter parameter, @NonNull String theme, @NonNull FullConfiguration configuration) {
        Collection<QualifiedTheme> family = themeFamilies.get(theme);
        Collection<QualifiedTheme> matches = pickConfigurationMatches(family, configuration);
        for (QualifiedTheme qualifiedTheme : matches) {
            Object object = getTheme(qualifiedTheme.getFullName()).get(parameter);
            if (object != null) {
                return object;
            }
        }
        return null;
    }

    /**
     * Gathers the themes in the given family that match the given configuration.
     * The result collection will be sorted with the most specific qualifiers first.
     * @return A list of matching qualified themes.
     */
    private Collection<QualifiedTheme> pickConfigurationMatches(@NonNull Collection<QualifiedTheme> family, @NonNull FullConfiguration configuration) {
        List<QualifiedTheme> matches = new ArrayList<>();
        for (QualifiedTheme qualifiedTheme : family) {
            if (qualifiedTheme.consistentWith(configuration)) {
                matches.add(qualifiedTheme);
            }
        }
        // Sorting with QualifiedTheme.compareTo puts the most specific matches first, so the first
        // hit wins.
        Collections.sort(matches);
        return matches;
    }

    /**
     * Throws instead of returning null; callers may only pass names that were created.
     */
    private DocumentTheme getTheme(@NonNull String theme) {
        if (! themes.containsKey(theme)) {
            throw new IllegalStateException("can't find theme " + theme);
        }
        return themes.get(theme);
    }

    private boolean hasTheme(@NonNull String theme) {
        return themes.containsKey(theme);
    }

    /**
     * Registers the name both under its family and as its own value table; calling it twice for
     * one name replaces the table with an empty one.
     */
    private void createTheme(@NonNull String theme) {
        QualifiedTheme qualifiedTheme = new QualifiedTheme(theme);
        if (! themeFamilies.containsKey(qualifiedTheme.getFamilyName())) {
            Set<QualifiedTheme> set = new HashSet<>();
            themeFamilies.put(qualifiedTheme.getFamilyName(), set);
        }
        themeFamilies.get(qualifiedTheme.getFamilyName()).add(qualifiedTheme);
        themes.put(theme, new DocumentTheme());
    }
}
