/*
 * Represents the three user roles that can file OSD entries and decides, per role, how the user is
 * identified in posted XML, which OSD actions are permitted and which detail screen opens.
 * getOsdPostUserXml builds attribute text from the signed-in user, or, for carrier drivers, from
 * PIN-keyed preferences or the given movement. The permission checks always allow CARRIER_DRIVER;
 * the other roles consult the loaded metadata. The mutable isOneManBand flag lives on the enum
 * constant, so every caller shares it.
 */
package com.tms.android.general

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import com.tms.android.carrierdrivers.CarrierDriverOsdDtlDetailsActivity
import com.tms.android.carrierdrivers.PINUtil
import com.tms.android.carriers.CarrierOsdDtlDetailsActivity
import com.tms.android.drivers.DriverOsdDtlDetailsActivity
import com.tms.android.lib.ContextWrapper
import com.tms.android.models.RowMovement
import com.tms.android.models.RowUsers

enum class OsdUser(val description: String) {
    DRIVER("Driver"),
    CARRIER("Carrier"),
    CARRIER_DRIVER("Carrier Driver");

    /**
     * Enum constants are single instances, so setting this flag affects every later use of that
     * constant; only the CARRIER_DRIVER branch of getOsdPostUserXml reads it.
     */
    var isOneManBand = false;

    /**
     * Returns attribute text with a trailing space, ready to splice into an element start tag, or
     * null when an id is unavailable; for example, a driver whose typeMasterCode is 42 gives
     * driver_id="42" followed by a space.
     */
    fun getOsdPostUserXml(activity: LmeActivity, rowMovement: RowMovement?): String? {
        if (this == DRIVER) {
            val user = RowUsers.getCurrentUser();
            return if (user != null) {
                "driver_id=\"" + user.typeMasterCode + "\" "
            } else {
                return null;
            }
        } else if (this == CARRIER) {
            val user = RowUsers.getCurrentUser();
            return if (user != null) {
                "carrier_id=\"" + user.typeMasterCode + "\" "
            } else {
                return null;
            }
        } else if (this == CARRIER_DRIVER) {
            val sb = StringBuilder();

            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            val pu = PINUtil(activity);

            // A one-man band takes its carrier id from the signed-in user and the movement id from
            // the argument; otherwise both come from preferences keyed by the current PIN, such as
            // "<pin>.payee_id", with "" returned when the key is absent.
            var carrierId = if (this.isOneManBand) RowUsers.getCurrentUser()?.typeMasterCode else sharedPrefs.getString(pu.currentPIN + ".payee_id", "");
            var movementId = if (this.isOneManBand) rowMovement?.id else sharedPrefs.getString(pu.currentPIN + ".movement_id", "");

            // Both ids are required, and an empty string counts as missing, so no partial
            // attribute text is returned; carrier "C7" and movement "M3" give carrier_id="C7"
            // movement_id="M3" followed by a space.
            if (!carrierId.isNullOrEmpty() && !movementId.isNullOrEmpty()) {
                carrierId = "carrier_id=\"" + carrierId + "\" ";
                movementId = "movement_id=\"" + movementId + "\" ";

                sb.append(carrierId).append(movementId);

                return sb.toString();
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Carrier drivers are always allowed; the other roles ask the metadata whether the EntryOSD
     * toolbar action is allowed, and get false when no metadata is loaded; the methods below
     * follow the same pattern.
     */
    fun canAddOsdHeader(context: Context): Boolean {
        if (this == CARRIER_DRIVER) return true;

        return ContextWrapper.getMeta(context, false)?.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:addAction") ?: false;
    }

    fun canUpdateOsdHeader(context: Context): Boolean {
        if (this == CARRIER_DRIVER) return true;

        return ContextWrapper.getMeta(context, false)?.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:updateAction") ?: false;
    }

    fun canDeleteOsdHeader(context: Context):Boolean  {
        if (this == CARRIER_DRIVER) return true;

        return ContextWrapper.getMeta(context, false)?.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:deleteAction") ?: false;
    }

    /**
     * The detail permissions use "gridDetail" keys instead of the toolbar keys used by the header
     * checks above.
     */
    fun canViewOsdDetails(context: Context): Boolean {
        if (this == CARRIER_DRIVER) return true;

        return ContextWrapper.getMeta(context, false)?.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail") ?: false;
    }

    fun canAddOsdDetails(context: Context): Boolean {
        if (this == CARRIER_DRIVER) return true;

        return ContextWrapper.getMeta(context, false)?.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonAdd") ?: false;
    }

    fun canUpdateOsdDetails(context: Context): Boolean {
        if (this == CARRIER_DRIVER) return true;

        return ContextWrapper.getMeta(context, false)?.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonUpdate") ?: false;
    }

    fun canDeleteOsdDetails(context: Context): Boolean {
        if (this == CARRIER_DRIVER) return true;

        return ContextWrapper.getMeta(context, false)?.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonDelete") ?: false;
    }

    /**
     * Everything other than DRIVER and CARRIER, which here means only CARRIER_DRIVER, falls
     * through to the carrier-driver screen.
     */
    fun getOsdDetailActivityIntent(activity: LmeActivity): Intent {
        return if (this == DRIVER) {
            Intent(activity, DriverOsdDtlDetailsActivity::class.java);
        } else if (this == CARRIER) {
            Intent(activity, CarrierOsdDtlDetailsActivity::class.java);
        } else {
            Intent(activity, CarrierDriverOsdDtlDetailsActivity::class.java);
        }
    }
}
