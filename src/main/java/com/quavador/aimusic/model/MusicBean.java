/*
 * Holds one song's title, artist, url, album, id, duration and size in plain getters and setters,
 * with no checks. getFromKernelReturn fills one bean per entry of the kernel reply. As
 * parsesTheKernelSongList shows, an entry without an artist comes back with an empty artist, and
 * one without a size with 0.
 */
package com.quavador.aimusic.model;

/**
 * One song as the library hands it to its callers.
 */
public class MusicBean {

    private String title;

    private String artist;

    private String url;

    private String album;

    private String id;

    private int duration;

    private int size;

    public MusicBean() {
    }

    /**
     * Sets title and artist only; url, album and id stay null, and duration and size stay 0.
     */
    public MusicBean(String title, String artist) {
        this.title = title;
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

}
