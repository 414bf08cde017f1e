/*
 * Bound service that plays segments of bundled audio assets and tells listeners, by local
 * broadcast, when to advance and when playback stops. playVoice either reuses the player when the
 * same content id is already playing, seeking and updating the end time, or releases it and
 * prepares a new MediaPlayer asynchronously from the asset named after the content id. Once
 * prepared, playback seeks to the start time and VoiceTimingTool polls the position, calling
 * playNextVoice when the end time is reached; finishing the file calls it too. playNextVoice only
 * broadcasts the current voice id, so playback continues only if a receiver calls playVoice again.
 * Unbinding stops and releases the player.
 */
package com.evvavik.alqalam.business.utils;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;

public class SoundService extends Service implements PlayerCallbacks {
    /**
     * Broadcast actions are sent through LocalBroadcastManager; KEY_VOICE_ID is the extra holding
     * the voice id sent with ACTION_GET_NEXT_VOICE.
     */
    public static final String ACTION_HIGHLIGHT_CURRENT = "action.highlight.current";
    public static final String ACTION_GET_NEXT_VOICE = "action.get.nextVoice";
    public static final String ACTION_PLAYER_STOP="action.player.stop";
    public static final String KEY_VOICE_ID = "key.voice_id";
    private final static String TAG = SoundService.class.getSimpleName();
    /**
     * Media player
     */
    private MediaPlayer mPlayer;
    /**
     * Status, is player active, can be off but active
     */
    private boolean mPlayerActive;
    /**
     * Id of current playing voice
     */
    private static int mCurrentVoiceId;
    /**
     * Content id of current list
     */
    private static int mCurrentVoiceContentId;

    /**
     * Binder for activity to communicate
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * True between prepareAsync and onPrepared; the timing tool skips its end check while it is
     * set.
     */
    private boolean isPreparing= false;


    /**
     * Time holder helper
     */
    private VoiceTimingTool mVoiceTiming;

    /**
     * Create the voice timing helper
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The timing tool keeps this service as its callback, and playVoice and stopPlayer both
        // use it, so it must exist before either runs.
        mVoiceTiming = new VoiceTimingTool(this);
    }

    /**
     * Initialize binder for activity using service
     *
     * @param intent Activity intent
     * @return Current service binder
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Stop player when activity unbinded from service
     *
     * @param intent Activity intent
     * @return return query to super
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the player when clients unbind, so playback does not outlive the bound screen.
        stopPlayer();
        return super.onUnbind(intent);
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void pausePlayer() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void resumePlayer() {
        // Only a player whose position has moved past zero is resumed, so one still preparing or
        // never started is left for onPrepared to seek and start.
        if (mPlayer != null && !mPlayer.isPlaying() && mPlayer.getCurrentPosition() > 0) {
            mPlayer.start();
        }
    }


    /**
     * Start playing or continue new voice
     *
     * @param isNewVerse     Is it new voice click, or refresh activity for example
     * @param voiceContentId Verse content id
     * @param voiceId           Verse id
     */
    public void playVoice(boolean isNewVerse, int voiceContentId, int voiceId, final int voiceStartTime, final int voiceEndTime) {
        Log.d(TAG, "playVoice: voiceId = " +voiceId + ", startTime = "+voiceStartTime + ", endTime = "+ voiceEndTime);
        // The id is stored before the -1 check, so even an untimed request changes the id reported
        // by getCurrentVoiceId and sent by playNextVoice.
        mCurrentVoiceId = voiceId;

        // A -1 start or end means no timing; the call returns without touching the player, which
        // keeps whatever state it had.
        if (voiceStartTime==-1||voiceEndTime==-1){
            return;
        }

        if (mPlayer != null) {
            Log.d(TAG, "playVoice: voiceContentId = " + voiceContentId + ", currentVoiceContentId = " + mCurrentVoiceContentId);
            // Same file already playing: it is reused. A new verse seeks to its start; a refresh
            // (isNewVerse false) keeps the position and only updates the end time the timer
            // watches.
            if ((mPlayer.isPlaying() && mCurrentVoiceContentId == voiceContentId)) {
                Log.d(TAG, "playVoice: same voice content, continue..");
                if (isNewVerse) {
                    mPlayer.seekTo(voiceStartTime);
                }
                mVoiceTiming.setEndingTime(voiceEndTime);
                mPlayerActive = true;
                return;
            } else {
                Log.d(TAG, "playVoice: different voice content, stop media player.");
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                // Otherwise the old player is released, playing or paused, and replaced by the new
                // one created below.
                mPlayer.release();
            }
        } else {
            Log.e(TAG, "playVoice: mPlayer = null");
        }

        mCurrentVoiceContentId = voiceContentId;
        Log.d(TAG, "playVoice: play new voice content.");
        mPlayerActive = true;

        mPlayer = new MediaPlayer();
        try {
            // The asset name comes from the content id, e.g. content id 7 opens
            // "book-1500_chapter-7.mp3".
            AssetFileDescriptor afd = getAssets().openFd(getSoundPath(voiceContentId));
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            isPreparing = true;

            Log.d(TAG, "playVoice: preparing file, " + getSoundPath(voiceContentId));
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            isPreparing = false;
            stopPlayer();
            onProgressTimerStopped();
            return;
        }

        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                isPreparing= false;
                Log.d(TAG, "playVoice: file for content #" + mCurrentVoiceContentId + " prepared.");
                // The timer starts only after preparation, so the position it polls begins at this
                // segment's start; startTimer cancels any earlier timer.
                mPlayer.seekTo(voiceStartTime);
                mPlayer.start();
                mVoiceTiming.startTimer( voiceEndTime);
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d(TAG, "playVoice: completed voice content #" + mCurrentVoiceContentId);
                // Reaching the end of the file also asks for the next voice, covering end times
                // the file ends before.
                playNextVoice();
            }
        });
    }

    public void stopPlayer() {
        // Does nothing unless playVoice has marked the player active, so repeated calls stop the
        // timer and release the player only once.
        if (mPlayerActive) {
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            }
            mVoiceTiming.stopTimer();
            mPlayerActive = false;
        }
    }

    /**
     * @return Is player on and active.
     */
    public boolean isPlayerActive() {
        return mPlayerActive;
    }

    /**
     * @return current playing verse id
     */
    public int getCurrentVoiceId() {
        return mCurrentVoiceId;
    }

    /**
     * Callers pass the content id here despite the parameter name.
     */
    private String getSoundPath(int voiceId) {
        return "book-1500_chapter-" + voiceId + ".mp3";
    }

    @Override
    public boolean isPreparing() {
        return isPreparing;
    }

    @Override
    public void onProgressTimerStopped() {
        // Reached from the timing tool when its running timer is cancelled, and after a failed
        // load.
        Log.d(TAG, "onProgressTimerStopped: ");
        Intent intent = new Intent(ACTION_PLAYER_STOP);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void playNextVoice() {
        Log.d(TAG, "playNextVoice: player> \n" +
                "currentPosition:" + mPlayer.getCurrentPosition()
                + ", mediaDuration:" + mPlayer.getDuration());
        // Carries the id of the voice that just ended; the service itself does not pick the next
        // one.
        Intent intent = new Intent(ACTION_GET_NEXT_VOICE);
        intent.putExtra(KEY_VOICE_ID, mCurrentVoiceId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public int getCurrentPosition() {
        // -1 when there is no player, which is below any non-negative end time, so the timer never
        // advances on it.
        return mPlayer!=null?mPlayer.getCurrentPosition():-1;
    }

    /**
     * Lets clients in the same process get the service instance and call its methods directly.
     */
    public class LocalBinder extends Binder {
        public SoundService getService() {
            return SoundService.this;
        }
    }
}
