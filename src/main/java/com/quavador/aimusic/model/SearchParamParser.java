/*
 * Builds a MusicSearchParam from the first byte array of the search arguments by reading its JSON
 * "artist" and "title" fields.
 */
package com.quavador.aimusic.model;

import com.quavador.ailog.AILog;
import com.quavador.aimusic.utils.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchParamParser {

    private static final String TAG = "AIMUSIC-SearchParamData";
    private byte[] data;

    /**
     * Only the first element is used; a null or empty list leaves data null, so parse returns
     * null.
     */
    public SearchParamParser(List<byte[]> crossData) {
        if (crossData != null && crossData.size() > 0) {
            data = crossData.get(0);
        }
    }

    public MusicSearchParam parse() {
        if (data == null) {
            return null;
        }

        MusicSearchParam searchParam = new MusicSearchParam();
        try {
            // optString gives an empty string for a missing key; on malformed JSON the exception
            // is printed and the parameter object is still returned with whatever fields were set.
            JSONObject searchJson = new JSONObject(StringUtil.bytesToString(data));
            searchParam.setArtist(searchJson.optString("artist"));
            searchParam.setTitle(searchJson.optString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AILog.i(TAG, searchParam.toString());
        return searchParam;
    }

}
