package com.fenvafen.musicafolk.Pojo;

/**
 * A song of the player's queue, read from its JSON form by Gson:
 * {"id", "song", "artist", "album", "image", "url"}, where url is the audio stream's address.
 */
public class Song {
    private String id;
    private String song;
    private String artist;
    private String album;
    private String image;
    private String url;

    public String getId() {
        return id;
    }

    public String getSong() {
        return song;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
