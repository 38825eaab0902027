/*
 * Shows the current driver's OS&D headers in a vertical list and reloads them on every resume
 * through the OsdListInterface getOsdHeaders call. That call can filter by the lookupParams map,
 * which carries the driver code of the current user. The add menu item stays visible only when
 * osdUser permits adding. Choosing add opens DriverOsdActivity with mode 0 and NEW_REQUEST.
 * Tapping a row opens it with the header at that position, mode 2 and OPEN_REQUEST.
 */
package com.tms.android.drivers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tms.android.R
import com.tms.android.adapters.OsdHdrListAdapter
import com.tms.android.general.OsdListInterface
import com.tms.android.general.OsdUser
import com.tms.android.lib.Util
import com.tms.android.lib.fireEvent
import com.tms.android.models.RowOsdHdr
import com.tms.android.models.RowUsers
import com.tms.android.views.DividerItemDecoration
import java.io.Serializable

class DriverOsdListActivity : LmeDriverActivityK(), OsdListInterface {
    /**
     * Fixed to DRIVER; it decides whether the add item is shown and is sent as the "callingUser"
     * extra on both launches.
     */
    override val osdUser: OsdUser = OsdUser.DRIVER

    override var recyclerViewOsdHeaders: RecyclerView? = null
    override var osdHeaderId: String? = null
    /**
     * Row clicks index this list by adapter position, so it must hold the same rows, in the same
     * order, as the adapter shows.
     */
    override val rowOsdHeaderList = ArrayList<RowOsdHdr>()

    override val activity: Activity
        get() = this

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread for activities.
     */
    override val uiHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.generic_list, false, "M")

        // With no current user the title falls back to plain "OS&D".
        val rowUser = RowUsers.getCurrentUser()
        if (rowUser != null) {
            title = "OS&D for ${rowUser.typeMasterCode}"
        } else {
            title = "OS&D"
        }

        // Must be assigned before setupRecyclerView, because the safe-call apply there does
        // nothing while this is null.
        recyclerViewOsdHeaders = findViewById(R.id.recyclerView)

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        recyclerViewOsdHeaders?.apply {
            layoutManager = LinearLayoutManager(this@DriverOsdListActivity)
            adapter = getOsdListAdapter()
            setHasFixedSize(true)

            addItemDecoration(DividerItemDecoration(this@DriverOsdListActivity, LinearLayoutManager.VERTICAL))
        }
    }

    override fun onResume() {
        super.onResume()

        // Reloading here rather than only in onCreate means rows added or changed in
        // DriverOsdActivity appear once this screen returns to the foreground.
        getOsdHeaders()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.add_only, menu)

        // Only menu_add is checked; any other item in the inflated menu keeps its default
        // visibility.
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            when (menuItem.itemId) {
                R.id.menu_add -> {
                    if (!osdUser.canAddOsdHeader(this)) {
                        Log.d(Util.getTag(), "DriverOsdListActivity.onCreateOptionsMenu(): Not allowed to add records, hiding menu")
                        menuItem.isVisible = false
                    }
                }
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_add -> {
                fireEvent(this, "OSDAdd")
                val intent = Intent(applicationContext, DriverOsdActivity::class.java)
                // The cast selects the Serializable overload of putExtra.
                intent.putExtra("callingUser", osdUser as Serializable?)
                intent.putExtra("mode", 0)
                startActivityForResult(intent, OsdListInterface.NEW_REQUEST)
            }
        }

        // Returns true for every item id, so selections are consumed here even when no branch
        // matched.
        return true
    }

    /**
     * Rebuilt on each access; with no current user, driver_id is an empty string rather than being
     * omitted.
     */
    override val lookupParams: HashMap<String, String> get() {
        val map = HashMap<String, String>()
        val rowUser = RowUsers.getCurrentUser()
        val driverId = rowUser?.typeMasterCode ?: ""

        map["driver_id"] = driverId

        return map
    }

    public override fun onRecyclerViewItemClick(viewHolder: OsdHdrListAdapter.ViewHolder) {
        // An empty list makes the click a no-op instead of indexing into nothing.
        if (!rowOsdHeaderList.isEmpty()) {
            val intent = Intent(this, DriverOsdActivity::class.java)
            intent.putExtra("callingUser", osdUser as Serializable?)
            intent.putExtra("osdHdr", rowOsdHeaderList[viewHolder.adapterPosition] as Serializable?)
            intent.putExtra("mode", 2)
            startActivityForResult(intent, OsdListInterface.OPEN_REQUEST)
        }
    }
}
