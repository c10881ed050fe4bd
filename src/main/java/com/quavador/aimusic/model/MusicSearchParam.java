/*
 * Mutable holder for the artist and title of one search. Either may be null or empty, and
 * MusicFilter and MusicController treat such a field as absent.
 */
package com.quavador.aimusic.model;

public class MusicSearchParam {

    private String artist;

    private String title;

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "MusicSearchParam{" +
                "artist='" + artist + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

}
