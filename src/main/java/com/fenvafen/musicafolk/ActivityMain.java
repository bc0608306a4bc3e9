/*
 * Shows the main screen, and on first creation starts PlayerService when a saved queue exists and
 * the service is not already running. Whether the activity is created or handed a new intent,
 * showBigPlayer checks the intent for the SHOWBIGPLAYER flag. When the flag is set, it fills the
 * big player views with the current song and makes them visible.
 */
package com.fenvafen.musicafolk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvafen.musicafolk.Pojo.Song;
import com.fenvafen.musicafolk.extras.Config;
import com.fenvafen.musicafolk.services.PlayerService;

public class ActivityMain extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Resumes the saved queue at its saved position.
        if (!Config.getCurrentData().isEmpty() && !Config.playerServiceStarted) {
            Config.serviceIntent = new Intent(this, PlayerService.class);
            startService(Config.serviceIntent);
        }
        // A launch straight from the notification's content intent arrives here rather than in
        // onNewIntent, so the launch intent is checked too.
        showBigPlayer(getIntent());
    }

    /**
     * The notification's content intent arrives here while this activity is on top.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showBigPlayer(intent);
    }

    private void showBigPlayer(Intent intent) {
        // A plain launch lacks the extra, so the default false leaves the big player as the layout
        // declares it.
        if (intent.getBooleanExtra(Config.SHOWBIGPLAYER, false)) {
            Song currentSong = Config.getCurrentData().get(Config.getCurrentPosition());
            ((TextView) findViewById(R.id.big_song)).setText(currentSong.getSong());
            ((TextView) findViewById(R.id.big_artist)).setText(currentSong.getArtist());
            ((TextView) findViewById(R.id.big_album)).setText(currentSong.getAlbum());
            findViewById(R.id.big_player).setVisibility(View.VISIBLE);
        }
    }
}
