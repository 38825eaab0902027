/*
 * Holds the state of an OS&D screen and builds its tabs, for an activity that implements this
 * interface. Every property below is read from and written to the host's osdActivityMembers map,
 * so the host only has to supply that map, its intent and itself. unPackSettings copies the intent
 * extras into the map and has to run before setupViewPager. setupViewPager can fetch the current
 * movement on a background dispatcher, then adds the Info, details and comments tabs.
 * onOptionsItemSelected then sends menu actions to whichever of those fragments belongs to the
 * selected tab.
 */
package com.tms.android.general

import android.content.Intent
import android.os.Handler
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.tms.android.R
import com.tms.android.adapters.ViewPagerAdapter
import com.tms.android.io.TmsHttpRequest
import com.tms.android.lib.Dialogs
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.lib.Toasted
import com.tms.android.lib.Util_K
import com.tms.android.models.RowMovement
import com.tms.android.models.RowOsdHdr
import com.tms.android.parsers.OneRingParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface OsdActivityInterface {

    val activity: LmeActivity

    fun getIntent(): Intent

    /**
     * The backing store for every property of this interface, keyed by the private constants in
     * the companion object.
     */
    val osdActivityMembers: HashMap<String, Any?>

    /**
     * This getter casts to a non-null Handler, so unPackSettings must store a handler before
     * anything reads it.
     */
    var uiHandler
        get() = (getMember(UI_HANDLER) as Handler)
        set(value) = setMember(UI_HANDLER, value)

    //region Various 'members' - get/set...
    var osdUser
        get() = (getMember(OSD_USER) as OsdUser)
        set(value) = setMember(OSD_USER, value)

    var pagerAdapter
        get() = (getMember(PAGE_ADAPTER) as ViewPagerAdapter)
        set(value) = setMember(PAGE_ADAPTER, value)

    var osdHeaderFragment
        get() = (getMember(HEADER_FRAG) as OsdHeaderFragment)
        set(value) = setMember(HEADER_FRAG, value)

    var osdDetailListFragment
        get() = (getMember(DETAIL_FRAG) as OsdDetailListFragment?)
        set(value) = setMember(DETAIL_FRAG, value)

    var commentListFragment
        get() = (getMember(COMMENT_FRAG) as CommentListFragment?)
        set(value) = setMember(COMMENT_FRAG, value)

    /**
     * When no value has been stored, reading mode returns 2 and also writes 2 into the map.
     */
    var mode
        get() = (getMember(MODE, 2) as Int)
        set(value) = setMember(MODE, value)

    var rowOsdHeader
        get() = (getMember(ROW_OSD_HEADER) as RowOsdHdr?)
        set(value) = setMember(ROW_OSD_HEADER, value)

    /**
     * The default list is put into the map on the first read, so later add and clear calls change
     * the same stored list.
     */
    var movementList
        get() = (getMember(MOVE_LIST, ArrayList<RowMovement>()) as ArrayList<RowMovement>)
        set(value) = setMember(MOVE_LIST, value)

    /**
     * If this returns null, lookupCurrentMovement does not make any request.
     */
    fun getMovementLookupRequestUrl(): String?

    //endregion

    companion object {
        //region Constants
        const val newDetailRequest = 0
        const val newCommentRequest = 2
        // Passed to the comments fragment as its functional area.
        const val functionalArea = "M"
        //endregion

        //region Member keys
        private const val MODE = "mode"
        private const val UI_HANDLER = "uiHandler"
        private const val OSD_USER = "osdUser"
        private const val HEADER_FRAG = "headerFragment"
        private const val DETAIL_FRAG = "detailListFragment"
        private const val COMMENT_FRAG = "commentListFragment"
        private const val PAGE_ADAPTER = "pageAdapter"
        private const val ROW_OSD_HEADER = "rowOsdHeader"
        private const val MOVE_LIST = "moveList"
        //endregion
    }

    //region Public...
    fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Routing goes by the tab's title text, because the fragments are not tied to tab
        // positions.
        val selectedTab = activity.mTabLayout.selectedTabPosition
        val tabTitle = activity.mTabLayout.getTabAt(selectedTab)?.text.toString()
        when {
            activity.getString(R.string.comments) == tabTitle ->
                commentListFragment
                        ?.addComment()
            // This uses a prefix match because the tab title can carry an item count, for example
            // "OS&D Details (3)".
            tabTitle.startsWith("OS&D Details") ->
                osdDetailListFragment
                        ?.onOptionsItemSelected(item)
            else -> osdHeaderFragment.onOptionsItemSelected(item)
        }
        // Returns true whatever the selected tab is, including when a nullable fragment is missing
        // and no action runs.
        return true
    }

    fun setupViewPager(viewPager: ViewPager) {
            TmsProgressDialog(activity, "Getting current movement details...")
                    .let {
                        Util_K.main.launch {
                            it.showAsync()
                            // Only mode 0 looks up a movement, and it skips the lookup when the
                            // intent already supplied one. The coroutine stays suspended until the
                            // lookup finishes, so the header fragment is built with the final
                            // list.
                            if (mode == 0 && movementList.isEmpty()) {
                                getCurrentMovement()
                            }
                            pagerAdapter = ViewPagerAdapter(activity.supportFragmentManager)
                            osdHeaderFragment = OsdHeaderFragment(activity,
                                    mode,
                                    osdUser,
                                    this@OsdActivityInterface.rowOsdHeader,
                                    movementList)

                            pagerAdapter.addFragment(osdHeaderFragment, "Info")
                            // In mode 0 the pager holds only the Info tab.
                            if (mode != 0) {
                                if (osdUser.canViewOsdDetails(activity)) {
                                    osdDetailListFragment =
                                            OsdDetailListFragment(activity,
                                                    osdUser,
                                                    rowOsdHeader)

                                    // The title is fixed when the tab is added, so a count of 0
                                    // gives the plain title.
                                    osdDetailListFragment?.also { fragment ->
                                        val title =
                                                with(fragment.osdDetailListAdapter) {
                                                    if (itemCount > 0) "OS&D Details ($itemCount)"
                                                    else "OS&D Details"
                                                }
                                        pagerAdapter.addFragment(fragment, title)
                                    }
                                }

                                commentListFragment = CommentListFragment()
                                commentListFragment?.let { comments ->
                                    getIntent().putExtra("data", rowOsdHeader)
                                    comments.functionalArea = OsdActivityInterface.functionalArea
                                    comments.setCanAddPermission(true)
                                    pagerAdapter.addFragment(comments, activity.getString(R.string.comments))
                                }

                            }
                            viewPager.adapter = pagerAdapter
                            // In mode 0, if the list is still empty after the lookup, the OK
                            // dialog finishes the activity.
                            it.dismissAsync()
                            // No current movement was found, so the record cannot be submitted.
                            if (mode == 0 && osdHeaderFragment.movementList.isEmpty()) {
                                Dialogs
                                        .showOKAsync(activity,
                                                "There are no loads to submit an OS&D record against."
                                        ) { _, _ -> activity.finish() }
                            }
                        }
                    }
    }

    fun setTitle() {
        // In mode 0 the title is "OS&D " followed by nothing. In any other mode the header's id is
        // appended.
        activity.setTitle("OS&D ${if (mode == 0) "" else rowOsdHeader?.getString("id")}")
    }

    /**
     * Pressing Discard closes the activity. Pressing Cancel closes only the dialog and leaves the
     * edits in place.
     */
    fun showCancelYesNoDialog() {
        val builder = AlertDialog.Builder(activity, R.style.McLeod_Dialogs)
        builder
                .setMessage("Are you sure you want to discard changes made to this record?")
                .setCancelable(true)
                .setPositiveButton("Discard") { _, _ -> activity.finish() }
                .setNegativeButton("Cancel") { dialogInterface, _ -> dialogInterface.dismiss() }
                .show()
    }

    /**
     * Runs the lookup as a child job on the IO dispatcher and waits for it. Any failure message it
     * returns is shown as a toast instead of being thrown.
     */
    suspend fun getCurrentMovement() =
            withContext(Dispatchers.IO) {
                var failureMessage: String? = null
                val requestJob = launch { failureMessage = lookupCurrentMovement() }
                requestJob.join()
                failureMessage?.let { Toasted.showAsync(activity, it) }
            }

    fun unPackSettings(intent: Intent) {
        // Called first so that uiHandler and osdUser exist before setupViewPager reads them. Each
        // optional extra is stored only if it is present.
        uiHandler = Handler()
        mode = intent.getIntExtra("mode", 2)
        if (intent.hasExtra("osdHdr")) rowOsdHeader = intent.getSerializableExtra("osdHdr") as RowOsdHdr
        if (intent.hasExtra("move")) movementList.add(intent.getSerializableExtra("move") as RowMovement)
        if (intent.hasExtra("callingUser")) osdUser = intent.getSerializableExtra("callingUser") as OsdUser
    }
    //endregion

    // Reloads the movement list; returns a failure message, or null on success.
    private suspend fun lookupCurrentMovement(): String? =
            withContext(Dispatchers.IO) {
                // The list is cleared first, so a failed or non-XML response leaves it empty and
                // the empty message is returned.
                movementList.clear()
                getMovementLookupRequestUrl()
                        ?.let {
                            val xml = TmsHttpRequest.getWithCaching(activity, uiHandler, it, null)
                            // The response is parsed only when the body starts with an XML
                            // declaration. A null body or any other body gives no rows.
                            if (xml?.startsWith("<?xml") == true) {
                                movementList.addAll(OneRingParser().parseDataSet(xml, RowMovement::class.java) as List<RowMovement>)
                            }
                            // This returns from withContext, so the message below is reached only
                            // when the URL is null.
                            return@withContext if (movementList.isEmpty()) "Could not find current movement details." else null
                        }
                "Could not determine user id for search."
            }

    /**
     * A key stored with null returns null, not the default. A null default adds nothing to the
     * map.
     */
    private fun getMember(key: String, default: Any? = null): Any? {
        if (osdActivityMembers.containsKey(key)) return osdActivityMembers[key]
        return default?.also { osdActivityMembers.put(key, default) }
    }

    private fun setMember(key: String, value: Any?) {
        osdActivityMembers.put(key, value)
    }
}
