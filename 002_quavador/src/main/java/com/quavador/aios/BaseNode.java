package com.quavador.aios;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public abstract class BaseNode implements Runnable, BusClient.Handler {
	private static Method androidUtilLog;
	private Thread thread;
	//idle, busy, wait
	private String state = "idle";
	private String aiosState = "unknown";
	private Semaphore stoppingSem = new Semaphore(0);
	private String name;
	private Queue<TopicBundle> pendingTopicQueue = new LinkedList<TopicBundle>();
	public BaseNode() {
		try {
			// Looks up android.util.Log by reflection so the class also loads off Android; if
			// lookup fails, log() falls back to stdout.
			Class<?> c = Class.forName("android.util.Log");
			androidUtilLog = c.getMethod("e", String.class, String.class);
		} catch (Exception ex) {

		}
	}
	public abstract String getName();
	private void log(String msg) {
		if (androidUtilLog != null) {
			try {
				androidUtilLog.invoke(null, "aios." + name, msg);
			} catch (Exception ex) {

			}
		} else {
			System.out.println(name + " - " + msg);
		}
	}
	public void onCreate() {
		log("onCreate");
	}
	public void onJoin() {
		log("onJoin");
	}
	public void onExit() {
		log("onExit");
	}
	public void onDestroy() {
		log("onDestroy");
	}
	public void onMessage(String topic, byte[]... args) throws Exception {
		if (topic.equals("keys.aios.state")){
			aiosState = new String(args[0]);
			log("update aios state:" + aiosState);
		}
		handlePendingQueue();
	}
	public int getBufferSize() {
		return 65536;
	}
	protected BusClient bc;
	public final synchronized BusClient getBusClient() {
		return bc;
	}
	public void run() {
		onCreate();
		// Each pass opens a fresh BusClient. After the first pass it waits 3s before reconnecting,
		// unless stop() releases the semaphore first.
		for (int i = 0;;i++) {
			try {
				if ((i > 0) &&
					(stoppingSem.tryAcquire(3000L, TimeUnit.MILLISECONDS)))
				{
					//stop requested while waiting to restart
					break; 
				}
				bc = new BusClient(getName(), getBufferSize());
				bc.subscribe("keys.aios.state");
				updateAiosState();
				handlePendingQueue();
				onJoin();
				bc.spin(this);
				break;
			} catch (InterruptedException ex) {
				break;//stopping thread
			} catch (RuntimeException ex) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				log("I will be back in 3s, on error: " + ex.getMessage() + "\n" + sw.toString());
				try {
					sw.close();
					pw.close();
				} catch (Exception ex2) {
				}
			} finally {
				if (bc != null) {
					onExit();
					aiosState = "unknown";
					bc.delete();
					bc = null;
				}
			}
		}
		onDestroy();
		state = "wait";
	}
	public final synchronized boolean isRunning() {
		return state.equals("busy");
	}
	public final synchronized boolean start() {
		this.name = this.getName();
		if (this.name == null || this.name.equals("")) {
			this.name = "????";
		}
		log("try to start \"" + getName() + "\" node, state: " + state);
		// "wait" means run() has already returned. stop() resets it to "idle" so the node can be
		// restarted.
		if (state.equals("wait")) {
			stop();
		}
		if (state.equals("idle")) {
			state = "busy";
			thread = new Thread(this, getName());
			thread.start();
			return true;
		}
		return false;
	}
	public final synchronized boolean stop() {
		if (!state.equals("idle")) {
			// Interrupts the bus only while a client exists and run() is still live, so a blocked
			// spin() returns.
			if (!state.equals("wait") && (bc != null)) {
				bc.interrupt();
			}
			try {
				stoppingSem.release();
				// Waits at most 3s for the thread, then interrupts it to break a pending retry
				// wait.
				thread.join(3000L);
				thread.interrupt();
			} catch (Exception ex) {}
			state = "idle";
			return true;
		}
		return false;
	}
	private void updateAiosState(){
		BusClient.RPCResult ret = bc.call("/keys/aios/state", "get");
		aiosState = new String(ret.retval == null ? "unknown".getBytes() : ret.retval);
		log("update aios state:" + aiosState);
	}
	public synchronized void publishSticky(String topic, String... args){
		// Every topic is queued first, so published topics keep their order whether sent now or
		// later.
		pendingTopicQueue.add(new TopicBundle(topic, args));
		if (!"asleep".equals(aiosState)){
			log("AIOS not ready, topic add in pending queue.");
			return;
		}
		handlePendingQueue();
	}
	private void handlePendingQueue(){
		// The queue is flushed only once the AIOS state is "asleep" or "awake". For any other
		// state, including "unknown", topics stay queued.
		if (!"asleep".equals(aiosState) &&
				!"awake".equals(aiosState)){
			return;
		}
		do {
			TopicBundle topicBundle = pendingTopicQueue.poll();
			if (topicBundle != null) {
				bc.publish(topicBundle.topic, topicBundle.args);
				log("pending topic published successfully.");
			}
		} while (pendingTopicQueue.size() > 0);
		return;
	}
	static class TopicBundle {
		public String topic;
		public String[] args;
		public TopicBundle(String topic, String[] args) {
			this.topic = topic;
			this.args = args;
		}
	}
}
