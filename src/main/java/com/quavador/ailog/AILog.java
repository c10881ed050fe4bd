/*
 * Static logging front end that filters messages by a numeric level before handing them to BaseLog
 * or JsonLog. Each public method maps to a fixed type, from 1 for v up to 6 for a, and json uses
 * type 7. printLog drops any message whose type is below the current level, and JSON is shown only
 * when the level is 3 or lower. The level starts at 4 and getLogLevel refreshes it from a system
 * property, copying any changed value into BusClient.DEFAULT_LOGLEVEL. The Throwable overloads and
 * wtf call android.util.Log directly with no level check.
 */
package com.quavador.ailog;

import android.util.Log;

import com.quavador.aios.BusClient;

import java.lang.reflect.Method;

public class AILog extends Constant {

	/**
	 * A message of type t is shown only when t >= logLevel; with the default 4, w, e and a print
	 * while v, d and i are dropped.
	 */
	private static int logLevel = 4;
	public static String LOG_LEVEL_PROPERTY = "com.quavador.aios.log.level";

	/**
	 * Time in ms of the last property read; starting at 0 makes the first getLogLevel call read at
	 * once.
	 */
	private static long lastUpdate = 0;

	/**
	 * Reflection handles for SystemProperties.get(String, String), resolved on the first refresh
	 * and reused after that.
	 */
	private static Class<?> propertyClass;

	private static Method getMethod;

	public static void v(Object info) {
		if (info != null) {
			printLog(1, "", info.toString());
		}
	}

	public static void v(String tag, Object info) {
		if (info != null) {
			printLog(1, tag, info.toString());
		}
	}

	/**
	 * Unlike the Object overloads, a null info here still reaches printLog, which prints it as
	 * "(null)".
	 */
	public static void v(String tag, String info) {
		printLog(1, tag, info);
	}

	public static void d(Object info) {
		if (info != null) {
			printLog(2, "", info.toString());
		}
	}

	public static void d(String tag, Object info) {
		if (info != null) {
			printLog(2, tag, info.toString());
		}
	}

	/**
	 * Bypasses printLog, so the level filter does not apply; a null info logs nothing.
	 */
	public static void d(String tag, String info, Throwable tr) {
		if (info != null) {
			Log.d(tag, info, tr);
		}
	}

	public static void d(String tag, String info) {
		printLog(2, tag, info);
	}

	public static void i(Object info) {
		if (info != null) {
			printLog(3, "", info.toString());
		}
	}

	public static void i(String tag, Object info) {
		if (info != null) {
			printLog(3, tag, info.toString());
		}
	}

	public static void i(String tag, String info, Throwable tr) {
		if (info != null) {
			Log.i(tag, info, tr);
		}
	}

	public static void i(String tag, String info) {
		printLog(3, tag, info);
	}

	/**
	 * Each byte array is decoded with the platform default charset and appended on its own line
	 * labelled args[i], before printLog applies the level check.
	 */
	public static void i(String tag, String info, byte[]... args) {
		for (int i = 0; i < args.length; i++) {
			info += "\n" + "args[" + i + "]: " + new String(args[i]);
		}
		printLog(3, tag, info);
	}

	public static void w(Object info) {
		if (info != null) {
			printLog(4, "", info.toString());
		}
	}

	public static void w(String tag, Object info) {
		if (info != null) {
			printLog(4, tag, info.toString());
		}
	}

	public static void w(String tag, String info, Throwable tr) {
		if (info != null) {
			Log.w(tag, info, tr);
		}
	}

	public static void w(String tag, String info) {
		printLog(4, tag, info);
	}

	public static void e(Object info) {
		if (info != null) {
			printLog(5, "", info.toString());
		}
	}

	public static void e(String tag, Object info) {
		if (info != null) {
			printLog(5, tag, info.toString());
		}
	}

	public static void e(String tag, String info, Throwable tr) {
		if (info != null) {
			Log.e(tag, info, tr);
		}
	}

	public static void e(String tag, String info) {
		printLog(5, tag, info);
	}

	public static void a(Object info) {
		if (info != null) {
			printLog(6, "", info.toString());
		}
	}

	public static void a(String tag, Object info) {
		if (info != null) {
			printLog(6, tag, info.toString());
		}
	}

	public static void wtf(String tag, String info) {
		if (info != null) {
			Log.wtf(tag, info);
		}
	}

	public static void wtf(String tag, Throwable tr) {
		if (tr != null) {
			Log.wtf(tag, tr);
		}
	}

	public static void wtf(String tag, String info, Throwable tr) {
		if (tr != null) {
			Log.wtf(tag, info, tr);
		}
	}

	public static void a(String tag, String info) {
		printLog(6, tag, info);
	}

	public static void json(String jsonFormat) {
		printLog(7, "", jsonFormat);
	}
	
	public static void json(String tag, String jsonFormat) {
		printLog(7, tag, jsonFormat);
	}

	private static synchronized void printLog(int type, String tag, String info) {
		// Type 7 passes only when the level is 3 or lower; other types pass when type >= level, so
		// with level 4, i (3) is dropped but w (4) is kept.
		if ((type == 7 && getLogLevel() > 3)
				|| (getLogLevel() > type)) {
			return;
		}
		String msg = info == null ? "(null)" : info;
		String headString = "";
		switch (type) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				BaseLog.printDefault(type, tag, headString + msg);
				break;
			case 7:
				JsonLog.printJson(tag, msg, headString);
		}
	}

	public static int getLogLevel() {
		// The property is read only while the level is above 1; once it becomes 1 or lower, it is
		// never re-read and that value stays.
		if (logLevel > 1) {
			long now = System.currentTimeMillis();
			// At most one read per 10 seconds; lastUpdate is set before the try, so a failed read
			// also waits 10 s before the next attempt.
			if (now - lastUpdate > 10000) {
				lastUpdate = now;
				try {
					if(propertyClass == null || getMethod == null) {
						propertyClass = Class.forName("android.os.SystemProperties");
						getMethod =	propertyClass.getMethod("get", new Class[] {
						String.class, String.class });
					}
					// The current level is passed as the default, so an unset property keeps it; a
					// non-numeric value throws NumberFormatException, which the catch below
					// handles, leaving the level unchanged.
					int value = Integer
							.valueOf((String) getMethod.invoke(propertyClass, new Object[] {
							LOG_LEVEL_PROPERTY,
							String.valueOf(logLevel) }));

					if (value != logLevel) {
						logLevel = value;
						BusClient.DEFAULT_LOGLEVEL = logLevel;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return logLevel;
	}
}
