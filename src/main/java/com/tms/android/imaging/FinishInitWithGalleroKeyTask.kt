package com.tms.android.imaging

/**
 * Runs the activity's Gallero key setup as a suspendable task.
 */
internal class FinishInitWithGalleroKeyTask(private val apiKey: String, private val activity: CreateImageActivity_NewUI) {
    suspend fun run() {
        activity.finishInitWithGalleroKey(apiKey)
    }
}
