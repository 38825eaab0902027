/*
 * Sends Firebase Analytics events and user properties for the app, with the event, parameter and
 * property names kept as constants in the companion. A FirebaseAnalytics instance and the default
 * SharedPreferences are set up only when a Context is given; without one, every send and
 * preference write does nothing. The audience path runs through fireAudienceEvent: it picks a
 * carrier-driver branch or a general branch, and each branch sends user type, login and company
 * data. It then stores a preference flag, so the batch goes out once until setAudienceFlag(false)
 * clears it. Company details come from preferences keyed by company id or by the current PIN, or
 * from the metadata's company list.
 */
package com.tms.android.lib

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.tms.android.carrierdrivers.PINUtil
import com.tms.android.models.RowUsers
import com.tms.android.models.TableRow
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The context defaults to null, so an instance can be built without one and its calls will simply
 * send nothing.
 */
class FirebaseUtil (val context: Context? = null) {

    companion object {
        /**
         * Shared with the top-level fireEvent functions in FirebaseUtilKt, so both paths log to
         * the same logger.
         */
        val mLog: Logger = LoggerFactory.getLogger(FirebaseUtil::class.java)

        // SETTINGS
        const val LME_INFO = "LME_INFO"
        const val LME_REVISION = "LME_REVISION"
        const val LME_VERSION = "LME_VERSION"
        const val SERVICE_REVISION = "SERVICE_REVISION"
        const val SERVICE_VERSION = "SERVICE_VERSION"

        // GENERAL
        const val SCREEN_NAME = "view_controller"
        const val documentType = "documentType"

        // MENUS
        const val POSITION_UPDATE_MENU = "PositionUpdateMenu"
        const val CURRENT_ASSIGNMENT_MENU = "CurrentAssignmentMenu"
        const val MY_LOADS_MENU = "MyLoadsMenu"
        const val MY_LOADS_FILTER = "MyLoadsFilter"
        const val FILTERED_LOADS = "FILTERED_LOADS"
        const val MC_MESSAGE_MENU = "McMessageMenu"
        const val MC_FORM = "McForm"
        const val OSD_MENU = "OSDMenu"
        const val MOTOR_ACCIDENT_MENU = "MotorAccidentMenu"
        const val SETTLEMENTS_MENU  = "SettlementsMenu"
        const val EDI_BILLING_MENU = "EDIBillingMenu"
        const val ROUTE_DETAILS_MENU = "RouteDetailsMenu"
        const val FIND_NEAR_ME = "FindNearMe"
        const val FIND_TRAILER_NEAR_STOP_MENU  = "FindTrailerNearStopMenu"
        const val TRAILER_LOCATOR_MENU  = "TrailerLocatorMenu"
        const val TRAILER_LOCATOR_MAP_STANDARD  = "TrailerLocatorMapStandard"
        const val TRAILER_LOCATOR_MAP_SATELLITE  = "TrailerLocatorMapSatellite"
        const val CAPTURE_SIGNATURE_MENU  = "CaptureSignatureMenu"
        const val TECHNICAL_SUPPORT_MENU  = "TechnicalSupportMenu"
        const val CONTACT_US_MENU  = "ContactUsMenu"
        const val USER_GUIDE_MENU  = "UserGuideMenu"
        const val REQUEST_TIME_OFF_MENU  = "RequestTimeOffMenu"
        const val PROFILE_MENU  = "ProfileMenu"
        const val LOGIN_MENU = "LoginMenu"
        const val LOGOUT_MENU  = "LogoutMenu"
        const val NUM_DAYS_FILTERED_LOADS  = "NUM_DAYS"
        const val LOADED_ONLY  = "LOADED_ONLY"

        // BUTTONS
        const val PIN_BUTTON = "PinButton"
        const val SCAC_BUTTON  = "SCACButton"
        const val CONFIRMED_NOT_DRIVING_BUTTON  = "ConfirmedNotDrivingButton"
        const val CONFIRMED_IDLE_BUTTON  = "ConfirmedIdleButton"
        const val LOGOUT_ERROR  = "LogoutError"
        const val LOGOUT_SUCCESS  = "LogoutSuccess"
        /**
         * COMPANYID is the preference key read by companyId for non-driver users.
         */
        const val COMPANYID  = "companyId"
        const val COMPANYNAME  = "companyName"
        /**
         * PIN_COMPANYID and PIN_COMPANYNAME are suffixes appended to the current PIN to form
         * per-PIN preference keys, e.g. PIN "1234" gives "1234.cust_company_id".
         */
        const val PIN_COMPANYID = ".cust_company_id"
        const val PIN_COMPANYNAME = ".cust_company_name"
        const val DATE_PICKER_USED = "DATE_PICKER_USED"
        const val DATE_TEXT_USED = "DATE_TEXT_USED"
        /**
         * UNKNOWN is the fallback value for company id and name whenever a lookup finds nothing.
         */
        const val UNKNOWN = "Unknown"
        const val DRIVER_NAV_OPEN  = "DriverNavOpen"
        const val DRIVER_NAV_CLOSE  = "DriverNavClose"
        const val LOAD_STOPS_TAB  = "LoadStopsTab"
        const val LOAD_IMAGES_TAB  = "LoadImagesTab"
        const val STOP_LIST_PICKER = "StopListPicker"

        // CAMERA
        const val TakePhoto  = "TakePhoto"
        const val ScanDocument = "ScanDocument"
        const val PhotoSuccess  = "PhotoSuccess"
        const val DocumentSuccess  = "DocumentSuccess"
        const val DocumentError  = "DocumentError"
        const val PIN_LINK  = "PinLink"
        const val CaptureImageMenu = "CaptureImageMenu"
        const val CaptureImageAddSection = "CaptureImageAddSection"
        const val CaptureImageBolPrompt = "CaptureImageBolPrompt"
        const val CaptureImageCancel  = "CaptureImageCancel"
        const val MC_MESSAGE_TAPPED  = "McMessageTapped"


        // USER TYPES
        const val OPERATIONS_USER = "OperationsUser"
        const val CARRIER_ADMIN = "CarrierAdmin"
        const val CARRIER_DRIVER_USER = "CarrierDriver"
        const val CUSTOMER_USER  = "CustomerUser"
        const val ASSET_DRIVER = "AssetDriver"

        // CUSTOM PARAMS
        const val USER_TYPE = "UserType"
        const val SCAC = "SCAC"
        const val LOGIN_STATUS = "LoginStatus"
        const val LOGGED_IN = "LoggedIn"
        const val LOGGED_OUT = "LoggedOut"

        const val COMPANY = "Company"
        const val COMPANY_ID  = "CompanyId"
        const val COMPANY_NAME  = "CompanyName"

        const val HTTP_CALL  = "HTTP_CALL"
        const val HTTP_CALL_FOR  = "HTTP_CALL_FOR"
        const val HTTP_CALL_TYPE  = "HTTP_CALL_TYPE"
        const val HTTP_CALL_RETURN_CODE  = "HTTP_CALL_RETURN_CODE"

        const val IMAGES_INFO  = "IMAGES_INFO"
        const val IMAGE_COMPRESS  = "IMAGE_COMPRESS"
        const val IMAGE_SIZE  = "IMAGE_SIZE"
        const val IMAGE_TYPE  = "IMAGE_TYPE"

        // Login Flow
        const val LOGIN_SUCCESS  = "LoginSuccess"
        const val LOGIN_ERROR  = "LoginError"
        const val FORGOT_PASSWORD_BUTTON  = "ForgotPasswordButton"
        const val FORGOT_PASSWORD_SUCCESS  = "ForgotPasswordSuccess"
        const val FORGOT_PASSWORD_ERROR  = "ForgotPasswordError"

        // Pin Fragment Flow
        const val PIN_ERROR  = "PinError"
        const val PIN_SUCCESS  = "PinSuccess"

        // SCAC Flow
        const val SCAC_ERROR  = "SCACError"
        const val SCAC_SUCCESS  = "SCACSuccess"

        // OSD
        const val OSD_ADD  = "OSDAdd"
        const val OSD_SUCCESS  = "OSDSuccess"
        const val OSD_ERROR   = "OSDError"

        // Motor Accident
        const val MOTOR_ACCIDENT_ADD  = "MotorAccidentAdd"
        const val MOTOR_ACCIDENT_SUCCESS  = "MotorAccidentSuccess"
        const val MOTOR_ACCIDENT_ERROR   = "MotorAccidentError"

        // McMessage
        const val MC_MESSAGE_ADD  = "McMessageAdd"
        const val MC_MESSAGE_SUCCESS  = "McMessageSuccess"
        const val MC_MESSAGE_ERROR    = "McMessageError"
        const val MC_MESSAGE_SELECT_FORM  = "McMessageSelectForm"

        // Settlements
        const val VIEW_SETTLEMENTS_CHECKS_TAPPED  = "SettlementsChecksTapped"

        // EDI Billing
        const val EDI_BILLING_SEARCH_SCREEN  = "EDIBillingSearchScreen"
        const val EDI_BILLING_SEARCH_QUERY  = "EDIBillingSearchQuery"
        const val EDI_BILLING_TRANSMIT_SCREEN  = "EDIBillingTransmitScreen"
        const val EDI_BILLING_TRANSMIT_QUERY  = "EDIBillingTransmitQuery"

        // Various Menu Items
        const val FIND_NEAR_SPOT = "FindNearSpot"
        const val TRAILER_LOCATOR_MAP_HYBRID = "TrailerLocatorMapHybrid"
        const val TRAILER_TAPPED  = "TrailerTapped"

        // Profile Items
        const val PROFILE_EDIT  = "ProfileEdit"
        const val PROFILE_GENERAL_TAB  = "ProfileGeneralTab"
        const val PROFILE_LOAD_PREFERENCES  = "ProfileLoadPreferences"
        const val PROFILE_REQUEST_TIME_OFF  = "ProfileRequestTimeOff"
        const val PROFILE_CHANGE_PASSWORD   = "ProfileChangePassword"
        const val PROFILE_SUCCESS  = "ProfileSuccess"
        const val PROFILE_ERROR  = "ProfileError"
        const val PROFILE_CANCEL  = "ProfileCancel"
        const val PROFILE_CHANGE_PASSWORD_SUCCESS  = "ProfileChangePasswordSuccess"
        const val PROFILE_CHANGE_PASSWORD_ERROR  = "ProfileChangePasswordError"

        // Loads Items
        const val MY_LOADS_FILTER_SAVE  = "MyLoadsFilterSave"

        // Location Rating Items
        const val LOCATION_RATING_REVIEW_BUTTON = "LocationRatingReviewButton"
        const val LOCATION_RATING_UPDATE_BUTTON  = "LocationRatingUpdateButton"
        const val LOCATION_RATING_SUCCESS  = "LocationRatingSuccess"
        const val LOCATION_RATING_ERROR  = "LocationRatingError"

        // Request Time Off Items
        const val REQUEST_TIME_OFF_ALL_REQUESTS_BUTTON   = "RequestTimeOffAllRequestsButton"
        const val REQUEST_TIME_OFF_SUCCESS  = "RequestTimeOffSuccess"
        const val REQUEST_TIME_OFF_ERROR  = "RequestTimeOffError"

        // Support Items
        const val SUPPORT_REQUEST  = "SupportRequest"
        const val SUPPORT_REQUEST_SUCCESS  = "SupportRequestSuccess"
        const val SUPPORT_REQUEST_ERROR  = "SupportRequestError"
        const val SUPPORT_REQUEST_CANCEL  = "SupportRequestCancel"

        // Password Items
        const val RESET_PASSWORD_SUCCESS  = "ResetPasswordSuccess"
        const val RESET_PASSWORD_ERROR  = "ResetPasswordError"

        // misc
        const val AudienceEventHasBeenSent  = "audienceEventHasBeenSent"

    }

    /**
     * Both fields stay null when no context was passed, which is why every use below goes through
     * a safe call.
     */
    var prefs: SharedPreferences? = null
    var firebase: FirebaseAnalytics? = null

    init {
        mLog.debug("init(): FirebaseUtils")
        context?.let {
            prefs = PreferenceManager.getDefaultSharedPreferences(it)
            firebase = FirebaseAnalytics.getInstance(it)
        }
    }

    /**
     * apply() writes the flag asynchronously; with no prefs the call is ignored. Passing false
     * lets the next fireAudienceEvent send the whole batch again.
     */
    fun setAudienceFlag(hasBeenSent: Boolean) {
        prefs?.let{
            it.edit()?.putBoolean(AudienceEventHasBeenSent, hasBeenSent)?.apply()
        }
    }

    /**
     * Reads false when there are no prefs or the key was never written, so the audience batch is
     * treated as not yet sent.
     */
    private val audienceFlag: Boolean
        get() {
            prefs?.let {
                return it.getBoolean(AudienceEventHasBeenSent, false)
            }
            return false
        }

    /**
     * Takes the "name" of the first row in the metadata's "companies" child list, with UNKNOWN
     * passed as the default. It yields UNKNOWN when getMeta returns null, when the entry is not a
     * List, or when the list is empty. The first element is cast to TableRow.
     */
    private val companyName: String
        get() {
            var companyName = UNKNOWN
            val meta = ContextWrapper.getMeta(context, false)
            if(meta != null) {
                when(val companyArray = meta.childRows["companies"]) {
                    is List<*> -> {
                        if(companyArray.isNotEmpty()) {
                            companyName = (companyArray.first() as TableRow).getString("name", UNKNOWN)
                        }
                    }
                    else -> { companyName = UNKNOWN }
                }
            }
            return companyName
        }

    /**
     * Returns the stored company id, or UNKNOWN when there are no prefs or the stored value is
     * null.
     */
    private val companyId: String
        get() {
            prefs?.let {
                return it.getString(COMPANYID, UNKNOWN) ?: UNKNOWN
            }
            return UNKNOWN
        }

    /**
     * The preference key is the current PIN plus PIN_COMPANYID, so each PIN keeps its own company
     * id. Here PINUtil is only created when prefs exist.
     */
    private val pinCompanyId: String
        get() {
            prefs?.let {
                val prefString = PINUtil(context).getCurrentPIN() + PIN_COMPANYID
                return it.getString(prefString, UNKNOWN) ?: UNKNOWN
            }
            return UNKNOWN
        }

    private val pinCompanyName: String
        get() {
            // Unlike pinCompanyId, the PIN is fetched before the prefs check, so PINUtil is
            // created even when prefs are null.
            val currentPIN = PINUtil(context).getCurrentPIN()
            prefs?.let {
                val prefString = currentPIN + PIN_COMPANYNAME
                return it.getString(prefString, UNKNOWN) ?: UNKNOWN
            }
            return UNKNOWN
        }

    /**
     * Builds a fresh Bundle and lets the caller's lambda fill it before logging. The lambda runs
     * even when firebase is null; only the send is skipped.
     */
    fun fireEvent(event: String, func: (Bundle) -> Unit) {
        mLog.info("Sending Firebase Analytics Event: $event")
        val bundle = Bundle()
        func(bundle)
        firebase?.logEvent(event, bundle)
    }

    // Nullable bundle allows not using a bundle if not needed
    @JvmOverloads
    fun fireEvent(event: String, bundle: Bundle? = null) {
        // @JvmOverloads also creates a Java overload taking only the event name. The bundle, which
        // may be null, is passed straight to logEvent.
        mLog.info("Sending Firebase Analytics Event: $event")
        firebase?.logEvent(event, bundle)
    }

    fun fireUserProperty(name: String, param: String) {
        mLog.info("Sending Firebase User Property: $name, $param")
        // A user property persists on later events, unlike a one-off event parameter.
        firebase?.setUserProperty(name, param)
    }

    /**
     * Sends the LoginMenu event and sets the LoginStatus property to LoggedIn. fireLogoutEvents
     * below does the same with LogoutMenu and LoggedOut. Both audience branches call this one.
     */
    fun fireLoginEvents() {
        mLog.info("Sending Firebase Login Events")
        fireEvent(LOGIN_MENU)
        fireUserProperty(LOGIN_STATUS, LOGGED_IN)
    }

    fun fireLogoutEvents() {
        mLog.info("Sending Firebase Logout Events")
        fireEvent(LOGOUT_MENU)
        fireUserProperty(LOGIN_STATUS, LOGGED_OUT)
    }

    /**
     * true routes to the carrier-driver branch and false to the general branch. The default false
     * lets Java callers omit the argument.
     */
    @JvmOverloads
    fun fireAudienceEvent(isCarrierDriver: Boolean = false) {
        if(isCarrierDriver) {
            fireCarrierDriverUserAudienceEvent()
        } else {
            if (!isCarrierDriver) {
                fireGeneralUserAudienceEvent()
            }
        }
    }

    /**
     * Sends nothing when the flag is already set or there is no context. In the no-context case
     * the flag is not set either, so a later call with a context still sends the batch.
     */
    private fun fireGeneralUserAudienceEvent() {
        mLog.debug("firebaseGeneralUserTypeInfoEvent(): Verifying UserType")
        if(!audienceFlag) {
            if(context != null) {
                // Unrecognised or missing web user types are sent as an empty string
                var userType = ""
                // Maps the current user's web user type code to a name, e.g. "R" becomes
                // CarrierAdmin. A null user or an unlisted code leaves userType empty.
                when (RowUsers.getCurrentUser()?.webUserType) {
                    "U" -> {
                        userType = OPERATIONS_USER
                    }
                    "R" -> {
                        userType = CARRIER_ADMIN
                    }
                    "D" -> {
                        userType = ASSET_DRIVER
                    }
                    "C" -> {
                        userType = CUSTOMER_USER
                    }
                }

                mLog.debug("handleUserInfoFirebaseEvent(): UserType: [ $userType ]")
                val bundle = Bundle()
                bundle.putString(USER_TYPE, userType)
                // The same value goes out both as an event parameter and as a user property named
                // UserType.
                fireEvent(USER_TYPE, bundle)
                fireUserProperty(USER_TYPE, userType)

                // Order within the batch: user type first, then login events, then company data
                // taken from preferences. The flag is written last, only after everything has been
                // sent.
                fireLoginEvents()
                fireCompanyChangeEvent()
                setAudienceFlag(true)
            }
        }
    }

    /**
     * This branch has no context check, unlike the general one, so with no context it still writes
     * nothing. The user type is fixed to CarrierDriver, and the company comes from the PIN-scoped
     * preferences.
     */
    private fun fireCarrierDriverUserAudienceEvent() {
        mLog.debug("firebaseCarrierDriverUserTypeEvent(): CarrierDriver UserType")
        if(!audienceFlag) {
            val bundle = Bundle()
            bundle.putString(USER_TYPE, CARRIER_DRIVER_USER)
            fireEvent(USER_TYPE, bundle)
            fireUserProperty(USER_TYPE, CARRIER_DRIVER_USER)
            fireLoginEvents()
            val pinCompanyId = pinCompanyId
            val pinCompanyName = pinCompanyName
            mLog.debug("firebaseCarrierDriverUserTypeEvent(): PINCompanyId: [ $pinCompanyId ]")
            val companyBundle = Bundle()
            companyBundle.putString(COMPANY_ID, pinCompanyId)
            companyBundle.putString(COMPANY_NAME, pinCompanyName)
            fireEvent(COMPANY, companyBundle)
            fireUserProperty(COMPANY_NAME, pinCompanyName)
            // The PIN company id is sent as the SCAC value.
            fireScacEvent(pinCompanyId)
            setAudienceFlag(true)
        }
    }

    /**
     * Sends an SCAC event with a parameter of the same name and sets the SCAC user property. It
     * does nothing when no context was given.
     */
    fun fireScacEvent(scac: String) {
        if(context != null) {
            mLog.debug("fireScacEvent(): SCAC: [ $scac ]")
            val bundle = Bundle()
            bundle.putString(FirebaseUtil.SCAC, scac)
            fireEvent(FirebaseUtil.SCAC, bundle)
            fireUserProperty(FirebaseUtil.SCAC, scac)
        }
    }

    /**
     * With null, the id comes from the COMPANYID preference. With a value, that value is used as
     * the id. In both cases the name comes from companyName, the first company in the metadata, so
     * it does not depend on the id passed in.
     */
    fun fireCompanyChangeEvent(company: String? = null) {
        if(context != null) {
            val bundle = Bundle()
            if (company == null) {
                val companyId = companyId
                val companyName = companyName
                mLog.debug("handleUserInfoFirebaseEvent(): CompanyId: [ $companyId ]")
                bundle.putString(COMPANY_ID, companyId)
                bundle.putString(COMPANY_NAME, companyName)
                fireEvent(COMPANY, bundle)
                fireUserProperty(COMPANY_NAME, companyName)
            } else {
                // user chose new company
                mLog.debug("handleUserInfoFirebaseEvent(): CompanyId: [ $company ]")
                val companyName = companyName
                bundle.putString(COMPANY_ID, company)
                bundle.putString(COMPANY_NAME, companyName)
                fireEvent(COMPANY, bundle)
                fireUserProperty(COMPANY_NAME, companyName)
            }
        }
    }
}
