/*
 * Stand-in for the Kuwo car SDK's player status callback (the real SDK can't be had here).
 */
package cn.kuwo.autosdk.api;

import cn.kuwo.autosdk.bean.Music;

public interface OnPlayerStatusListener {
    void onPlayerStatus(PlayerStatus status, Music music);
}
