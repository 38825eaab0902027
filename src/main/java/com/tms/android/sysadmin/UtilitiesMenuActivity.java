/*
 * Shows the utilities menu, which currently holds one button that opens LockManagerActivity. The
 * button is styled with the utilities colour, a lock icon and white text, and is hidden when the
 * screen check rejects the lock manager screen name. One Intent is built up front and reused on
 * every click.
 */
package com.tms.android.sysadmin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.views.SubMenuButton;

public class UtilitiesMenuActivity extends LmeActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.btnApplicationLocks)
    SubMenuButton btnApplicationLocks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilities_menu);
        // Must follow setContentView so the bound views exist in the layout.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        // Load Resources
        int buttonBackground = getResources().getColor(R.color.appBarColorUtilities);

        // Application Locks
        btnApplicationLocks.setIcon(R.attr.menuIconLock);
        btnApplicationLocks.setBackgroundColor(buttonBackground);
        btnApplicationLocks.setTextColor(Color.WHITE);

        final Intent i = new Intent();
        // A hidden button cannot be tapped, so the click listener below only takes effect when the
        // screen is allowed.
        if (!ContextWrapper.META.isScreenAllowed("com.tms.client.lib.PanelLockManager")) {
            btnApplicationLocks.setVisibility((View.GONE));
        }
        btnApplicationLocks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target class is set on each click; the same Intent object is reused each
                // time.
                i.setClass(getApplicationContext(), LockManagerActivity.class);
                startActivity(i);
            }
        });
    }
}
