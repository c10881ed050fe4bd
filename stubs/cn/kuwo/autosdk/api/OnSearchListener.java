/*
 * Stand-in for the Kuwo car SDK's search callback (the real SDK can't be had here).
 */
package cn.kuwo.autosdk.api;

import cn.kuwo.autosdk.bean.Music;

import java.util.List;

public interface OnSearchListener {
    void searchFinshed(SearchStatus status, boolean result, List<Music> list, boolean isOnline);
}
