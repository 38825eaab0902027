@file:JvmName("FileUtilKt")

package com.tms.android.lib

import android.util.Log
import java.io.FileOutputStream
import java.io.IOException

/**
 * As in writeToFileOutputStream, off must lie in 0..data.size, and the receiver is closed
 * afterwards.
 */
@Throws(IOException::class)
fun FileOutputStream.writeFile(data: ByteArray, off: Int = 0) {
    Log.i("FileOut writeFile ext", "Writing file.")
    // Writes the bytes from the offset to the end of the array
    try {
        this.write(data, off, data.size - off)

        this.flush()
    } finally {
        this.close()
    }
    Log.i("FileOut writeFile ext","File closed.")
}
