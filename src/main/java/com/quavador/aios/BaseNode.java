package com.quavador.aios;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Runs one bus connection on its own thread, reconnecting after failures, and holds sticky topics
 * until AIOS reports a ready state.
 */
public abstract class BaseNode implements Runnable, BusClient.Handler {
	private static Method androidUtilLog;

	public BaseNode() {
		// Falls back to standard output when android.util.Log cannot be found, so the class also
		// runs off Android.
		try {
			Class<?> clz = Class.forName("android.util.Log");
			androidUtilLog = clz.getMethod("i", String.class, String.class);
		} catch (Exception ignored) {}
	}


	private String name;
	private String state = "idle";
	protected BusClient bc;
	private Thread thread;
	private volatile String aiosState = "unknown";
	private Semaphore stoppingSem = new Semaphore(0);

	/**
	 * 输入该 Node 的 Name。
	 */
	abstract public String getName();


	private void log(String msg) {
		if (androidUtilLog != null) {
			try {
				androidUtilLog.invoke(null, "aios." + name, msg);
			} catch (Exception ignored) {}
		} else {
			System.out.println(name + " - " + msg);
		}
	}

	/**
	 * 该方法在 Node 的生命周期中只会执行一次。
	 */
	public void onCreate() {
		log("onCreate");
	}

	/**
	 * 该方法在 Node 的生命周期中可能会执行多次。多次执行说明 Node 因为某些原因失去与 Bus
	 * 的连接，但是几秒之后又重新连接上了。该方法只可能在 {@link BaseNode#onCreate()}
	 * 方法执行后才会被执行。
	 */
	public void onJoin() {
		log("onJoin");
	}

	/**
	 * 该方法在 Node 的生命周期中可能会执行多次。多次执行说明 Node 因为某些原因失去与 Bus
	 * 的连接。该方法只可能在 {@link BaseNode#onCreate()} 方法执行后才会被执行。
	 */
	public void onExit() {
		log("onExit");
	}

	/**
	 * 该方法在 Node 的生命周期中只会执行一次。
	 */
	public void onDestroy() {
		log("onDestroy");
	}

	/**
	 * Node 连接上 AIOS Bus 后，通过该方法来接收 Node 订阅的 topic 。
	 */
	@Override
	public void onMessage(String topic, byte[]... args) throws Exception {
		// The state topic is subscribed in run, so every node tracks AIOS state before flushing
		// its pending queue.
		if (topic.equals("keys.aios.state")) {
			aiosState = new String(args[0]);
			log("update aios state:" + aiosState);
		}

		handlePendingQueue();
	}

	/**
	 * 获取连接 AIOS Bus 的 Socket 的 buffer 大小。
	 * @return
	 * 			Socket 的 buffer 大小。默认为 64KB。
	 */
	public int getBufferSize() {
		return 65536;
	}

	/**
	 * 获取 Node 与 AIOS Bus 的连接。建议只在 {@link BaseNode#onJoin()} 方法执行后才使用，
	 * 否则 Node 有可能连接 Bus 失败。
	 */
	final synchronized public BusClient getBusClient() {
		return bc;
	}

	/**
	 * Node 内部实现的方法。主要连接 AIOS Bus，并且执行 Node 对应的各种生命周期方法。
	 */
	@Override
	public void run() {
		onCreate();

		// Delay in milliseconds before reconnecting after a RuntimeException; 3000 gives the "3s"
		// in the log line.
		final int expire = 3000;
		while (true) {
			try {
				bc = new BusClient(getName(), getBufferSize());
				bc.subscribe("keys.aios.state");
				updateAiosState();
				handlePendingQueue();
				onJoin();
				// Blocks while connected; a normal return ends the node instead of reconnecting.
				bc.spin(this);
				// leave the loop once spin returns normally
				break;
			} catch (RuntimeException ex) {
				StringWriter strWriter = new StringWriter();
				PrintWriter printwriter = new PrintWriter(strWriter);
				ex.printStackTrace(printwriter);
				log("I will be back in " + expire/1000 + "s, on error: " +
						ex.getMessage() + "\n" + strWriter.toString());
				try {
					strWriter.close();
					printwriter.close();
				} catch (Exception ignored) {}

				// stop releases this semaphore, so waiting here ends the loop at once rather than
				// after the full delay.
				try {
					if (stoppingSem.tryAcquire(expire, TimeUnit.MILLISECONDS))
						break;
				} catch (InterruptedException ignored) {
					break;
				}
			} catch (Exception ignored) {
				// reconnect right away
			} finally {
				// Runs on every exit path, so onExit pairs with each connection that was created
				// and state resets to "unknown" until the next connection reports it.
				if (bc != null) {
					onExit();
					bc.unsubscribe("keys.aios.state");
					aiosState = "unknown";
					bc.delete();
					bc = null;
				}
			}
		}

		onDestroy();
		// "wait" marks a finished thread that still has to be joined; start calls stop first to
		// move back to "idle".
		state = "wait";
	}

	/**
	 * 查看该 Node 是否启动。
	 * @return
	 * 			启动为 true，否则 false。
	 */
	final public synchronized boolean isRunning() {
		return state.equals("busy");
	}

	/**
	 * 启动该 Node。该方法不能在 {@link BaseNode#onCreate()} 方法中调用。
	 */
	final public synchronized boolean start() {
		name = getName();
		// An empty or null name is replaced so log lines stay readable; the thread itself still
		// takes getName().
		name = (name == null || name.equals("")) ? "????" : name;
		log("try to start \"" + getName() + "\" node, state: " + state);
		if (state.equals("wait"))
			stop();

		if (state.equals("idle")) {
			state = "busy";
			stoppingSem.drainPermits();
			thread = new Thread(this, getName());
			thread.start();
			return true;
		}

		return false;
	}

	/**
	 * 停止该 Node。该方法不能在 {@link BaseNode#onDestroy()} 方法中调用。
	 */
	final public synchronized boolean stop() {
		// States go idle to busy on start, busy to wait when run ends, and any non-idle state back
		// to idle on stop.
		if (!state.equals("idle")) {
			if (!state.equals("wait") && bc != null)
				bc.interrupt();

			try {
				stoppingSem.release();
				// Waits at most 3 s for the thread to finish, then interrupts it anyway.
				thread.join(3000);
				thread.interrupt();
			} catch (Exception ignored) {}

			state = "idle";
			return true;
		}

		return false;
	}

	private void updateAiosState() {
		BusClient.RPCResult r = bc.call("/keys/aios/state", "get");
		// A null retval is read as "unknown", which keeps the pending queue held.
		aiosState = new String(r.retval == null ? "unknown".getBytes() : r.retval);
		log("update aios state:" + aiosState);
	}

	static class TopicBundle {
		public String topic;
		public String[] args;
		public TopicBundle(String topic, String[] args) {
			this.topic = topic;
			this.args = args;
		}
	}
	private Queue<TopicBundle> pendingTopicQueue = new LinkedList<>();

	/**
	 * 发送带缓存的 topic（此处的缓存是指发送的 topic 会被缓存在 Node 中，等
	 * AIOS 处于 asleep 状态后，Node 会帮忙把缓存的 topic 都发送出去），等 AIOS 
	 * 处于 asleep 状态后，Node 会顺序（按发送该 topic 的顺序）把缓存的 topic
	 * 都发送给 AIOS。
	 * 
	 * @param topic
	 * 			发送的 topic
	 * @param args
	 * 			该 topic 的参数列表
	 */
	synchronized public void publishSticky(String topic, String... args) {
		// Topics are always queued first so they go out in call order, even when AIOS is ready
		// now.
		pendingTopicQueue.add(new TopicBundle(topic, args));
		if ( !"asleep".equals(aiosState) ) {
			log("AIOS not ready, topic add in pending queue.");
			return;
		}

		handlePendingQueue();
	}

	synchronized private void handlePendingQueue() {
		// Both asleep and awake allow flushing here, while publishSticky only flushes directly on
		// asleep.
		if (!"asleep".equals(aiosState) &&
			!"awake".equals(aiosState)) {
			return;
		}

		// Drains the whole queue in one pass, in insertion order.
		do {
			TopicBundle bundle = pendingTopicQueue.poll();
			if (bundle != null) {
				bc.publish(bundle.topic, bundle.args);
				log("pending topic published successfully.");
			}
		} while (pendingTopicQueue.size() > 0);
	}
}
