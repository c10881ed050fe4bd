/*
 * Stand-in for the Kuwo car SDK's play commands (the real SDK can't be had here).
 */
package cn.kuwo.autosdk.api;

public enum PlayState {
    STATE_PLAY, STATE_PAUSE, STATE_PRE, STATE_NEXT
}
