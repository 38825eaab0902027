/*
 * Opens a trailer map around a point passed in the launching intent's "point" extra, or around the
 * device location when that extra is missing. unloadParams runs before super.onCreate so that
 * functionalArea is set before setContentView. afterMapReady then either plots trailers or only
 * zooms, depending on whether a real point arrived.
 */
package com.tms.android.trailerlocate

import android.os.Bundle

import com.google.android.gms.maps.model.LatLng
import com.tms.android.MapUtil
import com.tms.android.R
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.lib.Toasted

class TrailerLocateActivity : AbstractTrailerLocateActivity() {
    private var progressDialog: TmsProgressDialog? = null
    private var point: LatLng? = null
    /**
     * True only when extras exist but lack "point"; the map then zooms to the device location
     * without plotting trailers.
     */
    private var pointless = false
    private var functionalArea = "M"

    override fun onCreate(savedInstanceState: Bundle?) {
        unloadParams(intent.extras)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trailer_locate, false, functionalArea)
        createBottomSheet()
        setupTrailerRecyclerView()
        progressDialog = TmsProgressDialog(this, "Loading trailers in the area...")
        progressDialog?.showAsync()
        createMap()
    }

    override fun afterMapReady() {
        if (point != null) {
            if (pointless) {
                zoomToPoint(point!!)
            }
            else {
                moveCameraAndPlotTrailers(point!!)
            }
            val mapUtil = MapUtil()
            val marker = mapUtil.createMarker(this, point!!, "")
            googleMap.addMarker(marker)
        }
        progressDialog?.dismissAsync()
        if (point == null || pointless) {
            Toasted.showAsync(this, "Latitude/Longitude point not provided.")
        }
    }

    private fun unloadParams(extras: Bundle?) {
        if (extras != null) {
            if (extras["point"] != null) {
                point = extras["point"] as LatLng
            } else {
                point = getDeviceLatLng()
                pointless = true
            }
            if (extras["functionalArea"] != null) {
                functionalArea = extras["functionalArea"] as String
            }
        }
        else {
            // With no extras at all, pointless stays false, so trailers are plotted around the
            // device location and no toast is shown.
            point = getDeviceLatLng()
            log.debug("Defaulting point to device lat/long.")
        }
    }
}
