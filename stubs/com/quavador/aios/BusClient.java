/*
 * Stand-in for the AIOS bus client (the assistant's message bus can't be had here): a small
 * in-process bus that every BusClient of the JVM joins. A publish goes to the other clients
 * subscribed to its topic and records its first argument as the value of the key the topic names.
 */
package com.quavador.aios;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class BusClient {

	public static int DEFAULT_LOGLEVEL;

	public interface Handler {
		void onMessage(String topic, byte[]... args) throws Exception;
		RPCResult onCall(String url, byte[]... args) throws Exception;
	}

	public static class RPCResult {
		public byte[] retval;
	}

	private static final List<BusClient> clients = new CopyOnWriteArrayList<>();
	private static final Map<String, byte[]> values = new ConcurrentHashMap<>();
	/** Put in the queue to make spin return. */
	private static final Object[] STOP = new Object[0];

	private final String name;
	private final Set<String> topics = ConcurrentHashMap.newKeySet();
	private final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

	public BusClient(String name, int bufferSize) {
		this.name = name;
		clients.add(this);
	}

	public void subscribe(String topic) {
		topics.add(topic);
	}

	public void unsubscribe(String topic) {
		topics.remove(topic);
	}

	public void publish(String topic, String... args) {
		byte[][] bytes = new byte[args.length][];
		for (int i = 0; i < args.length; i++) {
			bytes[i] = args[i].getBytes(StandardCharsets.UTF_8);
		}
		if (bytes.length > 0) {
			values.put("/" + topic.replace('.', '/'), bytes[0]);
		}
		for (BusClient client : clients) {
			if (client != this && client.topics.contains(topic)) {
				client.queue.add(new Object[] {topic, bytes});
			}
		}
	}

	public RPCResult call(String url, String... args) {
		RPCResult result = new RPCResult();
		if (args.length > 0 && "get".equals(args[0])) {
			result.retval = values.get(url);
		}
		return result;
	}

	/**
	 * Hands this client's messages to the handler until interrupt or delete.
	 */
	public void spin(Handler handler) {
		while (true) {
			Object[] message;
			try {
				message = queue.take();
			} catch (InterruptedException e) {
				return;
			}
			if (message == STOP) {
				return;
			}
			try {
				handler.onMessage((String) message[0], (byte[][]) message[1]);
			} catch (Exception e) {
				throw new RuntimeException(name + ": " + e.getMessage(), e);
			}
		}
	}

	public void interrupt() {
		queue.add(STOP);
	}

	public void delete() {
		clients.remove(this);
		queue.add(STOP);
	}
}
