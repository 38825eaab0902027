package com.tms.android;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The app's settings screen (tech support menu, Preferences). It edits the default shared
 * preferences that the rest of the app reads, such as the server address "url", the router
 * address "ws_url" and the connection "timeout", as laid out in res/xml/preferences.xml.
 */
public class Preferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
