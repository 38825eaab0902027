/*
 * Builds the error text shown when a data operation fails, from either an HTTP status or a caught
 * exception.
 */
package com.tms.android.io

import com.tms.android.lib.Util

fun buildHttpCodeMessage(operationDescr: String?, httpCode: Int, httpMessage: String?, httpBody: String?): String {
    // Example: a null description, 404, "Not Found" and an empty body give "Unable to load
    // data.\n\nError 404 Not Found."
    return "Unable to ${operationDescr ?: "load data"}.\n\n" +
            (if (Util.isEmptyString(httpBody)) "" else "$httpBody ") +
            "Error $httpCode${(if (Util.isEmptyString(httpMessage)) "" else " $httpMessage")}."
}

fun buildExceptionMessage(operationDescr: String?, exception: Exception): String {
    return "Unable to ${operationDescr ?: "load data"}.\n\n" +
            (if (Util.isEmptyString(exception.message)) "$exception" else exception.message)
}
