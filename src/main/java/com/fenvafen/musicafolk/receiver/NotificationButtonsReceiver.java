/*
 * Turns each notification button's broadcast action into a call on the live PlayerService. Play
 * resumes, pause pauses, next and previous skip one place either way, and close shuts the service
 * down.
 */
package com.fenvafen.musicafolk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvafen.musicafolk.extras.Config;
import com.fenvafen.musicafolk.services.PlayerService;

/**
 * Maps the notification's buttons onto the running PlayerService.
 */
public class NotificationButtonsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // PlayerService sets this field in onCreate and clears it in onDestroy, so buttons reach
        // the service only while it exists.
        PlayerService player = PlayerService.mPlayerService;
        // An action outside these five cases falls through and does nothing.
        switch (intent.getAction()) {
            case Config.NOTIFICATION_PLAY:
                player.resume();
                break;
            case Config.NOTIFICATION_PAUSE:
                player.pause();
                break;
            case Config.NOTIFICATION_NEXT:
                player.skip(1);
                break;
            case Config.NOTIFICATION_PREVIOUS:
                player.skip(-1);
                break;
            case Config.NOTIFICATION_CLOSE:
                player.close();
                break;
        }
    }
}
