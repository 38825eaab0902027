package com.tms.android.lib

/**
 * If an action needs to be taken after a metadata refresh, implement this interface.
 */
interface AfterMetadataRefreshHandler {
    fun ifSuccessAction()
    fun ifFailureAction()
    /**
     * The exception may be null, so implementations must allow for none.
     */
    fun ifErrorAction(e: java.lang.Exception?)
}
