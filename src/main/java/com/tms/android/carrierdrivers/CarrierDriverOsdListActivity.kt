/*
 * Lists the OS&D headers for a carrier driver's movement and opens an editor for a new or a tapped
 * header. onCreate reads the movement and one-man-band flag from the intent, titles the screen,
 * and hooks the RecyclerView to the adapter from getOsdListAdapter. onResume calls getOsdHeaders
 * on every return to the screen. rowMovement is read again when building the lookup parameters and
 * is forwarded to each editor it starts. Clicks index rowOsdHeaderList by adapter position.
 */
package com.tms.android.carrierdrivers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tms.android.R
import com.tms.android.adapters.OsdHdrListAdapter
import com.tms.android.carriers.CarrierOsdActivity
import com.tms.android.general.OsdListInterface
import com.tms.android.general.OsdUser
import com.tms.android.models.RowMovement
import com.tms.android.models.RowOsdHdr
import com.tms.android.views.DividerItemDecoration

class CarrierDriverOsdListActivity : LmeCarrierDriverActivityK(), OsdListInterface {
    override var osdHeaderId: String? = null
    override var recyclerViewOsdHeaders: RecyclerView? = null
    override val uiHandler = Handler()

    private var rowMovement: RowMovement? = null
    /**
     * isOneManBand is set on this object in onCreate and later decides both which editor opens and
     * where the movement id comes from.
     */
    override val osdUser = OsdUser.CARRIER_DRIVER
    override val rowOsdHeaderList = ArrayList<RowOsdHdr>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generic_list, false, "M")
        //Get move/stop details, passed in from the activity.
        if (intent.hasExtra("move"))
            // Without the "move" extra rowMovement stays null, so the title falls back to "OS&D"
            // and lookupParams uses only the PIN.
            rowMovement = intent.getSerializableExtra("move") as RowMovement

        // are we driving 1 man band (or doing it on drivers behalf)
        osdUser.isOneManBand = intent.getBooleanExtra("oneManBand_flag",
                false)

        // The manifest id wins over the order id: a movement with manifest "M1" is titled "OS&D
        // for Manifest M1" even when its next uncleared stop has an order.
        var manifestId: String? = null
        var orderId: String? = null
        if (null != rowMovement) {
            manifestId = rowMovement!!.getString("manifest_id", null)
            val rowStop = rowMovement!!.nextUnclearedStop
            if (null != rowStop) {
                orderId = rowStop.getString("order_id", null)
            }
        }
        if (null != manifestId) {
            setTitle("OS&D for Manifest $manifestId")
        } else if (null != orderId) {
            setTitle("OS&D for Order " + orderId)
        } else {
            setTitle("OS&D")
        }

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // The interface property keeps the view for the shared code, and the local copy lets the
        // null check smart-cast.
        recyclerViewOsdHeaders = findViewById(R.id.recyclerView)
        val recyclerView = recyclerViewOsdHeaders
        if (recyclerView != null) {
            // use a linear layout manager
            recyclerView.layoutManager = LinearLayoutManager(this)

            // specify an adapter
            recyclerView.adapter = getOsdListAdapter()

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true)

            // show dividers
            recyclerView.addItemDecoration(DividerItemDecoration(this,
                    LinearLayoutManager.VERTICAL))
        }
    }

    override fun onResume() {
        super.onResume()
        // Running on every resume means a header saved in an editor started from here shows up
        // when this screen returns.
        getOsdHeaders()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.add_only, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_add) {
            val intent = Intent(applicationContext, CarrierDriverOsdActivity::class.java)
            intent.putExtra("callingUser", osdUser)
            // Mode 0 opens the editor for a new header.
            intent.putExtra("mode", 0)
            intent.putExtra("move", rowMovement)
            startActivityForResult(intent, OsdListInterface.NEW_REQUEST)
        }
        // True is returned for every item, so items other than add are consumed too.
        return true
    }

    public override fun onRecyclerViewItemClick(viewHolder: OsdHdrListAdapter.ViewHolder) {
        //@formatter:off
        // call different activity version depending on state
        val intent: Intent
        // One-man-band users get CarrierOsdActivity; other users get the driver editor.
        if (osdUser.isOneManBand) {
            intent = Intent(this, CarrierOsdActivity::class.java)
        } else {
            intent = Intent(this, CarrierDriverOsdActivity::class.java)
        }
        // pass selected header in
        intent.putExtra("callingUser", osdUser)
        // The adapter position indexes rowOsdHeaderList directly, so the list must hold the rows
        // the adapter shows.
        intent.putExtra("osdHdr",
                rowOsdHeaderList[viewHolder.adapterPosition])
        // Mode 2 opens the chosen existing header.
        intent.putExtra("mode", 2)
        intent.putExtra("move", rowMovement)
        startActivityForResult(intent, OsdListInterface.OPEN_REQUEST)
        //@formatter:on
    }

    override val lookupParams: HashMap<String, String>
        get() {
            val lookupParams = HashMap<String, String>()

            // get movement id from current PIN
            val pinUtil = PINUtil(activity)

            // The passed movement's id is used only in one-man-band mode.
            if (null != rowMovement && osdUser.isOneManBand) {
                lookupParams.put("movement_id", rowMovement!!.id)
            }
            // If no movement id was put above, the move for the current PIN is used. For example,
            // a driver not in one-man-band mode always gets the PIN's move.
            if (null == lookupParams["movement_id"]) {
                lookupParams.put("movement_id",
                        pinUtil.getMoveIDForPIN(pinUtil.currentPIN))
            }

            return lookupParams
        }

    /**
     * The interface gets this screen as its Activity.
     */
    override val activity: Activity
        get() = this
}
