/*
 * Contract for starting voice playback for a page and reference, and stopping it.
 */
package com.evvavik.alqalam.ui.widgets;

import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;

import my.smart.reader.models.Page;

public interface SoundPlayerActions {
    void startPlayer(Page page, VoiceReference reference);

    void stopPlayer();
}
