/*
 * Parses a hyphen-separated theme name into a family name and a set of qualifiers, then uses them
 * to decide whether the theme fits a device configuration and how it ranks against other themes.
 * The constructor splits the name and hands each token to parseQualifier, which offers it to the
 * qualifier fields in a fixed order until one accepts it. consistentWith then asks each field
 * whether the configuration satisfies its value, and compareTo walks the same fields in its own
 * priority order. Equality and hashing use only the full name.
 */
package tools.hone.library.model;

import android.content.res.Configuration;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper class to turn a qualified theme name (in Android style) into a set of tokenized qualifiers.
 *
 * Supported qualifiers are:
 * - MCC (mobile country code, strictly)
 * - MNC (mobile network code, strictly)
 * - language code
 * - region code
 * - LDRTL/LDLTR (layout direction)
 * - sw(Ndp) (smallest screen size, at-least)
 * - w(Ndp) (width, at-least)
 * - h(Ndp) (height, at-least)
 * - small/normal/large/xlarge (layout size)
 * - notlong/long (aspect)
 * - port/land (orientation)
 * - car/desk/television/appliance/watch (uiMode)
 * - night/notnight (night mode)
 * - ldpi etc (pixel density)
 * - version (vN, at-least)
 */
public final class QualifiedTheme implements Comparable<QualifiedTheme>
{
    /**
     * These are the keyword tokens for the choice qualifiers. A token must equal one of them
     * exactly, case included, or it is not taken.
     */
    public static final String Q_DIRECTION_RTL = "ldrtl";
    public static final String Q_DIRECTION_LTR = "ldltr";
    public static final String Q_SIZE_SMALL = "small";
    public static final String Q_SIZE_NORMAL = "normal";
    public static final String Q_SIZE_LARGE = "large";
    public static final String Q_SIZE_XLARGE = "xlarge";
    public static final String Q_ASPECT_LONG = "long";
    public static final String Q_ASPECT_NOTLONG = "notlong";
    public static final String Q_ORIENTATION_PORT = "port";
    public static final String Q_ORIENTATION_LAND = "land";
    public static final String Q_UIMODE_CAR = "car";
    public static final String Q_UIMODE_DESK = "desk";
    public static final String Q_UIMODE_TELEVISION = "television";
    public static final String Q_UIMODE_APPLIANCE = "appliance";
    public static final String Q_UIMODE_WATCH = "watch";
    public static final String Q_NIGHT = "night";
    public static final String Q_NOTNIGHT = "notnight";
    public static final String Q_DENSITY_LDPI = "ldpi";
    public static final String Q_DENSITY_MDPI = "mdpi";
    public static final String Q_DENSITY_HDPI = "hdpi";
    public static final String Q_DENSITY_XHDPI = "xhdpi";
    public static final String Q_DENSITY_XXHDPI = "xxhdpi";
    public static final String Q_DENSITY_XXXHDPI = "xxxhdpi";
    public static final String Q_DENSITY_NODPI = "nodpi";
    public static final String Q_DENSITY_TVDPI = "tvdpi";

    /**
     * familyName is the text before the first hyphen and groups themes into a family; fullName is
     * the name as given and is the sole basis of equality.
     */
    String familyName;
    String fullName;

    /**
     * The \A and \Z anchors make each pattern match a whole token only, so mcc310 is accepted but
     * mcc310x is not.
     */
    IntParseQualifier mcc = new IntParseQualifier("\\Amcc(\\d+)\\Z");
    /**
     * Overrides consistency because a theme value of 0 must also match a configuration MNC of
     * Configuration.MNC_ZERO.
     */
    IntParseQualifier mnc = new IntParseQualifier("\\Amnc(\\d+)\\Z") {
        @Override
        public boolean isConsistent(Integer configurationValue) {
            if (value == null) return true;
            // A configuration MNC of 0 rejects any set theme MNC, following the Android convention
            // that 0 means undefined while MNC_ZERO marks a real zero.
            if (configurationValue == null || configurationValue == 0) return false;
            if (value == 0 && configurationValue == Configuration.MNC_ZERO) return true;
            return value.equals(configurationValue);
        }
    };
    /**
     * Any two letters count as a language, so this must be tried after the mcc and mnc patterns
     * and before the fixed keyword choices.
     */
    StringParseQualifier language = new StringParseQualifier("\\A([a-zA-Z]{2})\\Z");
    /**
     * Region tokens carry a leading r, as in rUS. Being three characters long, they never match
     * the two-letter language pattern.
     */
    StringParseQualifier region = new StringParseQualifier("\\Ar(\\w{2})\\Z");
    StringChoiceQualifier direction = new StringChoiceQualifier(Q_DIRECTION_RTL, Q_DIRECTION_LTR);
    /**
     * The width-style patterns differ only by prefix: sw600dp matches only smallestWidth, w600dp
     * only width and h600dp only height, since the anchors forbid a partial match.
     */
    IntParseQualifier smallestWidth = new AtLeastIntParseQualifier("\\Asw(\\d+)dp\\Z");
    IntParseQualifier width = new AtLeastIntParseQualifier("\\Aw(\\d+)dp\\Z");
    IntParseQualifier height = new AtLeastIntParseQualifier("\\Ah(\\d+)dp\\Z");
    StringChoiceQualifier size = new StringChoiceQualifier(Q_SIZE_SMALL, Q_SIZE_NORMAL, Q_SIZE_LARGE, Q_SIZE_XLARGE);
    StringChoiceQualifier aspect = new StringChoiceQualifier(Q_ASPECT_LONG, Q_ASPECT_NOTLONG);
    StringChoiceQualifier orientation = new StringChoiceQualifier(Q_ORIENTATION_PORT, Q_ORIENTATION_LAND);
    StringChoiceQualifier uiMode = new StringChoiceQualifier(Q_UIMODE_CAR, Q_UIMODE_DESK, Q_UIMODE_TELEVISION, Q_UIMODE_APPLIANCE, Q_UIMODE_WATCH);
    StringChoiceQualifier nightMode = new StringChoiceQualifier(Q_NIGHT, Q_NOTNIGHT);
    StringChoiceQualifier density = new StringChoiceQualifier(Q_DENSITY_LDPI, Q_DENSITY_MDPI, Q_DENSITY_HDPI, Q_DENSITY_XHDPI, Q_DENSITY_XXHDPI, Q_DENSITY_XXXHDPI, Q_DENSITY_NODPI, Q_DENSITY_TVDPI);
    IntParseQualifier version = new AtLeastIntParseQualifier("\\Av(\\d+)\\Z");

    /**
     * The pattern-parsed qualifiers of this theme.
     */
    List<BaseParseQualifier> qualifierList = new ArrayList<>();

    /**
     * Example: Dark-en-rUS-land gives family Dark, then en sets language, rUS sets region and land
     * sets orientation. A name without a hyphen yields only a family name, with every qualifier
     * left unset.
     */
    public QualifiedTheme(@NonNull String name) {
        qualifierList.add(mcc);
        qualifierList.add(mnc);
        qualifierList.add(language);
        qualifierList.add(region);

        qualifierList.add(smallestWidth);
        qualifierList.add(width);
        qualifierList.add(height);

        qualifierList.add(version);

        fullName = name;
        // The escaped hyphen is a literal hyphen in the split regex, and each piece after the
        // first is one qualifier token.
        String[] parts = name.split("\\-");
        familyName = parts[0];
        for (int i = 1; i < parts.length; ++i) {
            parseQualifier(parts[i]);
        }
    }

    /**
     * Each token sets at most one qualifier because the first parse that succeeds returns.
     * Pattern-based qualifiers are tried before the keyword choices, and a token nothing accepts
     * is silently dropped. Repeating a keyword kind, as in Dark-port-land, leaves the later one,
     * land, since parse overwrites the value.
     */
    private void parseQualifier(String s) {

        if (mcc.parse(s)) {
            return;
        }
        if (mnc.parse(s)) {
            return;
        }
        if (language.parse(s)) {
            return;
        }
        if (region.parse(s)) {
            return;
        }
        if (smallestWidth.parse(s)) {
            return;
        }
        if (width.parse(s)) {
            return;
        }
        if (height.parse(s)) {
            return;
        }
        if (version.parse(s)) {
            return;
        }
        // Keyword choices are matched by exact string, so LAND in upper case matches none of them
        // and is ignored.
        if (direction.parse(s)) {
            return;
        }
        if (size.parse(s)) {
            return;
        }
        if (aspect.parse(s)) {
            return;
        }
        if (orientation.parse(s)) {
            return;
        }
        if (uiMode.parse(s)) {
            return;
        }
        if (nightMode.parse(s)) {
            return;
        }
        if (density.parse(s)) {
            return;
        }
    }

    /**
     * The getters expose the parsed values. The string-valued ones return null when the name
     * carried no token of that kind.
     */
    public Integer getHeight() {
        return height.get();
    }

    public String getLanguage() {
        return language.get();
    }

    public Integer getMcc() {
        return mcc.get();
    }

    public Integer getMnc() {
        return mnc.get();
    }

    public String getRegion() {
        return region.get();
    }

    public Integer getSmallestWidth() {
        return smallestWidth.get();
    }

    public Integer getVersion() {
        return version.get();
    }

    public Integer getWidth() {
        return width.get();
    }

    public String getAspect() {
        return aspect.get();
    }

    public String getDensity() {
        return density.get();
    }

    public String getDirection() {
        return direction.get();
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getNightMode() {
        return nightMode.get();
    }

    public String getOrientation() {
        return orientation.get();
    }

    public String getSize() {
        return size.get();
    }

    public String getUiMode() {
        return uiMode.get();
    }

    /**
     * Hashing on fullName keeps hashCode in step with equals, which lets the HashSet-based theme
     * families hold one entry per distinct name.
     */
    @Override
    public int hashCode() {
        if (fullName == null) return 0;
        return fullName.hashCode();
    }

    /**
     * Equality compares names as written, so Dark-land-night and Dark-night-land are different
     * themes even though they carry the same qualifiers.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || fullName == null) return false;
        if (o instanceof QualifiedTheme) {
            return fullName.equals(((QualifiedTheme) o).fullName);
        }
        return false;
    }

    /**
     * The theme fits only if every qualifier accepts the matching configuration value. For the
     * qualifier classes shown, an unset qualifier accepts anything, while a set one rejects a
     * missing configuration value. Checking stops at the first rejection, so Dark-land fails at
     * the orientation test on a configuration whose orientation is port.
     */
    public boolean consistentWith(FullConfiguration configuration) {
        if (! mcc.isConsistent(configuration.getMcc())) return false;
        if (! mnc.isConsistent(configuration.getMnc())) return false;
        if (! language.isConsistent(configuration.getLanguage())) return false;
        if (! region.isConsistent(configuration.getRegion())) return false;
        if (! smallestWidth.isConsistent(configuration.getSmallestScreenWidthDp())) return false;
        if (! width.isConsistent(configuration.getScreenWidthDp())) return false;
        if (! height.isConsistent(configuration.getScreenHeightDp())) return false;
        if (! direction.isConsistent(configuration.getDirection())) return false;
        if (! size.isConsistent(configuration.getSize())) return false;
        if (! aspect.isConsistent(configuration.getAspect())) return false;
        if (! orientation.isConsistent(configuration.getOrientation())) return false;
        if (! uiMode.isConsistent(configuration.getUiMode())) return false;
        if (! nightMode.isConsistent(configuration.getNightMode())) return false;
        if (! density.isConsistent(configuration.getDensity())) return false;
        if (! version.isConsistent(configuration.getVersion())) return false;
        return true;
    }

    /**
     * Orders themes by qualifier priority, mcc first and version last, with direction compared
     * right after region. For the string qualifiers a set value sorts before an unset one, so more
     * specific themes come first. Dark-en sorts before Dark-land because language is compared
     * before orientation and only Dark-en sets it. The family name is not compared.
     */
    @Override
    public int compareTo(QualifiedTheme another) {
        int comparison = mcc.compare(another.mcc);
        if (comparison != 0) return comparison;
        comparison = mnc.compare(another.mnc);
        if (comparison != 0) return comparison;
        comparison = language.compare(another.language);
        if (comparison != 0) return comparison;
        comparison = region.compare(another.region);
        if (comparison != 0) return comparison;
        comparison = direction.compare(another.direction);
        if (comparison != 0) return comparison;
        comparison = smallestWidth.compare(another.smallestWidth);
        if (comparison != 0) return comparison;
        comparison = width.compare(another.width);
        if (comparison != 0) return comparison;
        comparison = height.compare(another.height);
        if (comparison != 0) return comparison;
        comparison = size.compare(another.size);
        if (comparison != 0) return comparison;
        comparison = aspect.compare(another.aspect);
        if (comparison != 0) return comparison;
        comparison = orientation.compare(another.orientation);
        if (comparison != 0) return comparison;
        comparison = uiMode.compare(another.uiMode);
        if (comparison != 0) return comparison;
        comparison = nightMode.compare(another.nightMode);
        if (comparison != 0) return comparison;
        comparison = density.compare(another.density);
        if (comparison != 0) return comparison;
        comparison = version.compare(another.version);
        if (comparison != 0) return comparison;
        return 0;
    }
}
