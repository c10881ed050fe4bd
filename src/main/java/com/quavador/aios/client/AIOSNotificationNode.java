/*
 * Sends notification messages only while AIOS reports "asleep", queues the rest, and tells a
 * listener when a notification starts and when AIOS is asleep again. It keeps its own state copy
 * and queue, separate from BaseNode's sticky queue. After a publish it marks the state "awake"
 * locally, so later messages wait. Each "asleep" report fires onNotificationDone and releases at
 * most one queued message, so queued messages go out one per report in arrival order.
 */
package com.quavador.aios.client;

import com.quavador.ailog.AILog;
import com.quavador.aios.BaseNode;
import com.quavador.aios.BusClient;

import java.util.LinkedList;
import java.util.Queue;

public class AIOSNotificationNode {
	static final String TAG = "AIOSNotificationNode";
	public static class Message {
		public String topic;
		public String[] args;
		public Message(String topic, String[] args) {
			this.topic = topic;
			this.args = args;
		}
	}

	private static AIOSNotificationNode mInstance;
	public static synchronized AIOSNotificationNode getInstance() {
		if (mInstance == null) {
			mInstance = new AIOSNotificationNode();
			mInstance.mNode.start();
		}
		return mInstance;
	}

	Queue<Message> pendingMessageQueue = new LinkedList<Message>();
	String aiosState = "unknown";

	private BaseNode mNode = new BaseNode() {
		@Override
		public String getName() {
			return "notification";
		}

		@Override
		public void onJoin() {
			super.onJoin();
			bc.subscribe("keys.aios.state");

			// If no value comes back, the earlier state stays and the queue is left alone.
			BusClient.RPCResult ret = bc.call("/keys/aios/state", "get");
			if (ret.retval != null) {
				aiosState = new String(ret.retval);
				AILog.d(TAG, "get aios state:" + aiosState);
				handlePendingMessages();
			}
		}

		@Override
		public void onExit() {
			bc.unsubscribe("keys.aios.state");
			super.onExit();
		}

		@Override
		public void onMessage(String topic, byte[]... args) throws Exception {
			// super is not called, so BaseNode's own state tracking and sticky-queue flush do not
			// run for this node.
			if (topic.equals("keys.aios.state")) {
				aiosState = new String(args[0]);
				if (aiosState.equals("asleep")) {
					if (listener != null) {
						listener.onNotificationDone();
					}
				}
				handlePendingMessages();
				}
		}

		// At most one message is sent; publishMessage then sets the state to "awake", so the rest
		// wait for the next "asleep" report.
		private void handlePendingMessages() {
			if (aiosState.equals("asleep")) {
				Message msg = pendingMessageQueue.poll();
				if (msg != null) {
					publishMessage(msg);
				}
			}
		}

		@Override
		public BusClient.RPCResult onCall(String url, byte[]... args)
				throws Exception {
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

	public void publishMessage(Message msg) {
		AILog.d(TAG, "aios state in publish:" + aiosState);
		if (!aiosState.equals("asleep")) {
			pendingMessageQueue.add(msg);
			AILog.d(TAG, "put in pending queue");
		} else {
			if (listener != null) {
				listener.onNotificationStart();
			}
			mNode.getBusClient().publish(msg.topic, msg.args);
			AILog.d(TAG, "publish");
			// The state is changed locally, ahead of any bus update, so messages sent right after
			// this one are queued.
			aiosState = "awake";
		}
	}

	OnNotificationListener listener;
	public void setListener(OnNotificationListener listener) {
		this.listener = listener;
	}
	public interface OnNotificationListener {
		void onNotificationStart();
		void onNotificationDone();
	}

}
