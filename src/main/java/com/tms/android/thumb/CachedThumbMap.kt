/*
 * Caches Thumb objects by key in a HashMap and lets one listener per key wait for that key's
 * value. Storing a non-null Thumb through put notifies and then drops that key's listener, so each
 * subscription fires at most once. clear empties both the cache and the pending listeners.
 */
package com.tms.android.thumb

import java.util.HashMap

class CachedThumbMap: HashMap<String, Thumb?>() {

    private val subscriptionMap = HashMap<String, SubscriptionListener>()

    override fun containsKey(key: String): Boolean {
        return super.containsKey(key)
    }

    override fun containsValue(thumb: Thumb?): Boolean {
        return super.containsValue(thumb)
    }

    override val entries: MutableSet<MutableMap.MutableEntry<String, Thumb?>>
        get() = super.entries

    override operator fun get(key: String): Thumb? {
        return super.get(key)
    }

    override fun getOrDefault(key: String, defaultValue: Thumb?): Thumb? {
        return super.getOrDefault(key, defaultValue)
    }

    override val keys: MutableSet<String>
        get() = super.keys

    override val size: Int
        get() = super.size

    override val values: MutableCollection<Thumb?>
        get() = super.values

    /**
     * Storing null never publishes, so a subscriber keeps waiting until a real Thumb arrives for
     * its key.
     */
    override fun put(key: String, value: Thumb?): Thumb? {
        val putResponse = super.put(key, value)
        if (value != null) {
            publish(key)
        }
        return putResponse
    }

    override fun remove(key: String): Thumb? {
        return super.remove(key)
    }

    override fun remove(key: String, value: Thumb?): Boolean {
        return super.remove(key, value)
    }

    /**
     * Subscribe to publication for objects set in the thumb cache.
     */
    fun subscribe(key: String, listener: SubscriptionListener) {
        // A second subscribe for the same key replaces the earlier listener, which is then never
        // called.
        subscriptionMap[key] = listener
    }

    fun isSubscribed(key: String): Boolean {
         return subscriptionMap.containsKey(key)
    }

    /**
     * Publish/post event of Thumb object availability in the cache.
     */
    private fun publish(key: String) {
        subscriptionMap[key]?.onThumbPublished()
        // Removing the listener after the callback makes the subscription one-shot, so a later put
        // for the same key notifies nobody.
        subscriptionMap.remove(key)
    }

    override fun clear() {
        super.clear()
        subscriptionMap.clear()
    }
}
