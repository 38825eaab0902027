/*
 * Builds a CRM menu with two sub-menu buttons that share one background colour and white text.
 * Each button stays only when the screen permission check accepts its screen name; a click then
 * opens the prospect search or the call list activity, otherwise the button is hidden. Pressing
 * back leaves the menu and starts the imported root activity, clearing the task above it.
 */
package com.tms.android.crm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.views.SubMenuButton;

public class CRMMenuActivity extends LmeActivity {
    @BindView(R.id.btnProspects)
    SubMenuButton btnProspects;

    @BindView(R.id.btnCallList)
    SubMenuButton btnCallList;

    /**
     * Method has the functionality required to run when the activity is created.
     *
     * @param savedInstanceState - The data most recently supplied in {@link #onSaveInstanceState}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_crm_menu, false, functionalArea);
        // Binding has to follow setContentView, because the generated binding looks the buttons up
        // in the inflated window and fails when one is missing.
        ButterKnife.bind(this);

        int backgroundColor = getResources().getColor(R.color.appBarColorCustomer);

        // set the sub menu buttons parameters
        btnProspects.setIcon(R.attr.menuIconProspect);
        btnProspects.setBackgroundColor(backgroundColor);
        btnProspects.setTextColor(Color.WHITE);

        btnCallList.setIcon(R.attr.menuIconCallList);
        btnCallList.setBackgroundColor(backgroundColor);
        btnCallList.setTextColor(Color.WHITE);

        // One Intent is shared by both click listeners; each listener resets its target class
        // before starting it, so an earlier click never carries its target into a later one.
        final Intent intent = new Intent();

        // prospects screen
        if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.crm.EntryProspect")) {
            btnProspects.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent.setClass(getApplicationContext(), ProspectSearchActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            // Remove the button menu
            btnProspects.setVisibility(View.GONE);
        }

        // sales planning (call list) screen
        if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.crm.PanelSalesPlanning")) {
            btnCallList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent.setClass(getApplicationContext(), CallListActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            // Remove the button menu
            btnCallList.setVisibility(View.GONE);
        }
    }

    /**
     * Passed to setContentView in onCreate; as a final field with a constant initializer it is
     * already set when onCreate runs, even though it is declared below it.
     */
    public final String functionalArea = "C";


    /**
     * Method has the functionality to run when back button is pressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(this, LoadMaster.class);
        // CLEAR_TOP closes any activities above an existing instance of the root activity, and
        // finish() then closes this menu as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }
}
