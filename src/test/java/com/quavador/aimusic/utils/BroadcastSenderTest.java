/*
 * Drives each send method of the BroadcastSender singleton against the application. It then reads
 * back, in send order, the intents Robolectric recorded and checks which extras each carries.
 * Finally it checks that sendDelayed records nothing at once and that its intent later appears as
 * the seventh.
 */
package com.quavador.aimusic.utils;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.quavador.TestSupport.app;
import static com.quavador.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroadcastSenderTest {

    @Test
    public void sendsEachKindOfBroadcast() throws Exception {
        Application app = app();
        BroadcastSender sender = BroadcastSender.getInstance(app);
        sender.send("a.string", "k", "v");
        // An empty string value is expected to leave the intent with no extras at all (getExtras
        // is null at index 1). Likewise, sendWithExtras must drop the empty string under k while
        // keeping the int under n.
        sender.send("a.bare", "k", "");
        sender.sendWithBoolean("a.boolean", "b", true);
        sender.sendWithInt("a.int", "i", 7);
        // sendKeyStatus writes under the fixed extra names key and status, not names given by the
        // caller.
        sender.sendKeyStatus("a.key", 3, true);
        sender.sendWithExtras("a.two", "k", "", "n", 5);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("v", sent.get(0).getStringExtra("k"));
        assertNull(sent.get(1).getExtras());
        assertTrue(sent.get(2).getBooleanExtra("b", false));
        assertEquals(7, sent.get(3).getIntExtra("i", 0));
        assertEquals(3, sent.get(4).getIntExtra("key", 0));
        assertTrue(sent.get(4).getBooleanExtra("status", false));
        assertFalse(sent.get(5).hasExtra("k"));
        assertEquals(5, sent.get(5).getIntExtra("n", 0));

        sender.sendDelayed("a.later", "k", "v", 300);
        // Straight after sendDelayed with a delay of 300 the count must still be six. await then
        // polls until the seventh intent is recorded.
        assertEquals(6, shadowOf(app).getBroadcastIntents().size());
        await(() -> shadowOf(app).getBroadcastIntents().size() == 7);
        assertEquals("a.later", shadowOf(app).getBroadcastIntents().get(6).getAction());
    }
}
