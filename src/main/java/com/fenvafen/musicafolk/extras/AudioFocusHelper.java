/*
 * Bridges Android audio focus to a MusicFocusable: requestFocus asks for lasting music-stream
 * focus with this object as listener, abandonFocus releases it, and the system's focus callbacks
 * become gain or loss calls on the focusable.
 */
package com.fenvafen.musicafolk.extras;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager mAM;
    MusicFocusable mFocusable; // Object that will actually receive ducking notifications

    public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
        mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }

    /**
     * Gives true only when the request is granted at once; any other result gives false.
     */
    public boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A null focusable is allowed; focus changes are then ignored.
        if (mFocusable == null) return;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                mFocusable.onLostAudioFocus(true);
                break;
            // Both permanent and transient loss pass canDuck false; other codes do nothing.
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus: playback can't continue
                mFocusable.onLostAudioFocus(false);
                break;
        }
    }
}
