/*
 * Holds process-wide settings and constants for music control. DEFAULT_PLAY_MODE and
 * MUSIC_TYPE_CONFIG are mutable statics that MusicController reads on every call, while the nested
 * classes hold fixed package names, a prompt text and play-mode strings.
 */
package com.quavador.aimusic.config;

/**
 * Application config.
 *
 */
public class MusicConfig {

    /**
     * MusicController.setPlayMode reassigns this, and autoPlay reads it to pick the mode it
     * applies when the app isn't running.
     */
    public static String DEFAULT_PLAY_MODE = PlayModeNames.CIRCLE;
    /**
     * Music type config.
     * kwMusic or AiosMusic
     */
    public static int MUSIC_TYPE_CONFIG = MusicConfig.AIOS_MUSIC;


    public static final int AIOS_MUSIC = 1;
    public static final int KUWO_MUSIC = 2;


    public static final class Package {
        public static final String MUSIC_ZX = "com.quavador.aios.music";
        public static final String MUSIC_KW = "cn.kuwo.kwmusiccar";
    }

    public static final class MarkedWords {
        public static final String NO_MUSIC = "请安装指定的音乐应用";
    }

    public static final class PlayModeNames {
        public static final String CIRCLE = "circle";
        public static final String RANDOM = "random";
        public static final String SINGLE = "single";
        public static final String ORDER = "order";
    }

    public static final class PlayModeTags {
        public static final String ORDER = "order";
        public static final String SINGLE = "single";
        public static final String RANDOM = "random";
        public static final String CIRCLE = "circle";
    }

}
