/*
 * Runs an anonymous BaseNode against an Assistant on the shared in-process bus and records its
 * lifecycle callbacks in life. One test checks that sticky publishes are held while the
 * assistant's state is busy, then sent in order once it publishes awake. The other checks the
 * return values of start and stop, and that an exception from the message handler makes the node
 * join again with a new BusClient. tearDown stops the node and deletes the assistant's client,
 * which removes it from the bus and ends its spin thread.
 */
package com.quavador.aios;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.quavador.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseNodeTest {

    /**
     * A copy-on-write list, because the node's callbacks add to it while await polls it from the
     * test thread.
     */
    private final List<String> life = new CopyOnWriteArrayList<>();
    private Assistant aios;
    private final BaseNode node = new BaseNode() {
        @Override
        public String getName() {
            return "test.node";
        }

        @Override
        public void onJoin() {
            // The subscription is made on every join, so test.fail still reaches the node after it
            // has joined again.
            bc.subscribe("test.fail");
            life.add("join");
        }

        @Override
        public void onDestroy() {
            life.add("destroy");
        }

        @Override
        public void onMessage(String topic, byte[]... args) throws Exception {
            if (topic.equals("test.fail")) {
                // Throwing here drives the error path. The node is expected to join again, which
                // adds a second "join" without any "destroy".
                throw new Exception("bad message");
            }
            super.onMessage(topic, args);
        }

        @Override
        public BusClient.RPCResult onCall(String url, byte[]... args) {
            return null;
        }
    };

    @After
    public void tearDown() {
        node.stop();
        aios.bus.delete();
    }

    @Test
    public void holdsStickyTopicsUntilAiosIsReadyThenSendsThemInOrder() throws Exception {
        aios = new Assistant("busy", "test.sticky");
        assertTrue(node.start());
        node.publishSticky("test.sticky", "1");
        node.publishSticky("test.sticky", "2");
        await(() -> life.contains("join"));
        // The pause gives the node time to send anything it should not. received must still be
        // empty while the state is busy.
        Thread.sleep(200);
        assertTrue(aios.received.isEmpty());

        aios.bus.publish("keys.aios.state", "awake");
        await(() -> aios.received.size() == 2);
        assertEquals(Arrays.asList("test.sticky 1", "test.sticky 2"), aios.received);

        // While AIOS is awake a sticky topic waits for the node's next message.
        node.publishSticky("test.sticky", "3");
        Thread.sleep(200);
        assertEquals(2, aios.received.size());
        // Republishing the same "awake" value is what releases the held value; no change of state
        // is needed.
        aios.bus.publish("keys.aios.state", "awake");
        await(() -> aios.received.size() == 3);
        assertEquals("test.sticky 3", aios.received.get(2));
    }

    @Test
    public void startsReconnectsAfterAnErrorAndStops() throws Exception {
        aios = new Assistant("asleep");
        assertTrue(node.start());
        // A second start while already running must return false and leave the node running.
        assertFalse(node.start());
        assertTrue(node.isRunning());
        await(() -> life.contains("join"));
        BusClient first = node.getBusClient();

        aios.bus.publish("test.fail", "x");
        await(() -> life.size() == 2);
        assertNotSame(first, node.getBusClient());

        assertTrue(node.stop());
        assertFalse(node.isRunning());
        await(() -> life.contains("destroy"));

        // Started again after a stop while connected, it still reconnects after an error.
        assertTrue(node.start());
        // After the restart the list reads join, join, destroy, join. The next failure must then
        // add a fifth entry, another join.
        await(() -> life.size() == 4);
        aios.bus.publish("test.fail", "x");
        await(() -> life.size() == 5);
        assertEquals(Arrays.asList("join", "join", "destroy", "join", "join"), life);
    }
}
