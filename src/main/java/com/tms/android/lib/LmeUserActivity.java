/*
 * Base activity for screens that use the user base layout as the root around their own content
 * layout.
 */
package com.tms.android.lib;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;

// parents for activities that need User Base Layout
public class LmeUserActivity
        extends LmeActivity
{
    @Override
    public void setContentView(int layoutResID, boolean isRecyclerView, String toolbarTitle) {
        // The root is set to the user base layout before the same arguments are handed to the base
        // implementation.
        mRootResourceId = R.layout.activity_user_base;
        super.setContentView(layoutResID, isRecyclerView, toolbarTitle);
    }
}
