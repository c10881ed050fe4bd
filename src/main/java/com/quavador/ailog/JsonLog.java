/*
 * Indents JSON text four spaces when it starts with { or [ and parses; any other text, or text
 * that fails to parse, is kept as it is. The result is logged at AILog level 3 under the header
 * line.
 */
package com.quavador.ailog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prints JSON text indented, one value per line.
 */
public class JsonLog {

	public static void printJson(String tag, String msg, String headString) {
		String message;
		try {
			if (msg.startsWith("{")) {
				message = new JSONObject(msg).toString(Constant.JSON_INDENT);
			} else if (msg.startsWith("[")) {
				message = new JSONArray(msg).toString(Constant.JSON_INDENT);
			} else {
				message = msg;
			}
		} catch (JSONException e) {
			message = msg;
		}
		// BaseLog adds one, so level 3 is printed as Log.INFO, as AILogTest expects for json.
		BaseLog.printDefault(3, tag, headString + Constant.LINE_SEPARATOR + message);
	}
}
