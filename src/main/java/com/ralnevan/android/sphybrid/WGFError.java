/*
 * Carries an error for the page as a code and a description that are fixed once built. It is built
 * directly or by copying the two fields of a PlatformError. toString gives "WGFError(code):
 * description".
 */
package com.ralnevan.android.sphybrid;

import jp.obtarel.platform.PlatformError;

/**
 * An error reported to the page: a code and a description, either given or taken over from a
 * platform error.
 */
public class WGFError {
	private int code;
	private String description;

	public WGFError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public WGFError(PlatformError error) {
		this(error.getCode(), error.getDescription());
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "WGFError(" + code + "): " + description;
	}
}
