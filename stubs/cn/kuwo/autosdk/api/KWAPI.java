/*
 * Stand-in for the Kuwo car SDK's entry point (the real SDK and the Kuwo player app can't be had
 * here). It plays the part of the one Kuwo player app: its state is static and public, so that
 * whoever plays the host can fill the online catalogue and read what the player does.
 * Like the player app, which runs in another process, it changes its state at once but reports
 * each status later: the report is posted to the main looper and goes to the listener that is
 * registered when it is delivered.
 */
package cn.kuwo.autosdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.kuwo.autosdk.bean.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class KWAPI {

    /** The songs the online search looks through, in the order NEXT and PRE step through them. */
    public static List<Music> catalogue = new ArrayList<>();
    public static boolean running;
    public static PlayMode playMode = PlayMode.MODE_ALL_CIRCLE;
    public static PlayerStatus status = PlayerStatus.STOP;
    public static Music current;
    public static boolean deskLyric;
    public static OnPlayerStatusListener statusListener;

    private static final Random random = new Random();

    public static KWAPI createKWAPI(Context context, String key) {
        return new KWAPI();
    }

    /**
     * Answers at once with the catalogue songs whose name or artist occurs in the keyword.
     */
    public void searchOnlineMusic(String keyword, OnSearchListener listener) {
        List<Music> found = new ArrayList<>();
        for (Music music : catalogue) {
            if (keyword.contains(music.name) || keyword.contains(music.artist)) {
                found.add(music);
            }
        }
        listener.searchFinshed(SearchStatus.SUCCESS, true, found, true);
    }

    public void startAPP(Context context, boolean autoPlay) {
        running = true;
    }

    public void exitAPP(Context context) {
        running = false;
        report(PlayerStatus.STOP, current);
    }

    public void setPlayMode(Context context, PlayMode mode) {
        playMode = mode;
    }

    public void setPlayState(Context context, PlayState state) {
        if (state == PlayState.STATE_PLAY) {
            report(PlayerStatus.PLAYING, current == null && !catalogue.isEmpty() ? catalogue.get(0) : current);
        } else if (state == PlayState.STATE_PAUSE) {
            report(PlayerStatus.PAUSE, current);
        } else if (!catalogue.isEmpty()) {
            int size = catalogue.size();
            int index = catalogue.indexOf(current);
            if (playMode == PlayMode.MODE_ALL_RANDOM) {
                index = random.nextInt(size);
            } else if (state == PlayState.STATE_NEXT) {
                index = (index + 1) % size;
            } else {
                index = (Math.max(index, 0) - 1 + size) % size;
            }
            report(PlayerStatus.PLAYING, catalogue.get(index));
        }
    }

    public void playMusic(Context context, Music music) {
        report(PlayerStatus.PLAYING, music);
    }

    public void playLocalMusic(Context context, String path) {
        Music music = new Music();
        music.name = new File(path).getName();
        report(PlayerStatus.PLAYING, music);
    }

    public void openDeskLyric(Context context) {
        deskLyric = true;
    }

    public void closeDeskLyric(Context context) {
        deskLyric = false;
    }

    public void registerPlayerStatusListener(Context context, OnPlayerStatusListener listener) {
        statusListener = listener;
    }

    public void unRegisterPlayerStatusListener(Context context) {
        statusListener = null;
    }

    private static void report(PlayerStatus newStatus, Music music) {
        status = newStatus;
        current = music;
        new Handler(Looper.getMainLooper()).post(() -> {
            OnPlayerStatusListener listener = statusListener;
            if (listener != null && music != null) {
                listener.onPlayerStatus(newStatus, music);
            }
        });
    }
}
