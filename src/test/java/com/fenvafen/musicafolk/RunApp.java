/*
 * Shows what a chosen queue looks like under Robolectric, without a device. It starts
 * PlayerService, idles the main looper and renders the posted notification's small layout. The
 * notification's song, artist, album and playing state are printed first. It then sends the
 * notification's content intent and builds ActivityMain from the activity start this records,
 * printing the big player's texts as well.
 */
package com.fenvafen.musicafolk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvafen.musicafolk.extras.Config;
import com.fenvafen.musicafolk.extras.NotificationHandler;
import com.fenvafen.musicafolk.services.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's start command: Robolectric does Android's part. It starts PlayerService with the
 * queue of the JSON file given as -Dqueue (at -Dindex, 0 by default), as `am startservice` would,
 * taps the posted notification and prints what the notification and the screen show.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // MediaInfo takes a duration of 180,000 ms and a preparation delay of 0: preparation
        // completes on the first idle, and no song ends during the run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // new String(bytes) decodes the file with the platform default charset; Integer.getInteger
        // yields 0 when index is unset or not a number.
        Intent start = new Intent(app, PlayerService.class)
                .putExtra(Config.PLAYER_LIST, new String(Files.readAllBytes(Paths.get(System.getProperty("queue")))))
                .putExtra(Config.PLAYER_CURRENT_INDEX, Integer.getInteger("index", 0));
        Robolectric.buildService(PlayerService.class, start).create().startCommand(0, 1);
        // Idling runs onPrepared, which posts the notification read below.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationHandler.NOTIFICATION_ID);
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        // A visible pause button means playback is running; otherwise the notification is in its
        // paused state.
        System.out.println("Notification: " + texts(shown, R.id.not_song, R.id.not_artist, R.id.not_album)
                + (shown.findViewById(R.id.not_pause).getVisibility() == View.VISIBLE ? " [playing]" : " [paused]"));

        notification.contentIntent.send();
        // The activity is created with the intent the tap started, so onCreate's showBigPlayer
        // reads that intent's SHOWBIGPLAYER extra.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        System.out.println("Screen: " + texts(activity.getWindow().getDecorView(),
                R.id.big_song, R.id.big_artist, R.id.big_album));
    }

    /**
     * Joins the views' texts with " | " and then cuts the leading separator: "Alma", "Ana",
     * "Raices" build " | Alma | Ana | Raices", and substring(3) leaves "Alma | Ana | Raices".
     */
    private static String texts(View view, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(" | ").append(((TextView) view.findViewById(id)).getText());
        }
        return texts.substring(3);
    }
}
