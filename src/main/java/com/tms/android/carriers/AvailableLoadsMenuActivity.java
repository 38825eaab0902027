/*
 * Shows the Available Loads menu, where two SubMenuButtons each open AvailableLoadsSearch through
 * one shared Intent. The state-search button sends isStateSearch as TRUE and the ship-radius
 * button sends it as FALSE.
 */
package com.tms.android.carriers;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tms.android.R;
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.views.SubMenuButton;

/**
 * Activity for the Available Loads menu.
 */

public class AvailableLoadsMenuActivity extends LmeCarrierActivity {
    /**
     * Passed to setContentView as the functional area for this screen.
     */
    public final String functionalArea = "D";


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Uses the LmeCarrierActivity overload that also takes FALSE and functionalArea along with
        // the layout.
        setContentView((R.layout.activity_available_loads_menu), FALSE, functionalArea);

        // Set the icons for the available loads menu
        SubMenuButton btnState = (SubMenuButton)findViewById(R.id.btnStateSearch);

        btnState.setIcon(R.attr.menuIconMap);

        SubMenuButton btnShip = (SubMenuButton)findViewById(R.id.btnShipRadius);

        btnShip.setIcon(R.attr.menuIconPosition);

        // Both listeners reuse this one Intent, and each click overwrites isStateSearch just
        // before startActivity, so the flag sent always matches the button pressed.
        final Intent intent = new Intent();
        intent.setClass(getApplicationContext(), AvailableLoadsSearch.class);

        btnState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("isStateSearch", TRUE);
                startActivity(intent);
            }
        });

        btnShip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("isStateSearch", FALSE);
                startActivity(intent);
            }
        });
    }
}
