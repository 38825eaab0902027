package com.tms.android.imaging

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

suspend fun CreateImageActivity_NewUI.putImagesAndFeedbackAsync() {
    mProgressDialog?.showAsync()
    val sendImagesForEachDoctypeJob: Job = main.launch { sendImagesForEachDoctype() }
    // Joining makes sure all images are sent before feedback is sent and the progress dialog is
    // dismissed.
    sendImagesForEachDoctypeJob.join()
    /*Once the images have been sent, send the Feedback message and
            notification if the current user is a driver.*/
    mCurrentUser?.let {
        // A null user or a non-driver skips feedback sending but still gets the feedback dialog.
        if (it.isDriver()) {
            sendFeedbackMessageAsync()
            sendFeedbackNotification()
        }
    }
    mProgressDialog?.dismissAsync()
    giveFeedbackDialog()
}
