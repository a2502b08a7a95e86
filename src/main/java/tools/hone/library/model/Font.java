/*
 * Holds a font family name and the collection of its variation names as given, with getters and no
 * validation.
 */
package tools.hone.library.model;

import java.util.Collection;

public class Font {

    String familyName;
    Collection<String> variations;

    public Font(String familyName, Collection<String> variations) {
        this.familyName = familyName;
        this.variations = variations;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Collection<String> getVariations() {
        return variations;
    }

}
