/*
 * Top-level helpers for checking the current user's driver role, reading and editing default
 * shared preferences through callbacks, null-checking several values at once, and converting
 * between files, bitmaps and byte arrays. The preference helpers log each access and run the
 * callback only when a preferences object is returned.
 */
package com.tms.android.lib

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.preference.PreferenceManager
import com.tms.android.models.RowUsers
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Runs func with the current user and returns true only when a user exists and is a driver;
 * otherwise func is skipped and false is returned.
 */
fun whenCurrentUserIsDriver(func: (RowUsers) -> Unit) :  Boolean
{
    RowUsers.getCurrentUser()?.let {
        if (it.isDriver())
        {
            func(it)
            return true
        }
    }

    return false
}

fun editSharedPreferences(context: Context, func: (SharedPreferences.Editor) -> Unit)
{
    Util_K.mLog.info("Opening and Editing SharedPreferences")

    PreferenceManager.getDefaultSharedPreferences(context)?.let {
        it.edit()?.let {
            func(it)
            // Changes made by func are committed only here, after it returns, and apply writes
            // them asynchronously.
            it.apply()
        }
    }
}


fun getSharedPreferences(context: Context, func: (SharedPreferences) -> Unit)
{
    Util_K.mLog.info("Opening and Getting SharedPreferences")

    PreferenceManager.getDefaultSharedPreferences(context)?.let {
        func(it)
    }
}

/**
 * closure runs only when no element is null, getting them in order; for (1, null) nothing runs.
 */
fun <T>letMany(vararg elements: T?, closure: (List<T>) -> Unit) {
    if (elements.all { it != null }) {
        closure(elements.filterNotNull())
    }
}

/**
 * closure returns Nothing, so it must throw or jump out; reaching the return means every element
 * was non-null.
 */
fun <T>guardMany(vararg elements: T?, closure: () -> Nothing): List<T> {
    if (elements.all { it != null }) {
        // all not null
    } else {
        closure()
    }

    return elements.filterNotNull()
}

// Extension function to convert a bitmap to a byte array
fun Bitmap.toByteArray(compressionType: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG, quality: Int = 100): ByteArray {
    val outputStream = ByteArrayOutputStream()
    this.compress(compressionType, quality, outputStream)
    return outputStream.toByteArray()
}

fun File.toBitmap(): Bitmap? {
    return BitmapFactory.decodeFile(this.absolutePath)
}
/**
 * Returns true for empty or whitespace-only text such as three spaces.
 */
fun String.isNullOrEmpty():Boolean{
    return this.isBlank()
}

fun getCurrentUser(): RowUsers? { return RowUsers.getCurrentUser() }
fun currentUserIsNull() : Boolean { return (getCurrentUser() == null)}
/**
 * Both the early check and the ?: fallback give false when no user is set.
 */
fun currentUserIsDriver() : Boolean
{
    if ( currentUserIsNull() ) return false

    return getCurrentUser()?.isDriver() ?: false
}
