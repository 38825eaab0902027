/*
 * Shows the no-connection layout; the activity has no other logic.
 */
package com.tms.android.general;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tms.android.R;

public class NoConnectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
    }
}
