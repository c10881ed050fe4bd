/*
 * Receives the search-by-title result broadcast, converts its JSON music list to one uniform shape
 * with MusicParser, and hands it to the registered listener together with the last stored search
 * parameters. The listener and parameters must be set before the broadcast arrives; without a
 * listener the broadcast is dropped.
 */
package com.quavador.aimusic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavador.ailog.AILog;
import com.quavador.aimusic.interfa.OnMusicSearchedListener;
import com.quavador.aimusic.model.MusicSearchParam;
import com.quavador.aimusic.utils.MusicParser;

public class MusicReceiver extends BroadcastReceiver {

    private static final String TAG = "AIMUSIC-MusicReceiver";
    public static final String ACTION_SEARCH_BY_TITLE = "com.quavador.aios.adapter.ACTION_SEARCH_BY_TITLE";
    public static final String searchByTitleAction = "com.quavador.aios.adapter.ACTION_SEARCH_BY_TITLE";
    private OnMusicSearchedListener searchListener;
    private MusicSearchParam searchParam;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (null != searchListener
                && ACTION_SEARCH_BY_TITLE.equals(intent.getAction())) {

            // A list that fails to parse, or an entry missing name, artist or cloudUrl, makes
            // normalizeMusicList return an empty string, and the listener is still called with it.
            String musicList = intent.getStringExtra("musicList");
            String formatMusicList = new MusicParser().normalizeMusicList(musicList);
            AILog.i(TAG, "music List =" + formatMusicList);
            searchListener.onSearchSucceed(formatMusicList, searchParam);

        }

    }

    public void setSearchParam(MusicSearchParam searchParam) {
        this.searchParam = searchParam;
    }

    public void setSearchListener(OnMusicSearchedListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setSearchedListener(OnMusicSearchedListener searchedListener) {
        this.searchListener = searchedListener;
    }
}
