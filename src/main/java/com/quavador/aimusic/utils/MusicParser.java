/*
 * Converts music lists between JSON shapes and MusicBean objects. normalizeMusicList rewrites an
 * array that uses name/cloudUrl keys into one with title/url keys. parseMusicBeans reads the array
 * under data.dbdata and chooses key names by the configured music type, and parseFirstMusicBean
 * returns the first entry of a title/url array. toMusicJson turns Kuwo SDK Music objects into the
 * same title/url shape. Parse failures are logged and yield an empty string, an empty list or null
 * rather than an exception.
 */
package com.quavador.aimusic.utils;

import android.text.TextUtils;

import cn.kuwo.autosdk.bean.Music;

import com.quavador.ailog.AILog;
import com.quavador.aimusic.config.MusicConfig;
import com.quavador.aimusic.model.MusicBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicParser
{
	private static final String TAG = "AIMUSIC-MusicParser";


	/**
	 * 格式化musicList,统一格式
	 * @param musicList
	 * @return
	 */
	public String normalizeMusicList(String musicList)
	{

		try{
			JSONArray array = new JSONArray(musicList);
			for(int i =0;i<array.length();i++){
				JSONObject m = array.getJSONObject(i);
				JSONObject newM = new JSONObject();
				// A missing or non-numeric id becomes "0" through optInt, while a missing name,
				// artist or cloudUrl throws and makes the whole method return an empty string, not
				// a partly converted array.
				newM.put("id",String.valueOf(m.optInt("id")));
				newM.put("title",m.getString("name"));
				newM.put("artist",m.getString("artist"));
				newM.put("duration",m.optInt("duration"));
				newM.put("size",m.optInt("size"));
				newM.put("url",m.getString("cloudUrl"));
				// Each element is replaced in place, so the output keeps the input's order and
				// length.
				array.put(i,newM);

			}
			AILog.json(TAG,array.toString());
			return array.toString();
		}catch (Exception e){
			e.printStackTrace();
		}

		return "";
		
	}

	
	/**
	 * 解析多曲数据（JSON）
	 * @param musicList
	 * @return
	 */
	public ArrayList<MusicBean> parseMusicBeans(String musicList)
	{
		
		// Returned even when parsing fails, so callers get an empty list rather than null when
		// data or dbdata is missing.
		ArrayList<MusicBean> beansList = new ArrayList<MusicBean>();
		JSONArray dataJson = null;

			try
			{
				JSONObject json = new JSONObject(musicList);
				if (!TextUtils.isEmpty(json.toString()))
				{
					// 按照JSON中的数据分布，需要获取data->dbdata

					dataJson = json.getJSONObject("data").getJSONArray("dbdata");
					for (int j = 0; j < dataJson.length(); j++) {
						// An entry that lacks a required key is logged and skipped.
						try {
						JSONObject music = dataJson.getJSONObject(j);
						MusicBean musicBeans = new MusicBean();
						// Kuwo lists use title/url keys and AIOS lists use name/cloudUrl; any other
						// type leaves title and url unset.
						if (MusicConfig.MUSIC_TYPE_CONFIG == MusicConfig.KUWO_MUSIC) {
							musicBeans.setTitle(music.getString("title"));
							musicBeans.setUrl(music.getString("url"));
						} else if (MusicConfig.MUSIC_TYPE_CONFIG == MusicConfig.AIOS_MUSIC) {
							musicBeans.setTitle(music.getString("name"));
							musicBeans.setUrl(music.getString("cloudUrl"));
						}
						musicBeans.setArtist(music.getString("artist"));
						musicBeans.setSize(music.optInt("size"));
						musicBeans.setDuration(music.optInt("duration"));
						// id is read with getString, which in Android's org.json also accepts a
						// numeric id and returns it as text.
						musicBeans.setId(music.getString("id"));
						beansList.add(musicBeans);
						} catch (JSONException e) {
							AILog.e(TAG, e.toString());
						}
					}
				}

			} catch (JSONException e) {

				AILog.e(TAG, e.toString());				
			}
		return beansList;
	}
	
	
	
	
	/**
	 * 解析单曲数据（JSON）
	 * @param oneMusic
	 * @return
	 */
	public MusicBean parseFirstMusicBean(String  oneMusic){

		ArrayList<MusicBean> musicLists = new ArrayList<MusicBean>();
		
		JSONArray dataJson = null;
		MusicBean myMusicBean = null;
		try{			
			dataJson = new JSONArray(oneMusic);
			
				// Every entry is parsed although only the first is returned. An exception stops
				// the loop but keeps entries already added, so with entries [complete, missing
				// url] the first is still returned, while a bad first entry gives null.
				for (int j = 0; j < dataJson.length(); j++){
					
				JSONObject music = dataJson.getJSONObject(j);	
				
				MusicBean musicBeans = new MusicBean();			
					musicBeans.setTitle(music.getString("title"));
					musicBeans.setArtist(music.getString("artist"));
					musicBeans.setUrl(music.getString("url"));
					musicBeans.setSize(music.optInt("size"));
					musicBeans.setDuration(music.optInt("duration"));
				musicBeans.setId(music.getString("id"));
					musicLists.add(musicBeans);
			}
				
		}catch(Exception e){
			AILog.e(TAG, e.toString());
		}
		
		if(musicLists.size()>=1){
			myMusicBean = musicLists.get(0);
		}else{
			myMusicBean = null;
		}
		
		return myMusicBean;		
	}
	
	
	
	/**
	 * Kuwo SDK 的music对象转json
	 * @param musics
	 * @return
	 */
	public String toMusicJson(List<Music> musics) {
		JSONArray dataArray = new JSONArray();
		String musicStr = "";
		try {
			for (int i = 0; i < musics.size(); i++) {
				Music music = musics.get(i);
				JSONObject m = new JSONObject();
				// id is the list index, not a value from the SDK object, so the first song gets 0.
				m.put("id",i);
				m.put("title", music.name);
				m.put("artist", music.artist);
				m.put("duration", music.duration);
				m.put("size", (int)music.downSize);
				m.put("url", "http");
				m.put("album",music.album);
				dataArray.put(i,m);
			}
			AILog.json(TAG,dataArray.toString());
			musicStr = dataArray.toString();
		}catch (JSONException e){
			e.printStackTrace();
		}
		return musicStr;
	}
}
