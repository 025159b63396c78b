package com.ralnevan.android.sphybrid.command;

/**
 * Runs the command registered for the path of a sphybrid:// URL.
 */
public interface CommandExecutor {
	void register(String path, Command newCommand);

	void execute(String url) throws UnsupportedCommandException;

	/** The page side of every registered command. */
	String getJSInterfaces();
}
