/*
 * Defines a keyed store for cached responses, with Entry holding the body, an etag, the server
 * date, the response headers and two expiry times. Both checks compare against
 * System.currentTimeMillis, so ttl and softTtl are absolute epoch times. An entry can need a
 * refresh (softTtl passed) while it is not yet expired (ttl still ahead).
 */
package vn.com.mimenix.clipvn.voley;

import java.util.Collections;
import java.util.Map;

public interface Cache {
    Entry get(String key);

    void put(String key, Entry entry);

    void initialize();

    void invalidate(String key, boolean fullExpire);

    void remove(String key);

    void clear();

    /**
     * responseHeaders starts as an empty immutable map, so it is never null unless a caller
     * assigns null.
     */
    public static class Entry {
        public byte[] data;

        public String etag;

        public long serverDate;

        public long ttl;

        public long softTtl;

        public Map<String, String> responseHeaders = Collections.emptyMap();

        public boolean isExpired() {
            return this.ttl < System.currentTimeMillis();
        }

        public boolean refreshNeeded() {
            return this.softTtl < System.currentTimeMillis();
        }
    }
}
