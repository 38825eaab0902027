/*
 * Dialog that switches the given GoogleMap between normal, hybrid and terrain display. Each of the
 * three buttons fires a named event through fireEvent, sets the map type directly on the shared
 * map and closes the dialog. On creation it marks the current type by showing that option's
 * background view and coloring its label blue.
 */
package com.tms.android.mapping

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.tms.android.R
import com.tms.android.lib.fireEvent

/**
 * Cancelable dialog with no cancel listener, so closing it without a choice leaves the map type
 * unchanged.
 */
class MapTypeSelector(context: Context, private val googleMap: GoogleMap) : Dialog(context, true, null as android.content.DialogInterface.OnCancelListener?) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The content view must be set before the lookups below, because findViewById returns null
        // without it and the calls on those views would fail.
        setContentView(R.layout.map_type_layout)
        super.onCreate(savedInstanceState)

        findViewById<ImageButton>(R.id.map_type_default).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fireEvent(context,"TrailerLocatorMapStandard")
                googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                dismiss()
            }
        })

        findViewById<ImageButton>(R.id.map_type_satellite).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fireEvent(context, "TrailerLocatorMapSatellite")
                // The satellite button selects MAP_TYPE_HYBRID, and the highlight below matches on
                // HYBRID to stay consistent with it.
                googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
                dismiss()
            }
        })

        findViewById<ImageButton>(R.id.map_type_terrain).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fireEvent(context, "TrailerLocatorMapHybrid")
                googleMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
                dismiss()
            }
        })

        // highlight the currently selected map type
        when(googleMap.mapType) {
            GoogleMap.MAP_TYPE_TERRAIN -> {
                findViewById<View>(R.id.map_type_terrain_background).visibility = View.VISIBLE
                findViewById<TextView>(R.id.map_type_terrain_text).setTextColor(Color.BLUE)
            }

            GoogleMap.MAP_TYPE_HYBRID -> {
                findViewById<View>(R.id.map_type_satellite_background).visibility = View.VISIBLE
                findViewById<TextView>(R.id.map_type_satellite_text).setTextColor(Color.BLUE)
            }

            else -> {
                findViewById<View>(R.id.map_type_default_background).visibility = View.VISIBLE
                findViewById<TextView>(R.id.map_type_default_text).setTextColor(Color.BLUE)
            }
        }
    }
}
