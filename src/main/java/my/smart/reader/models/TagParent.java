/*
 * Lets an element report its tag name, a click message and the typeface it is drawn with.
 */
package my.smart.reader.models;

import android.graphics.Typeface;

public interface TagParent {

    public String getClickableMessage();

    public String getTagName();

    public Typeface getFontFace();
}
