/*
 * Exercises three singleton AIOS client nodes against an Assistant subscribed to their topics, and
 * checks the exact text that reaches it. The contacts node must drop empty, empty-array and
 * malformed JSON, and must serialize ContactInfo lists. The music node must send songs and turn
 * data.sync.state messages for songs into listener calls. The notification node must send one
 * queued message for each asleep state. tearDown deletes each test's assistant client so the next
 * test's Assistant is the only one subscribed.
 */
package com.quavador.aios.client;

import com.quavador.aios.Assistant;
import com.quavador.aios.bean.ContactInfo;
import com.quavador.aios.bean.MusicInfo;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.quavador.TestSupport.await;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AIOSNodesTest {

    /**
     * Filled by the music and notification listeners and polled by await, hence a copy-on-write
     * list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Assistant aios;

    @After
    public void tearDown() {
        aios.bus.delete();
    }

    @Test
    public void postsContactsAndRefusesEmptyOrMalformedJson() throws Exception {
        aios = new Assistant("asleep", "phone.contacts");
        AIOSContactDataNode contacts = AIOSContactDataNode.getInstance();
        // Three rejected inputs come before the two valid posts. Exactly two messages must arrive,
        // so any rejected input getting through would change the list compared below.
        contacts.postData("");
        contacts.postData("[]");
        contacts.postData("{\"name\":");
        // Bob, who has no phones, must still appear, with phone_info as an empty array.
        contacts.postData(Arrays.asList(
                new ContactInfo("Ann", Collections.singletonList(new ContactInfo.PhoneInfo("10086", "mobile"))),
                new ContactInfo("Bob", Collections.emptyList())));
        // A raw JSON string is forwarded as given, with no phone_info added.
        contacts.postData("[{\"name\":\"Cy\"}]");
        await(() -> aios.received.size() == 2);
        assertEquals(Arrays.asList(
                "phone.contacts [{\"name\":\"Ann\",\"phone_info\":[{\"number\":\"10086\",\"flag\":\"mobile\"}]},{\"name\":\"Bob\",\"phone_info\":[]}]",
                "phone.contacts [{\"name\":\"Cy\"}]"), aios.received);
    }

    @Test
    public void postsSongsAndHearsTheSyncResult() throws Exception {
        aios = new Assistant("asleep", "asset.songs");
        AIOSMusicDataNode songs = AIOSMusicDataNode.getInstance();
        songs.setMuiscSyncListener(new AIOSMusicDataNode.IMuiscSyncListener() {
            public void syncSuccess() {
                heard.add("success");
            }

            public void syncFailed() {
                heard.add("failed");
            }
        });
        songs.postData(songs.toJsonData(new MusicInfo(Collections.singletonList(
                new MusicInfo.SongInfo("1", "Blue Sky", "Lin", "Blue Sky")))).toString());
        await(() -> aios.received.size() == 1);
        assertEquals("asset.songs {\"songs\":[{\"id\":\"1\",\"title\":\"Blue Sky\",\"artist\":\"Lin\",\"name\":\"Blue Sky\"}]}",
                aios.received.get(0));

        // The node subscribes to the sync topic as it joins, just after it has sent the songs.
        Thread.sleep(100);
        // The contacts entry must be ignored because its first argument is not songs. For songs,
        // "true" maps to syncSuccess and "false" to syncFailed, giving exactly two callbacks.
        aios.bus.publish("data.sync.state", "songs", "true");
        aios.bus.publish("data.sync.state", "contacts", "true");
        aios.bus.publish("data.sync.state", "songs", "false");
        await(() -> heard.size() == 2);
        // The extra pause lets any stray third callback land before the exact comparison.
        Thread.sleep(100);
        assertEquals(Arrays.asList("success", "failed"), heard);
    }

    @Test
    public void sendsOneNotificationEachTimeAiosIsAsleep() throws Exception {
        aios = new Assistant("asleep", "test.notify");
        AIOSNotificationNode notifications = AIOSNotificationNode.getInstance();
        notifications.setListener(new AIOSNotificationNode.OnNotificationListener() {
            public void onNotificationStart() {
                heard.add("start");
            }

            public void onNotificationDone() {
                heard.add("done");
            }
        });
        // Waits until the node has a bus client and has read the "asleep" state that the Assistant
        // constructor published.
        await(() -> notifications.getBusClient() != null && "asleep".equals(notifications.aiosState));
        notifications.publishMessage(new AIOSNotificationNode.Message("test.notify", new String[] {"first"}));
        notifications.publishMessage(new AIOSNotificationNode.Message("test.notify", new String[] {"second"}));
        // Only the first of the two queued messages may go out for the one asleep state. The pause
        // confirms that the second stays queued.
        await(() -> aios.received.size() == 1);
        Thread.sleep(200);
        assertEquals(Collections.singletonList("test.notify first"), aios.received);

        // A fresh "asleep" publish releases the next queued message.
        aios.bus.publish("keys.aios.state", "asleep");
        await(() -> aios.received.size() == 2);
        assertEquals("test.notify second", aios.received.get(1));
        // The listener must hear a start for each message sent, and one done between the two
        // starts.
        assertEquals(Arrays.asList("start", "done", "start"), heard);
    }
}
