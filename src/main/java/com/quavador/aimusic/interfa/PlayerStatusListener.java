/*
 * Receives player status changes, with the current track reduced to title and artist.
 */
package com.quavador.aimusic.interfa;

import cn.kuwo.autosdk.api.PlayerStatus;

import com.quavador.aimusic.model.MusicBean;

public interface PlayerStatusListener {
    void onChanged(PlayerStatus playState, MusicBean musicBean);
}
