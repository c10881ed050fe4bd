/*
 * Holds the song list that AIOSMusicDataNode.toJsonData converts before posting. Each SongInfo
 * keeps an id, title, artist and name, set once in its constructor; the example passes the title
 * again as the name.
 */
package com.quavador.aios.bean;

import java.util.List;

/**
 * The songs that AIOSMusicDataNode posts.
 */
public class MusicInfo {

	public static class SongInfo {
		private String id;
		private String title;
		private String artist;
		private String name;

		public SongInfo(String id, String title, String artist, String name) {
			this.id = id;
			this.title = title;
			this.artist = artist;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getArtist() {
			return artist;
		}

		public String getName() {
			return name;
		}
	}

	private List<SongInfo> songInfos;

	public MusicInfo(List<SongInfo> songInfos) {
		this.songInfos = songInfos;
	}

	public List<SongInfo> getSongInfos() {
		return songInfos;
	}
}
