/*
 * Static shortcuts that turn player commands such as pause, next, previous, random play, song
 * selection, title search and exit into broadcasts through the shared BroadcastSender, plus one
 * call that opens the music app's main screen. Random play and resume are sent after a delay on a
 * timer thread; the others go out immediately.
 */
package com.quavador.aimusic.utils;

import android.content.Context;

import com.quavador.ailog.AILog;
import com.quavador.aimusic.config.MusicConfig;

/**
 * @description  操作反馈类
 */

public class OperateUtil {

	private static final String TAG = "AIMUSIC-OperateUtil";

	private static final String ACTION_RANDOM = "com.quavador.aios.adapter.ACTION_RANDOM";
	private static final String ACTION_MUSIC_PAUSE = "com.quavador.aios.music.ACTION_MUSIC_PAUSE";

	public static void playRandomMusic(Context context, int delayMs) {
		AILog.i(TAG, "playZXMusicRandom");
		BroadcastSender.getInstance(context).sendDelayed(ACTION_RANDOM, null, null, delayMs);
	}

	public static void pauseMusic(Context context) {
		BroadcastSender.getInstance(context).send(ACTION_MUSIC_PAUSE, null, null);
	}

	public static void selectSong(Context context, String key, String title) {

		// The title is attached under the caller's key only when both are non-empty; otherwise the
		// action is sent without extras.
		BroadcastSender.getInstance(context).send(
				"com.quavador.aios.music.AICTION_SONG_SELECTED", key, title);
	}

	public static void searchByTitle(Context context, String key, String title) {

		BroadcastSender.getInstance(context).send("com.quavador.aios.music.AICTION_SEARCH_BY_TITLE", key,
				title);
	}

	public static void playNext(Context context){
		BroadcastSender.getInstance(context).send("com.quavador.aios.music.ACTION_MUSIC_NEXT", null,null);
	}

	public static void playPrevious(Context context){
		BroadcastSender.getInstance(context).send("com.quavador.aios.music.ACTION_MUSIC_PREVIOUS", null,null);
	}

	public static void resumeMusic(Context context){
		// Resume always waits one second before its broadcast is sent.
		BroadcastSender.getInstance(context).sendDelayed("com.quavador.aios.music.ACTION_MUSIC_RESUME",null,null,1000L);
	}

	/**
	 * 启动音乐主页面(com.quavador.aios.music.ui.MainActivity)
	 */
	public static void launchMusicApp(Context c){
		ActivityStarter.getInstance(c).startActivity(MusicConfig.Package.MUSIC_ZX,MusicConfig.Package.MUSIC_ZX + ".ui.MainActivity");
	}

	/**
	 * 退出音乐播放器
	 * 1.退出播放器页面
	 * 2.停止播放音乐服务
	 */
	public static void exitMusic(Context context){
		// Two broadcasts are sent in turn, neither with extras: an empty and a null key/value both
		// fail the non-empty check.
		BroadcastSender.getInstance(context).send("com.quavador.aios.music.ACTION_MUSIC_EXIT","","");
		BroadcastSender.getInstance(context).send("com.quavador.aios.music.SERVICE_ACTION_MUSIC_EXIT",null,null);
	}

}
