/*
 * Base activity that hosts a MapFragment, requests its map asynchronously, configures the map once
 * it arrives and then hands control to subclasses. createMap must run first: it starts
 * getMapAsync, whose callback onMapReady stores googleMap, installs this class as the info window
 * adapter, adds a marker click listener, positions the camera and calls afterMapReady. A marker
 * tap goes to setFocusToSelection and may then open an info window that getInfoContents builds as
 * a bold black title in a padded vertical layout. The optional map-type button opens a
 * MapTypeSelector on the shared googleMap.
 */
package com.tms.android.mapping

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.tms.android.R
import com.tms.android.general.LmeActivityK
import com.tms.android.lib.Util
import com.tms.android.lib.Util_K

import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class AnyMap : LmeActivityK(), GoogleMap.InfoWindowAdapter, OnMapReadyCallback {
    val log: Logger = LoggerFactory.getLogger(AnyMap::class.java)
    /**
     * Set only in onMapReady, and reading it earlier throws, which is why the map-type click
     * handler checks isInitialized first.
     */
    lateinit var googleMap: GoogleMap
    private val util = Util_K()

    /**
     * The map arrives later in onMapReady. Until then googleMap is unset, and a tap on the
     * map-type button does nothing.
     */
    fun createMap() {
        // The cast throws if R.id.map is missing or is not a MapFragment.
        val mapFragment = fragmentManager.findFragmentById(R.id.map) as MapFragment
        mapFragment.getMapAsync(this)

        val mapTypeFab = findViewById<FloatingActionButton>(R.id.map_type_fab)
        // the fab may be absent from the layout
        mapTypeFab?.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View?) {
                if (!this@AnyMap::googleMap.isInitialized) return
                // A new dialog is built on each tap, so its highlight reflects the map type at
                // that moment.
                val mapType = MapTypeSelector(this@AnyMap, googleMap)
                mapType.show()
            }
        })
    }

    override fun onMapReady(map: GoogleMap?) {
        map?.let {
            googleMap = map
            googleMap.setInfoWindowAdapter(this)
            googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            googleMap.uiSettings.isZoomGesturesEnabled = true
            googleMap.uiSettings.isMapToolbarEnabled = true
            googleMap.uiSettings.isMyLocationButtonEnabled = true
            googleMap.isMyLocationEnabled = false
            googleMap.setOnMarkerClickListener(object: GoogleMap.OnMarkerClickListener {
                override fun onMarkerClick(marker: Marker): Boolean {
                    setFocusToSelection(marker)
                    if (!marker.isInfoWindowShown && !Util.isEmptyString(marker.title)) {
                        marker.showInfoWindow()
                    }
                    // Returning true consumes the tap, so the map's default marker handling is
                    // skipped and the info window is opened above instead, only when the title is
                    // non-empty and the window is not already shown.
                    return true
                }
            })

            // initial camera position over Kansas
            val centerPosition = LatLng(38.332202, -98.792059)
            val position = CameraUpdateFactory.newLatLng(centerPosition)
            googleMap.moveCamera(position)
        }
        // This runs even when map is null, so subclasses cannot assume googleMap is set here.
        afterMapReady()
    }

    fun getDeviceLatLng(): LatLng {
        return util.getDeviceLatLng(this)
    }

    abstract fun afterMapReady()
    abstract fun setFocusToSelection(selected: Marker)

    override fun getInfoWindow(marker: Marker?): View? {
        // null keeps the default info window frame
        return null
    }

    /**
     * With a null marker the layout is returned empty and without padding.
     */
    override fun getInfoContents(marker: Marker?): View {
        val linearLayout = LinearLayout(this)
        linearLayout.orientation = LinearLayout.VERTICAL

        marker?.let{
            val contentTextView = TextView(this)
            contentTextView.setTypeface(contentTextView.typeface, Typeface.BOLD)
            contentTextView.setTextColor(Color.BLACK)
            contentTextView.text = marker.title
            linearLayout.setPadding(7,7,7,7)
            linearLayout.addView(contentTextView)
        }

        return linearLayout
    }
}
