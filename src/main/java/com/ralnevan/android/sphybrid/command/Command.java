/*
 * Declares one native command. Its name selects it, getJSInterface supplies the page-side script,
 * and execute receives the calling activity and the URL's parameters keyed by name.
 */
package com.ralnevan.android.sphybrid.command;

import java.util.Map;

import jp.obtarel.dot.Dot;

/**
 * A native function the page calls through a sphybrid:// URL whose path is the command's name.
 */
public interface Command {
	/** The URL path, e.g. "/purchase_item". */
	String getName();

	/** The script that defines the page side (window.sphybrid.*) of this command. */
	String getJSInterface();

	void execute(Dot activity, Map<String, String> params);
}
