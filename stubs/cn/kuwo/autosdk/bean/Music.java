/*
 * Stand-in for the Kuwo car SDK's song bean (the real SDK can't be had here): only the fields the
 * project reads.
 */
package cn.kuwo.autosdk.bean;

public class Music {
    public String name;
    public String artist;
    public String album;
    public int duration;
    public long downSize;
}
