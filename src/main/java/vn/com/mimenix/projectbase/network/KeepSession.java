/*
 * The cookie lives in a static field, so every request shares one value: checkSessionCookie stores
 * it from response headers and addSessionCookie adds it to outgoing ones.
 */
package vn.com.mimenix.projectbase.network;

import android.text.TextUtils;

import java.util.Map;

/**
 * Process-wide singleton holding the session cookie: it is taken from a response's Set-Cookie and
 * sent back as Cookie on the following requests.
 */
public class KeepSession {
    private static KeepSession _instance;
    private static final String COOKIE_KEY = "Cookie";
    private static final String SET_COOKIE_KEY = "Set-Cookie";
    public static String cookies = "";

    public static KeepSession get() {
        if (_instance == null) {
            synchronized (KeepSession.class) {
                if (_instance == null) {
                    _instance = new KeepSession();
                }
            }
        }
        return _instance;
    }

    /**
     * Adds the kept cookie to the request headers, after any cookie already there.
     */
    public void addSessionCookie(Map<String, String> headers) {
        // Nothing is added before a Set-Cookie has been seen.
        if (TextUtils.isEmpty(cookies)) {
            return;
        }
        String cookie = headers.get(COOKIE_KEY);
        // An existing Cookie header is kept and the session cookie appended, e.g. "a=1" becomes
        // "a=1; SID=x".
        headers.put(COOKIE_KEY, TextUtils.isEmpty(cookie) ? cookies : cookie + "; " + cookies);
    }

    /**
     * Keeps the name=value part of the response's Set-Cookie header, if it has one.
     */
    public void checkSessionCookie(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Header names match regardless of case; an empty value leaves the previous cookie in
            // place.
            if (SET_COOKIE_KEY.equalsIgnoreCase(header.getKey()) && !TextUtils.isEmpty(header.getValue())) {
                // Attributes after the first ";" are dropped, e.g. "SID=x; Path=/; HttpOnly" keeps
                // "SID=x"; with several matching headers the last one iterated wins.
                cookies = header.getValue().split(";")[0].trim();
            }
        }
    }
}
