/*
 * Snapshots an Android Configuration as the values used to match resource qualifiers. mcc, mnc,
 * screen dimensions and SDK version are kept as integers, and enum-like fields as qualifier
 * strings such as "ldrtl", "land", "night" or "xhdpi". The Configuration constructor decodes bit
 * fields and ranges into those strings, using null where a field is undefined. The no-argument
 * constructor and the fluent setters instead build one by hand for comparisons.
 */
package tools.hone.library.model;

import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class FullConfiguration {

    /**
     * Boxed types let null mean "not specified" when an instance is built through the setters.
     */
    private Integer mcc;
    private Integer mnc;
    private String language;
    private String region;
    private String direction;
    private Integer smallestScreenWidthDp;
    private Integer screenWidthDp;
    private Integer screenHeightDp;
    private String size;
    private String aspect;
    private String orientation;
    private String uiMode;
    private String nightMode;
    private String density;
    private Integer version;

    /**
     * Every field starts null, e.g. new FullConfiguration().language("fr").density("hdpi") leaves
     * all other fields null.
     */
    public FullConfiguration() {

    }

    public FullConfiguration(Configuration configuration) {
        // mcc, mnc and the dp sizes are copied as is; the platform uses 0 for undefined, which the
        // int qualifiers treat as never matching.
        mcc = configuration.mcc;
        mnc = configuration.mnc;
        Locale locale = configuration.locale;
        // Without a locale, language and region fall back to "en" and "US".
        if (locale != null) {
            language = locale.getLanguage();
            region = locale.getCountry();
        } else {
            language = "en";
            region = "US";
        }

        // screenLayout packs several fields, so the layout-direction bits are masked out before
        // comparing; an undefined direction gives null.
        int dir = configuration.screenLayout & Configuration.SCREENLAYOUT_LAYOUTDIR_MASK;
        if (dir == Configuration.SCREENLAYOUT_LAYOUTDIR_LTR) {
            direction = "ldltr";
        } else if (dir == Configuration.SCREENLAYOUT_LAYOUTDIR_RTL) {
            direction = "ldrtl";
        } else {
            direction = null;
        }

        smallestScreenWidthDp = configuration.smallestScreenWidthDp;
        screenWidthDp = configuration.screenWidthDp;
        screenHeightDp = configuration.screenHeightDp;

        // The size bits come from the same screenLayout word; undefined size gives null.
        int sizeInt = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (sizeInt == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            size = "small";
        } else if (sizeInt == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            size = "normal";
        } else if (sizeInt == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            size = "large";
        } else if (sizeInt == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            size = "xlarge";
        } else {
            size = null;
        }

        // The long/notlong bits are a third field of screenLayout, so they are masked separately.
        int aspectInt = configuration.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
        if (aspectInt == Configuration.SCREENLAYOUT_LONG_YES) {
            aspect = "long";
        } else if (aspectInt == Configuration.SCREENLAYOUT_LONG_NO) {
            aspect = "notlong";
        } else {
            aspect = null;
        }

        int orientationInt = configuration.orientation;
        if (orientationInt == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "land";
        } else if (orientationInt == Configuration.ORIENTATION_PORTRAIT) {
            orientation = "port";
        } else {
            orientation = null;
        }

        // uiMode holds both a type and a night flag, so each is masked on its own. The normal
        // type, like undefined, falls to null.
        int modeInt = configuration.uiMode & Configuration.UI_MODE_TYPE_MASK;
        if (modeInt == Configuration.UI_MODE_TYPE_APPLIANCE) {
            uiMode = "appliance";
        } else if (modeInt == Configuration.UI_MODE_TYPE_CAR) {
            uiMode = "car";
        } else if (modeInt == Configuration.UI_MODE_TYPE_DESK) {
            uiMode = "desk";
        } else if (modeInt == Configuration.UI_MODE_TYPE_TELEVISION) {
            uiMode = "television";
        } else if (modeInt == Configuration.UI_MODE_TYPE_WATCH) {
            uiMode = "watch";
        } else {
            uiMode = null;
        }

        int nightInt = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightInt == Configuration.UI_MODE_NIGHT_YES) {
            nightMode = "night";
        } else if (nightInt == Configuration.UI_MODE_NIGHT_NO) {
            nightMode = "notnight";
        } else {
            nightMode = null;
        }


        // Buckets densityDpi by thresholds: below 140 ldpi, below 190 mdpi, below 225 tvdpi, below
        // 280 hdpi, below 400 xhdpi, below 500 xxhdpi, else xxxhdpi. For example, 320 gives xhdpi
        // and 420 gives xxhdpi; an undefined density of 0 lands in ldpi.
        if (configuration.densityDpi < 280) {
            if (configuration.densityDpi < 190) {
                if (configuration.densityDpi < 140) {
                    density = "ldpi";
                } else {
                    density = "mdpi";
                }
            } else {
                if (configuration.densityDpi < 225) {
                    density = "tvdpi";
                } else {
                    density = "hdpi";
                }
            }
        } else {
            if (configuration.densityDpi < 400) {
                density = "xhdpi";
            } else if (configuration.densityDpi < 500) {
                density = "xxhdpi";
            } else {
                density = "xxxhdpi";
            }
        }

        // The version comes from the running device, not from the Configuration passed in.
        version = Build.VERSION.SDK_INT;

    }

    public Integer getMcc() {
        return mcc;
    }

    public Integer getMnc() {
        return mnc;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegion() {
        return region;
    }

    public Integer getSmallestScreenWidthDp() {
        return smallestScreenWidthDp;
    }

    public Integer getScreenWidthDp() {
        return screenWidthDp;
    }

    public Integer getScreenHeightDp() {
        return screenHeightDp;
    }

    public Integer getVersion() {
        return version;
    }

    /**
     * Each setter returns this so calls can be chained.
     */
    public FullConfiguration language(String language) {
        this.language = language;
        return this;
    }

    public String getAspect() {
        return aspect;
    }

    public String getDensity() {
        return density;
    }

    public String getDirection() {
        return direction;
    }

    public String getNightMode() {
        return nightMode;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getSize() {
        return size;
    }

    public String getUiMode() {
        return uiMode;
    }

    public FullConfiguration mcc(Integer mcc) {
        this.mcc = mcc;
        return this;
    }

    public FullConfiguration mnc(Integer mnc) {
        this.mnc = mnc;
        return this;
    }

    public FullConfiguration region(String region) {
        this.region = region;
        return this;
    }

    public FullConfiguration height(Integer screenHeightDp) {
        this.screenHeightDp = screenHeightDp;
        return this;
    }

    public FullConfiguration width(Integer screenWidthDp) {
        this.screenWidthDp = screenWidthDp;
        return this;
    }

    public FullConfiguration smallestWidth(Integer smallestScreenWidthDp) {
        this.smallestScreenWidthDp = smallestScreenWidthDp;
        return this;
    }

    public FullConfiguration version(Integer version) {
        this.version = version;
        return this;
    }

    /**
     * Tests single bits with AND instead of comparing the masked field as the constructor does,
     * and checks LTR first. So SCREENLAYOUT_LAYOUTDIR_RTL yields "ldrtl" and 0 yields null.
     */
    public FullConfiguration direction(int direction) {

        if ((direction & Configuration.SCREENLAYOUT_LAYOUTDIR_LTR) != 0) {
            this.direction = "ldltr";
        } else if ((direction & Configuration.SCREENLAYOUT_LAYOUTDIR_RTL) != 0) {
            this.direction = "ldrtl";
        } else {
            this.direction = null;
        }
        return this;
    }

    /**
     * Takes the qualifier string itself, e.g. "large", not a Configuration constant.
     */
    public FullConfiguration size(String size) {
        this.size = size;
        return this;
    }

    public FullConfiguration aspect(String aspect) {
        this.aspect = aspect;
        return this;
    }

    public FullConfiguration orientation(String orientation) {
        this.orientation = orientation;
        return this;
    }

    public FullConfiguration uiMode(String uiMode) {
        this.uiMode = uiMode;
        return this;
    }

    public FullConfiguration nightMode(String nightMode) {
        this.nightMode = nightMode;
        return this;
    }

    public FullConfiguration density(String density) {
        this.density = density;
        return this;
    }


}
