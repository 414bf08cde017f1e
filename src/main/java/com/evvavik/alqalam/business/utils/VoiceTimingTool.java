package com.evvavik.alqalam.business.utils;

import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tool for creating timer with Handler for user voices.
 */
class VoiceTimingTool {
    /**
     * Period of checking if we reached EndingTime
     */
    private static final long VERSE_CHECK_INTERVAL = 200;
    /**
     * Timer synchronisation objects.
     */
    private final Object progressTimerSync = new Object();
    private final Object sync = new Object();
    /**
     * Handler for timer
     */
    private Handler mHandler;
    /**
     * Timer itself
     */
    private Timer progressTimer = null;

    /**
     * Listener to the timeChecker events
     */
    private PlayerCallbacks mPlayerCallbacks;

    /**
     * Ending time of current voice. If -1 - than no ending.
     */
    private int mEndingTime;

    private final static String TAG= VoiceTimingTool.class.getSimpleName();

    /**
     * Initialize handler and save the player callbacks
     *
     * @param playerCallbacks Player owning this tool
     */
    VoiceTimingTool(PlayerCallbacks playerCallbacks) {
        mHandler = new Handler();
        mPlayerCallbacks = playerCallbacks;
    }

    /**
     * Start checking if we reach the ending of voice.
     *
     * @param endingTime Ending time of current voice
     */
    void startTimer(int endingTime) {
        Log.d("voice", "player>voice> ending at: " + endingTime);
        mEndingTime = endingTime;
        synchronized (progressTimerSync) {
            if (progressTimer != null) {
                try {
                    progressTimer.cancel();
                    progressTimer = null;
                } catch (Exception ignored) {
                }
            }
            // At most one timer: any earlier one is cancelled first, without the stop callback.
            progressTimer = new Timer();
            // First check runs immediately, then every 200 ms.
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (sync) {
                        // Ticks run on the Timer thread. Posting moves each check onto the
                        // Handler's thread, the one that built this tool.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkEndingTime();
                            }
                        });
                    }
                }
            }, 0, VERSE_CHECK_INTERVAL);
        }
    }

    /**
     * Moves the bound without restarting the timer.
     */
    void setEndingTime(int endingTime){
        mEndingTime=endingTime;
    }

    /**
     * Checking timer tick
     */
    private void checkEndingTime() {
        Log.d(TAG, "checkEndingTime: ");
        // An ending time below 0 ends polling.
        if (mEndingTime > -1) {
            // Position is not checked while the file is still preparing.
            if (mPlayerCallbacks.isPreparing())
                Log.d(TAG, "player> preparing.. ");
            else if (mPlayerCallbacks.getCurrentPosition() >= mEndingTime) {
                // Fires on every tick while the position stays at or past the end, until the
                // ending time changes.
                Log.d(TAG, "player> play next, endingTime: " + mEndingTime + ", this:" + hashCode());
                mPlayerCallbacks.playNextVoice();
            }
        } else {
            stopTimer();
        }
    }

    /**
     * Stop time duration checking and notify the player
     */
    void stopTimer() {
        Log.d(TAG, "stopTimer: ");
        synchronized (progressTimerSync) {
            if (progressTimer != null) {
                try {
                    Log.d(TAG, "stopProgressTimer: ");
                    progressTimer.cancel();
                    progressTimer = null;
                } catch (Exception e) {
                    Log.e("tmessages", e.toString());
                }
                // Notifies only when a timer was running, so a second stop sends nothing.
                mPlayerCallbacks.onProgressTimerStopped();
            }
        }
    }
}
