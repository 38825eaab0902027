/*
 * The three states that the driver-warning flow stores and branches on.
 */
package com.tms.android.lib

enum class DriverWarningState {
    MOVING,
    IDLE,
    IDLE_PENDING
}
