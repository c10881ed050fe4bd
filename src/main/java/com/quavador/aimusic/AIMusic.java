/*
 * Static facade over one shared MusicController that lets callers pick a music source, search for
 * music and control playback. initMusic must run first: it stores the source type in MusicConfig,
 * creates the controller, then calls initKwapi and registerReceiver. Every other method forwards
 * to that controller and throws NullPointerException if called before initMusic. onDestroy
 * unregisters the receiver but leaves the controller in place. Search input arrives as a list of
 * byte arrays, and results come back through the listeners set here.
 */
package com.quavador.aimusic;

import android.content.Context;

import com.quavador.aimusic.config.MusicConfig;
import com.quavador.aimusic.interfa.OnMusicAppListener;
import com.quavador.aimusic.interfa.OnMusicSearchedListener;
import com.quavador.aimusic.model.MusicController;

import java.util.ArrayList;
import java.util.List;

public class AIMusic {

    /**
     * Set only by initMusic; each call replaces it with a new controller.
     */
    private static MusicController musicController;

    /**
     * 初始化音乐模块。
     * 使用AI播放音乐之前，必须先调用此函数以便初始化musicController对象；
     * 不再使用时需调用onDestroy()
     *
     * @param musicType {@link MusicConfig#KUWO_MUSIC} or {@link MusicConfig#AIOS_MUSIC}
     */
    public static void initMusic(Context context, int musicType) {
        MusicConfig.MUSIC_TYPE_CONFIG = musicType;
        musicController = new MusicController(context);
        musicController.initKwapi();
        musicController.registerReceiver();
    }

    public static void onDestroy() {
        musicController.unregisterReceiver();
    }

    /**
     * 向引擎匹配音乐
     */
    public static void onSearchMusic(List<byte[]> args) {
        // args is passed on unparsed; matches come back through the listener given to
        // setOnMusicSearchedListener.
        musicController.search(args);
    }

    /**
     * 为音乐搜索返回值设置接口回调，必须要调用setOnMusicSearchedListener接口，以便获取到OnMusicSearchedListener接口回调
     *
     * @param listener 音乐搜索返回值回调接口
     */
    public static void setOnMusicSearchedListener(OnMusicSearchedListener listener) {
        musicController.setSearchedListener(listener);
    }

    /**
     * 设置相关音乐事件的接口回调，可调用setOnMusicAppListener接口，以便获取到OnMusicAPPListener接口回调
     *
     * @param listener OnMusicAPPListener音乐播放返回值回调接口
     */
    public static void setOnMusicAppListener(OnMusicAppListener listener) {
        musicController.setAppListener(listener);
    }

    /**
     * Changes only the stored source type; unlike initMusic, it does not create or re-initialise
     * the controller.
     */
    public static void setMusicType(int musicType) {
        MusicConfig.MUSIC_TYPE_CONFIG = musicType;
    }

    /**
     * 设置随机列表播放
     */
    public static void playRandom() {
        musicController.playRandom();
    }

    public static void setPlayMode(String playMode){
        musicController.setPlayMode(playMode);
    }

    /**
     * 暂停音乐播放
     */
    public static void playPause() {
        musicController.pause();
    }

    /**
     * 播放上一首
     */
    public static void playPre() {
        musicController.playPrevious();
    }

    /**
     * 播放下一首
     */
    public static void playNext() {
        musicController.playNext();
    }

    /**
     * 开始播放
     */
    public static void play() {
        musicController.autoPlay();
    }

    /**
     * 用于开启酷我桌面歌词功能
     */
    public static void openDeskLyric() {
        musicController.openDeskLyric();
    }

    /**
     * 关闭桌面歌词
     */
    public static void closeDeskLyric() {
        musicController.closeDeskLyric();
    }

    /**
     * 播放音乐id声明的歌曲
     *
     * @param musics 音乐信息
     */
    public static void play(String musics) {
        musicController.playMusicById(musics);
    }

    /**
     * 播放本地音乐
     *
     * @param localuri 本地路径
     */
    public static void playLocal(String localuri) {
        musicController.playLocal(localuri);
    }

    public static void stop(){
        musicController.stop();
    }

    /**
     * 退出音乐播放器
     */
    public static void exit() {
        musicController.exit();
    }

    public static void closeKuWoMusic() {
        musicController.closeKuWo();
    }

    /**
     * The controller parses the engine's result string; this API exposes the element type only as
     * Object.
     */
    public static ArrayList<Object> getFromKernelReturn(String result) {
        return musicController.parseMusicList(result);
    }

    public static String getCurrentMusicPkg() {
        return musicController.getCurrentMusicPkg();
    }

}
