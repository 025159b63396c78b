/*
 * showCustomViewCrouton has an empty body, so calling it changes nothing.
 */
package vn.com.mimenix.clipvn.request;

import vn.com.mimenix.clipvn.base.NativeActivityBase;

public class NativeCrountonUtils {
	public static void showCustomViewCrouton(NativeActivityBase activityBase, String errorMessage) {
	}
}
