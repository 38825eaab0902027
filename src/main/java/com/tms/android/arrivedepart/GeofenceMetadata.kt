/*
 * Captures the details of one stop that a geofence is built around, with the geofence's type and
 * the radius for that type, as a serializable value. The first constructor reads these from a stop
 * row. The second copies another instance's stop details under a new type, so one stop can give
 * geofences of several types. Both constructors set type before calling updateRadius, which picks
 * the radius from the options row by that type. All setters are private, so values are fixed once
 * an instance is built.
 */
package com.tms.android.arrivedepart

import com.tms.android.lib.DataFormatter
import com.tms.android.models.RowStop
import com.tms.android.models.TableRow

import java.io.Serializable
import java.util.Date

class GeofenceMetadata : Serializable {

    var id: String? = null
        private set
    var orderId: String? = null
        private set
    var movementId: String? = null
        private set
    var stopId: String? = null
        private set
    var movementSequence: Int? = null
        private set
    var isPickup: Boolean? = null
        private set
    var isDelivery: Boolean? = null
        private set
    var locationId: String? = null
        private set
    var latitude: Double? = null
        private set
    var longitude: Double? = null
        private set
    /**
     * Stays null unless type is one of the three strings handled by updateRadius and the options
     * row holds a value under that type's key.
     */
    var radius: Float? = null
        private set
    var schedArriveEarly: Date? = null
        private set

    var type: String? = null
        private set

    constructor(type: String, stop: RowStop, mcZmitOptions: TableRow) {
        // The id depends on both the type and the stop; the copy constructor rebuilds it from the
        // copied stopId and its own type, so a copy's id follows its new type rather than the
        // source's.
        id = GeofenceUtil.createGeofenceId(type, stop.getId())
        orderId = stop.getString("order_id")
        movementId = stop.getString("movement_id")
        stopId = stop.getString("id")
        movementSequence = stop.getInt("movement_sequence")
        isPickup = stop.isPickup()
        isDelivery = stop.isDelivery()
        locationId = stop.getString("location_id")
        latitude = stop.getDouble("latitude")
        longitude = stop.getDouble("longitude")
        schedArriveEarly = stop.getDate("sched_arrive_early")
        this.type = type
        updateRadius(mcZmitOptions)
    }

    /**
     * Copies stop fields but not id or radius: both are recomputed for the new type, so the radius
     * is never inherited from the source instance.
     */
    constructor(type: String, geofenceMetadata: GeofenceMetadata, mcZmitOptions: TableRow) {
        id = GeofenceUtil.createGeofenceId(type, geofenceMetadata.stopId)
        orderId = geofenceMetadata.orderId
        movementId = geofenceMetadata.movementId
        stopId = geofenceMetadata.stopId
        movementSequence = geofenceMetadata.movementSequence
        isPickup = geofenceMetadata.isPickup
        isDelivery = geofenceMetadata.isDelivery
        locationId = geofenceMetadata.locationId
        latitude = geofenceMetadata.latitude
        longitude = geofenceMetadata.longitude
        schedArriveEarly = geofenceMetadata.schedArriveEarly
        this.type = type
        updateRadius(mcZmitOptions)
    }

    /**
     * For example, type "departed" reads the depart_radius key and narrows the Double to Float. If
     * that option is null, or type is any other string, radius is left as it was, which is null
     * right after construction.
     */
    private fun updateRadius(mcZmitOptions: TableRow) {
        when(type){
            "arriving" ->
                if(mcZmitOptions.getDouble("arriving_radius") != null)
                    this.radius =  mcZmitOptions.getDouble("arriving_radius")!!.toFloat()
            "arrived" ->
                if(mcZmitOptions.getDouble("arrived_radius") != null)
                    this.radius =  mcZmitOptions.getDouble("arrived_radius")!!.toFloat()
            "departed" ->
                if(mcZmitOptions.getDouble("depart_radius") != null)
                    this.radius =  mcZmitOptions.getDouble("depart_radius")!!.toFloat()
        }
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("ID: ").append(id).append("\n")
        sb.append("Geofence Type: ").append(type).append("\n")
        sb.append("Order ID: ").append(orderId).append("\n")
        sb.append("Movement ID: ").append(movementId).append("\n")
        sb.append("Stop ID: ").append(stopId).append("\n")
        // Null String fields above append the literal text null through StringBuilder, while the
        // numeric, boolean and date fields from here on print an empty value instead.
        sb.append("Movement Sequence: ").append(if (movementSequence != null) movementSequence.toString() else "").append("\n")
        sb.append("Is Pickup: ").append(if (isPickup != null) isPickup.toString() else "").append("\n")
        sb.append("Is Delivery: ").append(if (isDelivery != null) isDelivery.toString() else "").append("\n")
        sb.append("Location ID: ").append(locationId).append("\n")
        sb.append("Latitude: ").append(if (latitude != null) latitude!!.toString() else "").append("\n")
        sb.append("Longitude: ").append(if (longitude != null) longitude!!.toString() else "").append("\n")
        sb.append("Radius: ").append(if (radius != null) radius!!.toString() else "").append("\n")
        sb.append("Scheduled Arrive Early: ").append(if (schedArriveEarly != null) DataFormatter.DATETIME_OUT_FORMATTER.format(schedArriveEarly!!) else "").append("\n")
        return sb.toString()
    }

    companion object {
        /**
         * Fixed version id for Java serialization; a serialized instance whose stored value
         * differs fails to deserialize.
         */
        private const val serialVersionUID: Long = -122
    }
}
