package com.tms.android.carriers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.viewpager.widget.ViewPager

import com.tms.android.R
import com.tms.android.general.LmeActivity
import com.tms.android.general.OsdActivityInterface

/**
 * OS&D header detail screen with tabbed fragments, also used by a driver working one-man-band.
 */
class CarrierOsdActivity : LmeCarrierActivityK(), OsdActivityInterface {
    // backing storage for the OsdActivityInterface members
    override val osdActivityMembers = HashMap<String, Any?>()

    override fun onCreate(savedInstance: Bundle?) {
        // The tabs' fragments are not handed back: the header and detail tabs take their inputs in
        // their constructors, which the system cannot call, so setupViewPager builds every tab
        // afresh from the intent, as on first open.
        super.onCreate(null)
        setContentView(R.layout.activity_view_pager, true, "M")

        // un-pack members passed in from calling activity into our common base class
        unPackSettings(intent)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        setupViewPager(viewPager)
        mTabLayout.setupWithViewPager(findViewById(R.id.view_pager))

        setTitle()
    }

    /**
     * The explicit super is required because both the base activity and OsdActivityInterface
     * declare onOptionsItemSelected.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = super<OsdActivityInterface>.onOptionsItemSelected(item)


    // ask before cancelling while adding
    override fun onBackPressed() {
        // Mode 0 means adding, so leaving asks first rather than dropping the entry.
        if (mode == 0) {
            showCancelYesNoDialog()
        } else {
            super.onBackPressed()
        }
    }

    // on Result expects:
    //    requestCode: 0 = add/edit detail, 2 = add comment
    //    resultCode: RESULT_OK when saved
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored. A fragment that is not present is skipped by
        // the safe call.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> {
                    // we have returned from either an add or an edit
                    osdDetailListFragment?.refreshListAndParent()
                }
                2 -> {
                    commentListFragment?.loadComments(true)
                }
            }
        }
    }


    override val activity: LmeActivity
        get() = this

    override fun getMovementLookupRequestUrl(): String {
        // active moves via the payee lookup
        return "/payees/activeMoves"
    }
}
