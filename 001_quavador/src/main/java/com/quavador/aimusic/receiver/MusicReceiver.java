package com.quavador.aimusic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavador.ailog.AILog;
import com.quavador.aimusic.converter.MusicBeanConverter;
import com.quavador.aimusic.interfa.OnMusicSearchedListener;
import com.quavador.aimusic.model.MusicSearchParam;

/**
 * Hands converted "musicList" broadcasts to a listener, tagged with the search parameter set
 * beforehand; nothing is delivered until a listener is set.
 */
public class MusicReceiver extends BroadcastReceiver {
    public static final String searchByTitleAction = "com.quavador.aios.adapter.ACTION_SEARCH_BY_TITLE";
    private static final String logTag = "AIMUSIC-MusicReceiver";
    private OnMusicSearchedListener searchedListener;
    private MusicSearchParam searchParam;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (searchedListener == null) {
            return;
        }
        // Only the search-by-title action is handled; other actions reach this receiver and are
        // ignored.
        if (searchByTitleAction.equals(intent.getAction())) {
            String musicList = intent.getStringExtra("musicList");
            MusicBeanConverter converter = new MusicBeanConverter();
            musicList = converter.convert(musicList);
            AILog.i(logTag, "music List =" + musicList);
            // searchParam may still be null if setSearchParam was never called; it is passed
            // through as is.
            searchedListener.onSearchSucceed(musicList, searchParam);
        }
    }

    public void setSearchParam(MusicSearchParam param) {
        this.searchParam = param;
    }

    public void setSearchedListener(OnMusicSearchedListener searchedListener) {
        this.searchedListener = searchedListener;
    }
}
