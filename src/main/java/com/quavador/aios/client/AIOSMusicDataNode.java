/*
 * Publishes the song library to the bus through a singleton node and reports sync results to an
 * optional listener. On each join the node subscribes to "data.sync.state". A message on that
 * topic whose first argument is "songs" carries a second argument: "true" means success, and any
 * other value means failure. toJsonData builds a payload with a "songs" array; callers pass it as
 * a string to postData, which queues it through publishSticky until the AIOS state allows sending.
 */
package com.quavador.aios.client;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.aios.BaseNode;
import com.quavador.aios.BusClient;
import com.quavador.aios.bean.MusicInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIOSMusicDataNode {
	
	public interface IMuiscSyncListener {
		void syncSuccess();
		void syncFailed();
	}

	private static final String TAG = "AIOSMusicDataNode";
	private static final boolean DBG = true;

	private static Context mContext;
	private static AIOSMusicDataNode mInstance;
	private IMuiscSyncListener mListener;

	public void setMuiscSyncListener(IMuiscSyncListener listener) {
		// The listener is read on the node thread in onMessage, so a new one takes effect from the
		// next sync message.
		this.mListener = listener;
	}

	public static synchronized AIOSMusicDataNode getInstance() {
		if (mInstance == null) {
			mInstance = new AIOSMusicDataNode();
			mInstance.mNode.start();
		}

		return mInstance;
	}

	private BaseNode mNode = new BaseNode() {
		@Override
		public String getName() {
			return "asset.songs";
		}
		@Override
		public int getBufferSize() {
			return 1024 * 1024;
		}

		@Override
		public void onJoin() {
			// Repeated on every join because BaseNode makes a fresh BusClient for each connection
			// attempt.
			bc.subscribe("data.sync.state");
			AILog.d(TAG, "onJoin");
			super.onJoin();
		}

		@Override
		public void onMessage(String topic, byte[]... args) throws Exception {
			// Runs first so that AIOS state tracking and the pending-queue flush still happen for
			// every topic.
			super.onMessage(topic, args);
			// Read for every topic, including "keys.aios.state", where it holds the state text.
			final String arg = new String(args[0]);
			if (topic.equals("data.sync.state")) {
				if (arg.equals("songs")) {
					final String isSuccess = new String(args[1]);
					// Only the exact text "true" counts as success; "TRUE", "false" or an empty
					// value call syncFailed.
					if (!TextUtils.isEmpty(isSuccess) && isSuccess.equals("true")) {
						if (mListener != null) {
							mListener.syncSuccess();

						}
					} else {
						if (mListener != null) {
							mListener.syncFailed();
						}
					}
				}
			}

		}

		@Override
		public BusClient.RPCResult onCall(String url, byte[]... args) throws Exception {
			return null;
		}
	};

	@Deprecated
	public void start() {}

	@Deprecated
	public void stop() {}

	public BusClient getBusClient() {
		return mNode.getBusClient();
	}

	/**
	 * post Music Data
	 */
	public void postData(String jsonInfo) {
		// Only null or empty text is rejected here; unlike the contacts node, the JSON itself is
		// not checked.
		if (TextUtils.isEmpty(jsonInfo)) {
			return;
		}

		mNode.publishSticky("asset.songs",  jsonInfo);

		if (DBG) {
			AILog.d(TAG,
					"post msg: asset.songs"
							+ jsonInfo.substring(0,
									jsonInfo.length() > 0 ? 2 : 0));
		}
	}

	/**
	 * Builds {"songs":[{"id","title","artist","name"}]}; if a put throws, the object returned is
	 * whatever was set so far, which is empty when a song entry failed.
	 */
	public JSONObject toJsonData(MusicInfo musicInfo) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject object = null;
			int length = musicInfo.getSongInfos().size();
			for (int i = 0; i < length; i++) {
				object = new JSONObject();
				object.put("id", musicInfo.getSongInfos().get(i).getId());
				object.put("title", musicInfo.getSongInfos().get(i).getTitle());
				object.put("artist", musicInfo.getSongInfos().get(i).getArtist());
				object.put("name", musicInfo.getSongInfos().get(i).getName());
				jsonArray.put(object);
			}

			jsonObject.put("songs", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The full payload is logged twice, once as text and once as formatted JSON.
		AILog.d("Music josn=" +jsonObject.toString());
		AILog.json(jsonObject.toString());

		return jsonObject;
	}
}
