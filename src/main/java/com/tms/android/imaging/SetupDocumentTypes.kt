/*
 * Prepares document types: decides whether the load is empty, waits for empty-load handling to
 * finish, sets up the empty-move spinner, then fills image types.
 */
package com.tms.android.imaging

import com.tms.android.lib.Util

import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

suspend fun CreateImageActivity_NewUI.setupDocumentTypesAsync() {
    coroutineScope {
        setIsEmptyLoad(parentRowMovement)
        val handleEmptyLoadAsyncJob: Job = launch { handleEmptyLoadAsync() }
        handleEmptyLoadAsyncJob.join()
    }
    setupEmptyMoveSpinner()
    if (isEmptyLoad) fillImageTypesAsync() else {
        // Non-empty loads need a parent row ID; without one, clicking the error dialog closes the
        // activity.
        if (parentRowId == null) {
            Util.showDialogError(
                mContext,
                "Unable to populate document types because no parent row ID was passed. Please contact your support representative.",
            ) { _, _ -> finish() }
        } else {
            fillImageTypesAsync()
        }
    }
}
