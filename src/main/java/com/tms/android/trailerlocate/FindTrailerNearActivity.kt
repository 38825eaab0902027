/*
 * Shows trailers around either the device location or a driver stop chosen from a spinner, on the
 * map provided by the base activity. onCreate shows a loading dialog, starts loading the stop list
 * from the server and creates the map. The dialog closes only after both the map-ready callback
 * and the stop-list coroutine have called dismissLoadingDialog. The "near me" radio button hides
 * the spinner and plots around the device, while "near stop" shows it and drives
 * StopSelectedListener, which plots around the selected stop. Spinner position N reads
 * stopList[N], so the adapter entries and list rows must stay in the same order.
 */
package com.tms.android.trailerlocate

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import com.github.kevinsawicki.http.HttpRequest
import com.google.android.gms.maps.model.LatLng
import com.tms.android.MapUtil
import com.tms.android.R
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.lib.Toasted
import com.tms.android.lib.fireEvent
import com.tms.android.models.RowStop
import com.tms.android.parsers.OneRingParser

import java.net.HttpURLConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FindTrailerNearActivity : AbstractTrailerLocateActivity() {
    /**
     * Set by the first of the two dismissLoadingDialog calls, so the second call knows both the
     * map and the stop list are ready.
     */
    private var readyToDismissLoadingDialog: Boolean = false
    private var progressDialog: TmsProgressDialog? = null
    /**
     * Rows are kept in reply order and indexed directly by spinner position, so the adapter must
     * be filled from this list without reordering or filtering.
     */
    private var stopList: ArrayList<RowStop> = ArrayList()
    private var stopArrayAdapter: ArrayAdapter<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trailer_find_near, false, "M")
        createBottomSheet()
        setupTrailerRecyclerView()
        setRadioBehavior()
        progressDialog = TmsProgressDialog(this, "Loading trailers in your area...")
        progressDialog?.showAsync()
        fillStopList()
        createMap()
    }

    override fun afterMapReady() {
        // Toggling checks the button and callOnClick runs its listener, so the map starts in
        // near-me mode, plotted around the device.
        findViewById<RadioButton>(R.id.btnNearMe).toggle()
        findViewById<RadioButton>(R.id.btnNearMe).callOnClick()
        dismissLoadingDialog()
    }

    // Called once when the map is ready and once when the stop list is loaded;
    // the dialog is dismissed only on the second call.
    @Synchronized
    fun dismissLoadingDialog() {
        // @Synchronized makes the check-and-set atomic, so the second caller is the one that
        // dismisses, whichever path finishes first.
        if (readyToDismissLoadingDialog) {
            progressDialog?.dismissAsync()
        }
        else {
            readyToDismissLoadingDialog = true
        }
    }

    private fun fillStopList() {
        try {
            // The load runs only while the list is empty, which holds on first creation since the
            // field starts empty.
            if (stopList.isEmpty()) {
                main.launch {
                    // join waits for the network load, so the spinner is built from the complete
                    // list before the dialog can close.
                    val coroutine = launch { getStopListData() }
                    coroutine.join()
                    setStopSpinnerItems()
                    dismissLoadingDialog()
                }
            }
        }
        catch (e: Exception) {
            log.error(e.message, e)
            e.message?.let { showErrorDialogAsync(it) }
        }
    }

    private suspend fun getStopListData() {
        withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher because the request blocks, and results land in stopList,
            // which the caller reads after join.
            val deferred = TmsHttpRequestK().getBlocking(this@FindTrailerNearActivity, "/drivers/rollingStops", null, null, false)
            val reply: HttpRequest = deferred.await()
            if (!reply.isBodyEmpty()) {
                // A non-200 reply shows its body text as the error and leaves stopList unchanged.
                if (reply.code() != HttpURLConnection.HTTP_OK) {
                    showErrorDialogAsync(reply.body())
                }
                else {
                    val list = OneRingParser().parseDataSet(reply.body(), RowStop::class.java) as List<RowStop>
                    stopList.addAll(list)
                }
            }
            else {
                showErrorDialogAsync("Driver stop data could not be received from the server.")
            }
        }
    }

    fun setStopSpinnerItems() {
        stopArrayAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item)
        stopArrayAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        setStopSpinnerItemValues()
        findViewById<Spinner>(R.id.stopSpinner).adapter = stopArrayAdapter
        // The listener is attached after the adapter is set, so its callbacks can index stopList
        // by position.
        findViewById<Spinner>(R.id.stopSpinner).onItemSelectedListener = StopSelectedListener(this)
        if (stopList.isNotEmpty()) {
            // A position is selected only when there are stops, so an empty adapter is left
            // without a selection.
            findViewById<Spinner>(R.id.stopSpinner).setSelection(0)
        }
    }

    private fun setStopSpinnerItemValues() {
        stopArrayAdapter?.let { adapter ->
            var i = 0
            for (stop in stopList) {
                // Labels are numbered from 1, so the third stop is shown with "(3) " before its
                // name.
                ++i
                adapter.add(getStopDisplayValue(i, stop))
            }
        }
    }

    private fun getStopDisplayValue(position: Int, stop: RowStop): String {
        // Uses location_name when it is non-empty and falls back to cityStateZip otherwise.
        return "($position) " + if (!stop.isEmpty("location_name")) {
            stop.getString("location_name")
        }
        else {
            stop.cityStateZip
        }
    }

    private fun setRadioBehavior() {
        findViewById<RadioButton>(R.id.btnNearMe).setOnClickListener {
            fireEvent(this, "FindNearMe")
            findViewById<TextView>(R.id.tvSpinStop).visibility = View.GONE
            findViewById<Spinner>(R.id.stopSpinner).visibility = View.GONE

            val location = getDeviceLatLng()
            moveCameraAndPlotTrailers(location)
            val marker = MapUtil().createMarker(this, location, "")
            googleMap.addMarker(marker)
        }
        findViewById<RadioButton>(R.id.btnNearStop).setOnClickListener {
            fireEvent(this, "FindNearSpot")
            findViewById<TextView>(R.id.tvSpinStop).visibility = View.VISIBLE
            findViewById<Spinner>(R.id.stopSpinner).visibility = View.VISIBLE
            // With more than one stop, the second entry (index 1, shown as "(2) ...") is chosen,
            // otherwise the first.
            val selectedIndex = if (stopList.size > 1) 1 else 0
            // Spinner.setSelection does not fire onItemSelected when the position is unchanged, so
            // the listener is called directly to replot the already-selected stop.
            if (findViewById<Spinner>(R.id.stopSpinner).selectedItemPosition == selectedIndex) {
                findViewById<Spinner>(R.id.stopSpinner).onItemSelectedListener?.onItemSelected(
                    findViewById(R.id.stopSpinner),
                    findViewById<Spinner>(R.id.stopSpinner).selectedView,
                    selectedIndex,
                    findViewById<Spinner>(R.id.stopSpinner).adapter.getItemId(selectedIndex)
                )
            }
            else {
                findViewById<Spinner>(R.id.stopSpinner).setSelection(selectedIndex)
            }
        }
    }

    /**
     * Holds the activity so it can read that activity's stopList and map for the chosen position.
     */
    class StopSelectedListener(val activity: FindTrailerNearActivity) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            fireEvent(activity, "StopListPicker")
            val latitude = activity.stopList[position].getDouble("latitude")
            val longitude = activity.stopList[position].getDouble("longitude")
            // If either coordinate is missing, the stop is plotted at the device location instead,
            // and a toast explains this after the marker is added.
            val location = if (latitude != null && longitude != null) {
                LatLng(latitude, longitude)
            }
            else {
                 activity.getDeviceLatLng()
            }
            activity.moveCameraAndPlotTrailers(location)
            val marker = MapUtil().createMarker(activity, location, "")
            activity.googleMap.addMarker(marker)
            if (latitude == null || longitude == null) {
                Toasted.showAsync(activity, "Insufficient latitude/longitude information on stop.")
            }
        }

        /**
         * No action is taken when the selection goes away, so the map keeps the last plot.
         */
        override fun onNothingSelected(parent: AdapterView<*>?) {

        }
    }
}
