package com.tms.android.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tms.android.lib.ContextWrapper;

/**
 * Runs on the main thread, so list screens can post to it from worker threads. Any message sent
 * to it (list screens send 0 when a search found nothing) tells the user the list is empty.
 */
public class EmptyListHandler extends Handler {

    public EmptyListHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (ContextWrapper.CONTEXT != null) {
            Toast.makeText(ContextWrapper.CONTEXT, "No records found.", Toast.LENGTH_SHORT).show();
        }
    }
}
