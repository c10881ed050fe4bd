/*
 * Comparator for Music that orders tracks by the length of the artist or title string, chosen by
 * sortType; any other type treats all tracks as equal.
 */
package com.quavador.aimusic.helper;

import cn.kuwo.autosdk.bean.Music;

import java.util.Comparator;

public class MusicComparator implements Comparator {
    private int sortType;

    public MusicComparator(int type) {
        this.sortType = type;
    }

    public static final int SORT_BY_ARTIST = 0;
    public static final int SORT_BY_NAME = 1;

    public int compareMusic(Music m1, Music m2) {
        if (this.sortType == SORT_BY_ARTIST) {
            // Compares lengths, not alphabetical order: an artist of 5 characters sorts before one
            // of 7.
            return m1.artist.length() - m2.artist.length();
        } else if (this.sortType == SORT_BY_NAME) {
            return m1.name.length() - m2.name.length();
        }
        return 0;
    }


    @Override
    public int compare(Object lhs, Object rhs) {
        return compareMusic((Music) lhs, (Music) rhs);
    }
}
