/*
 * Drives whichever music app MUSIC_TYPE_CONFIG selects: through the KWAPI client for KUWO_MUSIC,
 * or through OperateUtil calls and a service start for AIOS_MUSIC. Each command tests the
 * KUWO_MUSIC branch first, then AIOS_MUSIC. When the configured app is missing, its package is
 * reported to the app listener and the command does nothing. KWAPI search results come back
 * through searchFinshed, where they are filtered, capped at ten and cached. Results from the other
 * app arrive through the registered MusicReceiver. Call initApi or initKwapi, and
 * registerReceiver, before issuing commands or calling setSearchedListener.
 */
package com.quavador.aimusic.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.kuwo.autosdk.api.KWAPI;
import cn.kuwo.autosdk.api.OnPlayerStatusListener;
import cn.kuwo.autosdk.api.OnSearchListener;
import cn.kuwo.autosdk.api.PlayMode;
import cn.kuwo.autosdk.api.PlayState;
import cn.kuwo.autosdk.api.PlayerStatus;
import cn.kuwo.autosdk.api.SearchStatus;
import cn.kuwo.autosdk.bean.Music;

import com.quavador.ailog.AILog;
import com.quavador.aimusic.config.MusicConfig;
import com.quavador.aimusic.config.MusicConfig.Package;
import com.quavador.aimusic.config.MusicConfig.PlayModeNames;
import com.quavador.aimusic.interfa.OnMusicAppListener;
import com.quavador.aimusic.interfa.OnMusicSearchedListener;
import com.quavador.aimusic.interfa.PlayerStatusListener;
import com.quavador.aimusic.receiver.MusicReceiver;
import com.quavador.aimusic.utils.ActivityStarter;
import com.quavador.aimusic.utils.MusicParser;
import com.quavador.aimusic.utils.OperateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controls the configured music app.
 */
public class MusicController implements OnSearchListener {

    private static final String logTag = "AIMUSIC-MusicController";

    private Context context;
    /**
     * Holds the last parsed search; searchFinshed reads it when filtering KWAPI results and passes
     * it to the listener.
     */
    private MusicSearchParam searchParam;
    /**
     * Holds the results of the last KWAPI search in filtered order, at most ten. findMusic and
     * findMusicById index into it by a song's id.
     */
    private List<Music> musicList;

    private OnMusicSearchedListener searchedListener;
    private OnMusicAppListener appListener;

    /**
     * Null until initApi or initKwapi runs, and every KUWO_MUSIC branch dereferences it.
     */
    private KWAPI kwApi;
    /**
     * Created by registerReceiver. setSearchedListener and unregisterReceiver dereference it, so
     * registerReceiver has to run before either of them.
     */
    private MusicReceiver musicReceiver;

    public MusicController(Context context) {
        this.context = context;
    }

    /**
     * Creates the client only once; later calls keep the existing instance.
     */
    public void initApi() {
        if (null == kwApi) {
            kwApi = KWAPI.createKWAPI(context, "auto");
        }
    }


    /**
     * Also hands the listener to musicReceiver, which delivers the results of AIOS_MUSIC searches.
     */
    public void setSearchedListener(OnMusicSearchedListener searchedListener) {
        this.searchedListener = searchedListener;
        musicReceiver.setSearchedListener(searchedListener);
    }

    public void setAppListener(OnMusicAppListener listener) {
        appListener = listener;
    }

    /**
     * Parses the request into searchParam, then sends it to the available app. If neither app is
     * available, the parameter is still stored but nothing is sent.
     */
    public void search(List<byte[]> data) {
        SearchParamParser parser = new SearchParamParser(data);
        searchParam = parser.parse();
        if (isKuwoMusicAvailable()) {    //音乐播放器为kuwo播放器

            String keyword = searchParam.getArtist() + searchParam.getTitle();

            // Concatenating a null field yields the text "null", which this removes. For example,
            // artist null and title "Hello" give "nullHello", which becomes "Hello".
            keyword = keyword.replace("null", "");
            AILog.i(logTag, "搜索关键字：" + keyword);
            // Results arrive later in searchFinshed, since this class is the OnSearchListener
            // passed here.
            kwApi.searchOnlineMusic(keyword, this);
        } else if (isAiosMusicAvailable()) {
            // The receiver keeps the parameter so it can pass it on along with the results it
            // receives.
            musicReceiver.setSearchParam(searchParam);
            JSONObject object = new JSONObject();
            // A null artist or title leaves that key out of the JSON.
            try {
                object.put("artist", searchParam.getArtist());
                object.put("title", searchParam.getTitle());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String searchJson = object.toString();
            AILog.i(logTag, "SearchData : " + searchJson);
            // Starts the other app's boot service first; the search itself is sent one second
            // later from a Timer thread.
            context.startService(new Intent("com.quavador.action.MUSIC_BOOT_SERVICE").setPackage(Package.MUSIC_ZX));
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    OperateUtil.searchByTitle(context, "params", searchJson);
                    // Cancelling after the single run ends the Timer's background thread.
                    timer.cancel();
                }
            }, 1000);
        }
    }


    /**
     * Builds a new receiver for search-by-title broadcasts on each call, so pair each call with
     * unregisterReceiver.
     */
    public void registerReceiver() {
        musicReceiver = new MusicReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MusicReceiver.ACTION_SEARCH_BY_TITLE);
        context.registerReceiver(musicReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        context.unregisterReceiver(musicReceiver);
    }

    /**
     * KWAPI calls this when an online search ends. A null list yields an empty list; otherwise the
     * filtered results are capped at ten, so 25 matches keep the first 10 and 4 matches keep all
     * 4. The JSON built from musicList goes to searchedListener, which must already be set,
     * together with searchParam.
     */
    @Override
    public void searchFinshed(SearchStatus status, boolean result, List list, boolean isOnline) {
        if (null == list) {
            musicList = new ArrayList<>();
        } else {
            MusicFilter musicFilter = new MusicFilter();
            List<Music> musics = musicFilter.filterMusic(list, searchParam);
            if (musics.size() >= 10) {
                musicList = new ArrayList<>(musics.subList(0, 10));
            } else {
                musicList = new ArrayList<>(musics);
            }
        }

        MusicParser converter = new MusicParser();
        String searchMusicResultJson = converter.toMusicJson(musicList);
        AILog.i(logTag, "搜索的歌曲给内核处理:" + searchMusicResultJson);

        searchedListener.onSearchSucceed(searchMusicResultJson, searchParam);
    }

    /**
     * 随机播放
     */
    public void playRandom() {
        // Both branches launch the app before asking for random play.
        if (isKuwoMusicAvailable()) {
            kwApi.startAPP(context, true);
            kwApi.setPlayMode(context, PlayMode.MODE_ALL_RANDOM);
        } else if (isAiosMusicAvailable()) {
            OperateUtil.launchMusicApp(context);
            OperateUtil.playRandomMusic(context, 1000);
        }
    }

    /**
     * Only the KUWO_MUSIC branch acts. Under AIOS_MUSIC nothing is sent, though the availability
     * check still runs and may notify the app listener; the same holds for playSingleCircle,
     * playOrder and startApp.
     */
    public void playCircle() {
        if (isKuwoMusicAvailable()) {
            kwApi.startAPP(context, true);
            kwApi.setPlayMode(context, PlayMode.MODE_ALL_CIRCLE);
        } else if (isAiosMusicAvailable()) {
        }
    }

    public void playSingleCircle() {
        if (isKuwoMusicAvailable()) {
            kwApi.startAPP(context, true);
            kwApi.setPlayMode(context, PlayMode.MODE_SINGLE_CIRCLE);
        } else if (isAiosMusicAvailable()) {
        }
    }

    /**
     * 顺序播放
     */
    public void playOrder() {
        if (isKuwoMusicAvailable()) {
            kwApi.startAPP(context, true);
            kwApi.setPlayMode(context, PlayMode.MODE_ALL_ORDER);
        } else if (isAiosMusicAvailable()) {
        }
    }

    /**
     * Resumes playback without starting the app first.
     */
    public void play() {
        if (isKuwoMusicAvailable()) {
            kwApi.setPlayState(context, PlayState.STATE_PLAY);
        } else if (isAiosMusicAvailable()) {
            OperateUtil.resumeMusic(context);
        }
    }

    public void startApp() {
        if (isKuwoMusicAvailable()) {
            kwApi.startAPP(context, true);
        } else if (isAiosMusicAvailable()) {
        }
    }

    /**
     * Pauses, then registers a one-shot status listener. On the first status report it unregisters
     * itself and, if the player still reports PLAYING, sends the pause again.
     */
    public void pausePlayback() {
        if (isKuwoMusicAvailable()) {
            kwApi.setPlayState(context, PlayState.STATE_PAUSE);

            kwApi.registerPlayerStatusListener(context, new OnPlayerStatusListener() {
                @Override
                public void onPlayerStatus(PlayerStatus playerStatus, Music music) {
                    AILog.i(logTag, "音乐播放状态：" + playerStatus);
                    kwApi.unRegisterPlayerStatusListener(context);
                    if (PlayerStatus.PLAYING == playerStatus) {
                        kwApi.setPlayState(context, PlayState.STATE_PAUSE);
                    }
                }
            });
        } else if (isAiosMusicAvailable()) {
            OperateUtil.pauseMusic(context);
        }
    }

    /**
     * Switches to MODE_ALL_CIRCLE before stepping back, so a random or single-repeat mode set
     * earlier is replaced; playNext does the same.
     */
    public void playPrevious() {
        if (isKuwoMusicAvailable()) {
            kwApi.setPlayMode(context, PlayMode.MODE_ALL_CIRCLE);
            kwApi.setPlayState(context, PlayState.STATE_PRE);

        } else if (isAiosMusicAvailable()) {
            OperateUtil.playPrevious(context);
        }
    }

    public void playNext() {
        if (isKuwoMusicAvailable()) {
            kwApi.setPlayMode(context, PlayMode.MODE_ALL_CIRCLE);
            kwApi.setPlayState(context, PlayState.STATE_NEXT);
        } else if (isAiosMusicAvailable()) {
            OperateUtil.playNext(context);
        }
    }

    /**
     * For KUWO_MUSIC, sends STATE_NEXT and then exitAPP; exit() follows the same sequence through
     * isKuwoAvailable.
     */
    public void exitApp() {
        if (isKuwoMusicAvailable()) {
            kwApi.setPlayState(context, PlayState.STATE_NEXT);
            kwApi.exitAPP(context);
        } else if (isAiosMusicAvailable()) {
            OperateUtil.exitMusic(context);
        }
    }

    /**
     * Delegates to pausePlayback; stop() in turn calls this.
     */
    public void pause() {
        pausePlayback();
    }

    /**
     * The running check comes after startApp. If the app isn't running, STATE_NEXT starts playback
     * and DEFAULT_PLAY_MODE is applied; if it is running, playback resumes. Under AIOS_MUSIC, a
     * running app resumes and otherwise random play starts.
     */
    public void autoPlay() {
        if (isKuwoMusicAvailable()) {
            startApp();
            if (!ActivityStarter.getInstance(context).isAppRunning(Package.MUSIC_KW)) {
                kwApi.setPlayState(context, PlayState.STATE_NEXT);
                // Each mode method rechecks availability and calls startAPP again. Any mode value
                // other than single, random or circle falls through to playOrder.
                if (MusicConfig.DEFAULT_PLAY_MODE.equals(PlayModeNames.SINGLE)) {
                    playSingleCircle();
                } else if (MusicConfig.DEFAULT_PLAY_MODE.equals(PlayModeNames.RANDOM)) {
                    playRandom();
                } else if (MusicConfig.DEFAULT_PLAY_MODE.equals(PlayModeNames.CIRCLE)) {
                    playCircle();
                } else {
                    playOrder();
                }
            } else {
                play();
            }
        } else if (isAiosMusicAvailable()) {
            if (ActivityStarter.getInstance(context).isAppRunning(Package.MUSIC_ZX)) {
                OperateUtil.launchMusicApp(context);
                OperateUtil.resumeMusic(context);
            } else {
                OperateUtil.launchMusicApp(context);
                OperateUtil.playRandomMusic(context, 1000);
            }
        }
    }

    /**
     * Lyric commands act only under KUWO_MUSIC.
     */
    public void openDeskLyric() {
        if (isKuwoMusicAvailable()) {
            kwApi.openDeskLyric(context);
        }
    }

    public void closeDeskLyric() {
        if (isKuwoMusicAvailable()) {
            kwApi.closeDeskLyric(context);
        }
    }

    /**
     * Under KUWO_MUSIC, resolves the song from the cached musicList. Any other outcome, including
     * a missing app, forwards the raw JSON through OperateUtil.selectSong under the key
     * "musicList" without checking AIOS_MUSIC.
     */
    public void playMusic(String musicInfo) {
        if (isKuwoMusicAvailable()) {
            Music music = findMusic(musicInfo);
            if (null != music) {
                kwApi.playMusic(context, music);
            }
        } else {   //非酷我
            OperateUtil.selectSong(context, "musicList", musicInfo);
        }
    }

    public void playLocalMusic(String path) {
        if (isKuwoMusicAvailable()) {
            kwApi.playLocalMusic(context, path);
        }
    }

    /**
     * Only stores the mode; the player sees it only when autoPlay applies it. Unknown names, null
     * and "circle" all map to CIRCLE, and because the field is static the value is shared by every
     * instance.
     */
    public void setPlayMode(String modeName) {
        if (PlayModeNames.ORDER.equals(modeName)) {
            MusicConfig.DEFAULT_PLAY_MODE = PlayModeNames.ORDER;
        } else if (PlayModeNames.SINGLE.equals(modeName)) {
            MusicConfig.DEFAULT_PLAY_MODE = PlayModeNames.SINGLE;
        } else if (PlayModeNames.RANDOM.equals(modeName)) {
            MusicConfig.DEFAULT_PLAY_MODE = PlayModeNames.RANDOM;
        } else {
            MusicConfig.DEFAULT_PLAY_MODE = PlayModeNames.CIRCLE;
        }
    }

    /**
     * Expects {"data":{"dbdata":[...]}}, and a parse failure or missing key yields an empty list.
     * Missing fields become empty strings or 0, and an array item that isn't an object is skipped.
     * parseMusicList works the same way.
     */
    public ArrayList<Object> parseMusicBeans(String json) {
        ArrayList<Object> beans = new ArrayList<>();

        JSONArray musicArray = null;
        try {
            JSONObject rootData = new JSONObject(json);
            JSONObject data = rootData.getJSONObject("data");
            musicArray = data.getJSONArray("dbdata");
        } catch (JSONException ex) {
            AILog.e(logTag, ex.toString());
        }

        if (null != musicArray) {
            for (int i = 0; i < musicArray.length(); i++) {
                MusicBean musicBean = new MusicBean();
                try {
                    JSONObject singleMusic = musicArray.getJSONObject(i);
                    musicBean.setTitle(singleMusic.optString("title"));
                    musicBean.setArtist(singleMusic.optString("artist"));
                    musicBean.setUrl(singleMusic.optString("url"));
                    musicBean.setAlbum(singleMusic.optString("album"));
                    musicBean.setId(singleMusic.optString("id"));
                    musicBean.setDuration(singleMusic.optInt("duration"));
                    musicBean.setSize(singleMusic.optInt("size"));
                    beans.add(musicBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return beans;
    }

    /**
     * Takes the first song in the JSON and uses its id as a decimal index into musicList, so id
     * "3" picks the fourth cached result. Integer.valueOf throws on a non-numeric id, and the
     * index has to fall within the last search's results.
     */
    private Music findMusic(String musicInfo) {
        MusicParser converter = new MusicParser();
        MusicBean musicBean = converter.parseFirstMusicBean(musicInfo);
        Music musicInList = null;
        if (null != musicBean) {
            musicInList = musicList.get(Integer.valueOf(musicBean.getId()));
        }
        return musicInList;
    }

    /**
     * Needs kwApi to be initialised. A null listener unregisters, and otherwise each status is
     * passed on with only the song's name and artist.
     */
    public void setPlayerStatusListener(final PlayerStatusListener listener) {
        if (null != listener) {
            kwApi.registerPlayerStatusListener(context, new OnPlayerStatusListener() {
                @Override
                public void onPlayerStatus(PlayerStatus playerStatus, Music music) {
                    listener.onChanged(playerStatus, new MusicBean(music.name, music.artist));
                }
            });
        } else {
            kwApi.unRegisterPlayerStatusListener(context);
        }
    }

    /**
     * True only when AIOS_MUSIC is configured and its package is installed. If it is configured
     * but missing, appListener is notified before false is returned. Because only one type is
     * configured at a time, a command's two checks notify at most once.
     */
    private boolean isAiosMusicAvailable() {
        if (MusicConfig.MUSIC_TYPE_CONFIG == MusicConfig.AIOS_MUSIC) {
            if (ActivityStarter.getInstance(context).isAppInstalled(Package.MUSIC_ZX)) {
                return true;
            } else {
                if (null != appListener) {
                    appListener.onMusicAPPNotExist(Package.MUSIC_ZX);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Applies the same rule to KUWO_MUSIC; isKuwoAvailable repeats it.
     */
    private boolean isKuwoMusicAvailable() {
        if (MusicConfig.MUSIC_TYPE_CONFIG == MusicConfig.KUWO_MUSIC) {
            if (ActivityStarter.getInstance(context).isAppInstalled(Package.MUSIC_KW)) {
                return true;
            } else {
                if (null != appListener) {
                    appListener.onMusicAPPNotExist(Package.MUSIC_KW);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Any configuration other than KUWO_MUSIC returns MUSIC_ZX; getCurrentMusicPkg gives the same
     * result.
     */
    public String getMusicPackage() {
        if (MusicConfig.MUSIC_TYPE_CONFIG == MusicConfig.KUWO_MUSIC) {
            return Package.MUSIC_KW;
        } else {
            return Package.MUSIC_ZX;
        }
    }

    /**
     * Behaves like initApi.
     */
    public void initKwapi() {
        if (this.kwApi == null)
            this.kwApi = KWAPI.createKWAPI(this.context, "auto");
    }

    /**
     * Unlike playRandom, the KUWO_MUSIC branch changes the mode without starting the app;
     * setCirclePlayMode, setSinglePlayMode and setOrderPlayMode do the same.
     */
    public void setRandomPlayMode() {
        if (isKuwoAvailable()) {
            this.kwApi.setPlayMode(this.context, PlayMode.MODE_ALL_RANDOM);
        } else if (isAiosMusicAvailable()) {
            OperateUtil.launchMusicApp(context);
            OperateUtil.playRandomMusic(context, 1000);
        }
    }

    public void setCirclePlayMode() {
        if (isKuwoAvailable()) {
            this.kwApi.setPlayMode(this.context, PlayMode.MODE_ALL_CIRCLE);
        } else if (isAiosMusicAvailable()) {

        }
    }

    public void setSinglePlayMode() {
        if (isKuwoAvailable()) {
            this.kwApi.setPlayMode(this.context, PlayMode.MODE_SINGLE_CIRCLE);
        } else if (isAiosMusicAvailable()) {

        }
    }

    public void setOrderPlayMode() {
        if (isKuwoAvailable()) {
            this.kwApi.setPlayMode(this.context, PlayMode.MODE_ALL_ORDER);
        } else if (isAiosMusicAvailable()) {

        }
    }

    public void exit() {
        if (isKuwoAvailable()) {
            this.kwApi.setPlayState(this.context, PlayState.STATE_NEXT);
            this.kwApi.exitAPP(this.context);
        } else if (isAiosMusicAvailable()) {
            OperateUtil.exitMusic(context);
        }
    }

    /**
     * Skips the availability check, so it calls exitAPP whatever MUSIC_TYPE_CONFIG says and needs
     * kwApi to be initialised.
     */
    public void closeKuWo() {
        kwApi.exitAPP(this.context);
    }

    public void stop() {
        pause();
    }

    /**
     * Works like autoPlay, except that when the KUWO_MUSIC app isn't running it only sends
     * STATE_NEXT and applies no default mode.
     */
    public void startPlayback() {
        if (isKuwoAvailable()) {
            startApp();
            if (!ActivityStarter.getInstance(this.context).isAppRunning(MusicConfig.Package.MUSIC_KW)) {
                this.kwApi.setPlayState(this.context, PlayState.STATE_NEXT);
            } else {
                play();
            }
        } else if (isAiosMusicAvailable()) {
            if (ActivityStarter.getInstance(context).isAppRunning(MusicConfig.Package.MUSIC_ZX)) {
                OperateUtil.launchMusicApp(context);
                OperateUtil.resumeMusic(context);
            } else {
                OperateUtil.launchMusicApp(context);
                OperateUtil.playRandomMusic(context, 1000);
            }
        }
    }

    /**
     * Uses the same lookup and the same non-KUWO_MUSIC fallback as playMusic.
     */
    public void playMusicById(String musics) {
        if (isKuwoAvailable()) {
            Music temp = findMusicById(musics);
            if (temp != null) {
                this.kwApi.playMusic(this.context, temp);
            }
        } else {
            OperateUtil.selectSong(context, "musicList", musics);
        }
    }

    public void playLocal(String localuri) {
        if (isKuwoAvailable()) {
            this.kwApi.playLocalMusic(this.context, localuri);
        }
    }

    /**
     * 返回解析好的歌曲列表
     */
    public ArrayList<Object> parseMusicList(String result) {
        ArrayList<Object> resultList = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            JSONObject resultJson = new JSONObject(result);
            JSONObject dataJson = resultJson.getJSONObject("data");
            jsonArray = dataJson.getJSONArray("dbdata");
        } catch (JSONException e) {
            AILog.e(logTag, e.toString());
        }

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                MusicBean mb = new MusicBean();
                try {
                    JSONObject temp = jsonArray.getJSONObject(i);
                    mb.setTitle(temp.optString("title"));
                    mb.setArtist(temp.optString("artist"));
                    mb.setUrl(temp.optString("url"));
                    mb.setAlbum(temp.optString("album"));
                    mb.setId(temp.optString("id"));
                    mb.setDuration(temp.optInt("duration"));
                    mb.setSize(temp.optInt("size"));
                    resultList.add(mb);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return resultList;
    }

    /**
     * Uses the same index lookup as findMusic and returns null when the JSON yields no song.
     */
    private Music findMusicById(String musicJson) {
        MusicParser parser = new MusicParser();
        MusicBean musicBean = parser.parseFirstMusicBean(musicJson);
        if (musicBean != null) {
            return musicList.get(Integer.valueOf(musicBean.getId()));
        }
        return null;
    }

    private boolean isKuwoAvailable() {
        if (MusicConfig.MUSIC_TYPE_CONFIG == MusicConfig.KUWO_MUSIC) {
            if (ActivityStarter.getInstance(context).isAppInstalled(MusicConfig.Package.MUSIC_KW)) {
                return true;
            } else {
                if (null != appListener) {
                    appListener.onMusicAPPNotExist(MusicConfig.Package.MUSIC_KW);
                }
                return false;
            }
        } else {
            return false;
        }
    }

    public String getCurrentMusicPkg() {
        if (MusicConfig.MUSIC_TYPE_CONFIG == MusicConfig.KUWO_MUSIC) {
            return MusicConfig.Package.MUSIC_KW;
        } else {
            return MusicConfig.Package.MUSIC_ZX;
        }
    }

}
