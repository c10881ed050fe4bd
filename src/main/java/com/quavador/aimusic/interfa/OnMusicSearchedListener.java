package com.quavador.aimusic.interfa;

import com.quavador.aimusic.model.MusicSearchParam;

/**
 * define the method when searching music list success.
 *
 */
public interface OnMusicSearchedListener {

    /**
     * Receives the search result already serialized as JSON, with the query that produced it.
     */
    void onSearchSucceed(String musicList, MusicSearchParam searchParam);


}
