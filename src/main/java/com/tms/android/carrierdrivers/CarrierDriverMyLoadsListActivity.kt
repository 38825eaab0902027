package com.tms.android.carrierdrivers

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tms.android.R
import com.tms.android.handlers.EmptyListHandler
import com.tms.android.io.TmsHttpRequest
import com.tms.android.lib.Util
import com.tms.android.models.RowMovement
import com.tms.android.parsers.MovementParser
import com.tms.android.views.DividerItemDecoration

import java.io.Serializable
import java.util.Comparator

/**
 * Shows the loads for every PIN held by PINUtil. With more than one load it shows a list. With
 * exactly one it opens that move's details and closes itself. With none it sends the empty-list
 * message.
 */
class CarrierDriverMyLoadsListActivity : LmeCarrierDriverActivity() {

    val functionalArea: String? = "D"
    private var mRecyclerLoads: RecyclerView? = null
    private val mEmptyListHandler = EmptyListHandler()
    private var mUIHandler: Handler? = null
    private var mLoads: MutableList<RowMovement> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generic_list, false, functionalArea)

        mRecyclerLoads = findViewById(com.tms.android.mcleod2015.R.id.recyclerView)

        title = "Current Assignments"

        mUIHandler = Handler()

        mRecyclerLoads?.let { recycler ->

            val layoutManager = LinearLayoutManager(this)
            recycler.layoutManager = layoutManager
            recycler.setHasFixedSize(true)
            recycler.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        }

        populateLoads()
    }

    private fun populateLoads() {
        val pinUtil = PINUtil(this)

        for (pin in pinUtil.pinSet) {
            mLoads.add(pinUtil.getMoveForPIN(pin))
        }

        // And let's sort them based on arrival time so that we have them "soonest first"
        val tempArray = mLoads.toTypedArray()
        tempArray.sortWith(moveComparator)
        // mLoads is replaced by the sorted copy before the adapter is built, so the list shows in
        // comparator order.
        mLoads = tempArray.toMutableList()

        // A single load never reaches the list; it takes the direct-details branch below.
        if (mLoads.size > 1) {
            val loadAdapter = object : CarrierDriverLoadListAdapter(this, mLoads) {

                override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
                    super.onBindViewHolder(viewHolder, position)

                    // Now, in addition to that standard binding we also want to attach a listener
                    // to the item views in this case to push the employee on the correct trip details
                    // page from the list when clicked
                    viewHolder.itemView.setOnClickListener {

                        // The position is read when the click happens, not captured from the bound position,
                        // so a rebound or shifted row still opens the move it now shows.
                        val move = mLoadList[viewHolder.adapterPosition]

                        // The current PIN is set before the fetch so the details screen works
                        // against this move's PIN.
                        PINUtil(this@CarrierDriverMyLoadsListActivity).currentPIN = move.getString("__carrierdriver_pin")
                        GetMoveDetailsTask().execute((move.getString("id")))
                    }
                }
            }

            // Attach our adapter to the recyclerview:
            mRecyclerLoads?.adapter = loadAdapter

            Util.updateSearchResultCount(findViewById<TextView>(com.tms.android.mcleod2015.R.id.resultsBar), mLoads.size, "Load")
        } else if (mLoads.size == 1) {

            // Sweet! This driver only has one load assigned to him at this point in time so we need
            // to just, um, short of "forcing the issue" basically call up the trip details for that
            // one assigned move directly
            pinUtil.currentPIN = mLoads[0].getString("__carrierdriver_pin")

            val detailIntent = Intent(applicationContext, CarrierDriverMoveDetailsActivity::class.java)
            detailIntent.putExtra("data", pinUtil.getMoveForPIN(pinUtil.currentPIN) as Serializable)

            startActivity(detailIntent)
            // Finishing removes this screen from the back stack, so Back from the details does not
            // return to a one-load list.
            finish()
        } else {
            mEmptyListHandler.sendEmptyMessage(0)
        }
    }

    /*--------------------------------------------------------------------------------------------*
     | Comparator to provide ordering for moves based on the arrival time of the origin stop.
     *-------------------------------------------------------------------------------------------*/
    private val moveComparator = Comparator<RowMovement> { move1, move2 ->
        val arrivalTime1 = move1.originStop.schedArriveEarly
        val arrivalTime2 = move2.originStop.schedArriveEarly

        // Compares getTime() milliseconds in ascending order. For example, an origin at 08:00
        // sorts before one at 09:30, so the earliest arrival is first.
        arrivalTime1.time.compareTo(arrivalTime2.time)
    }

    /**
     * Fetches /movements/{id} and returns the first parsed move. It returns null when the reply is
     * empty, is not XML, or parses to no rows.
     */
    private inner class GetMoveDetailsTask : AsyncTask<String, Void, RowMovement?>() {

        private var mResponse: String? = null

        override fun onPreExecute() {
            mProgressBar.visibility = View.VISIBLE
        }

        override fun doInBackground(vararg params: String?): RowMovement? {
            val response = TmsHttpRequest.getWithCaching(applicationContext, mUIHandler, "/movements/" + params[0], null)
            if (!Util.isEmptyString(response) && response.startsWith("<?xml")) {
                val list = MovementParser(MovementParser.MOVEMENT_DETAIL).parseDataSet(response)
                if (list.isNotEmpty()) return list[0]
            }

            // Only the failing reply is kept, so the toast can show why the lookup failed.
            mResponse = response
            return null
        }

        override fun onPostExecute(move: RowMovement?) {
            mProgressBar.visibility = View.GONE

            if (move != null) {
                val detailIntent =
                    Intent(applicationContext, CarrierDriverMoveDetailsActivity::class.java)
                detailIntent.putExtra("data", move as Serializable)
                // Only this path sets the flag; the single-load path above starts the details
                // without it.
                detailIntent.putExtra("calledFromMyLoads", true)
                startActivity(detailIntent)
            } else {
                Toast.makeText(this@CarrierDriverMyLoadsListActivity, "Unable to get move details. $mResponse", Toast.LENGTH_LONG).show()
            }
        }
    }
}
