/*
 * Narrows raw search results to songs that match a search's artist and title. The caller's list is
 * sorted in place, then scanned in that order into Gson's insertion-ordered LinkedTreeMap keyed by
 * artist plus name. The first song for each key wins, and the returned list keeps the sorted
 * order.
 */
package com.quavador.aimusic.model;

import android.text.TextUtils;

import cn.kuwo.autosdk.bean.Music;

import com.quavador.ailog.AILog;
import com.quavador.aimusic.helper.MusicComparator;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicFilter {
    private static final String logTag = "AIMUSIC-KWMusicData";

    /**
     * Collections.sort is stable, so after the second sort the songs follow the artist comparator,
     * with ties left in name-comparator order. With both artist and title set, a song needs both
     * as substrings; with only one set, that one must match; with neither set, the result is
     * empty. Example: artist "Jay" and an empty title keep a song by "Jay X".
     */
    public List<Music> filterMusic(List<Music> musicList, MusicSearchParam searchParam) {
        MusicComparator nameComparator = new MusicComparator(MusicComparator.SORT_BY_NAME);
        Collections.sort(musicList, nameComparator);

        MusicComparator artistComparator = new MusicComparator(MusicComparator.SORT_BY_ARTIST);
        Collections.sort(musicList, artistComparator);

        AILog.i(logTag, musicList.size() + "");

        LinkedTreeMap<String, Music> treeMap = new LinkedTreeMap<>();
        for (Music music : musicList) {
            AILog.i(logTag, music.artist + "  " + music.name);
            if (!TextUtils.isEmpty(searchParam.getArtist()) && (!TextUtils.isEmpty(searchParam.getTitle()))) {    //歌手和歌曲名都不为空
                if ((music.artist.contains(searchParam.getArtist())) && music.name.contains(searchParam.getTitle())) {
                    if (!treeMap.containsKey((music.artist + music.name))) {
                        treeMap.put(music.artist + music.name, music);
                    }
                }
            } else if (!TextUtils.isEmpty(searchParam.getArtist()) && (music.artist.contains(searchParam.getArtist()))
                    && !treeMap.containsKey(music.artist + music.name)) {   //如果歌手不为空且search的歌手是music歌手的子集
                treeMap.put(music.artist + music.name, music);
            } else if (!TextUtils.isEmpty(searchParam.getTitle()) && (music.name.contains(searchParam.getTitle()))) {   //歌曲名不为空  且search的歌曲名在music歌曲名的字串中
                if (!treeMap.containsKey(music.artist + music.name)) {
                    treeMap.put(music.artist + music.name, music);
                }
            }
        }

        List<Music> list = new ArrayList<>();
        for (String key : treeMap.keySet()) {
            list.add(treeMap.get(key));
        }

        return list;
    }

    /**
     * Logs a separator line, then one line per song with name and artist.
     */
    private void logMusicList(List<Music> musicList) {
        AILog.i(logTag, "------------------------------------------------------");
        for (Music music : musicList) {
            AILog.i(logTag, music.name + "   " + music.artist);
        }
    }

}
