/*
 * Holds app-wide constants and mutable static state shared by the player, notification and UI
 * code: relative API paths, preference keys, broadcast action strings, group tags and the current
 * play queue. The queue and its position live in static fields and are loaded lazily from
 * preferences through the single TinyDB that getPreference creates. Because of that, any caller
 * can read them without an earlier setup call. Use getCurrentData and getCurrentPosition rather
 * than the raw fields whenever the values may not have been loaded yet.
 */
package com.fenvafen.musicafolk.extras;

import android.content.Intent;

import com.fenvafen.musicafolk.MainApplication;
import com.fenvafen.musicafolk.Pojo.Artist;
import com.fenvafen.musicafolk.Pojo.Song;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class Config {

    public static final String BASE_PACKAGE_NAME = "com.fenvafen.musicafolk.";

    public static final String BASENAME = "songsfolk";
    public static final String DOMAIN = "http://www.music-catalog.example";
    public static final String BASE_URL = "http://api.music-catalog.example/";
    public static final String CDN_DOMAIN = "http://cdn.music-catalog.example/artists/";
    public static final String UPGRADE_URL = "/upgrade.admin";
    /**
     * Derived from BASE_URL, so changing BASE_URL also changes this value.
     */
    public static final String CACHE_VERSION = BASE_URL + "vcache.admin";
    /**
     * These paths begin with a slash and carry no host, so they must be joined to one before use.
     */
    public static final String TOP_ARTISTS_URL = "/artists.json";
    public static final String TOP_ARTISTS = "/artists-top.json";
    public static final String ARTIST_URL = "/artist.json";
    public static final String ARTISTS_DETAIL_URL = "/artist-songs.json";
    public static final String ALBUMS_URL = "/albums.json";
    public static final String ALBUMS_DETAIL_URL = "/album-songs.json";
    public static final String SONG_DETAIL_URL = "/song-detail.json";
    public static final String FULL_SEARCH = "/full-search.json";
    public static final String TOP_SONGS_URL = "/top.json";
    public static final String TOP_GENRES_URL = "/genres.json";
    public static final String GENRE_ARTISTS_SONGS_URL = "/genre-artists-songs.json";
    public static final String TOP_PLAYLISTS_URL = "/playlist.json";
    public static final String PLAYLIST_DETAIL_URL = "/playlist-songs.json";

    public static final String SERVER = "music-catalog.example";
    public static final String CacheName = "songsfolk.com_CacheMN";
    public static final String CacheExpireInterstitial = "songsfolk.com_CacheExpire";
    public static final String CacheExpireList = "songsfolk.com_CacheExpire_List";
    public static final String ADVERTISING_LIST_OWN = "songsfolk.com.ADVERTISING_LIST_OWN."
            + "http://api.songsfolk.com/vcache.admin";

    public static final int cacheDurationInterstitial = 13;
    /**
     * 6 * 60 evaluates to 360, and the two 4 * 60 values below evaluate to 240; the unit is set by
     * whatever code reads them.
     */
    public static final int cacheMinDurationList = 6 * 60;
    public static final int intervalAdOwnMin = 4 * 60;
    public static final int intervalAdOwnMinWhenExit = 4 * 60;
    public static final int timeToLoadInterstitial = 2000;
    //Intervalo de anuncios cuando sales de la aplicacion cerrandola
    public static final String INTERVAL_ADS_OWN_WHEN_EXIT = "ITV_ADS_OWN_EXIT";
    //Intervalo de anuncios propios
    public static final String INTERVAL_ADS_OWN = "ITV_ADS_OWN";

    public static final String ARTIST_ALBUMS_LIST = "ARTIST_ALBUMS_LIST";
    public static final String ARTIST_SONG_LIST = "ARTIST_SONG_LIST";
    public static final String ARTIST_FAVORITE = "ARTIST_FAVORITE";
    public static final String TOP_SONG_LIST = "TOP_SONG_LIST";
    public static final String MYPLAYLIST = "MY_PLAYLIST";
    public static final String MYPLAYLIST_SONG = "MY_PLAYLIST_SONG";
    //Grupos
    public static final String INDEX_ADS_LIST = "INDEX_ADS_LIST ";
    public static final String LIST_OTHERS_1 = "LIST_OTHERS_1";
    public static final String MORE_APP_LIST = "MORE_APP_LIST";
    //Players
    public static final String PLAYER_LIST = "player_list";
    /**
     * PLAYER_CURRENT_DATA and PLAYER_CURRENT_POSITION are the preference keys that getCurrentData
     * and getCurrentPosition read from.
     */
    public static final String PLAYER_CURRENT_DATA = "player_current_data";
    public static final String PLAYER_CURRENT_INDEX = "player_current_index";
    public static final String PLAYER_START_AT_SECONDS = "player_start_at_seconds";
    public static final String PLAYER_CURRENT_POSITION = "player_current_position";
    public static final String PLAYER_CURRENT_MILLISECONDS = "player_current_time";
    //Player service
    public static final String PLAYER_BASE_SERVICE = "com.fenvafen.musicafolk.";
    public static final String PLAYER_SERVICE_REFRESH_REPRO = "com.fenvafen.musicafolk.action.UPDATE_REPRO";
    public static final String PLAYER_SERVICE_REFRESH_PLAY_PAUSE = "com.fenvafen.musicafolk.action.UPDATE_PLAY_PAUSE";
    public static final String PLAYER_SERVICE_FINISH = "com.fenvafen.musicafolk.END_PLAYER";
    //Notification action
    public static final String NOTIFICATION_PLAY = "com.fenvafen.musicafolk.notification.PLAY";
    public static final String NOTIFICATION_PAUSE = "com.fenvafen.musicafolk.notification.PAUSE";
    public static final String NOTIFICATION_NEXT = "com.fenvafen.musicafolk.notification.NEXT";
    public static final String NOTIFICATION_PREVIOUS = "com.fenvafen.musicafolk.notification.PREVIOUS";
    public static final String NOTIFICATION_CLOSE = "com.fenvafen.musicafolk.notification.CLOSE";
    public static final String PLAYER_SERVICE_UPDATE = "com.fenvafen.musicafolk.UPDATE_PLAYER";
    //Grupos
    public static final String HOME = "HOME";
    public static final String PLAYLIST = "PLAYLIST";
    public static final String ARTIST = "ARTIST";

    public static final String ALBUM = "ALBUM";
    public static final String RECOMMENDED = "RECOMMENDED";
    public static final String SEARCH = "SEARCH";
    public static final String OTHER = "OTHER";
    public static final String GENRE = "GENRE";
    public static final String GENRE_LIST = "GENRE_LIST";
    public static final int MinWidthDevice = 480;
    /**
     * Created on the first getPreference call and never reassigned afterwards, because nothing
     * else in this class writes it.
     */
    private static TinyDB Preference;
    public static Intent serviceIntent;
    public static int deviceWidth;
    public static int deviceHeight;
    public static int deviceDensityDpi;
    /**
     * NotificationHandler.create resets this to 2 each time it runs.
     */
    public static int imageToLoad = 2;
    /**
     * The in-memory play queue. A null or empty list makes getCurrentData reload it from
     * preferences.
     */
    public static ArrayList<Song> mCurrentData = new ArrayList<>();
    /**
     * -1 marks the position as not yet loaded, so the first getCurrentPosition call reads the
     * stored value.
     */
    public static int mCurrentPosition = -1;
    public static String mCurrentId = "";

    //Cache manager
    public static boolean ShowInterstitial = false;
    public static boolean GetExpireList = false;
    public static Artist CURRENT_ARTIST;
    public static String CURRENT_FRAGMENT;

    //alive service
    public static String SHOWBIGPLAYER = "showbigplayer";
    public static boolean playerServiceStarted = false;
    public static boolean playerShufleActive = false;

    //Current duration playi time
    public static String CURRENT_DURATION = "currentDuration";

    //Current time buffering
    public static String CURRENT_BUFFERING = "currentBuffering";

    //Total duration current time
    public static String CURRENT_TOTAL_DURATION = "currentTotalDuration";

    //Manage own interstitial ad
    public static boolean availableOwnAds = true;
    /**
     * Needs MainApplication.getAppContext() to be available on the first call, since that context
     * backs the single TinyDB.
     */
    public static TinyDB getPreference() {
        if (Preference ==  null) {
            Preference = new TinyDB(MainApplication.getAppContext());
        }
        return Preference;
    }

    public static ArrayList<Song> getCurrentData() {
        // An empty list counts the same as null. Example: after a process restart the field starts
        // as an empty list, so the first call loads the list saved under PLAYER_CURRENT_DATA.
        if (mCurrentData == null || mCurrentData.size() <= 0) {
            mCurrentData = getPreference().getListObject(Config.PLAYER_CURRENT_DATA, Song.class);
        }
        return mCurrentData;
    }

    public static int getCurrentPosition() {
        // Only a negative value triggers the stored read, with 0 as the default when nothing is
        // stored.
        if (mCurrentPosition < 0) {
            mCurrentPosition = getPreference().getInt(Config.PLAYER_CURRENT_POSITION, 0);
        }
        // Out-of-range positions reset to 0 and stay 0 in memory. For example, a stored position 5
        // with a 3-song queue yields 0, and an empty queue also yields 0.
        if (mCurrentPosition >= getCurrentData().size()) {
            mCurrentPosition = 0;
        }
        return mCurrentPosition;
    }
}
