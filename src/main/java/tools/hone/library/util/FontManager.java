/*
 * Builds a font registry from two sources. A static initializer runs once at class load: it scans
 * fixed system font directories and maps each file's TTF font name to its absolute path.
 * loadAssetsFonts adds typefaces from the app's assets, keyed by file name. getFontNames merges
 * the key sets of both maps, and getFont resolves a name against them. Both maps are public,
 * static and shared.
 */
package tools.hone.library.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FontManager {

    public static Map<String, String> systemFonts = new HashMap<>();
    public static Map<String, Typeface> assetFonts = new HashMap<>();

    // index the fonts found in the known system font directories by their TTF name
    static {
        String[] fontdirs = {
                "/system/fonts",
                "/system/font",
                "/data/fonts"
        };
        TTFAnalyzer analyzer = new TTFAnalyzer();
        for (String fontdir : fontdirs) {
            File dir = new File(fontdir);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Files for which the analyzer returns null are skipped; a name found
                        // again in a later directory overwrites the earlier path.
                        String fontname = analyzer.getTtfFontName(file.getAbsolutePath());
                        if (fontname != null) {
                            systemFonts.put(fontname, file.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    public static void loadAssetsFonts(AssetManager assetManager) {
        // The empty string lists the assets root; the two subfolders are tried after it.
        String[] folders = {"", "fonts/", "font/"};
        for (String folder : folders) {
            try {
                String[] list = assetManager.list(folder);
                for (String file : list) {
                    // Keys are bare file names, so the first folder holding a given name wins, and
                    // repeated calls do not reload fonts already stored.
                    if (!assetFonts.containsKey(file)) {
                        String path = folder + file;
                        try {
                            // Entries that Typeface cannot load are left out of the map.
                            Typeface typeface = Typeface.createFromAsset(assetManager, path);
                            assetFonts.put(file, typeface);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Collection<String> getFontNames() {
        Collection<String> allFonts = new ArrayList<>();
        // System names come first; a name present in both maps appears twice in the result.
        allFonts.addAll(systemFonts.keySet());
        allFonts.addAll(assetFonts.keySet());
        return allFonts;
    }

    public static Typeface getFont(String name) {
        // Asset typefaces take precedence over a system font of the same name. System fonts are
        // created from their file on every call, and unknown names give null.
        if (assetFonts.containsKey(name)) {
            return assetFonts.get(name);
        } else if (systemFonts.containsKey(name)) {
            return Typeface.createFromFile(systemFonts.get(name));
        } else {
            return null;
        }
    }
}
