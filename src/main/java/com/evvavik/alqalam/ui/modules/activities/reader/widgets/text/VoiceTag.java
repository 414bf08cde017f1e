/*
 * Pairs a tag name with a VoiceReference so it can be passed wherever the reader expects a
 * TagParent, and callers get the reference back through getReference. It returns null for both the
 * clickable message and the typeface.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.graphics.Typeface;

import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;

import my.smart.reader.models.TagParent;

public class VoiceTag implements TagParent {

    private final String mName;
    private final VoiceReference mReference;

    public VoiceTag(String tag, VoiceReference reference) {
        mReference = reference;
        mName = tag;
    }

    public VoiceReference getReference() {
        return mReference;
    }

    @Override
    public String getTagName() {
        return mName;
    }

    @Override
    public String getClickableMessage() {
        return null;
    }

    @Override
    public Typeface getFontFace() {
        return null;
    }
}
