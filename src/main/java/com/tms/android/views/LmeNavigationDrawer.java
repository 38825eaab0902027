package com.tms.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * Base of the app's navigation drawers. The menu comes from the layout (app:menu); each subclass
 * fills the header, hides the items the user may not use and checks the item of the hosting
 * activity. The hosting activity adds the drawer to its DrawerLayout and passes that layout in
 * through setDrawerLayout, so item taps can close it.
 */
public abstract class LmeNavigationDrawer extends NavigationView {

    /**
     * Id of the checked menu item, -1 for none. Shared by all drawers; setCheckedItem unchecks the
     * recorded item before it records and checks its own.
     */
    protected static int sCurrentItem = -1;

    /**
     * The context the drawer was created with, normally the hosting activity. getContext() may be
     * a theme wrapper around it, so subclasses test this one with instanceof.
     */
    protected Context mContext;
    protected DrawerLayout mDrawerLayout;

    /**
     * Closes the drawer on any tap. Subclasses replace it with a listener that also opens the
     * tapped item's screen.
     */
    private final OnNavigationItemSelectedListener mCloseOnSelectListener = new OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawers();
            }
            return false;
        }
    };

    public LmeNavigationDrawer(Context context) {
        this(context, null);
    }

    /**
     * Runs the subclass's setHeaderValues, setButtonsVisible and setCheckedItem once the menu from
     * the layout is inflated. Those run before the subclass's own fields are initialised, so they
     * may use only mContext, the menu and static state.
     */
    public LmeNavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setNavigationItemSelectedListener(mCloseOnSelectListener);

        if (!isInEditMode()) {
            setHeaderValues();
            setButtonsVisible();
            setCheckedItem();
        }
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    /**
     * Adds the header view and fills it from the current user.
     */
    protected abstract void setHeaderValues();

    /**
     * Hides the menu items the current user may not open.
     */
    protected abstract void setButtonsVisible();

    /**
     * Checks the menu item that belongs to the hosting activity.
     */
    protected abstract void setCheckedItem();
}
