package com.quavador;

import android.app.Application;
import android.content.pm.PackageInfo;

import cn.kuwo.autosdk.api.KWAPI;
import cn.kuwo.autosdk.api.PlayMode;
import cn.kuwo.autosdk.api.PlayerStatus;
import cn.kuwo.autosdk.bean.Music;

import com.quavador.aimusic.utils.ActivityStarter;
import com.quavador.aimusic.utils.BroadcastSender;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the host's part (installed apps, the Kuwo player's state) and waiting on
 * other threads.
 */
public class TestSupport {

    /** The app of the running test; the library's singletons are made to hold it. */
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the cached singletons, so each test builds its sender and starter on its own
        // application.
        ReflectionHelpers.setStaticField(BroadcastSender.class, "instance", null);
        ReflectionHelpers.setStaticField(ActivityStarter.class, "instance", null);
        return app;
    }

    public static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers the package with Robolectric's package manager, so install checks find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A Kuwo player that is not running, with these songs in its online catalogue. */
    public static void kuwoPlayer(Music... catalogue) {
        // KWAPI state is static, so every field is reset here; the catalogue is copied into a
        // mutable list.
        KWAPI.catalogue = new ArrayList<>(List.of(catalogue));
        KWAPI.running = false;
        KWAPI.playMode = PlayMode.MODE_ALL_CIRCLE;
        KWAPI.status = PlayerStatus.STOP;
        KWAPI.current = null;
        KWAPI.deskLyric = false;
        KWAPI.statusListener = null;
    }

    public static Music song(String name, String artist) {
        Music music = new Music();
        music.name = name;
        music.artist = artist;
        return music;
    }

    public static List<byte[]> query(String json) {
        // One UTF-8 byte array, the shape that onSearchMusic and SearchParamParser take.
        return Collections.singletonList(json.getBytes(StandardCharsets.UTF_8));
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 8 s, then asserts, so a timeout fails the test.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
