package com.quavador.ailog;

import android.util.Log;

/**
 * Prints a message at the android.util.Log priority that matches an AILog level.
 */
public class BaseLog {

	/**
	 * AILog levels 1 (verbose) to 6 (assert) are one below Log.VERBOSE (2) to Log.ASSERT (7).
	 */
	public static void printDefault(int type, String tag, String msg) {
		// Example: AILog level 4 (warn) prints at priority 5, which is Log.WARN.
		Log.println(type + 1, tag, msg);
	}
}
