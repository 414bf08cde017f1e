/*
 * Parses HTML only to find voice tags: each tag is looked up in the map as in TagHandler, but no
 * spans are added, and matching tags are reported with their output offsets to the listener given
 * at construction.
 */
package my.smart.reader.helpers;

import android.text.Editable;
import android.text.Html;

import java.util.Map;

import my.smart.reader.models.TagParent;

import org.xml.sax.XMLReader;

public class VoiceTagHandler implements Html.TagHandler {

    Map<String, ? extends TagParent> mTags;
    private VoiceTagListener voiceTagListener;

    public VoiceTagHandler(Map<String, ? extends TagParent> mTags,
                           VoiceTagListener voiceTagListener) {
        this.voiceTagListener = voiceTagListener;
        this.mTags = mTags;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader) {
        if (mTags == null || mTags.isEmpty())
            return;

        TagParent tagObj = mTags.get(tag);
        if (tagObj == null)
            return;

        // The same pattern as TagHandler: 'v', digits, one non-digit, digits.
        if (tag.toLowerCase().matches("v\\d+\\D\\d+")) {
            if (voiceTagListener != null)
                voiceTagListener.onVoiceTag(tagObj, output.length(), opening);
        }
    }
}
