/*
 * Callback that receives a voice tag's entry, the output offset where it opened or closed, and
 * which of the two it was.
 */
package my.smart.reader.helpers;

import my.smart.reader.models.TagParent;

public interface VoiceTagListener {
    void onVoiceTag(TagParent tag, int location, boolean opening);
}
