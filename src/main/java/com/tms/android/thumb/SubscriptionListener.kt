/*
 * Callback fired once a subscribed key receives a Thumb in CachedThumbMap.
 */
package com.tms.android.thumb

interface SubscriptionListener {
    fun onThumbPublished()
}
