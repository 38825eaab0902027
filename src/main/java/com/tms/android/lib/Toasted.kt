/*
 * Shows a toast from any thread by launching it on a new main-thread coroutine scope, without
 * waiting for it to appear.
 */
package com.tms.android.lib

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.launch

class Toasted {
    companion object
    {
        @JvmStatic
        fun showAsync(context: Context, message: String, length: Int = Toast.LENGTH_LONG)
        {
            Util_K.main.launch {
                Toast.makeText(context, message, length).show()
            }
        }
    }
}
