/*
 * Plays the queue one song at a time through a single MediaPlayer and keeps the notification in
 * step with it. onStartCommand saves any new queue, then play() resets the player and prepares the
 * current URL asynchronously. onPrepared then posts the notification, and start() takes audio
 * focus and begins playback. Completion and skip move the position with wraparound and save it.
 * pause, focus loss and focus gain switch between the paused, ducked and playing states. The
 * static mPlayerService and Config.playerServiceStarted let the receiver and the activity find the
 * service while it is alive.
 */
package com.fenvafen.musicafolk.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.fenvafen.musicafolk.extras.AudioFocusHelper;
import com.fenvafen.musicafolk.extras.CheckInternetConnection;
import com.fenvafen.musicafolk.extras.Config;
import com.fenvafen.musicafolk.extras.MusicFocusable;
import com.fenvafen.musicafolk.extras.NotificationHandler;

import java.io.IOException;

/**
 * Streams the queue that Config restores and drives the player notification. A start intent may
 * carry a new queue: PLAYER_LIST (the songs as JSON text) and PLAYER_CURRENT_INDEX.
 */
public class PlayerService extends Service implements MusicFocusable,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Both channels drop to this factor while another app plays over ours; onGainedAudioFocus sets
     * them back to 1.
     */
    private static final float DUCK_VOLUME = 0.2f;
    public static PlayerService mPlayerService;
    private MediaPlayer mPlayer;
    private AudioFocusHelper mAudioFocusHelper;
    /**
     * True from onPrepared until the next reset in play(); resume() uses it to choose between
     * restarting the prepared song and preparing it again.
     */
    private boolean mPrepared;
    /**
     * Marks a pause caused by focus loss, so that only such a pause restarts on regaining focus; a
     * pause by the user clears it.
     */
    private boolean mPausedByFocusLoss;

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayerService = this;
        Config.playerServiceStarted = true;
        mAudioFocusHelper = new AudioFocusHelper(this, this);
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Guards against a null intent; without a PLAYER_LIST extra, the queue already saved is
        // played.
        if (intent != null && intent.hasExtra(Config.PLAYER_LIST)) {
            Config.getPreference().putString(Config.PLAYER_CURRENT_DATA,
                    intent.getStringExtra(Config.PLAYER_LIST));
            Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION,
                    intent.getIntExtra(Config.PLAYER_CURRENT_INDEX, 0));
            // Config reads both back from TinyDB on its next call.
            Config.mCurrentData = null;
            Config.mCurrentPosition = -1;
        }
        // An empty queue stops the service before any notification is posted.
        if (Config.getCurrentData().isEmpty()) {
            stopSelf();
        } else {
            play();
        }
        return START_NOT_STICKY;
    }

    /**
     * Streams the current song; the shown notification waits in its loading state meanwhile.
     * Offline, it streams nothing and shows the paused state.
     */
    private void play() {
        NotificationHandler.disableButtons();
        // reset returns the player to its idle state, which setDataSource needs, whatever song was
        // loaded or playing before.
        mPlayer.reset();
        mPrepared = false;
        if (!new CheckInternetConnection(this).isConnectingToInternet()) {
            NotificationHandler.create();
            NotificationHandler.setPause();
            return;
        }
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(Config.getCurrentData().get(Config.getCurrentPosition()).getUrl());
            // Returns at once; onPrepared carries on once enough of the stream is buffered.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        NotificationHandler.create();
        start();
    }

    private void start() {
        // Focus is requested on every start, including resumes, because pause() abandons it.
        mAudioFocusHelper.requestFocus();
        mPlayer.start();
        NotificationHandler.setPlay();
    }

    /**
     * Resumes the prepared song, or streams the current one anew.
     */
    public void resume() {
        if (mPrepared) {
            start();
        } else {
            play();
        }
    }

    public void pause() {
        mPausedByFocusLoss = false;
        mAudioFocusHelper.abandonFocus();
        pausePlayer();
    }

    private void pausePlayer() {
        // pause is only valid in the started or paused state, so it is called only while playing;
        // the notification is still set to paused either way.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        NotificationHandler.setPause();
    }

    /**
     * Moves step places through the queue, wrapping round at its ends, saves the new position
     * and plays that song.
     */
    public void skip(int step) {
        int size = Config.getCurrentData().size();
        // Adding size keeps the left operand non-negative for a backward step, because Java's %
        // keeps the sign: with 3 songs at 0, step -1 gives (0-1+3)%3 = 2; at 2, step 1 gives
        // (2+1+3)%3 = 0.
        Config.mCurrentPosition = (Config.getCurrentPosition() + step + size) % size;
        // Saved so that ActivityMain, on a later launch, resumes the queue at this song.
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, Config.mCurrentPosition);
        play();
    }

    public void close() {
        // Stops playback now; the player itself is released in onDestroy once stopSelf takes
        // effect.
        mPlayer.reset();
        mAudioFocusHelper.abandonFocus();
        NotificationHandler.delete();
        stopSelf();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After the last song this wraps to the first, so the queue loops.
        skip(1);
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        if (canDuck) {
            mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        } else if (mPlayer.isPlaying()) {
            mPausedByFocusLoss = true;
            pausePlayer();
        }
    }

    @Override
    public void onGainedAudioFocus() {
        // Full volume is restored on every gain, which undoes a duck.
        mPlayer.setVolume(1f, 1f);
        if (mPausedByFocusLoss) {
            mPausedByFocusLoss = false;
            start();
        }
    }

    @Override
    public void onDestroy() {
        // The player cannot be reused after release, so a new service instance creates its own in
        // onCreate.
        mPlayer.release();
        mPlayerService = null;
        Config.playerServiceStarted = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; other code reaches the service through mPlayerService.
        return null;
    }
}
