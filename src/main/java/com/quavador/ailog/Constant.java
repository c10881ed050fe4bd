package com.quavador.ailog;

/**
 * Values shared by the log printers.
 */
public class Constant {

	/**
	 * Placed between the header and the JSON body.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Spaces per nesting level in printed JSON.
	 */
	public static final int JSON_INDENT = 4;
}
