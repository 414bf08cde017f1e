/*
 * Mutable holder that satisfies TagParent with a tag name, an optional typeface and an optional
 * clickable message, set by the constructor and replaceable through the setters.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.graphics.Typeface;

import my.smart.reader.models.TagParent;

public class Tag implements TagParent {

    private String mTagName;
    private Typeface fontFace;
    private String clickableMsg;

    @Override
    public String getTagName() {
        return mTagName;
    }

    @Override
    public Typeface getFontFace() {
        return fontFace;
    }

    @Override
    public String getClickableMessage() {
        return clickableMsg;
    }

    public void setmTagName(String mTagName) {
        this.mTagName = mTagName;
    }

    public void setFontFace(Typeface fontFace) {
        this.fontFace = fontFace;
    }

    public void setClickableMsg(String clickableMsg) {
        this.clickableMsg = clickableMsg;
    }

    /**
     * Any argument may be null: TagBuilder passes a null typeface for note tags and a null message
     * for font and layout tags.
     */
    public Tag(String mTagName, Typeface mFontFace, String clickableMsg) {
        this.mTagName = mTagName;
        this.fontFace = mFontFace;
        this.clickableMsg = clickableMsg;
    }
}
