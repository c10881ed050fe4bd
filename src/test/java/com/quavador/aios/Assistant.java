package com.quavador.aios;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the assistant's side of the bus: publishes its state and keeps what reaches its topics as
 * "topic args[0]".
 */
public class Assistant {

    public final BusClient bus = new BusClient("assistant", 65536);
    public final List<String> received = new CopyOnWriteArrayList<>();

    public Assistant(String state, String... topics) {
        // Publishing stores the state as the value of /keys/aios/state, where a node can read it
        // later with a "get" call.
        bus.publish("keys.aios.state", state);
        for (String topic : topics) {
            bus.subscribe(topic);
        }
        new Thread(() -> bus.spin(new BusClient.Handler() {
            @Override
            public void onMessage(String topic, byte[]... args) {
                // Only the first argument is kept, so a two-argument publish appears here as
                // "topic firstArg".
                received.add(topic + " " + new String(args[0], StandardCharsets.UTF_8));
            }

            @Override
            public BusClient.RPCResult onCall(String url, byte[]... args) {
                return null;
            }
        })).start();
    }
}
