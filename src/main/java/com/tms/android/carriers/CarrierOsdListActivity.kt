/*
 * Shows the current carrier user's OS&D headers in a list and opens CarrierOsdActivity either to
 * add a header or to view the one tapped. onCreate sets the layout and the title and then wires
 * the RecyclerView to the adapter from getOsdListAdapter. onResume then calls getOsdHeaders each
 * time the screen comes to the front, so the list reloads after CarrierOsdActivity returns. The
 * header list, the RecyclerView, uiHandler and lookupParams are the state that OsdListInterface
 * works with.
 */
package com.tms.android.carriers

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
import com.tms.android.models.RowOsdHdr
import com.tms.android.models.RowUsers
import com.tms.android.views.DividerItemDecoration

class CarrierOsdListActivity : LmeCarrierActivityK(), OsdListInterface {
    override var osdHeaderId: String? = null
    override var recyclerViewOsdHeaders: RecyclerView? = null
    override val osdUser: OsdUser = OsdUser.CARRIER
    override val rowOsdHeaderList: ArrayList<RowOsdHdr> = ArrayList()
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     */
    override val uiHandler = Handler()

    /**
     * The map is rebuilt on every read, so it follows whoever is the current user at that moment;
     * with no user the carrier_id key is still present, set to the fallback value.
     */
    override val lookupParams: HashMap<String, String>
        get() =
            hashMapOf(
                "carrier_id" to (RowUsers.getCurrentUser()?.typeMasterCode ?: ""))

    override val activity: Activity
        get() = this

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        setContentView(R.layout.generic_list, false, "M")

        // The title includes the user's typeMasterCode only when a current user exists.
        RowUsers.getCurrentUser().let {
            if (it != null) {
                setTitle("OS&D for ${it.typeMasterCode}")
            }
            else {
                setTitle("OS&D")
            }
        }

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // If the layout has no such view, the cast gives null and the setup block below is
        // skipped.
        recyclerViewOsdHeaders = findViewById(R.id.recyclerView) as RecyclerView?
        recyclerViewOsdHeaders?.run {
            layoutManager = LinearLayoutManager(this@CarrierOsdListActivity)
            adapter = getOsdListAdapter()
            setHasFixedSize(true)
            addItemDecoration(DividerItemDecoration(this@CarrierOsdListActivity, LinearLayoutManager.VERTICAL))
        }
    }

    override fun onResume() {
        super.onResume()

        getOsdHeaders()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.add_only, menu)

        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            if (menuItem.itemId == R.id.menu_add) {
                // The add item stays in the menu but is hidden when the OsdUser cannot add headers
                // from this activity.
                if (!osdUser.canAddOsdHeader(this)) {
                    Log.d(Util.getTag(), "CarrierOsdListActivity.onCreateOptionsMenu(): Not allowed to add records, hiding menu")
                    menuItem.isVisible = false
                }
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.menu_add -> {
                val intent = Intent(applicationContext, CarrierOsdActivity::class.java).also {
                    it.putExtra("callingUser", osdUser)
                    it.putExtra("mode", 0)
                }

                // Mode 0 opens the screen with no header; an existing row goes with mode 2.
                startActivityForResult(intent, OsdListInterface.NEW_REQUEST)
            }
        }

        // Returns true for every item, including ones this when does not handle.
        return true
    }

    override fun onRecyclerViewItemClick(viewHolder: OsdHdrListAdapter.ViewHolder) {
        // Guards against a tap arriving before any headers have been loaded.
        if (!rowOsdHeaderList.isEmpty()) {
            val intent = Intent(this, CarrierOsdActivity::class.java).also {
                it.putExtra("callingUser", osdUser)
                // The adapter position is used as an index into rowOsdHeaderList, so the adapter's
                // rows must stay in the same order as this list.
                it.putExtra("osdHdr", rowOsdHeaderList[viewHolder.adapterPosition])
                it.putExtra("mode", 2)
            }

            // OPEN_REQUEST keeps this result apart from the NEW_REQUEST one sent from the menu.
            startActivityForResult(intent, OsdListInterface.OPEN_REQUEST)
        }
    }
}
