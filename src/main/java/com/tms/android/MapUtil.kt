/*
 * Builds Google Maps marker options whose icons are circular text badges. A badge layout is
 * inflated and sized to the small marker diameter, then its colours and label are set. The view is
 * drawn into a square bitmap, which becomes the marker icon. createMarker chains these steps
 * through createMarkerFromBitmap, and the class holds no state between calls.
 */
package com.tms.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.tms.android.general.CircularTextView

class MapUtil {

    /**
     * Create bitmap icon
     *
     * @param context Context
     * @param text Text
     * @return Bitmap
     */
    fun createBitmapIcon(context: Context, text: String): Bitmap {
        val markerSize = context.resources.getDimensionPixelSize(R.dimen.map_marker_diameter_small)

        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = vi.inflate(R.layout.map_circle_text, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The inflated view is never attached to a window, so it is laid out by hand at markerSize
        // by markerSize; without this it would have zero size and draw nothing.
        view.layout(0, 0, markerSize, markerSize)
        // Only the top padding is forced to 3 px; the other three sides keep their inflated
        // values.
        view.setPadding(view.paddingLeft, 3, view.paddingRight, view.paddingBottom)
        view.buildDrawingCache()

        val mapBadge = view.findViewById<View>(R.id.mapBadge) as CircularTextView
        mapBadge.setStrokeColor("#ff000000")
        mapBadge.setSolidColor("#ff007AFF")
        mapBadge.setText(text)

        // The bitmap is square at the marker diameter, so a 40 px dimension gives a 40×40
        // ARGB_8888 bitmap of 6400 bytes.
        val bitmap = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)

        return bitmap
    }

    /**
     * Create marker
     *
     * @param context Context
     * @param point LatLng
     * @param text Text
     * @return MarkerOptions
     */
    fun createMarker(context: Context, point: LatLng, text: String): MarkerOptions {
        return createMarkerFromBitmap(createBitmapIcon(context, text), point)
    }

    /**
     * Create marker from bitmap
     *
     * @param bitmap Bitmap
     * @param point LatLng
     * @return MarkerOptions
     */
    fun createMarkerFromBitmap(bitmap: Bitmap, point: LatLng): MarkerOptions {
        val markerOptions = MarkerOptions()
        markerOptions.position(point)
        // The maximum z-index draws this marker above any marker with a lower z-index.
        markerOptions.zIndex(java.lang.Float.MAX_VALUE)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))

        return markerOptions
    }
}
