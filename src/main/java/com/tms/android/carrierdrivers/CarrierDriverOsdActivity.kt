package com.tms.android.carrierdrivers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.viewpager.widget.ViewPager

import com.tms.android.R
import com.tms.android.general.LmeActivity
import com.tms.android.general.OsdActivityInterface

/*--------------------------------------------------------------------------------------------*
 | An activity to present information pertaining to OSD details.
 *-------------------------------------------------------------------------------------------*/
class CarrierDriverOsdActivity : LmeCarrierDriverActivityK(), OsdActivityInterface {

    override val osdActivityMembers = HashMap<String, Any?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The tabs' fragments are not handed back: the header and detail tabs take their inputs in
        // their constructors, which the system cannot call, so setupViewPager builds every tab
        // afresh from the intent, as on first open.
        super.onCreate(null)

        setContentView(R.layout.activity_view_pager, true, "M")
        unPackSettings(intent)

        val mViewPager = findViewById<ViewPager>(R.id.view_pager)
        setupViewPager(mViewPager)
        mTabLayout.setupWithViewPager(findViewById(R.id.view_pager))
        setTitle()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Both supertypes provide this method, so the call names which one runs: the interface's
        // version, not the activity base's.
        return super<OsdActivityInterface>.onOptionsItemSelected(item)
    }

    /*--------------------------------------------------------------------------------------------*
     | Override onBackPressed() to allow for custom handling
     *-------------------------------------------------------------------------------------------*/
    override fun onBackPressed() {

        // In mode 0, leaving needs confirmation first. Any other mode goes back directly.
        if (mode == 0) {
            showCancelYesNoDialog()
        } else {
            super.onBackPressed()
        }
    }

    override fun getMovementLookupRequestUrl(): String? {
        val pinUtil = PINUtil(activity)
        val currentMovement = pinUtil.getMoveIDForPIN(pinUtil.currentPIN)

        // Returns null when the current PIN has no movement ID, so no lookup URL is built.
        return if (currentMovement != null) "/movements/$currentMovement" else null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored. The fragment calls are null-safe in case a
        // fragment does not exist.
        if (resultCode == Activity.RESULT_OK) {

            when (requestCode) {
                0 -> {

                    // Detail screen returned: reload the detail list
                    osdDetailListFragment?.refreshListAndParent()
                }
                2 -> {
                    // Comment screen returned: reload the comments
                    commentListFragment?.loadComments(true)
                }
            }
        }
    }

    /**
     * Returns this activity, so the interface's default methods get an LmeActivity to work with.
     */
    override val activity: LmeActivity get() {
       return this
    }
}
