/*
 * A navigation drawer for driver screens. It swaps the base drawer's item listener for one that
 * closes the drawer, logs a named event for most entries and starts the matching driver screen. It
 * fills the header from the current user and checks the entry that matches the hosting activity.
 * It also hides entries based on the current movement and on screen-permission metadata.
 * setHeaderValues, setCheckedItem and setButtonsVisible override LmeNavigationDrawer hooks, so the
 * base class decides when they run; every screen is started from mContext, which setCheckedItem
 * also inspects to find the host.
 */
package com.tms.android.drivers

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.MenuItem
import android.widget.TextView

import com.google.android.material.navigation.NavigationView
import com.tms.android.OptionsMenuActivity
import com.tms.android.R
import com.tms.android.Utility
import com.tms.android.drs.PayrollListActivity
import com.tms.android.general.EditProfileActivity
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.FirebaseUtil
import com.tms.android.lib.Util
import com.tms.android.ltldrivers.LTLAssignmentActivity
import com.tms.android.mc.DriverMessageListActivity
import com.tms.android.models.RowUsers
import com.tms.android.safety.MotorAccidentsListActivity
import com.tms.android.trailerlocate.FindTrailerNearActivity
import com.tms.android.views.LmeNavigationDrawer

import java.io.Serializable

class DriverNavigationDrawer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LmeNavigationDrawer(context, attrs) {

    /**
     * Built once per drawer from mContext and shared by the item listener and the header click
     * handler to send their named events.
     */
    private val fireUtil = FirebaseUtil(mContext)

    // custom listener for driver activities
    private val mNavigationItemSelectedListener = object : NavigationView.OnNavigationItemSelectedListener {
        // Closing the drawers before starting the next screen means the drawer is shut when the
        // user comes back to this one.
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            mDrawerLayout.closeDrawers()
            when (item.itemId) {
                R.id.currentMovements -> {
                    fireUtil.fireEvent("CurrentAssignmentMenu")
                    val move = Utility.getCurrentMovement(mContext)
                    // Precondition: a current movement exists; setButtonsVisible hides this entry
                    // when getCurrentMovement returns null. LTL movements open the LTL assignment
                    // screen, and all others open the move details screen.
                    if (move!!.isLTL) {
                        mContext.startActivity(Intent(mContext, LTLAssignmentActivity::class.java))
                    } else {
                        mContext.startActivity(Intent(mContext, MoveDetailsActivity::class.java))
                    }
                }
                R.id.myLoads -> {
                    fireUtil.fireEvent("MyLoadsMenu")
                    mContext.startActivity(Intent(mContext, DriverMyLoadsListActivity::class.java))
                }
                // This is the only entry that starts its screen without firing an event.
                R.id.matchedLoads -> mContext.startActivity(Intent(mContext, DriverMyMatchedAssignmentsActivity::class.java))
                R.id.mobileCommunications -> {
                    fireUtil.fireEvent("McMessageMenu")
                    val intent = Intent()
                    intent.setClass(mContext, DriverMessageListActivity::class.java)
                    mContext.startActivity(intent)
                }
                R.id.techSupport -> {
                    fireUtil.fireEvent("TechnicalSupportMenu")
                    val currentMovement = Utility.getCurrentMovement(mContext)
                    val intent = Intent(mContext, OptionsMenuActivity::class.java)
                    // The cast to Serializable? selects the Serializable overload of putExtra, and
                    // a null movement is passed on as a null extra.
                    intent.putExtra("move", currentMovement as Serializable?)
                    mContext.startActivity(intent)
                }
                R.id.settlementSummary -> {
                    fireUtil.fireEvent("SettlementsMenu")
                    val intent = Intent()
                    intent.setClass(mContext, PayrollListActivity::class.java)
                    mContext.startActivity(intent)
                }

                R.id.motorAccidents -> {
                    fireUtil.fireEvent("MotorAccidentMenu")
                    val intent = Intent()
                    intent.setClass(mContext, MotorAccidentsListActivity::class.java)
                    mContext.startActivity(intent)
                }
                R.id.trailerLocator -> {
                    fireUtil.fireEvent("TrailerLocatorMenu")
                    mContext.startActivity(Intent(mContext, FindTrailerNearActivity::class.java))
                }
                R.id.osdDrawerEntry -> {
                    fireUtil.fireEvent("OSDMenu")
                    val intent = Intent()
                    intent.setClass(mContext, DriverOsdListActivity::class.java)
                    mContext.startActivity(intent)
                }
                R.id.userGuide -> {
                    fireUtil.fireEvent("UserGuideMenu")
                    try {
                        // The try covers both parsing the configured URL and starting the viewer,
                        // so a device with no ACTION_VIEW handler ends in the error dialog instead
                        // of a crash.
                        val driverUserGuide = Uri.parse(mContext.getString(R.string.driver_guide_url))
                        val userGuide = Intent(Intent.ACTION_VIEW, driverUserGuide)
                        mContext.startActivity(userGuide)
                    } catch (e: Exception) {
                        Log.e(Util.getTag(), "launchDriverUserGuide: unable to launch driver user guide", e)
                        // When the exception has no message, its toString is shown instead.
                        Util.showDialogError(mContext, "Unable to show user guide.\n\nError: ${e.message ?: e}")
                    }
                }
            }
            // Returning false tells NavigationView not to mark the tapped item as selected; the
            // checked entry is set only by setCheckedItem from the hosting activity.
            return false
        }
    }

    init {
        // This runs in init so that the driver listener replaces the base listener before the
        // first tap can reach it.
        setNavigationItemSelectedListener(mNavigationItemSelectedListener) // set custom driver listener
    }

    override fun setHeaderValues() {
        // inflateHeaderView adds a new header view to the drawer on every call, and the name,
        // email and click handler are set on that new view.
        val view = inflateHeaderView(R.layout.drawer_header) // inflate drawer header view
        val name = view.findViewById<TextView>(R.id.username)
        val email = view.findViewById<TextView>(R.id.email)
        name.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        email.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        // The user row is read by key; the casts let a missing name or email leave the TextView
        // blank.
        val rowUser = RowUsers.getCurrentUser()
        if (rowUser != null) {
            name.text = rowUser["name"] as CharSequence?
            email.text = rowUser["email_address"] as CharSequence?
            // make the header clickable to open the profile
            view.setOnClickListener {
                fireUtil.fireEvent("ProfileMenu")
                mContext.startActivity(Intent(mContext, EditProfileActivity::class.java))
            }
        } else {
            // With no signed-in user, a placeholder name is shown with a blank email and the
            // header gets no click handler.
            name.text = context.resources.getString(R.string.no_user)
            email.text = ""
        }
    }

    /**
     * The old item is unchecked and the id is reset to -1 first, so a host matching no branch ends
     * with nothing checked: findItem(-1) gives null and the ?. skips it.
     */
    override fun setCheckedItem() {
        // unset current item
        val curItem = menu.findItem(sCurrentItem)
        curItem?.isChecked = false
        sCurrentItem = -1 // this is going to be refreshed now

        // MoveDetailsActivity maps to two entries. When opened with calledFromPreassignments =
        // true it falls to the third branch and checks My Loads; otherwise it checks the current
        // movement entry.
        if (mContext is MoveDetailsActivity && !(mContext as MoveDetailsActivity).intent.getBooleanExtra("calledFromPreassignments", false)) {
            sCurrentItem = R.id.currentMovements
        } else if (mContext is DriverPreassignmentListActivity || mContext is DriverMyLoadsListActivity) {
            sCurrentItem = R.id.myLoads
        } else if (mContext is MoveDetailsActivity && (mContext as MoveDetailsActivity).intent.getBooleanExtra("calledFromPreassignments", false)) {
            sCurrentItem = R.id.myLoads
        } else if (mContext is DriverMyMatchedAssignmentsActivity) {
            sCurrentItem = R.id.matchedLoads
        } else if (mContext is DriverMessageListActivity) {
            sCurrentItem = R.id.mobileCommunications
        } else if (mContext is MotorAccidentsListActivity) {
            sCurrentItem = R.id.motorAccidents
        } else if (mContext is PayrollListActivity) {
            sCurrentItem = R.id.settlementSummary
        } else if (mContext is FindTrailerNearActivity) {
            sCurrentItem = R.id.trailerLocator
        } else if (mContext is DriverOsdListActivity) {
            sCurrentItem = R.id.osdDrawerEntry
        } else if (mContext is OptionsMenuActivity) {
            sCurrentItem = R.id.techSupport
        }

        // set new current item
        val newCurItem = menu.findItem(sCurrentItem)
        newCurItem?.isChecked = true
    }

    /**
     * Entries are only ever hidden here, never made visible again. Each check is independent, so
     * several entries can be hidden in one pass.
     */
    override fun setButtonsVisible() {
        // The metadata may be null, and every permission check requires it to be non-null. With no
        // metadata, only a missing current movement can hide an entry.
        val metaData = ContextWrapper.getMeta(mContext, false)

        // check move
        val movement = Utility.getCurrentMovement(mContext)
        // The current movement entry is hidden when there is no movement, even without metadata.
        // It is also hidden when the metadata denies the view action on the driver entry screen.
        if (movement == null || (metaData != null
                        && !metaData.canShowScreenWithItem("com.tms.client.loadmaster.sf.EntryDriver", "Action - View"))) {
            menu.findItem(R.id.currentMovements).isVisible = false
        }
        // check preassign
        if (metaData != null
                && !metaData.canShowScreenWithItem("com.tms.client.loadmaster.sf.EntryDriver",
                        "dispatchStatusPanel:tButtonPreAssign")) {
            menu.findItem(R.id.myLoads).isVisible = false
        }
        // check driver choice
        if (metaData != null) {
            val rowDriver = metaData.driver
            // Matched loads are hidden only when a driver row exists and its
            // __isDriverChoiceEnabled flag is false or missing. Without a driver row, the entry
            // stays visible.
            if (rowDriver != null && !rowDriver.getBoolean("__isDriverChoiceEnabled", false)) {
                menu.findItem(R.id.matchedLoads).isVisible = false
            }
        }

        // check message
        if (metaData != null
                && !metaData.canShowScreen("com.tms.client.loadmaster.mc.PanelMcMessageList")) {
            menu.findItem(R.id.mobileCommunications).isVisible = false
        }

        // check payroll, hide if user doesn't have at least view access
        if (metaData != null
                && !metaData.canShowScreen("com.tms.client.loadmaster.drs.EntryDrsPayrollHist")) {
            menu.findItem(R.id.settlementSummary).isVisible = false
        }

        // check trailer location
        if (metaData != null && !metaData.getBoolean("hasTrailerLocator", false)
                || (metaData != null && !metaData.canShowScreen("com.tms.client.loadmaster.sf.EntryTrailer"))) {
            menu.findItem(R.id.trailerLocator).isVisible = false
        }

        // check motor accidents
        if (metaData != null
                && !metaData.canShowScreen("com.tms.client.loadmaster.sf.EntryMotorAccident")) {
            menu.findItem(R.id.motorAccidents).isVisible = false
        }

        // check osd
        if (metaData != null
                && !metaData.canShowScreen("com.tms.client.loadmaster.dsp.EntryOSD")) {
            menu.findItem(R.id.osdDrawerEntry).isVisible = false
        }
    }
}
