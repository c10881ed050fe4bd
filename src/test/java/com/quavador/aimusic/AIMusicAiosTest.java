/*
 * Runs AIMusic against the AIOS music app, played by Robolectric's shadow application: started
 * services, activities and broadcasts are read back from it, and a registered receiver answers the
 * search. One test follows a search from the boot service start, through the query broadcast, to
 * the normalized JSON handed to the listener. The other checks which broadcasts each playback call
 * sends, and how play differs once the app's process is listed as running.
 */
package com.quavador.aimusic;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.quavador.aimusic.config.MusicConfig;
import com.quavador.aimusic.config.MusicConfig.Package;
import com.quavador.aimusic.model.MusicSearchParam;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.quavador.TestSupport.app;
import static com.quavador.TestSupport.await;
import static com.quavador.TestSupport.install;
import static com.quavador.TestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AIMusicAiosTest {

    /**
     * Prefix of every action the library sends to the AIOS music app.
     */
    private static final String MUSIC = "com.quavador.aios.music.";
    private Application app;
    private String searched;
    /**
     * Both fields are written by the listener when the main looper is idled.
     */
    private MusicSearchParam searchedParam;

    @Before
    public void setUp() {
        // app() clears the library's singletons so they take this test's application.
        app = app();
        // Installed before initMusic, so calls are not reported as a missing app.
        install(Package.MUSIC_ZX);
        AIMusic.initMusic(app, MusicConfig.AIOS_MUSIC);
        AIMusic.setOnMusicSearchedListener((list, param) -> {
            searched = list;
            searchedParam = param;
        });
    }

    private List<String> sent() {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void searchesTheAiosAppAndNormalizesItsReply() throws Exception {
        String[] query = new String[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                query[0] = intent.getStringExtra("params");
                context.sendBroadcast(new Intent("com.quavador.aios.adapter.ACTION_SEARCH_BY_TITLE").putExtra("musicList",
                        "[{\"id\":7,\"name\":\"Blue Sky\",\"artist\":\"Lin\",\"duration\":200,\"size\":3000,\"cloudUrl\":\"http://m/7\"}]"));
            }
        }, new IntentFilter(MUSIC + "AICTION_SEARCH_BY_TITLE"));
        // The reply's name becomes title and cloudUrl becomes url; the other fields keep their
        // names.
        AIMusic.onSearchMusic(query("{\"artist\":\"Lin\",\"title\":\"Blue\"}"));

        // Before querying, the search starts the boot service inside the AIOS package.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.quavador.action.MUSIC_BOOT_SERVICE", service.getAction());
        assertEquals(Package.MUSIC_ZX, service.getPackage());
        // The query goes out a second later from a timer thread; the replies arrive on the main looper.
        await(() -> {
            // The reply broadcast is delivered only when the main looper runs, so each poll idles
            // it.
            shadowOf(Looper.getMainLooper()).idle();
            return searched != null;
        });

        JSONObject sentQuery = new JSONObject(query[0]);
        assertEquals("Lin", sentQuery.getString("artist"));
        assertEquals("Blue", sentQuery.getString("title"));
        JSONObject song = new JSONArray(searched).getJSONObject(0);
        assertEquals("7|Blue Sky|Lin|200|3000|http://m/7", song.getString("id") + "|" + song.getString("title") + "|"
                + song.getString("artist") + "|" + song.getInt("duration") + "|" + song.getInt("size") + "|" + song.getString("url"));
        // The parsed query reaches the listener along with the result.
        assertEquals("Blue", searchedParam.getTitle());
    }

    @Test
    public void drivesTheAiosAppByBroadcasts() throws Exception {
        // The app's process is not listed, so play starts its MainActivity and sends no broadcast
        // at once.
        AIMusic.play();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Package.MUSIC_ZX + ".ui.MainActivity", started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Sends AICTION_SONG_SELECTED with the given JSON as its musicList extra, unchanged.
        AIMusic.play("[{\"id\":\"2\"}]");
        AIMusic.playPause();
        AIMusic.playPre();
        AIMusic.playNext();
        AIMusic.exit();
        // One broadcast per call in call order, except exit, which sends two.
        assertEquals(Arrays.asList(MUSIC + "AICTION_SONG_SELECTED", MUSIC + "ACTION_MUSIC_PAUSE", MUSIC + "ACTION_MUSIC_PREVIOUS",
                MUSIC + "ACTION_MUSIC_NEXT", MUSIC + "ACTION_MUSIC_EXIT", MUSIC + "SERVICE_ACTION_MUSIC_EXIT"), sent());
        assertEquals("[{\"id\":\"2\"}]", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("musicList"));
        // A cold start plays at random, one second later.
        await(() -> sent().contains("com.quavador.aios.adapter.ACTION_RANDOM"));

        // Listing the process makes ActivityStarter.isAppRunning true, so play resumes instead of
        // starting cold.
        ActivityManager.RunningAppProcessInfo aiosMusic = new ActivityManager.RunningAppProcessInfo();
        aiosMusic.processName = Package.MUSIC_ZX;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(aiosMusic));
        AIMusic.play();
        await(() -> sent().contains(MUSIC + "ACTION_MUSIC_RESUME"));
        // Only the first, cold play sends ACTION_RANDOM; a resume does not.
        assertEquals(1, Collections.frequency(sent(), "com.quavador.aios.adapter.ACTION_RANDOM"));
    }
}
