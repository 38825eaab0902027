/*
 * Builds the mobile comm submenu. It sets the layout, binds the two SubMenuButtons, gives both the
 * same background colour and white text, and then checks each button's screen permission on the
 * shared ContextWrapper.META. A permitted button gets a listener that starts its list activity,
 * and a refused one is hidden. The layout must be set before binding, and binding must happen
 * before the buttons are touched.
 */
package com.tms.android.mc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.views.SubMenuButton;
import com.tms.android.models.Permissions;

/**
 * Menu of the mobile comm screens: messages opens McMessageListActivity and truck positions opens
 * McPositionListActivity. Each button is shown only when the user may open its screen.
 */
public class McMenuActivity extends LmeActivity {
    /**
     * Passed with the layout to LmeActivity's three-argument setContentView.
     */
    public final String functionalArea = "O";

    @BindView(R.id.btnMcMessages)
    SubMenuButton btnMessages;
    @BindView(R.id.btnMcPositions)
    SubMenuButton btnPositions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mc_menu, false, functionalArea);
        setTitle(R.string.mc_menu_title);
        // Must follow setContentView, because the required views are looked up in the window and
        // binding throws if they are not there yet.
        ButterKnife.bind(this);

        // Read once and applied to both buttons, so the menu matches the mobile comm app bar
        // colour.
        int backgroundColor = getResources().getColor(R.color.appBarColorMobileComm);

        btnMessages.setIcon(R.attr.menuIconMessage);
        btnMessages.setBackgroundColor(backgroundColor);
        btnMessages.setTextColor(Color.WHITE);

        btnPositions.setIcon(R.attr.menuIconPosition);
        btnPositions.setBackgroundColor(backgroundColor);
        btnPositions.setTextColor(Color.WHITE);

        // The main menu shows this screen's button when either screen is allowed.
        if (ContextWrapper.META.isScreenAllowed(Permissions.MC_MESSAGE_SCREEN)) {
            btnMessages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), McMessageListActivity.class));
                }
            });
        } else {
            // GONE, not INVISIBLE, so the hidden button leaves no blank space and the remaining
            // one moves up.
            btnMessages.setVisibility(View.GONE);
        }

        // Checked independently of the messages permission, so any combination of the two buttons
        // can be shown, including neither.
        if (ContextWrapper.META.isScreenAllowed(Permissions.MC_POSITION_SCREEN)) {
            btnPositions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), McPositionListActivity.class));
                }
            });
        } else {
            btnPositions.setVisibility(View.GONE);
        }
    }
}
