package com.tms.android.io;

/**
 * A store of server replies, keyed by the request's full URL.
 */
public interface Cache {

    /**
     * The entry stored under the key, or null when there is none.
     */
    Entry get(String key);

    void put(String key, Entry entry);

    void remove(String key);

    /**
     * Removes every entry.
     */
    void clear();

    /**
     * One cached reply.
     */
    class Entry {
        /** The reply body as it came from the server. */
        public byte[] data;
    }
}
