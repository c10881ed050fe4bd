/*
 * Stand-in for the Kuwo car SDK's play modes (the real SDK can't be had here).
 */
package cn.kuwo.autosdk.api;

public enum PlayMode {
    MODE_ALL_RANDOM, MODE_ALL_CIRCLE, MODE_SINGLE_CIRCLE, MODE_ALL_ORDER
}
