/*
 * Stand-in for the Kuwo car SDK's search results (the real SDK can't be had here).
 */
package cn.kuwo.autosdk.api;

public enum SearchStatus {
    SUCCESS
}
