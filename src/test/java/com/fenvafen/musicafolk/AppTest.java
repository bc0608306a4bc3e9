/*
 * Drives the app under Robolectric. Each test starts PlayerService with a three-song JSON queue
 * and idles the main looper so the shadow MediaPlayer prepares and plays. It then checks the
 * result through the player's shadow, the notification's RemoteViews rendered into real views, the
 * audio focus shadow and the saved preferences. Which button is visible gives the notification's
 * state: not_pause means playing, not_play means paused. The media provider gives every source a
 * 60-second duration, so idling past it fires completion and moves to the next song.
 */
package com.fenvafen.musicafolk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvafen.musicafolk.extras.Config;
import com.fenvafen.musicafolk.extras.NotificationHandler;
import com.fenvafen.musicafolk.services.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Brisa has an empty album and Cielo and Brisa have no image, so the views must cope with
     * blank and missing fields; Brisa's empty album hides not_album.
     */
    static final String QUEUE = "["
            + "{\"id\":\"1\",\"song\":\"Alma\",\"artist\":\"Ana\",\"album\":\"Raices\",\"image\":\"\",\"url\":\"http://localhost/a.mp3\"},"
            + "{\"id\":\"\",\"song\":\"Brisa\",\"artist\":\"Beto\",\"album\":\"\",\"url\":\"http://localhost/b.mp3\"},"
            + "{\"id\":\"3\",\"song\":\"Cielo\",\"artist\":\"Cruz\",\"album\":\"Sur\",\"url\":\"http://localhost/c.mp3\"}]";
    static Application app;

    /** Robolectric keeps static fields between tests: the app's cached state starts anew. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These private static fields are nulled by reflection so that NotificationHandler builds
        // a fresh notification within this test's application.
        for (String name : new String[] {"mSmallRemoteViews", "mBigRemoteViews", "mNotificationBuilder",
                "mNotification", "mNotificationManager"}) {
            setStatic(NotificationHandler.class, name);
        }
        setStatic(Config.class, "Preference");
        // The tests that save a queue into preferences count on Config reading it back from this
        // empty starting list and position -1.
        Config.mCurrentData = new ArrayList<>();
        Config.mCurrentPosition = -1;
        Config.playerServiceStarted = false;
        // MediaInfo takes a duration of 60,000 ms and a preparation delay of 0, so prepareAsync
        // completes on the next looper idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static Intent queue(int index) {
        return new Intent(app, PlayerService.class).putExtra(Config.PLAYER_LIST, QUEUE)
                .putExtra(Config.PLAYER_CURRENT_INDEX, index);
    }

    /** Does Android's part: creates the service, delivers its start intent, runs the main looper. */
    static PlayerService start(Intent intent) {
        // create() runs onCreate, and startCommand(0, 1) calls onStartCommand with flags 0 and
        // start id 1.
        PlayerService service = Robolectric.buildService(PlayerService.class, intent).create()
                .startCommand(0, 1).get();
        // Runs the queued preparation so that onPrepared has posted the notification and started
        // playback before the caller looks.
        idle();
        return service;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The service does not expose its player, so the private mPlayer field is read by reflection.
     */
    static MediaPlayer player(PlayerService service) throws Exception {
        Field field = PlayerService.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service);
    }

    /**
     * Returns null when nothing is posted under that id, as after close or with an empty queue.
     */
    static Notification posted() {
        return shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationHandler.NOTIFICATION_ID);
    }

    /** The notification's big view as the system would show it. */
    static View shown() {
        // Inflates the RemoteViews into a throwaway parent so the views can be read and clicked
        // like real ones.
        return posted().bigContentView.apply(app, new FrameLayout(app));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static boolean visible(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void assertPlaying(PlayerService service, String url) throws Exception {
        assertTrue(player(service).isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf(player(service)).getDataSource());
        assertTrue(visible(shown(), R.id.not_pause));
    }

    @Test
    public void newQueuePlaysAndTheNotificationShowsItsSongThenTheNextOne() throws Exception {
        // Index 1 selects Brisa, the second song.
        PlayerService service = start(queue(1));

        assertPlaying(service, "http://localhost/b.mp3");
        // contentView is the small layout; its album view is hidden because Brisa's album is
        // empty.
        View view = posted().contentView.apply(app, new FrameLayout(app));
        assertEquals("Brisa", text(view, R.id.not_song));
        assertEquals("Beto", text(view, R.id.not_artist));
        assertFalse(visible(view, R.id.not_album));
        assertTrue(Config.playerServiceStarted);

        // 61 seconds passes the 60-second duration, so onCompletion calls skip(1) and index 2,
        // Cielo, plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertPlaying(service, "http://localhost/c.mp3");
        assertEquals("Cielo", text(shown(), R.id.not_song));
        assertEquals("Sur", text(shown(), R.id.not_album));
    }

    /** Taps each button of the posted notification. */
    @Test
    public void buttonsPauseResumeWrapRoundAndClose() throws Exception {
        PlayerService service = start(queue(0));
        AudioManager audio = app.getSystemService(AudioManager.class);

        // The click sends the button's pending broadcast; idling delivers it to
        // NotificationButtonsReceiver.
        shown().findViewById(R.id.not_pause).performClick();
        idle();
        assertFalse(player(service).isPlaying());
        assertTrue(visible(shown(), R.id.not_play));
        // pause() gives up audio focus, which the shadow records.
        assertTrue(shadowOf(audio).getLastAbandonedAudioFocusListener() != null);

        shown().findViewById(R.id.not_play).performClick();
        idle();
        assertPlaying(service, "http://localhost/a.mp3");

        // Previous from index 0 wraps to 2: (0 - 1 + 3) % 3 = 2.
        shown().findViewById(R.id.not_prev).performClick();
        idle();
        assertPlaying(service, "http://localhost/c.mp3");
        assertEquals(2, Config.getPreference().getInt(Config.PLAYER_CURRENT_POSITION, -1));

        // Next from index 2 wraps to 0: (2 + 1 + 3) % 3 = 0.
        shown().findViewById(R.id.not_next).performClick();
        idle();
        assertPlaying(service, "http://localhost/a.mp3");
        assertEquals(0, Config.getPreference().getInt(Config.PLAYER_CURRENT_POSITION, -1));

        // The small layout's previous button must work too, so it is clicked from contentView.
        posted().contentView.apply(app, new FrameLayout(app)).findViewById(R.id.not_prev).performClick();
        idle();
        assertPlaying(service, "http://localhost/c.mp3");

        // close() resets the player, removes the notification and stops the service.
        shown().findViewById(R.id.not_close).performClick();
        idle();
        assertFalse(player(service).isPlaying());
        assertNull(posted());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void focusLossDucksOrPausesAndGainRestores() throws Exception {
        PlayerService service = start(queue(0));
        // The listener that start() registered when it requested focus; calling it directly stands
        // in for the system.
        AudioManager.OnAudioFocusChangeListener listener =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;

        // A duckable loss keeps the song playing at DUCK_VOLUME, 0.2.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(player(service).isPlaying());
        assertEquals(0.2f, shadowOf(player(service)).getLeftVolume(), 0f);

        // A transient loss pauses playback and marks the pause as caused by focus loss.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player(service).isPlaying());
        assertTrue(visible(shown(), R.id.not_play));

        // The gain restores full volume and, because of that mark, restarts the song.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(player(service)).getLeftVolume(), 0f);
        assertPlaying(service, "http://localhost/a.mp3");
    }

    @Test
    public void anEmptyQueueStopsAndOfflineStreamsNothing() throws Exception {
        // An empty JSON array gives an empty queue, so the service stops itself and posts nothing.
        PlayerService service = start(new Intent(app, PlayerService.class).putExtra(Config.PLAYER_LIST, "[]"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(posted());

        // With no active network, play() sets no data source but still posts the notification for
        // Cielo, paused.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        service = start(queue(2));
        assertNull(shadowOf(player(service)).getDataSource());
        assertEquals("Cielo", text(shown(), R.id.not_song));
        assertTrue(visible(shown(), R.id.not_play));
    }

    @Test
    public void configRestoresTheSavedPositionAndClampsIt() {
        // Writes the preferences directly, as onStartCommand does, with no service running.
        Config.getPreference().putString(Config.PLAYER_CURRENT_DATA, QUEUE);
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, 2);
        assertEquals("Cielo", Config.getCurrentData().get(Config.getCurrentPosition()).getSong());

        // Resetting the cached position to -1 makes Config read the saved position again.
        Config.mCurrentPosition = -1;
        // Position 7 lies outside the three-song queue, and Config falls back to 0.
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, 7);
        assertEquals(0, Config.getCurrentPosition());
    }

    @Test
    public void startWithSavedQueueResumesItAtTheSavedPosition() throws Exception {
        Config.getPreference().putString(Config.PLAYER_CURRENT_DATA, QUEUE);
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, 2);

        // onCreate sees a non-empty saved queue and no running service, so it records a start
        // request.
        Robolectric.buildActivity(ActivityMain.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the service is started here from that recorded
        // intent.
        PlayerService service = start(started);
        assertPlaying(service, "http://localhost/c.mp3");
        assertEquals("Cielo", text(shown(), R.id.not_song));

        // playerServiceStarted is now true, so a second activity starts nothing.
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void notificationTapShowsTheBigPlayer() throws Exception {
        start(queue(0));
        // A plain launch intent lacks SHOWBIGPLAYER, so the big player stays hidden.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        assertFalse(controller.get().findViewById(R.id.big_player).isShown());

        posted().contentIntent.send();
        // The activity start recorded by send() is delivered to the running activity through
        // onNewIntent.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        View screen = controller.get().getWindow().getDecorView();
        assertTrue(screen.findViewById(R.id.big_player).isShown());
        assertEquals("Alma", text(screen, R.id.big_song));
        assertEquals("Ana", text(screen, R.id.big_artist));
        assertEquals("Raices", text(screen, R.id.big_album));
    }
}
