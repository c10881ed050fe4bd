/*
 * Checks AIMusic against the Kuwo player, whose state lives in static KWAPI fields that tests set
 * and read directly. setUp resets that state, the singletons and the default play mode, installs
 * the Kuwo package, and starts the library in Kuwo mode. Every test therefore begins with a
 * stopped player and a three-song catalogue. Search results arrive before onSearchMusic returns.
 * Calls whose effects are posted to the main looper are followed by idle() before asserting.
 */
package com.quavador.aimusic;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import cn.kuwo.autosdk.api.KWAPI;
import cn.kuwo.autosdk.api.PlayMode;
import cn.kuwo.autosdk.api.PlayState;
import cn.kuwo.autosdk.api.PlayerStatus;
import cn.kuwo.autosdk.bean.Music;

import com.quavador.aimusic.config.MusicConfig;
import com.quavador.aimusic.config.MusicConfig.Package;
import com.quavador.aimusic.config.MusicConfig.PlayModeNames;
import com.quavador.aimusic.model.MusicBean;
import com.quavador.aimusic.model.MusicController;
import com.quavador.aimusic.receiver.MusicReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.quavador.TestSupport.app;
import static com.quavador.TestSupport.install;
import static com.quavador.TestSupport.kuwoPlayer;
import static com.quavador.TestSupport.query;
import static com.quavador.TestSupport.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AIMusicKuwoTest {

    /**
     * Packages handed to the missing-app listener, in order.
     */
    private final List<String> missing = new ArrayList<>();
    private Application app;
    private String searched;

    @Before
    public void setUp() {
        app = app();
        // setPlayMode changes this static default, so each test restores CIRCLE.
        MusicConfig.DEFAULT_PLAY_MODE = PlayModeNames.CIRCLE;
        kuwoPlayer(song("Blue Sky", "Lin"), song("Red Sky", "Lin"), song("Rain", "Mo"));
        install(Package.MUSIC_KW);
        AIMusic.initMusic(app, MusicConfig.KUWO_MUSIC);
        AIMusic.setOnMusicAppListener(missing::add);
        AIMusic.setOnMusicSearchedListener((list, param) -> searched = list);
    }

    /**
     * Clearing searched first makes a search that never reaches the listener fail, instead of
     * reusing an earlier result.
     */
    private JSONArray search(String json) throws Exception {
        searched = null;
        AIMusic.onSearchMusic(query(json));
        return new JSONArray(searched);
    }

    @Test
    public void setsUpSwitchesAndTearsDown() {
        assertEquals(Package.MUSIC_KW, AIMusic.getCurrentMusicPkg());
        AIMusic.setMusicType(MusicConfig.AIOS_MUSIC);
        assertEquals(Package.MUSIC_ZX, AIMusic.getCurrentMusicPkg());
        // A MusicReceiver is registered by now, and onDestroy unregisters it.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.getBroadcastReceiver() instanceof MusicReceiver));
        AIMusic.onDestroy();
        assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.getBroadcastReceiver() instanceof MusicReceiver));
    }

    @Test
    public void searchesKuwoAndHandsOnJson() throws Exception {
        JSONArray result = search("{\"artist\":\"Lin\",\"title\":\"Blue\"}");
        assertEquals(1, result.length());
        assertEquals("Blue Sky", result.getJSONObject(0).getString("title"));
        assertEquals("Lin", result.getJSONObject(0).getString("artist"));
        assertEquals(0, result.getJSONObject(0).getInt("id"));
    }

    @Test
    public void searchFilterKeepsMatchesOnceAndAtMostTen() throws Exception {
        // Lin with Blue: the two identical Blue Sky/Lin entries count once, and Red Sky lacks
        // Blue, giving 1. Mo gives Sky and Blue Sky. Title Blue Sky gives the Lin and Mo versions,
        // so duplicates are judged on title and artist together.
        kuwoPlayer(song("Blue Sky", "Lin"), song("Blue Sky", "Lin"), song("Red Sky", "Lin"), song("Sky", "Mo"), song("Blue Sky", "Mo"));
        assertEquals(1, search("{\"artist\":\"Lin\",\"title\":\"Blue\"}").length());
        JSONArray byArtist = search("{\"artist\":\"Mo\"}");
        assertEquals(2, byArtist.length());
        assertEquals("Mo", byArtist.getJSONObject(1).getString("artist"));
        JSONArray byTitle = search("{\"title\":\"Blue Sky\"}");
        assertEquals(2, byTitle.length());
        assertEquals("Blue Sky", byTitle.getJSONObject(0).getString("title"));
        assertEquals("Blue Sky", byTitle.getJSONObject(1).getString("title"));
        assertEquals(0, search("{\"artist\":\"Nobody\"}").length());

        // Twelve distinct Lin songs all match, but the result is capped at ten.
        Music[] many = new Music[12];
        for (int i = 0; i < many.length; i++) {
            many[i] = song("Song " + i, "Lin");
        }
        kuwoPlayer(many);
        assertEquals(10, search("{\"artist\":\"Lin\"}").length());
    }

    @Test
    public void tellsTheAppThatThePlayerIsMissing() {
        // Without the package, play reports MUSIC_KW and never starts the player; after the
        // switch, MUSIC_ZX is missing too, so playNext reports it.
        shadowOf(app.getPackageManager()).removePackage(Package.MUSIC_KW);
        AIMusic.play();
        assertEquals(Collections.singletonList(Package.MUSIC_KW), missing);
        assertFalse(KWAPI.running);

        AIMusic.setMusicType(MusicConfig.AIOS_MUSIC);
        AIMusic.playNext();
        assertEquals(Package.MUSIC_ZX, missing.get(1));
    }

    @Test
    public void playsAChosenSearchResult() throws Exception {
        JSONArray result = search("{\"artist\":\"Lin\"}");
        // The player plays the song titled as in the chosen result object.
        AIMusic.play("[" + result.getJSONObject(1) + "]");
        assertEquals(result.getJSONObject(1).getString("title"), KWAPI.current.name);
        assertEquals(PlayerStatus.PLAYING, KWAPI.status);
    }

    @Test
    public void playStartsWithTheDefaultModeOrResumes() {
        // Cold start: play applies the default mode, SINGLE as MODE_SINGLE_CIRCLE, and starts the
        // first catalogue song.
        MusicConfig.DEFAULT_PLAY_MODE = PlayModeNames.SINGLE;
        AIMusic.play();
        assertTrue(KWAPI.running);
        assertEquals(PlayMode.MODE_SINGLE_CIRCLE, KWAPI.playMode);
        assertEquals(PlayerStatus.PLAYING, KWAPI.status);
        assertSame(KWAPI.catalogue.get(0), KWAPI.current);

        // With the process listed as running, play only resumes: the song and mode set by hand
        // stay.
        ActivityManager.RunningAppProcessInfo kuwo = new ActivityManager.RunningAppProcessInfo();
        kuwo.processName = Package.MUSIC_KW;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(kuwo));
        KWAPI.playMode = PlayMode.MODE_ALL_ORDER;
        KWAPI.current = KWAPI.catalogue.get(1);
        KWAPI.status = PlayerStatus.PAUSE;
        AIMusic.play();
        assertEquals(PlayerStatus.PLAYING, KWAPI.status);
        assertSame(KWAPI.catalogue.get(1), KWAPI.current);
        assertEquals(PlayMode.MODE_ALL_ORDER, KWAPI.playMode);
    }

    @Test
    public void setsPlayModesWithCircleAsFallback() {
        AIMusic.playRandom();
        assertTrue(KWAPI.running);
        assertEquals(PlayMode.MODE_ALL_RANDOM, KWAPI.playMode);

        // The name becomes the stored default, which play applies once running is cleared.
        AIMusic.setPlayMode(PlayModeNames.ORDER);
        assertEquals(PlayModeNames.ORDER, MusicConfig.DEFAULT_PLAY_MODE);
        KWAPI.running = false;
        AIMusic.play();
        assertEquals(PlayMode.MODE_ALL_ORDER, KWAPI.playMode);

        // An unknown name and null both fall back to CIRCLE.
        AIMusic.setPlayMode("shuffle");
        assertEquals(PlayModeNames.CIRCLE, MusicConfig.DEFAULT_PLAY_MODE);
        AIMusic.setPlayMode(PlayModeNames.RANDOM);
        AIMusic.setPlayMode(null);
        assertEquals(PlayModeNames.CIRCLE, MusicConfig.DEFAULT_PLAY_MODE);
    }

    @Test
    public void pausesAndKeepsPausedThenStops() {
        AIMusic.play();
        idle();
        AIMusic.playPause();
        idle();
        assertEquals(PlayerStatus.PAUSE, KWAPI.status);
        // Once the pause is confirmed, the status listener is removed.
        assertNull(KWAPI.statusListener);
        AIMusic.playNext();
        idle();
        assertEquals(PlayerStatus.PLAYING, KWAPI.status);

        // The first report the pause hears is PLAYING, and the player starts again on its own
        // before it reports: the pause is sent once more.
        AIMusic.play();
        AIMusic.playPause();
        KWAPI.createKWAPI(app, "auto").setPlayState(app, PlayState.STATE_PLAY);
        idle();
        assertEquals(PlayerStatus.PAUSE, KWAPI.status);
        assertNull(KWAPI.statusListener);

        KWAPI.createKWAPI(app, "auto").setPlayState(app, PlayState.STATE_PLAY);
        // stop leaves the player paused, not stopped; only exit gives STOP.
        AIMusic.stop();
        idle();
        assertEquals(PlayerStatus.PAUSE, KWAPI.status);
    }

    /**
     * Runs the tasks posted to the main looper, where player status reports are handled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stepsToPreviousAndNext() {
        // From random mode, playNext first switches to MODE_ALL_CIRCLE, so stepping follows
        // catalogue order: index 0 to 1, then back to 0.
        KWAPI.current = KWAPI.catalogue.get(0);
        KWAPI.playMode = PlayMode.MODE_ALL_RANDOM;
        AIMusic.playNext();
        assertEquals(PlayMode.MODE_ALL_CIRCLE, KWAPI.playMode);
        assertSame(KWAPI.catalogue.get(1), KWAPI.current);
        AIMusic.playPre();
        assertSame(KWAPI.catalogue.get(0), KWAPI.current);
        assertEquals(PlayerStatus.PLAYING, KWAPI.status);
    }

    @Test
    public void exitsThePlayer() {
        // exit and closeKuWoMusic both leave the player not running and stopped.
        AIMusic.play();
        AIMusic.exit();
        assertFalse(KWAPI.running);
        assertEquals(PlayerStatus.STOP, KWAPI.status);

        AIMusic.play();
        AIMusic.closeKuWoMusic();
        assertFalse(KWAPI.running);
        assertEquals(PlayerStatus.STOP, KWAPI.status);
    }

    @Test
    public void turnsDeskLyricOnAndOff() {
        AIMusic.openDeskLyric();
        assertTrue(KWAPI.deskLyric);
        AIMusic.closeDeskLyric();
        assertFalse(KWAPI.deskLyric);
    }

    @Test
    public void playsALocalFile() {
        AIMusic.playLocal("/sdcard/Music/song.mp3");
        assertEquals("song.mp3", KWAPI.current.name);
        assertEquals(PlayerStatus.PLAYING, KWAPI.status);
    }

    @Test
    public void parsesTheKernelSongList() {
        // Each entry under data.dbdata becomes a MusicBean; text that is not JSON yields an empty
        // list rather than an exception.
        ArrayList<Object> beans = AIMusic.getFromKernelReturn("{\"data\":{\"dbdata\":["
                + "{\"title\":\"Blue Sky\",\"artist\":\"Lin\",\"url\":\"u\",\"album\":\"A\",\"id\":\"3\",\"duration\":200,\"size\":9},"
                + "{\"title\":\"Rain\"}]}}");
        assertEquals(2, beans.size());
        MusicBean first = (MusicBean) beans.get(0);
        assertEquals("Blue Sky|Lin|u|A|3|200|9", first.getTitle() + "|" + first.getArtist() + "|" + first.getUrl() + "|"
                + first.getAlbum() + "|" + first.getId() + "|" + first.getDuration() + "|" + first.getSize());
        MusicBean second = (MusicBean) beans.get(1);
        assertEquals("Rain||0", second.getTitle() + "|" + second.getArtist() + "|" + second.getSize());
        assertTrue(AIMusic.getFromKernelReturn("not json").isEmpty());
    }

    @Test
    public void followsThePlayerStatus() {
        List<String> heard = new ArrayList<>();
        // A separate controller, after initKwapi, hears the status and current song that playNext
        // causes; setting a null listener stops the reports without error.
        MusicController controller = new MusicController(app);
        controller.initKwapi();
        controller.setPlayerStatusListener((status, bean) -> heard.add(status + " " + bean.getTitle() + " " + bean.getArtist()));
        AIMusic.playNext();
        idle();
        assertEquals(Collections.singletonList("PLAYING Blue Sky Lin"), heard);
        controller.setPlayerStatusListener(null);
        AIMusic.playNext();
        idle();
        assertEquals(1, heard.size());
    }
}
