package com.landevio.sdk.mpbasecore.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.landevio.sdk.mpbasecore.util.MPLog;

/**
 * 语音提示播放: plays R.raw sounds, one at a time.
 */
public class MPLiveSoundPlayer {
    private static final String TAG = "MPLiveSoundPlayer";
    private final Context mContext;
    private MediaPlayer mPlayer;
    private int mPlayingId;

    /**
     * @param handler kept for the callers' signature; may be null
     */
    public MPLiveSoundPlayer(Context context, Handler handler) {
        mContext = context;
    }

    /**
     * Same as playSound(rawId, interrupt, false).
     */
    public void playSound(int rawId, boolean interrupt) {
        playSound(rawId, interrupt, false);
    }

    /**
     * @param interrupt stop a sound still playing; when false the new sound is dropped instead
     * @param restartSame restart rawId when it is the sound still playing; when false it plays on
     */
    public void playSound(int rawId, boolean interrupt, boolean restartSame) {
        if (rawId == 0) {
            MPLog.w(TAG, "playSound->no such sound");
            return;
        }
        if (isPlaying() && (!interrupt || (rawId == mPlayingId && !restartSame))) {
            return;
        }
        releaseMediaPlayer();
        mPlayer = MediaPlayer.create(mContext, rawId);
        if (mPlayer == null) {
            MPLog.w(TAG, "playSound->cannot play " + rawId);
            return;
        }
        mPlayingId = rawId;
        mPlayer.start();
    }

    private boolean isPlaying() {
        try {
            return mPlayer != null && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Frees the player; the next playSound creates a new one.
     */
    public void releaseMediaPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayingId = 0;
    }
}
