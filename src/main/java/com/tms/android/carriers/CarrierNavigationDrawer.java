/*
 * Side navigation drawer for carrier screens: tapping one of its menu items closes the drawer and
 * starts the activity that matches the item. Its protected methods hide the items that the global
 * permission metadata forbids, fill a header with the current user's name and email, and check the
 * item that belongs to the hosting activity. Only the constructor that takes attributes registers
 * the tap listener. Checked state is kept in sCurrentItem rather than through the listener's
 * return value.
 */
package com.tms.android.carriers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.models.RowUsers;
import com.tms.android.views.LmeNavigationDrawer;

public class CarrierNavigationDrawer extends LmeNavigationDrawer {
    /**
     * Shared by every item. The drawers close first so none stays open over the new screen, then a
     * new explicit intent starts the chosen activity from mContext.
     */
    private NavigationView.OnNavigationItemSelectedListener mNavigationItemSelectedListener =
            new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    mDrawerLayout.closeDrawers();

                    // An item id that matches none of these eight cases only closes the drawer.
                    switch (menuItem.getItemId()) {
                        case R.id.availableLoads: {
                            Intent intent = new Intent();
                            intent.setClass(mContext, AvailableLoadsMenuActivity.class);
                            mContext.startActivity(intent);

                            break;

                        }
                        case R.id.availableTractors: {
                            Intent intent = new Intent();
                            intent.setClass(mContext, AvailableTractorsListActivity.class);
                            mContext.startActivity(intent);

                            break;

                        }
                        case R.id.equipmentPreferences: {
                            Intent intent = new Intent();
                            intent.setClass(mContext, EquipmentPrefsListActivity.class);
                            mContext.startActivity(intent);

                            break;

                        }
                        case R.id.myLoads: {
                            Intent intent = new Intent();
                            intent.setClass(mContext, MovementsListActivity.class);
                            mContext.startActivity(intent);

                            break;
                        }
                        case R.id.offeredLoads: {
                            Intent intent = new Intent();
                            intent.setClass(mContext, OfferedLoadsListActivity.class);
                            mContext.startActivity(intent);

                            break;

                        }
                        case R.id.osd: {
                            Intent intent = new Intent();
                            intent.setClass(mContext, CarrierOsdListActivity.class);
                            mContext.startActivity(intent);

                            break;

                        }
                        case R.id.preferredLanes: {
                            Intent intent = new Intent();
                            intent.setClass(mContext, LanePrefsListActivity.class);
                            mContext.startActivity(intent);

                            break;

                        }
                        case R.id.settlementSummary: {
                            Intent intent = new Intent();
                            intent.setClass(mContext, CarrierPayrollListActivity.class);
                            mContext.startActivity(intent);

                            break;

                        }
                    }

                    // Returning false tells NavigationView not to show the tapped item as
                    // selected. setCheckedItem manages the checked state instead.
                    return false;

                }

            };

    /**
     * This constructor does not register the item listener, so taps on a drawer built this way
     * start no activity.
     */
    public CarrierNavigationDrawer(Context context) {
        super(context);
    }

    public CarrierNavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Drawers inflated from a layout use this constructor, so for them taps are routed through
        // the listener above.
        setNavigationItemSelectedListener(mNavigationItemSelectedListener);

    }


    /** Protected Methods **/
    protected void setButtonsVisible() {
        // Items are hidden only when metadata exists and denies them; with META null every item
        // stays visible. These are the same screen and item pairs that the menu activity checks
        // for its lanes and equipment buttons.
        if (ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "gridLanes")) {
            getMenu().findItem(R.id.preferredLanes).setVisible(false);

        }

        if (ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "tPanelCarrierEquipment:equipmentGrid")) {
            getMenu().findItem(R.id.equipmentPreferences).setVisible(false);

        }

    }

    /**
     * Inflates and adds a new header on each call. With no current user, the name shows the
     * no_user string and the email view keeps its layout text.
     */
    protected void setHeaderValues() {
        // Inflate header on the navigation drawer
        View headerView = inflateHeaderView(R.layout.drawer_header);
        TextView username = headerView.findViewById(R.id.username);
        username.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        TextView email = headerView.findViewById(R.id.email);

        // Update the header values
        if (RowUsers.getCurrentUser() != null) {
            username.setText(RowUsers.getCurrentUser().get("name"));
            email.setText(RowUsers.getCurrentUser().get("email_address"));

        } else {
            username.setText(R.string.no_user);

        }

    }


    /** Protected Methods **/
    protected void setCheckedItem() {
        // sCurrentItem still holds the id checked last time, so that item is unchecked first.
        // findItem returns null for an id this menu lacks, such as -1, and the null check skips
        // it.
        MenuItem item = getMenu().findItem(sCurrentItem);
        if (item != null) {
            item.setChecked(false);
        }

        // Reset to -1 so that a host activity matching none of the cases below leaves no item
        // checked. The first instanceof test that matches wins.
        sCurrentItem = -1;

        // Select the menu item that matches the hosting activity
        if (mContext instanceof MovementsListActivity) {
            sCurrentItem = R.id.myLoads;
        } else if (mContext instanceof AvailableLoadsMenuActivity) {
            sCurrentItem = R.id.availableLoads;
        } else if (mContext instanceof AvailableTractorsListActivity) {
            sCurrentItem = R.id.availableTractors;
        } else if (mContext instanceof OfferedLoadsListActivity) {
            sCurrentItem = R.id.offeredLoads;
        } else if (mContext instanceof LanePrefsListActivity) {
            sCurrentItem = R.id.preferredLanes;
        } else if (mContext instanceof EquipmentPrefsListActivity) {
            sCurrentItem = R.id.equipmentPreferences;
        } else if (mContext instanceof CarrierOsdListActivity) {
            sCurrentItem = R.id.osd;
        } else if (mContext instanceof CarrierPayrollListActivity) {
            sCurrentItem = R.id.settlementSummary;

        }

        // Example: when hosted by CarrierOsdListActivity, sCurrentItem becomes R.id.osd and that
        // item is checked. When hosted by any other activity, findItem(-1) returns null and
        // nothing is checked.
        item = getMenu().findItem(sCurrentItem);
        if (item != null) {
            item.setChecked(true);
        }

    }

}
