package com.quavador.aimusic.config;

/**
 * Static configuration shared by the music module.
 */
public class MusicConfig {

    public static final class MarkedWords {
        public static final String NO_MUSIC = "请安装指定的音乐应用";
    }

    public static final class Package {
        public static final String MUSIC_ZX = "com.quavador.aios.music";
        public static final String MUSIC_KW = "cn.kuwo.kwmusiccar";
    }

    public static final class PlayModeTags {
        public static final String ORDER = "order";
        public static final String SINGLE = "single";
        public static final String RANDOM = "random";
        public static final String CIRCLE = "circle";
    }

    /**
     * Backend ids for MUSIC_TYPE_CONFIG; any other value makes both the Kuwo and the AIOS
     * availability checks return false.
     */
    public final static int KUWO_MUSIC = 2;
    public final static int AIOS_MUSIC = 1;
    public static int MUSIC_TYPE_CONFIG = MusicConfig.AIOS_MUSIC;

}
