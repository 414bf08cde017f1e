/*
 * A platform button whose two attribute-taking constructors look up a font by the 'typeface'
 * attribute in the PixlUIContants.SCHEMA_URL namespace, and which passes any layout params it is
 * given to PercentViewHelper.updatePercentParams before storing them.
 */
package nl.v;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;

import nl.privoro.FontFactory;
import nl.privoro.PercentViewHelper;
import nl.privoro.PixlUIContants;

public class Button extends android.widget.Button {

    public Button(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, attrs);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public Button(Context context) {
        // With no attribute set there is no 'typeface' value, so this constructor applies no
        // custom font.
        super(context);
    }
    
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The helper runs before super, so any change it makes to params is in place when the base
        // view stores them.
        PercentViewHelper.updatePercentParams(params);
        super.setLayoutParams(params);
    }

    /**
     * Applies the font named by the 'typeface' attribute, as nl.v.TextView does.
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        // A null attrs gives a null name, which skips the lookup.
        String customFont = attrs == null ? null
                : attrs.getAttributeValue(PixlUIContants.SCHEMA_URL, "typeface");
        if (customFont != null) {
            Typeface typeface = FontFactory.getInstance(context).getFont(customFont);
            // If FontFactory returns null for the name, the default typeface stays.
            if (typeface != null) {
                // The flags are ORed into the current ones, so no flag set earlier is cleared.
                setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
                setTypeface(typeface);
            }
        }
    }
}
