/*
 * Drives AIMusic through four stages inside a Robolectric test and prints what each call leaves
 * behind, with no assertions. It first plays with no player installed. It then installs the Kuwo
 * player, fills the static KWAPI catalogue, searches, and steps through the playback calls,
 * reading KWAPI's static fields after each one. Next it switches to the AIOS music app and answers
 * that app's search broadcast with a registered receiver. Last, a BusClient of its own prints what
 * the contact, song and notification nodes publish. All stages share one application and the
 * searched field, and each stage relies on the packages installed before it.
 */
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cn.kuwo.autosdk.api.KWAPI;
import cn.kuwo.autosdk.bean.Music;

import com.quavador.aimusic.AIMusic;
import com.quavador.aimusic.config.MusicConfig;
import com.quavador.aios.BusClient;
import com.quavador.aios.bean.ContactInfo;
import com.quavador.aios.bean.MusicInfo;
import com.quavador.aios.client.AIOSContactDataNode;
import com.quavador.aios.client.AIOSMusicDataNode;
import com.quavador.aios.client.AIOSNotificationNode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the part of the app that starts the library, and prints what each call gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class AIMusicExample {

    /**
     * Robolectric's application: install adds packages to its shadow package manager, and the AIOS
     * stage reads the broadcasts it recorded.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Latest search result as JSON text, written by the listener set in stage two and read again
     * in stage three after the music type changes.
     */
    private String searched;

    @Test
    public void run() throws Exception {
        // 1. Kuwo, before the player is installed
        AIMusic.initMusic(app, MusicConfig.KUWO_MUSIC);
        // With nothing installed yet, play hands the player package to this listener instead of
        // starting playback, as tellsTheAppThatThePlayerIsMissing checks.
        AIMusic.setOnMusicAppListener(pkg -> System.out.println("not installed: " + pkg));
        AIMusic.play();
        System.out.println("player package: " + AIMusic.getCurrentMusicPkg());

        // 2. Kuwo installed, with its online catalogue
        install(MusicConfig.Package.MUSIC_KW);
        // Appends to the static catalogue that the KWAPI search below looks through.
        KWAPI.catalogue.addAll(Arrays.asList(song("Blue Sky", "Lin"), song("Red Sky", "Lin"),
                song("Blue Sky Live", "Lin"), song("Rain", "Mo")));
        // Keeps only the JSON list; the MusicSearchParam argument is dropped.
        AIMusic.setOnMusicSearchedListener((list, param) -> searched = list);
        // For Kuwo the result is set before this call returns, so it can be printed on the next
        // line; the AIOS stage must wait instead.
        AIMusic.onSearchMusic(query("{\"artist\":\"Lin\",\"title\":\"Blue\"}"));
        System.out.println("Kuwo search: " + searched);
        // play with a string takes a JSON array of songs, so the first result object is wrapped in
        // brackets.
        AIMusic.play("[" + new JSONArray(searched).getJSONObject(0) + "]");
        kuwo("play(first result)");
        // Also stored as MusicConfig.DEFAULT_PLAY_MODE and applied as MODE_SINGLE_CIRCLE when the
        // player starts cold.
        AIMusic.setPlayMode(MusicConfig.PlayModeNames.SINGLE);
        kuwo("setPlayMode(single)");
        AIMusic.play();
        kuwo("play()");
        AIMusic.playPause();
        kuwo("playPause()");
        AIMusic.playNext();
        kuwo("playNext()");
        AIMusic.playPre();
        kuwo("playPre()");
        AIMusic.openDeskLyric();
        kuwo("openDeskLyric()");
        // The last path segment, local.mp3, becomes the current song's name.
        AIMusic.playLocal("/sdcard/Music/local.mp3");
        kuwo("playLocal()");
        AIMusic.exit();
        kuwo("exit()");

        // 3. The AIOS music app, played by a receiver that answers its search broadcast
        install(MusicConfig.Package.MUSIC_ZX);
        // Answers the library's search broadcast with the adapter action and a one-song musicList,
        // which the library turns into the JSON in searched.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("AIOS music app got query: " + intent.getStringExtra("params"));
                context.sendBroadcast(new Intent("com.quavador.aios.adapter.ACTION_SEARCH_BY_TITLE").putExtra("musicList",
                        "[{\"id\":7,\"name\":\"Blue Sky\",\"artist\":\"Lin\",\"duration\":200,\"size\":3000,\"cloudUrl\":\"http://music/7\"}]"));
            }
        }, new IntentFilter("com.quavador.aios.music.AICTION_SEARCH_BY_TITLE"));
        AIMusic.setMusicType(MusicConfig.AIOS_MUSIC);
        AIMusic.onSearchMusic(query("{\"title\":\"Blue\"}"));
        // The query leaves about a second later from a timer thread, so the sleep must outlast it
        // before idling the main looper delivers the reply.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("AIOS search: " + searched);
        // Clears earlier broadcasts so the loop below prints only what play, playPause, playNext
        // and exit send.
        shadowOf(app).clearBroadcastIntents();
        AIMusic.play();
        AIMusic.playPause();
        AIMusic.playNext();
        AIMusic.exit();
        // A cold start sends its random-play broadcast a second later, so this wait lets it into
        // the list.
        Thread.sleep(1500);
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("AIOS music app was sent: " + intent.getAction());
        }

        // 4. AIOS: a client of the example's own plays the assistant
        BusClient aios = new BusClient("aios", 65536);
        aios.publish("keys.aios.state", "asleep");
        for (String topic : new String[] {"phone.contacts", "asset.songs", "notify.tts"}) {
            aios.subscribe(topic);
        }
        // spin delivers messages to the handler on its own thread; onCall answers every call with
        // null.
        new Thread(() -> aios.spin(new BusClient.Handler() {
            @Override
            public void onMessage(String topic, byte[]... args) {
                // Prints only the first argument, decoded as UTF-8.
                System.out.println("assistant received " + topic + ": " + new String(args[0], StandardCharsets.UTF_8));
            }

            @Override
            public BusClient.RPCResult onCall(String url, byte[]... args) {
                return null;
            }
        })).start();
        // Two contacts, each with one number.
        AIOSContactDataNode.getInstance().postData(Arrays.asList(
                new ContactInfo("Ann", Collections.singletonList(new ContactInfo.PhoneInfo("10086", "mobile"))),
                new ContactInfo("Bob", Collections.singletonList(new ContactInfo.PhoneInfo("10010", "home")))));
        AIOSMusicDataNode songs = AIOSMusicDataNode.getInstance();
        songs.setMuiscSyncListener(new AIOSMusicDataNode.IMuiscSyncListener() {
            public void syncSuccess() { System.out.println("songs sync: success"); }
            public void syncFailed() { System.out.println("songs sync: failed"); }
        });
        // toJsonData converts the song list, and its text form is what gets posted.
        songs.postData(songs.toJsonData(new MusicInfo(Collections.singletonList(
                new MusicInfo.SongInfo("1", "Blue Sky", "Lin", "Blue Sky")))).toString());
        AIOSNotificationNode notifications = AIOSNotificationNode.getInstance();
        notifications.setListener(new AIOSNotificationNode.OnNotificationListener() {
            public void onNotificationStart() { System.out.println("notification: start"); }
            public void onNotificationDone() { System.out.println("notification: done"); }
        });
        // Gives the spin thread time to start receiving before the bus is published to.
        Thread.sleep(500);
        aios.publish("data.sync.state", "songs", "true");
        notifications.publishMessage(new AIOSNotificationNode.Message("notify.tts", new String[] {"New message from Ann"}));
        aios.publish("keys.aios.state", "asleep");
        Thread.sleep(500);
        aios.delete();
    }

    /**
     * A PackageInfo with only its name set is enough for ActivityStarter.isAppInstalled, whose
     * getPackageInfo(pkg, 0) then finds it.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Sets only name, artist and a duration of 180; the other fields keep their defaults.
     */
    private static Music song(String name, String artist) {
        Music music = new Music();
        music.name = name;
        music.artist = artist;
        music.duration = 180;
        return music;
    }

    /**
     * Wraps the JSON as the single UTF-8 byte array that onSearchMusic reads.
     */
    private static java.util.List<byte[]> query(String json) {
        return Collections.singletonList(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Idles the main looper first so posted work runs before KWAPI's static fields are printed;
     * prints null when no song is current.
     */
    private static void kuwo(String call) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(call + " -> running=" + KWAPI.running + " mode=" + KWAPI.playMode + " status=" + KWAPI.status
                + " song=" + (KWAPI.current == null ? null : KWAPI.current.name) + " deskLyric=" + KWAPI.deskLyric);
    }
}
