/*
 * Defines the fixed set of lookup kinds, each carrying a request kind string, a dialog title, a
 * display format and optional search and lookup settings. Constructor defaults cover most
 * constants, so many entries give only a kind and a title. The display format is split on " ^ "
 * into primary and secondary parts by the instance methods. The companion resolves a constant from
 * its name and logs and returns null when the name is unknown.
 */
package com.tms.android.thumb

import android.util.Log
import com.tms.android.lib.Util

/**
 * The kind is not unique: the six accident constants all use "SAFETY_MASTERS" and differ only by
 * the "type" entry in lookupParams. The kind also need not match the constant name, as with
 * DELAY_CODES and RESP_CODE. The default descriptionFormat has no " ^ ", so any constant that
 * keeps the default is single-line.
 */
enum class ThumbEnum(
    val kind: String,
    val title: String,
    val descriptionFormat: String = "|id : |descr",
    val searchHint: String? = null,
    val minSearchChars: Int = 0,
    val includeDescrInResult: Boolean = false,
    val lookupParams: Map<String, String>? = null,
    val cacheData: Boolean = true
) {
    /**
     * CITY is the only constant that sets a searchHint or a nonzero minSearchChars, here 5. Its
     * format has no " ^ ", so it renders as one line.
     */
    CITY(
        "CITY",
        "Cities",
        "|name, |state_id |zip_code",
        "Search on Zip Code or City/State",
        5,
        cacheData = false
    ),
    DRIVER("DRIVER", "Active Drivers", "|id : |first_name |name"),
    DRIVER_ALL("DRIVER_ALL", "All Drivers", "|id : |first_name |name"),
    CUSTOMER("CUSTOMER", "Active Customers", "|id : |name"),
    CUST_ALL("CUST_ALL", "All Customers", "|id : |name"),
    PROSPECT_TYPE("PROSPECT_TYPE", "Prospect Types"),
    HAZMAT_CODE("HAZMAT_CODE", "Hazmat Codes"),
    ORDER_TYPE("ORDER_TYPE", "Order Types"),
    BROKERAGE_STATUS("BROKERAGE_STATUS", "Brokerage Status Codes"),
    CLAIM_REASON("CLAIM_REASON", "OS&D Reasons"),
    CARRIER("CARRIER", "Carriers", "|payee_id : |name"),
    CARRIER_ALL("CARRIER_ALL", "Carriers (Active & Inactive)", "|payee_id : |name"),
    CARRIER_DISPATCH("CARRIER_DISPATCH", "Dispatchable Carriers", "|payee_id : |name"),

    /**
     * Relies on the thumb edit's query params having the 'carrier_id' key set. This can be set in an OnThumbClickListener on the thumb edit.
     */
    CARRIER_DRIVER("CARRIER_DRIVER", "Carrier Driver", "|carrier_id : |driver_name", cacheData = false),
    CARRIER_CONTACT("CARRIER_CONTACT", "Carrier Contacts", "|name"),
    /**
     * This is multi-line: the primary format is "|name : |phone" and the secondary format is
     * "|email".
     */
    CONTACT("CONTACT", "Contacts", "|name : |phone ^ |email", cacheData = false),
    LOADUNLOAD("LOADUNLOAD", "Load/Unload Codes"),
    SALES_STATUS("SALES_STATUS", "Sales Status"),
    CUSTOMER_CATEGORY("CUSTOMER_CATEGORY", "Customer Category Codes"),
    MARKET_AREA("MARKET_AREA", "Market Areas"),
    MARKET_ACTIVITY("MARKET_ACTIVITY", "Marketing Activity"),
    MARKET_PLAN("MARKET_PLAN", "Marketing Plan"),
    SALES_MANAGER("SALES_MANAGER", "Sales Manager", "|user_id : |name"),
    OPPORTUNITIES("OPPORTUNITIES", "Opportunities", "|id : |customer_id ^ |opportunity_name"),
    COMMODITY("COMMODITY", "Commodity Codes"),
    /**
     * The kind "DELAY_CODE" differs from the constant name DELAY_CODES. Passing "DELAY_CODE" to
     * getThumbEnum therefore returns null.
     */
    DELAY_CODES("DELAY_CODE", "Delay Codes", "|standard_code : |description"),
    TRAILER("TRAILER", "Active Trailers", "|id : |trailer_type"),
    TRAILER_EQUIPTYPE("TRAILER_EQUIPTYPE", "Trailer Types"),
    TRAILER_FLEET_ACTIVE("TRAILER_FLEET_ACTIVE", "Active Trailer Fleets", "|id : |description"),
    TRACTOR("TRACTOR", "Active Tractors", "|id"),
    TRACTOR_EQUIPTYPE("TRACTOR_EQUIPTYPE", "Tractor Types"),
    TRACTOR_FLEET_ACTIVE("TRACTOR_FLEET_ACTIVE", "Active Tractor Fleets", "|id : |description"),
    LOCATION("LOCATION", "Active Locations", "|id : |name ^ |city_name, |state"),
    LOC_TERMINAL("LOC_TERMINAL", "Terminals", "|id : |name ^ |city_name, |state"),
    USER("USER", "User Logins", "|id : |name"),
    DRIVER_PAYEE("DRIVER_PAYEE", "Settlement Payees", "|id : |name"),
    /**
     * This adds dispatcher_flag=Y to the lookup parameters and turns caching off.
     */
    DEDUCT_CODE(
        "DEDUCT_CODE", "Deduction/Earning Codes",
        "|id : |short_desc |code_type",
        lookupParams = hashMapOf("dispatcher_flag" to "Y"),
        cacheData = false
    ),
    LOCATION_CATEGORY("LOCATION_CATEGORY", "Location Category Codes"),
    SALESPERSON("SALESPERSON", "Sales Representatives", "|id : |name"),
    OBJECTION("OBJECTION", "Objections"),
    PROSP_CUST(
        "PROSP_CUST", "Prospects & Customers", "|id : |name ( |type_of )"
    ),
    ZONE("ZONE", "Zones"),
    /**
     * The kind is "HIERARCHY", not "RESP_CODE". getThumbEnum still needs "RESP_CODE" to find this
     * constant.
     */
    RESP_CODE("HIERARCHY", "Responsibility Codes", "|id : |description"),
    RECURRING_ORDER_ID(
        "RECURRING_ORDER_ID",
        "Recurring Orders",
        "|id : |shipperlocation > |consigneelocation " +
                "^ |shipperstopcity, |shipperstopstate > |consigneestopcity, |consigneestopstate"
    ),
    REVENUE_CODE("REVENUECODE", "Revenue Codes"),
    QUALIFIER("QUALIFIER", "Qualifier", "|standard_code : |description"),
    OTHER_CHARGE("OTHER_CHARGE", "Other Charge Codes"),
    /**
     * These entries differ only in the "type" lookup parameter: M, T, R, B, W and C. All of them
     * share the "SAFETY_MASTERS" kind.
     */
    ACCIDENT_CODE(
        "SAFETY_MASTERS", "Accident Codes", "|code : |descr",
        lookupParams = hashMapOf("type" to "M")
    ),
    ACCIDENT_TIMEFRAME(
        "SAFETY_MASTERS", "Time of Day", "|descr",
        lookupParams = hashMapOf("type" to "T")
    ),
    ACCIDENT_ROAD_CONDITIONS(
        "SAFETY_MASTERS", "Road Conditions", "|code : |descr",
        lookupParams = hashMapOf("type" to "R")
    ),
    ACCIDENT_ROAD_TYPE(
        "SAFETY_MASTERS", "Road Type", "|code : |descr",
        lookupParams = hashMapOf("type" to "B")
    ),
    ACCIDENT_WEATHER(
        "SAFETY_MASTERS", "Weather Conditions", "|code : |descr",
        lookupParams = hashMapOf("type" to "W")
    ),
    ACCIDENT_FACTORS(
        "SAFETY_MASTERS", "Contributing Factors", "|code : |descr",
        lookupParams = hashMapOf("type" to "C")
    ),
    STATE(
        "STATE", "State Selection", "|id : |name"
    ),
    ORDERS_WIRE(
        "ORDERS_WIRE", "Orders", "|id"
    ),
    MC_FORMS(
        "MC_FORMS", "Forms", "|id : |title"
    ),
    MC_UNITS(
        "MC_UNITS", "Units"
    ),
    AGENT_PAYEE(
        "AGENT_PAYEE", "Agent Payees", "|id : |name"
    ),
    EDI_STATUS_PARTNER(
        "EDI_STATUS_PARTNER", "EDI Status Partners", "|partner_id : |partner_name"
    ),
    EDI_BILLING_PARTNER(
        "EDI_BILLING_PARTNER", "EDI Billing Partners", "|partner_id : |partner_name"
    ),
    /**
     * This is the only constant that sets includeDescrInResult to true.
     */
    RATECONFIRMATIONTEMP(
        "RATECONFIRMATIONTEMP", "Rate Confirmation Templates", "|template_number : |descr",
        includeDescrInResult = true
    );

    /**
     * substringBefore returns the whole string when the delimiter is absent, so single-line
     * formats come back unchanged. For LOCATION, "|id : |name ^ |city_name, |state" gives "|id :
     * |name".
     */
    fun getPrimaryTextFormat(): String {
        return descriptionFormat.substringBefore(sepDelimiter)
    }

    /**
     * isMultiLine is checked first because substringAfter also returns the whole string when the
     * delimiter is missing. Without that check, the secondary line would repeat the primary one.
     * For LOCATION, the result is "|city_name, |state".
     */
    fun getSecondaryTextFormat(): String? {
        if (!isMultiLine()) {
            return null
        }
        return descriptionFormat.substringAfter(sepDelimiter)
    }

    fun isMultiLine(): Boolean {
        return descriptionFormat.contains(sepDelimiter)
    }

    companion object {
        /**
         * The surrounding spaces are part of the delimiter, so a "^" without spaces on both sides
         * does not split a format.
         */
        const val sepDelimiter: String = " ^ "

        /**
         * This matches on the constant name, not on kind. valueOf throws for an unknown name; the
         * exception is caught, logged, and turned into a null result, so callers must handle null.
         */
        fun getThumbEnum(thumbEnumName: String): ThumbEnum? {
            try {
                return ThumbEnum.valueOf(thumbEnumName)
            } catch (e: Exception) {
                Log.e(Util.getTag(), "Failed to get ThumbEnum object with name: $thumbEnumName")
                return null
            }
        }
    }
}
