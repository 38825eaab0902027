/*
 * Top-level copies of FirebaseUtil's two fireEvent overloads, exposed to Java as static
 * FirebaseUtilKt methods. Each call fetches FirebaseAnalytics for the given Context, so a non-null
 * Context is required.
 */
@file:JvmName("FirebaseUtilKt")

package com.tms.android.lib

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

fun fireEvent(context: Context, event: String, func: (Bundle) -> Unit) {
    FirebaseUtil.mLog.info("Sending Firebase Analytics Event: $event")
    val bundle = Bundle()
    func(bundle)
    FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
}

fun fireEvent(context: Context, event: String, bundle: Bundle? = null) {
    FirebaseUtil.mLog.info("Sending Firebase Analytics Event: $event")
    FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
}
