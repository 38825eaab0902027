/*
 * Shows trailers near a chosen map point in two linked views: orange map markers and a list in a
 * bottom sheet. moveCameraAndPlotTrailers drives one pass. It cancels any earlier pass and clears
 * the map, then fetches rows into trailerLocationData, sets the title, adds markers and moves the
 * camera. Markers are added in the same order as the rows, so a list index and a marker index name
 * the same trailer. Tapping a row or a marker goes through setFocusToSelection, which clears the
 * old highlight before marking the new one.
 */
package com.tms.android.trailerlocate

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.tms.android.R
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.fireEvent
import com.tms.android.mapping.AnyMap
import com.tms.android.models.RowTrailer
import com.tms.android.parsers.OneRingParser
import com.tms.android.views.BottomSheet
import com.tms.android.views.DividerItemDecoration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection

@Suppress("LeakingThis")
abstract class AbstractTrailerLocateActivity: AnyMap(), BottomSheet {
    /**
     * Fetched rows keyed by the point's hashCode, so asking for the same point again skips the
     * network; the shown code only adds entries.
     */
    private val trailersForPointMap = HashMap<Int, ArrayList<RowTrailer>>()
    /**
     * The same list is handed to TrailerNearAdapter, so every change here is followed by a notify
     * call.
     */
    private val trailerLocationData = ArrayList<RowTrailer>()
    /**
     * Filled in the same order as trailerLocationData, which lets setFocusToSelection use one
     * index for both.
     */
    private val trailerMarkerData = ArrayList<Marker>()
    /**
     * Replayed by onBottomSheetChanged so the camera padding follows the sheet; resetSelection
     * sets it to null.
     */
    private var lastZoomPoint: LatLng? = null
    private var trailerNearAdapter: TrailerNearAdapter? = null
    private var trailerFetchJob: Job? = null
    override lateinit var bottomSheetMembers: BottomSheet.BottomSheetMembers

/*_______________________________[ Communicate with data product ]______________*/
    suspend fun getTrailersNear(point: LatLng): Any = withContext(Dispatchers.Main) {

        // Clearing and notifying first removes the old rows before the fetch starts.
        trailerLocationData.clear()
        trailerNearAdapter?.notifyDataSetChanged()

        // Reuse trailers already fetched for this point
        trailersForPointMap[point.hashCode()]?.run {
            // The cached rows are copied into trailerLocationData rather than shared, so its later
            // clear() leaves the cache intact.
            return@withContext trailerLocationData.addAll(this)
        }
        val request = TmsHttpRequestK()
        // The blocking request runs on IO, and the response comes back on Main.
        val response = withContext(Dispatchers.IO) {
            request.getBlocking(this@AbstractTrailerLocateActivity, "/trailers/near/", getParameters(point), null, false).await()
        }

        // An empty body is checked before the status, so it shows the generic message whatever the
        // code is. On either error the list stays empty and nothing is cached, so the next call
        // for this point fetches again.
        if (response.isBodyEmpty) {
            this@AbstractTrailerLocateActivity.showErrorDialogAsync(
                "Trailer location data could not be received from the server."
            )
        } else if (response.code() != HttpURLConnection.HTTP_OK) {
            this@AbstractTrailerLocateActivity.showErrorDialogAsync(response.body())
        } else {
            val trailersFromResponse = OneRingParser().parseDataSet(response.body(), RowTrailer::class.java) as ArrayList<RowTrailer>

            trailerLocationData.addAll(trailersFromResponse)
            // Stores a separate copy for the same reason as the cache hit above.
            trailersForPointMap[point.hashCode()] = ArrayList<RowTrailer>().apply { addAll(trailerLocationData) }
            log.debug("There are ${trailerLocationData.size} points to plot.")
        }
        Unit
    }
    private fun getParameters(point: LatLng): HashMap<String, String> = linkedMapOf(
        "latitude" to point.latitude.toString(),
        "longitude" to point.longitude.toString(),
        "queryFields" to "equipment_type.descr"
    )
/*_______________________________[ Communicate with data product ]______________*/




    fun setTitle(){
        // For example, a size of 3 gives "3 Trailers Located".
        val countOfTrailers = trailerLocationData.size
        when {
            (countOfTrailers == 0) -> { setTitle("No Trailers Located") }
            (countOfTrailers == 1) -> { setTitle("$countOfTrailers Trailer Located") }
            (countOfTrailers> 1)   -> { setTitle("$countOfTrailers Trailers Located") }
            else -> { setTitle("Trailer Locator") }
        }
    }

    fun moveCameraAndPlotTrailers(point: LatLng){
        // Cancelling before clearing stops an earlier pass from plotting its rows onto the fresh
        // map once it resumes.
        trailerFetchJob?.cancel()
        googleMap.clear()
        trailerMarkerData.clear()

        trailerFetchJob = main.launch {
            // join waits until trailerLocationData is filled, so the title and markers reflect
            // this point.
            launch { getTrailersNear(point) }.join()
            setTitle()
            plotTrailers()
            zoomToPoint(point)
        }
    }
    fun zoomToPoint(point: LatLng, zoomLevel: Float = 10f){
        // While the sheet is open, 300 px of bottom padding keeps the point in the part of the map
        // still visible.
        if ((sheetBehavior.state != STATE_COLLAPSED) && (sheetBehavior.state != STATE_HIDDEN)){
            googleMap.setPadding(0,0,0,300)
        }else{googleMap.setPadding(0,0,0,0)}
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, zoomLevel))
        this@AbstractTrailerLocateActivity.lastZoomPoint = point
    }

    fun plotTrailers(){
        // This runs before the markers are added, so its resetSelection only touches the list
        // here, because trailerMarkerData was cleared in moveCameraAndPlotTrailers.
        afterPlotTrailers()
        trailerLocationData.forEach { addMarker(it) }
    }
    open fun afterPlotTrailers(){
        trailerNearAdapter?.notifyDataSetChanged()
        resetSelection()
        (findViewById<RecyclerView>(R.id.trailerNearRecyclerView).layoutManager)?.scrollToPosition(0)
    }
    private fun addMarker(row: RowTrailer){
        // Reads the row's latitude, longitude and id fields; the id becomes the info window title.
        val position = LatLng(row.getDouble("latitude"), row.getDouble("longitude"))
        val marker = MarkerOptions()
            .position(position)
            .title(row.getString("id"))
            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
        this@AbstractTrailerLocateActivity.trailerMarkerData.add(
            googleMap.addMarker(marker)
        )
    }

    fun setupTrailerRecyclerView(){

        findViewById<RecyclerView>(R.id.trailerNearRecyclerView).run {
            layoutManager = LinearLayoutManager(this@AbstractTrailerLocateActivity)
            addItemDecoration(DividerItemDecoration(this@AbstractTrailerLocateActivity, LinearLayout.VERTICAL))
        }

        // A row tap looks up the tapped view's ViewHolder and focuses its position, which is the
        // same index the marker has.
        trailerNearAdapter = TrailerNearAdapter(
            trailerLocationData,
            View.OnClickListener {
                fireEvent(this@AbstractTrailerLocateActivity, "TrailerTapped")

                (findViewById<RecyclerView>(R.id.trailerNearRecyclerView).getChildViewHolder(it) as TrailerNearAdapter.ViewHolder)
                    .position?.apply { setFocusToSelection(this) }
            }
        )
        findViewById<RecyclerView>(R.id.trailerNearRecyclerView).run {
            adapter = trailerNearAdapter
        }
    }




    /**
     * Matches by hashCode against each plotted marker, and focuses every index that matches.
     */
    override fun setFocusToSelection(selected: Marker){
        trailerMarkerData.forEachIndexed { index, marker ->
            if (marker.hashCode() == selected.hashCode()) { setFocusToSelection(index) }
        }
    }
    private fun setFocusToSelection(index: Int){
        resetSelection()
        // The adapter uses lastClickedPosition to draw the highlighted row, and the full notify
        // below redraws it.
        trailerNearAdapter?.apply { lastClickedPosition = index }
        (findViewById<RecyclerView>(R.id.trailerNearRecyclerView).layoutManager)?.apply{
            (this as LinearLayoutManager).scrollToPosition(index)
        }

        trailerNearAdapter?.notifyDataSetChanged()

        // The index is valid here only because trailerMarkerData follows the list order.
        trailerMarkerData[index].apply {
            zoomToPoint(this.position)
            // Azure marks the selected marker, against orange for the others. zIndex 2 draws it
            // above the rest at 1.
            this.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
            showInfoWindow()
            this.zIndex = 2.0f
        }
    }


    private fun resetSelection(){
        trailerNearAdapter?.apply {
            // The old position is kept so that row is redrawn unhighlighted after the field is
            // reset to -1.
            val c = lastClickedPosition
            lastClickedPosition = -1
            notifyItemChanged(c)
        }
        // Clearing this stops a later sheet change from re-zooming to a selection that no longer
        // exists.
        lastZoomPoint = null

        // Every marker goes back to orange at zIndex 1, and any open info window is closed.
        for (marker in trailerMarkerData){
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
            marker.zIndex = 1.0f
            if (marker.isInfoWindowShown) { marker.hideInfoWindow() }
        }

    }

    /*********************[ Bottom sheet settings ]*************************/
    override val bottomSheetView: View get() = findViewById<LinearLayout>(R.id.trl_loc_bottom_sheet)
    override val bottomSheetSlideButton get() = findViewById<ImageView>(R.id.btnTrlLocSheet)
    /**
     * The sheet cannot be hidden and starts collapsed, so the list stays reachable.
     */
    override val isBottomSheetHideable = false
    override fun onBottomSheetChanged(bottomSheet: View, newState: Int) {
        super.onBottomSheetChanged(bottomSheet, newState)
        // Re-zooming to the last point applies the padding that matches the sheet's new state.
        lastZoomPoint?.apply { zoomToPoint(this) }
    }
    override val bottomSheetInitState = STATE_COLLAPSED
    /*********************[ End Bottom sheet settings ]*************************/

}
