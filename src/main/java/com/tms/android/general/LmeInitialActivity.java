package com.tms.android.general;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity for the screens shown before sign-in (disclosure, credential choice, SCAC and
 * PIN entry). Unlike LmeActivity it has no toolbar, drawer or offline indicator: each screen sets
 * its own layout with the plain setContentView.
 */
public class LmeInitialActivity extends AppCompatActivity {
}
