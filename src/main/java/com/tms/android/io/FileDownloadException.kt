package com.tms.android.io

/**
 * Custom exception class.
 */
class FileDownloadException(message: String) : RuntimeException(message)
