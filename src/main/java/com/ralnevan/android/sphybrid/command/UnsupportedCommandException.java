/*
 * A checked exception whose message is "unsupported command: " followed by the full URL that no
 * command matched.
 */
package com.ralnevan.android.sphybrid.command;

/**
 * Thrown for a sphybrid:// URL whose path no command is registered for.
 */
public class UnsupportedCommandException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnsupportedCommandException(String url) {
		super("unsupported command: " + url);
	}
}
