/*
 * Checks how ValueStore picks a parameter's value and how QualifiedTheme reads theme names.
 * ValueStore chooses among qualified theme variants by the current configuration and theme family,
 * and among sources by precedence. QualifiedTheme parses qualifier tokens, tests them against a
 * FullConfiguration and sorts itself by specificity. Each test works on one registry and store,
 * and clearSources empties them before it runs.
 */
package tools.hone.library.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeResolutionTest {

    private final ParameterRegistry registry = new ParameterRegistry();
    private final ValueStore store = new ValueStore(null, registry);
    /**
     * The one STRING parameter that the first two tests resolve.
     */
    private final DocumentParameter text = registry.getParameter("title", "text", ParameterType.STRING);

    @Before
    public void clearSources() {
        // Empties every Source so that no value set by an earlier test can answer.
        for (ValueStore.Source source : ValueStore.Source.values()) {
            store.clear(source);
        }
    }

    /**
     * uiMode joins the normal type with the night flag, for example UI_MODE_TYPE_NORMAL |
     * UI_MODE_NIGHT_YES.
     */
    private FullConfiguration configuration(int orientation, int night) {
        // The copy constructor lets the overrides below leave the application's own configuration
        // untouched.
        Configuration configuration = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        configuration.orientation = orientation;
        configuration.uiMode = Configuration.UI_MODE_TYPE_NORMAL | night;
        return new FullConfiguration(configuration);
    }

    @Test
    public void mostSpecificMatchingQualifiedThemeWinsAndDefaultIsTheFallback() {
        // Each variant's value is its own name, so the asserted string names the variant that won.
        for (String theme : new String[] {"default", "default-land", "default-night", "default-sw600dp", "default-v21"}) {
            store.setValue(ValueStore.Source.DOCUMENT, text, theme, theme);
        }
        // Landscape and night both match here, and default-land wins, so orientation ranks above
        // night mode.
        store.setConfiguration(configuration(Configuration.ORIENTATION_LANDSCAPE, Configuration.UI_MODE_NIGHT_YES));
        assertEquals("default-land", store.getValue(text));
        store.setConfiguration(configuration(Configuration.ORIENTATION_PORTRAIT, Configuration.UI_MODE_NIGHT_YES));
        assertEquals("default-night", store.getValue(text));
        store.setConfiguration(configuration(Configuration.ORIENTATION_PORTRAIT, Configuration.UI_MODE_NIGHT_NO));
        // Neither land nor night matches, and v21 is chosen over the bare default.
        assertEquals("default-v21", store.getValue(text));
        // sw600dp matches a smallest width of 720 because it is an at-least qualifier, and it
        // outranks v21.
        store.setConfiguration(configuration(Configuration.ORIENTATION_PORTRAIT, Configuration.UI_MODE_NIGHT_NO).smallestWidth(720));
        assertEquals("default-sw600dp", store.getValue(text));

        // a theme family of its own, falling back to default for what it lacks
        store.setValue(ValueStore.Source.DOCUMENT, text, "dark-land", "dark-land");
        store.setTheme("dark");
        // The dark family holds only dark-land, which portrait does not match, so the default
        // family's best match answers.
        assertEquals("default-sw600dp", store.getValue(text));
        store.setConfiguration(configuration(Configuration.ORIENTATION_LANDSCAPE, Configuration.UI_MODE_NIGHT_NO));
        assertEquals("dark-land", store.getValue(text));
        // a qualified name is no family: the default family answers
        store.setTheme("dark-land");
        // The configuration is still landscape, so the default family answers with its land
        // variant.
        assertEquals("default-land", store.getValue(text));
    }

    @Test
    public void sourcesResolveNetworkOverCloudOverDocumentOverCodeOverTheTypeDefault() {
        List<Object> seen = new ArrayList<>();
        text.addObserver((value, type) -> seen.add(value));
        // With no source set, a STRING parameter resolves to the empty string.
        assertEquals("", store.getValue(text));
        store.setValue(ValueStore.Source.CODE, text, "code", null);
        store.setValue(ValueStore.Source.NETWORK, text, "network", null);
        store.setValue(ValueStore.Source.DOCUMENT, text, "document", null);
        store.setValue(ValueStore.Source.CLOUD, text, "cloud", null);
        assertEquals("network", store.getValue(text));
        store.clear(ValueStore.Source.NETWORK);
        assertEquals("cloud", store.getValue(text));
        store.clear(ValueStore.Source.CLOUD);
        assertEquals("document", store.getValue(text));
        // a value hidden by a source above it tells no observer
        assertEquals(List.of("code", "network", "cloud", "document"), seen);
        // An unset COLOR parameter resolves to opaque black.
        assertEquals(0xFF000000, store.getValue(registry.getParameter("title", "textColor", ParameterType.COLOR)));
    }

    @Test
    public void qualifiersParseTheirTokensAndSortMostSpecificFirst() {
        // Every qualifier appears in its expected order, and the unknown trailing token does not
        // stop parsing.
        QualifiedTheme full = new QualifiedTheme("Base-mcc310-mnc0-en-rUS-ldrtl-sw600dp-w720dp-h400dp-large-long-land-car-night-xhdpi-v21-bogus");
        assertEquals("Base", full.getFamilyName());
        assertEquals(Integer.valueOf(310), full.getMcc());
        assertEquals(Integer.valueOf(0), full.getMnc());
        assertEquals("en", full.getLanguage());
        assertEquals("US", full.getRegion());
        assertEquals("ldrtl", full.getDirection());
        assertEquals(Integer.valueOf(600), full.getSmallestWidth());
        assertEquals(Integer.valueOf(720), full.getWidth());
        assertEquals(Integer.valueOf(400), full.getHeight());
        assertEquals("large", full.getSize());
        assertEquals("long", full.getAspect());
        assertEquals("land", full.getOrientation());
        assertEquals("car", full.getUiMode());
        assertEquals("night", full.getNightMode());
        assertEquals("xhdpi", full.getDensity());
        assertEquals(Integer.valueOf(21), full.getVersion());

        // at-least qualifiers, and an MNC of 0 against the configuration's "none"
        QualifiedTheme sw = new QualifiedTheme("default-sw600dp");
        assertTrue(sw.consistentWith(new FullConfiguration().smallestWidth(720)));
        assertFalse(sw.consistentWith(new FullConfiguration().smallestWidth(480)));
        // A configuration with no smallest width set does not satisfy sw600dp.
        assertFalse(sw.consistentWith(new FullConfiguration()));
        assertTrue(new QualifiedTheme("default-mnc0").consistentWith(new FullConfiguration().mnc(0xFFFF)));
        // The language token matches without regard to case.
        assertTrue(new QualifiedTheme("default-EN").consistentWith(new FullConfiguration().language("en")));
        assertNull(new QualifiedTheme("default").getOrientation());

        List<QualifiedTheme> themes = new ArrayList<>();
        for (String name : new String[] {"default", "default-v21", "default-land", "default-sw320dp", "default-sw600dp", "default-en"}) {
            themes.add(new QualifiedTheme(name));
        }
        Collections.sort(themes);
        List<String> order = new ArrayList<>();
        for (QualifiedTheme theme : themes) {
            order.add(theme.getFullName());
        }
        // Language sorts first, a larger smallest width before a smaller one, then orientation,
        // then version, with the unqualified default last.
        assertEquals(List.of("default-en", "default-sw600dp", "default-sw320dp", "default-land", "default-v21", "default"), order);
    }
}
