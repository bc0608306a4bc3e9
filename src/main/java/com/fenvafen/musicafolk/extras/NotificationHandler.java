/*
 * Builds and updates the single ongoing playback notification for PlayerService. It has compact
 * and expanded RemoteViews that show the current song from Config, and buttons that broadcast
 * NOTIFICATION_* actions to NotificationButtonsReceiver. The builder, notification, views and
 * manager are cached lazily in static fields, and most getters take a forceCreate flag to rebuild.
 * create sets the stored created flag, rebuilds the notification and starts the service in the
 * foreground. setPause, setPlay and disableButtons then switch button visibility and repost it,
 * while delete clears the flag and removes the notification.
 */
package com.fenvafen.musicafolk.extras;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.fenvafen.musicafolk.ActivityMain;
import com.fenvafen.musicafolk.MainApplication;
import com.fenvafen.musicafolk.Pojo.Song;
import com.fenvafen.musicafolk.R;
import com.fenvafen.musicafolk.receiver.NotificationButtonsReceiver;
import com.fenvafen.musicafolk.services.PlayerService;

public class NotificationHandler {

    /**
     * Preference key for the created flag; it is built from BASENAME, so renaming BASENAME changes
     * the key and the old stored value is no longer read.
     */
    private static final String NOTIFICATION_CREATE = "NOTIFICATION." +
            Config.BASENAME.toUpperCase() + ".CREATE";
    /**
     * The same ID goes to startForeground, notify, cancel and the Glide targets, so all of them
     * act on one notification.
     */
    public static final Integer NOTIFICATION_ID = 1;
    private static int PRIORITY_HIGH = NotificationCompat.PRIORITY_HIGH;
    private static boolean create = false;
    /**
     * Passed both to NotificationChannel and to the builder on Android O and later; the two must
     * match for the notification to show on that channel.
     */
    private static String CHANNEL_ID = "com.fenvafen.musicafolk.01";
    private static RemoteViews mSmallRemoteViews;
    private static RemoteViews mBigRemoteViews;
    public static NotificationCompat.Builder mNotificationBuilder;
    private static NotificationTarget notificationTarget;
    public static Notification mNotification;
    public static NotificationManagerCompat mNotificationManager;

    /**
     * Kept in preferences rather than in a field, so the flag outlives the process.
     */
    private static void setCreate(boolean status) {
        Config.getPreference().putBoolean(NotificationHandler.NOTIFICATION_CREATE, status);
    }

    private static boolean getCreate() {
        return Config.getPreference().getBoolean(NotificationHandler.NOTIFICATION_CREATE, false);
    }

    private static Notification getNotification() {
        return getNotification(false);
    }

    /**
     * forceCreate drops the cached notification and builds a new one from a fresh builder. Flags
     * and bigContentView set on the old one are lost, which is why callers set them again after
     * each forced build.
     */
    private static Notification getNotification(boolean forceCreate) {
            if (mNotification == null || forceCreate) {
                mNotification = getNotificationBuilder(forceCreate).build();
            }
            return mNotification;
    }

    private static NotificationCompat.Builder getNotificationBuilder() {
        return getNotificationBuilder(false);
    }

    /**
     * A forced rebuild reads the current song again, so title, text and ticker follow Config's
     * current position.
     */
    private static NotificationCompat.Builder getNotificationBuilder(boolean forceCreate) {
            if (mNotificationBuilder == null || forceCreate) {
                mNotificationBuilder = createNotificationBuilder();
            }
            return mNotificationBuilder;
    }

    private static NotificationManagerCompat getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = NotificationManagerCompat.from(MainApplication.getAppContext());
        }
        return mNotificationManager;
    }

    private static RemoteViews getSmallRemoteViews() {
        return getSmallRemoteViews(false);
    }

    /**
     * The field is assigned before initSmallRemoteViews runs, so the no-argument getter used
     * inside it returns this new instance instead of building another.
     */
    private static RemoteViews getSmallRemoteViews(boolean forceCreate) {
        if (mSmallRemoteViews == null || forceCreate) {
            mSmallRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(),
                    R.layout.notification_small_player);
            initSmallRemoteViews();
        }
        return mSmallRemoteViews;
    }

    private static RemoteViews getBigRemoteViews() {
        return getBigRemoteViews(false);
    }

    /**
     * As with the small views, assigning the field first lets initBigRemoteViews reuse this
     * instance through the plain getter.
     */
    private static RemoteViews getBigRemoteViews(boolean forceCreate) {
            if (mBigRemoteViews == null || forceCreate) {
                mBigRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(),
                        R.layout.notification_big_player);
                initBigRemoteViews();
            }
            return mBigRemoteViews;
    }

    private static void initSmallRemoteViews() {
        // Every button uses request code 0 and flags 0; the PendingIntents stay distinct only
        // because each Intent carries a different action.
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_close, PendingIntent.getBroadcast(
                MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                        .setAction(Config.NOTIFICATION_CLOSE), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_play, PendingIntent.getBroadcast(
                MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                        .setAction(Config.NOTIFICATION_PLAY), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_pause, PendingIntent.getBroadcast(
                MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                        .setAction(Config.NOTIFICATION_PAUSE), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_next, PendingIntent.getBroadcast(
                MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                        .setAction(Config.NOTIFICATION_NEXT), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_prev, PendingIntent.getBroadcast(
                MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                        .setAction(Config.NOTIFICATION_PREVIOUS), 0));
        // Starts in the loading state, with the spinner shown and play and pause hidden until
        // setPlay or setPause switches them.
        getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
        setupUIPlayer(getSmallRemoteViews());
    }

    private static void initBigRemoteViews() {
        // The expanded views are filled only from Jelly Bean on, matching the bigContentView
        // assignments elsewhere.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_close, PendingIntent.getBroadcast(
                    MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                            .setAction(Config.NOTIFICATION_CLOSE), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_play, PendingIntent.getBroadcast(
                    MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                            .setAction(Config.NOTIFICATION_PLAY), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_pause, PendingIntent.getBroadcast(
                    MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                            .setAction(Config.NOTIFICATION_PAUSE), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_next, PendingIntent.getBroadcast(
                    MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                            .setAction(Config.NOTIFICATION_NEXT), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_prev, PendingIntent.getBroadcast(
                    MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                            .setAction(Config.NOTIFICATION_PREVIOUS), 0));
            getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
            // Also resets next and not_next_disabled, undoing the state that disableButtons set on
            // the expanded layout.
            getBigRemoteViews().setViewVisibility(R.id.not_next, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
            setupUIPlayer(getBigRemoteViews());
        }
    }

    private static void setupUIPlayer(RemoteViews remoteViews) {
        // Requires a non-empty current list: getCurrentPosition returns 0 for an empty queue, and
        // get(0) on an empty list throws.
        Song currentSong = Config.getCurrentData().get(Config.getCurrentPosition());
        remoteViews.setTextViewText(R.id.not_song, currentSong.getSong());
        // A null or empty album hides the album line and blanks its text, so the previous song's
        // album does not remain.
        if (currentSong.getAlbum() != null && currentSong.getAlbum().length() != 0) {
            remoteViews.setViewVisibility(R.id.not_album, View.VISIBLE);
            remoteViews.setTextViewText(R.id.not_album, currentSong.getAlbum());
        } else {
            remoteViews.setViewVisibility(R.id.not_album, View.GONE);
            remoteViews.setTextViewText(R.id.not_album, "");
        }
        remoteViews.setTextViewText(R.id.not_artist, currentSong.getArtist());

        // A song with an empty ID gets the bundled default image instead of a URL load.
        if (!currentSong.getId().equals("")) {
            NotificationHandler.putImageRemoteView(MainApplication.getAppContext(), remoteViews,
                    currentSong.getImage());
        } else {
            NotificationHandler.putDefaultImageRemoteView(MainApplication.getAppContext(), remoteViews);
        }
    }

    private static void putDefaultImageRemoteView(Context context, RemoteViews remoteViews) {
        try {
            // NotificationTarget puts the loaded bitmap into not_image of these views and reposts
            // the notification under NOTIFICATION_ID; getNotification() here builds the
            // notification if none is cached yet.
            notificationTarget = new NotificationTarget(context, R.id.not_image, remoteViews,
                    getNotification(), NOTIFICATION_ID);
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(R.drawable.ic_music_default)
                    .into(notificationTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void putImageRemoteView(Context context, RemoteViews remoteViews, String url) {
        try {
            notificationTarget = new NotificationTarget(context, R.id.not_image, remoteViews,
                    getNotification(), NOTIFICATION_ID);
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_music_default))
                    .into(notificationTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static NotificationCompat.Builder createNotificationBuilder() {
        Song currentSong = Config.getCurrentData().get(Config.getCurrentPosition());
        Intent notificationIntent = new Intent(MainApplication.getAppContext(), ActivityMain.class);
        notificationIntent.putExtra(Config.SHOWBIGPLAYER, true);
        // CLEAR_TOP with SINGLE_TOP reuses an existing top ActivityMain and hands it the
        // SHOWBIGPLAYER extra instead of stacking a new instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.getAppContext(), 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "songsfolk_chanel_name";
            String description = "songsfolk_chanel_description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // With the channel sound cleared, the frequent reposts make no sound.
            channel.setSound(null, null);
            NotificationManager notificationManager = MainApplication.getAppContext().getSystemService(
                    NotificationManager.class);
            // Creating a channel that already exists just updates it, so rebuilding the builder
            // does not add a second channel.
            notificationManager.createNotificationChannel(channel);
        }
        // The small views become the content; setOngoing, setAutoCancel(false) and the
        // FLAG_NO_CLEAR that callers add keep a tap or clear-all from removing it.
        return new NotificationCompat.Builder(MainApplication.getAppContext(), CHANNEL_ID)
                .setWhen(NOTIFICATION_ID)
                .setContent(NotificationHandler.getSmallRemoteViews())
                .setContentText(currentSong.getSong() + " - " + currentSong.getArtist())
                .setContentTitle(currentSong.getSong() + " - " + currentSong.getArtist())
                .setSmallIcon(R.drawable.ic_music_box)
                .setAutoCancel(false)
                .setOngoing(true)
                .setTicker(currentSong.getSong() + " - " + currentSong.getArtist())
                .setContentIntent(pendingIntent);
    }

    public static Notification create() {
        Config.imageToLoad = 2;
        NotificationHandler.setCreate(true);
        // The forced rebuild picks up the current song's text, and FLAG_NO_CLEAR goes onto that
        // new notification.
        NotificationHandler.getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
        // Running init again on the cached views rebinds buttons, song text and image, and returns
        // both layouts to the loading state.
        NotificationHandler.initSmallRemoteViews();
        NotificationHandler.initBigRemoteViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Must come after the forced build above, because that build produced a notification
            // without the expanded view.
            NotificationHandler.getNotification().bigContentView = getBigRemoteViews();
        }
        // Requires PlayerService.mPlayerService to be set; startForeground posts the notification
        // and ties it to the running service.
        PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, NotificationHandler.getNotification());
        return NotificationHandler.getNotification();
    }

    public static void setPause() {
        try {
            // Does nothing until create or setPlay has stored the flag, and nothing after delete
            // has cleared it.
            if (NotificationHandler.getCreate()) {
                // The new notification holds the same cached RemoteViews objects, so visibility
                // changes added after this build still appear when it is posted.
                NotificationHandler.getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                NotificationHandler.getSmallRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                NotificationHandler.getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                NotificationHandler.getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    NotificationHandler.getBigRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                    NotificationHandler.getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    NotificationHandler.getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    NotificationHandler.getNotification().bigContentView = getBigRemoteViews();
                }
                // Calling startForeground again with the same ID reposts the updated notification.
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, NotificationHandler.getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPlay() {
        try {
            // Setting the flag first means the check below always passes, so setPlay works even
            // when create was never called.
            NotificationHandler.setCreate(true);
            if (NotificationHandler.getCreate()) {
                NotificationHandler.getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                NotificationHandler.getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                NotificationHandler.getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                NotificationHandler.getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    NotificationHandler.getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    NotificationHandler.getBigRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                    NotificationHandler.getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    NotificationHandler.getNotification().bigContentView = getBigRemoteViews();
                }
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, NotificationHandler.getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void disableButtons() {
        try {
            if (NotificationHandler.getCreate()) {
                NotificationHandler.getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                NotificationHandler.getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                NotificationHandler.getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
                NotificationHandler.getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                NotificationHandler.getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                NotificationHandler.getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    NotificationHandler.getBigRemoteViews().setViewVisibility(R.id.not_next, View.GONE);
                    NotificationHandler.getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.VISIBLE);
                    NotificationHandler.getBigRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                    NotificationHandler.getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.VISIBLE);
                    NotificationHandler.getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    NotificationHandler.getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    NotificationHandler.getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                    NotificationHandler.getNotification().bigContentView = getBigRemoteViews();
                }
                // stopForeground(false) leaves the notification posted, and notify then updates it
                // under the same ID without foreground status.
                PlayerService.mPlayerService.stopForeground(false);
                NotificationHandler.getNotificationManager().notify(NOTIFICATION_ID, NotificationHandler.getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void delete() {
        try {
            // Clearing the flag first makes later setPause and disableButtons calls do nothing
            // until create or setPlay runs again.
            NotificationHandler.setCreate(false);

            // stopForeground(true) removes the notification; the cancel below also removes it
            // through the manager when an app context exists.
            PlayerService.mPlayerService.stopForeground(true);
            if (MainApplication.getAppContext() !=  null) {
                NotificationHandler.getNotificationManager().cancel(NOTIFICATION_ID);
            }
        } catch (Exception e) {
            // Any failure, such as an unset mPlayerService, is only printed, and the flag stays
            // cleared.
            e.printStackTrace();
        }
    }

}
