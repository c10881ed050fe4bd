/*
 * Checks that AILog prints only messages at or above the level read from a system property, and
 * that json output comes out indented.
 */
package com.quavador.ailog;

import android.util.Log;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AILogTest {

    /**
     * Zeroes lastUpdate before the override so each run starts from the same state, whatever the
     * previous level was.
     */
    private static List<String> logsAt(int level) {
        ReflectionHelpers.setStaticField(AILog.class, "lastUpdate", 0L);
        ShadowSystemProperties.override(AILog.LOG_LEVEL_PROPERTY, String.valueOf(level));
        ShadowLog.clear();
        AILog.v("T", "verbose");
        AILog.d("T", "debug");
        AILog.w("T", "warn");
        AILog.e("T", "error");
        AILog.json("T", "{\"a\":1}");
        return ShadowLog.getLogsForTag("T").stream().map(item -> item.type + " " + item.msg).collect(Collectors.toList());
    }

    @Test
    public void logsFromTheLevelSetUpAndPrettyPrintsJson() {
        // AILog level 4 keeps warn and error, 5 keeps only error, and 2 adds debug and json;
        // verbose, at level 1, is never printed at these thresholds.
        assertEquals(List.of(Log.WARN + " warn", Log.ERROR + " error"), logsAt(4));
        assertEquals(List.of(Log.ERROR + " error"), logsAt(5));
        List<String> debug = logsAt(2);
        assertEquals(List.of(Log.DEBUG + " debug", Log.WARN + " warn", Log.ERROR + " error"), debug.subList(0, 3));
        // The json message has an empty header, so it begins with the line separator, followed by
        // the object at four-space indent.
        assertEquals(Log.INFO + " \n{\n    \"a\": 1\n}", debug.get(3));
    }
}
