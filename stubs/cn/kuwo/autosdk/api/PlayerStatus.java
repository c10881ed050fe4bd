/*
 * Stand-in for the Kuwo car SDK's player statuses (the real SDK can't be had here).
 */
package cn.kuwo.autosdk.api;

public enum PlayerStatus {
    PLAYING, PAUSE, STOP
}
