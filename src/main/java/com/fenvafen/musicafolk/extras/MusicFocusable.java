/*
 * Receives audio focus changes; canDuck true allows quieter continued playback.
 */
package com.fenvafen.musicafolk.extras;

public interface MusicFocusable {
    void onGainedAudioFocus();

    void onLostAudioFocus(boolean canDuck);
}
