/*
 * Observer that applies a FontValue to a TextView. The typeface is looked up by name through
 * FontManager, and the text size is set afterwards even if the typeface step threw.
 */
package tools.hone.library.views;

import android.util.Log;
import android.widget.TextView;

import tools.hone.library.model.FontValue;
import tools.hone.library.model.ParameterType;
import tools.hone.library.model.ValueObserver;
import tools.hone.library.util.FontManager;

public class FontPropertyUpdater implements ValueObserver {

    private TextView view;

    public FontPropertyUpdater(TextView view) {
        this.view = view;
    }

    @Override
    public void onValueUpdated(Object newValue, ParameterType parameterType) {
        // This cast is outside the try, so a value that is not a FontValue throws here and no size
        // is set.
        FontValue fontValue = (FontValue) newValue;
        try {
            String name = fontValue.getTypeface();
            view.setTypeface(FontManager.getFont(name));
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("HoneActivity", "can't use font " + fontValue.getTypeface());
        }
        view.setTextSize(fontValue.getSize());
    }
}
