/*
 * Sorts a list of searched tracks, then keeps only those whose artist and/or title contain the
 * requested values, dropping repeats of the same artist and title. The two sorts leave tracks
 * ordered by artist length, with title length breaking ties. The LinkedTreeMap keeps insertion
 * order, so the output follows that sorted order. Which test applies depends on which search
 * fields are non-empty.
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
import java.util.Map;

public class MusicResultFilter {
    private static final String TAG = "AIMUSIC-KWMusicData";

    public List<Music> filter(List<Music> originMusicList, MusicSearchParam searchParam) {
        /**
         * 根据歌手名和歌曲名排序
         */
        Collections.sort(originMusicList, new MusicComparator(MusicComparator.SORT_BY_NAME));
        // Collections.sort is stable, so this second sort keeps the title-length order among
        // artists of equal length; the caller's list is sorted in place.
        Collections.sort(originMusicList, new MusicComparator(MusicComparator.SORT_BY_ARTIST));

        AILog.i(TAG, originMusicList.size() + "");

        /**
         * 过滤模糊结果
         */
        Map<String, Music> musicMap = new LinkedTreeMap<>();

        // Keys are artist followed by name, so only the first track in sorted order is kept for
        // each pair; if both search fields are empty, no branch matches and the result is empty.
        for (Music e : originMusicList) {
            AILog.i(TAG, e.artist + "  " + e.name);

            // With both fields set, a track must match both: artist "AB" with title "Moon" keeps a
            // track by "ABC" called "Moonlight", but not one by "ABC" called "Sun".
            if (!TextUtils.isEmpty(searchParam.getArtist()) && !TextUtils.isEmpty(searchParam.getTitle())) {
                if (e.artist.contains(searchParam.getArtist()) && e.name.contains(searchParam.getTitle())) {
                    if (!musicMap.containsKey(e.artist + e.name)) {
                        musicMap.put(e.artist + e.name, e);
                    }
                }
            } else if (!TextUtils.isEmpty(searchParam.getArtist()) && e.artist.contains(searchParam.getArtist())
                    && !musicMap.containsKey(e.artist + e.name)) {
                musicMap.put(e.artist + e.name, e);

            } else if (!TextUtils.isEmpty(searchParam.getTitle()) && e.name.contains(searchParam.getTitle())) {
                // Same pattern as above: the first track with this artist and title is kept.
                if (!musicMap.containsKey(e.artist + e.name)) {
                    musicMap.put(e.artist + e.name, e);
                }
            }
        }

        // Values are copied out in the map's insertion order, which is the sorted order from
        // above.
        List<Music> musics = new ArrayList<>();
        for (String key : musicMap.keySet()) {
            musics.add(musicMap.get(key));
        }

        return musics;
    }

    private void logMusicList(List<Music> musics) {
        AILog.i(TAG, "------------------------------------------------------");
        for (Music music : musics) {
            AILog.i(TAG, music.name + "   " + music.artist);
        }
    }

}
