/*
 * Lazily created singleton holding a public static cookie string and the header names Cookie and
 * Set-Cookie. addSessionCookie and checkSessionCookie have empty bodies and leave the given header
 * map untouched.
 */
package vn.com.mimenix.clipvn.request;

import java.util.Map;

public class NativeKeepSession {
	private static NativeKeepSession _instance;
	private static final String COOKIE_KEY = "Cookie";
    private static final String SET_COOKIE_KEY = "Set-Cookie";
    public static String cookies = "";
    
    public static NativeKeepSession get() {
    	if (_instance == null) {
    		synchronized (NativeKeepSession.class) {
    			if (_instance == null) {
    				_instance = new NativeKeepSession();
    			}
			}
    	}
    	return _instance;
    }
    
	public void addSessionCookie(Map<String, String> headers) {
    }
    
    public void checkSessionCookie(Map<String, String> headers) {
    }
}
