/*
 * Receives the package name of a configured music app that isn't installed.
 */
package com.quavador.aimusic.interfa;

public interface OnMusicAppListener {
    void onMusicAPPNotExist(String musicAPPPackage);
}
