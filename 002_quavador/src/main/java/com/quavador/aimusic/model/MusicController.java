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
import com.quavador.aimusic.interfa.OnMusicAppListener;
import com.quavador.aimusic.interfa.OnMusicSearchedListener;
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
 * Sends each music command to the Kuwo SDK or to the AIOS music app, depending on
 * MusicConfig.MUSIC_TYPE_CONFIG. Calls where neither backend is available do nothing.
 */
public class MusicController implements OnSearchListener {

    private static final String TAG = "AIMUSIC-MusicController";

    private Context context;
    private KWAPI kwapi;
    private List<Music> musicList;
    private OnMusicSearchedListener searchedListener;
    private OnMusicAppListener appListener;
    private MusicSearchParam searchParam;
    private MusicReceiver receiver;

    public MusicController(Context context) {
        this.context = context;
    }

    public void initKwapi() {
        if (this.kwapi == null)
            this.kwapi = KWAPI.createKWAPI(this.context, "auto");
    }

    public void setSearchedListener(OnMusicSearchedListener listener) {
        searchedListener = listener;
        // registerReceiver() must already have run, otherwise receiver is null.
        receiver.setSearchListener(searchedListener);
    }

    public void setAppListener(OnMusicAppListener appListener) {
        this.appListener = appListener;
    }

    public void search(List<byte[]> crossData) {
        SearchParamParser parser = new SearchParamParser(crossData);
        // parse() returns null when crossData is null or empty, and the next line would then
        // throw.
        searchParam = parser.parse();
        if (isKuwoAvailable()) {
            // String concatenation turns a null part into "null", which is removed here. For
            // example, artist null and title "abc" gives "abc".
            String keyword = (searchParam.getArtist() + searchParam.getTitle()).replace("null", "");
            AILog.i(TAG, "搜索关键字：" + keyword);
            this.kwapi.searchOnlineMusic(keyword, this);
        } else if (isAiosMusicAvailable()) {
            receiver.setSearchParam(searchParam);
            JSONObject searchJson = new JSONObject();
            try {
                searchJson.put("artist", searchParam.getArtist());
                searchJson.put("title", searchParam.getTitle());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String searchData = searchJson.toString();
            AILog.i(TAG, "SearchData : " + searchData);
            // Starts the AIOS music service, then sends the query 1 second later, presumably to
            // leave the service time to come up. Each search creates a new Timer thread.
            context.startService(new Intent("com.quavador.action.MUSIC_BOOT_SERVICE"));
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    OperateUtil.searchByTitle(context, "params", searchData);
                }
            }, 1000);
        }
    }

    public void registerReceiver() {
        receiver = new MusicReceiver();
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.quavador.aios.adapter.ACTION_SEARCH_BY_TITLE");
        context.registerReceiver(receiver, receiverFilter);
    }

    public void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }

    @Override
    public void searchFinshed(SearchStatus status, boolean result, List<Music> list, boolean isOnline) {

        if (list == null) {
            musicList = new ArrayList<>();
        } else {
            List<Music> musics = new MusicResultFilter().filter(list, searchParam);
            int limit = 10;

            if (musics.size() >= limit) {
                // Copied, because subList is only a view of the filtered list.
                musicList = new ArrayList<>(musics.subList(0, limit));
            } else {
                musicList = new ArrayList<>(musics);
            }
        }

        MusicParser parser = new MusicParser();
        String musicJson = parser.toMusicJson(musicList);
        AILog.i(TAG, "搜索的歌曲给内核处理:" + musicJson);
        // Called on every result, including an empty one; a listener must have been set before
        // searching.
        searchedListener.onSearchSucceed(musicJson, searchParam);
    }

    public void setRandomPlayMode() {
        if (isKuwoAvailable()) {
            this.kwapi.setPlayMode(this.context, PlayMode.MODE_ALL_RANDOM);
        } else if (isAiosMusicAvailable()) {
            OperateUtil.launchMusicApp(context);
            OperateUtil.playRandomMusic(context, 1000);
        }
    }

    public void setCirclePlayMode() {
        if (isKuwoAvailable()) {
            this.kwapi.setPlayMode(this.context, PlayMode.MODE_ALL_CIRCLE);
        } else if (isAiosMusicAvailable()) {

        }
    }

    public void setSinglePlayMode() {
        if (isKuwoAvailable()) {
            this.kwapi.setPlayMode(this.context, PlayMode.MODE_SINGLE_CIRCLE);
        } else if (isAiosMusicAvailable()) {

        }
    }

    public void setOrderPlayMode() {
        if (isKuwoAvailable()) {
            this.kwapi.setPlayMode(this.context, PlayMode.MODE_ALL_ORDER);
        } else if (isAiosMusicAvailable()) {

        }
    }

    public void play() {
        if (isKuwoAvailable()) {
            this.kwapi.setPlayState(this.context, PlayState.STATE_PLAY);
        } else if (isAiosMusicAvailable()) {
            OperateUtil.resumeMusic(context);
        }
    }

    public void startApp() {
        if (isKuwoAvailable()) {
            this.kwapi.startAPP(this.context, true);
        } else if (isAiosMusicAvailable()) {

        }
    }

    public void pause() {
        if (isKuwoAvailable()) {
            this.kwapi.setPlayState(this.context, PlayState.STATE_PAUSE);
            // After pausing, the first status event from the player unregisters this listener, and
            // pauses again if the player still reports PLAYING.
            this.kwapi.registerPlayerStatusListener(this.context, new OnPlayerStatusListener() {
                @Override
                public void onPlayerStatus(PlayerStatus status, Music music) {
                    AILog.i(TAG, "音乐播放状态：" + status);
                    MusicController.this.kwapi.unRegisterPlayerStatusListener(MusicController.this.context);
                    if (PlayerStatus.PLAYING == status) {
                        MusicController.this.kwapi.setPlayState(MusicController.this.context, PlayState.STATE_PAUSE);
                    }
                }
            });
        } else if (isAiosMusicAvailable()) {
            OperateUtil.pauseMusic(context);
        }
    }

    public void playPrevious() {
        if (isKuwoAvailable()) {
            this.kwapi.setPlayState(this.context, PlayState.STATE_PRE);
        } else if (isAiosMusicAvailable()) {
            OperateUtil.playPrevious(context);
        }
    }

    public void playNext() {
        if (isKuwoAvailable()) {
            this.kwapi.setPlayState(this.context, PlayState.STATE_NEXT);
        } else if (isAiosMusicAvailable()) {
            OperateUtil.playNext(context);
        }
    }

    public void exit() {
        if (isKuwoAvailable()) {
            // Kuwo is told to skip to the next track before exiting.
            this.kwapi.setPlayState(this.context, PlayState.STATE_NEXT);
            this.kwapi.exitAPP(this.context);
        } else if (isAiosMusicAvailable()) {
            OperateUtil.exitMusic(context);
        }
    }

    public void closeKuWo() {
        // Calls Kuwo directly with no backend check; this needs initKwapi() to have run.
        kwapi.exitAPP(this.context);
    }

    public void stop() {
        pause();
    }

    public void startPlayback() {
        if (isKuwoAvailable()) {
            startApp();
            // If Kuwo is not already running, a next-track command is sent so that something
            // starts playing; otherwise playback resumes.
            if (!ActivityStarter.getInstance(this.context).isAppRunning(MusicConfig.Package.MUSIC_KW)) {
                this.kwapi.setPlayState(this.context, PlayState.STATE_NEXT);
            } else {
                play();
            }
        } else if (isAiosMusicAvailable()) {
            if (ActivityStarter.getInstance(context).isAppRunning(MusicConfig.Package.MUSIC_ZX)) {
                OperateUtil.launchMusicApp(context);
                OperateUtil.resumeMusic(context);
            } else {
                OperateUtil.launchMusicApp(context);
                // A cold start of the AIOS app plays random music instead of resuming, after a
                // 1000 delay.
                OperateUtil.playRandomMusic(context, 1000);
            }
        }
    }

    public void openDeskLyric() {
        if (isKuwoAvailable()) {
            this.kwapi.openDeskLyric(this.context);
        }
    }

    public void closeDeskLyric() {
        if (isKuwoAvailable()) {
            this.kwapi.closeDeskLyric(this.context);
        }
    }

    public void playMusicById(String musics) {
        if (isKuwoAvailable()) {
            Music temp = findMusicById(musics);
            if (temp != null) {
                this.kwapi.playMusic(this.context, temp);
            }
        } else {
            // This runs for every type other than Kuwo, without checking that the AIOS app is
            // available.
            OperateUtil.selectSong(context, "musicList", musics);
        }
    }

    public void playLocal(String localuri) {
        if (isKuwoAvailable()) {
            this.kwapi.playLocalMusic(this.context, localuri);
        }
    }

    /**
     * Null or unknown mode names fall through to circle mode.
     */
    public void setPlayMode(String playMode) {
        if (MusicConfig.PlayModeTags.ORDER.equals(playMode)) {
            setOrderPlayMode();
        } else if (MusicConfig.PlayModeTags.SINGLE.equals(playMode)) {
            setSinglePlayMode();
        } else if (MusicConfig.PlayModeTags.RANDOM.equals(playMode)) {
            setRandomPlayMode();
        } else {
            setCirclePlayMode();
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
            AILog.e(TAG, e.toString());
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

    private Music findMusicById(String musicJson) {
        MusicParser parser = new MusicParser();
        MusicBean musicBean = parser.parseFirstMusicBean(musicJson);
        if (musicBean != null) {
            // The bean id is read as an index into the last search results. A non-numeric id, an
            // index out of range, or a null list before any search will throw.
            return musicList.get(Integer.valueOf(musicBean.getId()));
        }
        return null;
    }

    /**
     * Has a side effect: when AIOS is the chosen type but its app is not installed, appListener is
     * notified on every check.
     */
    private boolean isAiosMusicAvailable() {
        if (MusicConfig.MUSIC_TYPE_CONFIG == MusicConfig.AIOS_MUSIC) {
            if (ActivityStarter.getInstance(context).isAppInstalled(MusicConfig.Package.MUSIC_ZX)) {
                return true;
            } else {
                if (null != appListener) {
                    appListener.onMusicAPPNotExist(MusicConfig.Package.MUSIC_ZX);
                }
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Like isAiosMusicAvailable(): it notifies the listener each time the Kuwo app is missing.
     */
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
