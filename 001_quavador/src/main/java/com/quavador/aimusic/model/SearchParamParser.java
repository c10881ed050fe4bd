package com.quavador.aimusic.model;

import com.quavador.ailog.AILog;
import com.quavador.aimusic.utils.ByteUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a MusicSearchParam from the first byte array of a request.
 */
public class SearchParamParser {

    private static final String logTag = "AIMUSIC-SearchParamData";
    private byte[] data;

    /**
     * A null or empty list leaves data null, and parse then returns null.
     */
    public SearchParamParser(List<byte[]> data) {
        if (null != data && data.size() > 0) {
            this.data = data.get(0);
        }
    }

    /**
     * Callers must handle null. Malformed JSON still returns a param, but its fields are unset,
     * while absent keys become "".
     */
    public MusicSearchParam parse() {
        if (null == data) {
            return null;
        }
        MusicSearchParam searchParam = new MusicSearchParam();
        try {
            String dataStr = ByteUtils.bytesToString(data);

            JSONObject searchData = new JSONObject(dataStr);
            searchParam.setArtist(searchData.optString("artist"));
            searchParam.setTitle(searchData.optString("title"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AILog.i(logTag, searchParam.toString());
        return searchParam;
    }

}
