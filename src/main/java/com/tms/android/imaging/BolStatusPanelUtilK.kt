/*
 * Shows a BOL status panel for an order, unless the mobile service setting turns it off. It sets
 * the panel's icon and text from the order's received flag and wires a tap on the panel to one of
 * two screens. showBolStatusPanel resolves a context, checks the setting, fills the views and,
 * when allowed, attaches a click listener. The two private handlers only build intents and start
 * activities, and nothing is kept between calls.
 */
package com.tms.android.imaging

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tms.android.R
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.Util
import com.tms.android.models.RowMovement
import com.tms.android.models.RowOrders
import com.tms.android.models.RowStop

class BolStatusPanelUtilK {

    fun showBolStatusPanel(fragment: Fragment?, activity: Activity?, bolStatusLayout: View, rowMovement: RowMovement?, rowStop: RowStop?, rowOrders: RowOrders) {
        // A fragment that is no longer attached returns here, before its context or views are
        // touched; a null fragment falls through to the activity.
        if (fragment != null && !fragment.isAdded) {
            return
        }
        // The fragment's context is preferred over the activity; if neither is available, the call
        // logs and returns with the layout unchanged.
        val context = fragment?.context ?: activity ?: run {
            Log.e(Util.getTag(), "showBolStatusPanel: no context passed, exiting")
            return
        }
        val rowMetaData = ContextWrapper.getMeta(context, false)
        // If meta data is missing, this check is skipped and the panel is shown, but no click
        // action is wired further down.
        if (rowMetaData != null) {
            val mobileServiceRow = rowMetaData.serviceRow
            // This is false only when the service row carries enable_bol_prompt as false; a
            // missing row or a missing key both give true.
            val isEnabledInMobileService =
                if (mobileServiceRow != null) {
                    if (mobileServiceRow.containsKey("enable_bol_prompt")) {
                        mobileServiceRow.getBoolean("enable_bol_prompt", true).also { isBolPromptEnabled ->
                            Log.d(Util.getTag(), "showBolStatusPanel: enable_bol_prompt=$isBolPromptEnabled")
                        }
                    } else {
                        Log.d(Util.getTag(), "showBolStatusPanel: enable_bol_prompt not sent in mobile service row, defaulting")
                        true //If enable_bol_prompt is not sent from server, it will default to showing bol panel
                    }
                } else {
                    true //If mobile service not found, default to showing bol panel
                }
            Log.d(Util.getTag(), "showBolStatusPanel: isEnabledInMobileService=$isEnabledInMobileService")
            if (!isEnabledInMobileService) { //If Mobile Service has bol_prompts disabled, we will not show the BOL panel
                Log.d(Util.getTag(), "showBolStatusPanel: mobile_service.enable_bol_prompt == false, exiting without showing")
                return
            }
        }
        bolStatusLayout.visibility = View.VISIBLE
        val bolStatusImage = bolStatusLayout.findViewById<ImageView>(R.id.imgBOLStatus)
        val bolStatusDescr = bolStatusLayout.findViewById<TextView>(R.id.txtBOLStatusDescr)
        val btnToBolImage: ImageView = bolStatusLayout.findViewById(R.id.btnToBOLImage)
        // A missing key counts as not received, so the order gets the declined icon and the
        // attention text.
        val isBolReceived = rowOrders.getBoolean("bol_received", false)
        bolStatusImage.setImageDrawable(context.resources.getDrawable(if (isBolReceived) R.drawable.ic_check_mark else R.drawable.ic_declined_mark, null))
        bolStatusDescr.text = context.resources.getString(if (isBolReceived) R.string.bol_state_received else R.string.bol_state_attention)
        // Without meta data or the orders imaging permission, the panel only shows the status, and
        // the button keeps its current visibility.
        if (rowMetaData != null && ImagingPerms.hasPermissionFor("orders")) {
            if (isBolReceived) {
                // A missing hasImagesViewableByDriver counts as true; when it is false, a received
                // BOL gets no button and no tap action.
                if (rowMetaData.getBoolean("hasImagesViewableByDriver", true)) {
                    btnToBolImage.visibility = View.VISIBLE
                    bolStatusLayout.setOnClickListener { onClick_BOLShowList(context, rowOrders.id) }
                }
            } else {
                // A BOL that has not been received always offers capture once the check above
                // passes.
                btnToBolImage.visibility = View.VISIBLE
                bolStatusLayout.setOnClickListener { onClick_BOLImageCapture(context, rowMovement, rowStop, rowOrders) }
            }
        }
    }

    private fun onClick_BOLShowList(context: Context, orderId: String) {
        val intent = Intent()
        intent.putExtra("type", "O")
        intent.putExtra("id", orderId)
        intent.putExtra("functionalArea", "D")
        intent.putExtra("documentFilter", "1") //Preselects BOL in the filter options
        intent.setClass(context, ImagesListActivity::class.java)
        context.startActivity(intent)
    }

    private fun onClick_BOLImageCapture(context: Context, rowMovement: RowMovement?, rowStop: RowStop?, rowOrders: RowOrders?) {
        // The only caller shown passes a non-null RowOrders, so this branch cannot be reached from
        // showBolStatusPanel.
        if (rowOrders == null)
        {
            Util.showDialogError(context, "Unable to retrieve current order. Unable to capture image for BOL.")
            return
        }
        val intent = Intent(context, CreateImageActivity_NewUI::class.java)
        intent.putExtra("type", "O")
        intent.putExtra("order_id", rowOrders.id)
        // With no movement, the extra is put as null; rowStop and rowMovement are put whole, which
        // needs them to be Parcelable or Serializable.
        intent.putExtra("movement_id", rowMovement?.id)
        intent.putExtra("rowStop", rowStop)
        intent.putExtra("rowMovement", rowMovement)
        intent.putExtra("location_name", rowStop?.locationName)
        intent.putExtra("new_session", true)
        intent.putExtra("functionalArea", "D")
        intent.putExtra("startDoctype", "1") //Preselects BOL as the starting document type
        context.startActivity(intent)
    }
}
