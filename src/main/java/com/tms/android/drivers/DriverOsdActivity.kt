package com.tms.android.drivers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.viewpager.widget.ViewPager
import java.util.HashMap

import com.tms.android.R
import com.tms.android.general.LmeActivity
import com.tms.android.general.OsdActivityInterface
import com.tms.android.models.RowUsers

/**
 * Driver OSD screen with tabbed pager pages. Most OSD behaviour comes from OsdActivityInterface.
 */
class DriverOsdActivity : LmeDriverActivityK(), OsdActivityInterface {
    override val activity: LmeActivity
        get() = this
    override val osdActivityMembers = HashMap<String, Any?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The tabs' fragments are not handed back: the header and detail tabs take their inputs in
        // their constructors, which the system cannot call, so setupViewPager builds every tab
        // afresh from the intent, as on first open.
        super.onCreate(null)
        setContentView(R.layout.activity_view_pager, true, "M")
        unPackSettings(intent)

        // Add Fragment to View Pager
        val mPager = findViewById<ViewPager>(R.id.view_pager)
        setupViewPager(mPager)
        // The tabs are tied to the same pager that was set up above.
        mTabLayout.setupWithViewPager(findViewById(R.id.view_pager))
        setTitle()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Both supertypes provide this method, so the interface's implementation has to be named
        // explicitly.
        return super<OsdActivityInterface>.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {

        // In mode 0 leaving needs confirmation; any other mode goes back directly.
        if (mode == 0) {
            showCancelYesNoDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Null when no user is signed in. For a typeMasterCode of "D100" this gives
     * "/drivers/D100/current".
     */
    override fun getMovementLookupRequestUrl(): String? {
        val user = RowUsers.getCurrentUser()
        return if (user != null) {
            "/drivers/" + user.typeMasterCode + "/current"

        } else null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored. A detail request refreshes the OSD list and
        // its parent, a comment request reloads comments, and a null fragment is skipped.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                OsdActivityInterface.newDetailRequest -> {
                    osdDetailListFragment?.refreshListAndParent()
                }
                OsdActivityInterface.newCommentRequest -> // refresh comment list
                    commentListFragment?.loadComments(true)
            }
        }
    }
}
