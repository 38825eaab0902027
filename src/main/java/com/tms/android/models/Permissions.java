/*
 * Holds string keys that name screens, toolbar actions, grid buttons and reports; the class has
 * only constants and no behaviour. The values take a few shapes: dotted class-style names for
 * screens, panels and report parameter screens, a toolbar: prefix for toolbar actions, colon paths
 * of grid and button names for grid buttons, and "Action - " labels for single buttons. The
 * literal text is the key itself, so editing a value changes what it identifies even if the
 * constant name stays the same.
 */
package com.tms.android.models;

public class Permissions {
	/**
	 * A plain phrase with a space, unlike the dotted names and colon paths used by the other keys.
	 */
	public static final String ENTIRE_SCREEN = "Entire screen";
	/**
	 * The four toolbar keys share the toolbar: prefix followed by an action name.
	 */
	public static final String ADD_ACTION = "toolbar:addAction";
	public static final String DELETE_ACTION = "toolbar:deleteAction";
	public static final String UPDATE_ACTION = "toolbar:updateAction";
	public static final String SEARCH_ACTION = "toolbar:searchAction";
	/**
	 * Screen keys are dotted names that differ by a package-like segment such as dsp, mc, crm, sf,
	 * ar, brdsp, drs, general or lib, followed by an Entry or Panel name.
	 */
	public static final String ORDER_SCREEN = "com.tms.client.loadmaster.dsp.EntryOrder";
	public static final String MOVEMENT_SCREEN = "com.tms.client.loadmaster.dsp.EntryMovement";
	public static final String OSD_SCREEN = "com.tms.client.loadmaster.dsp.EntryOSD";
	/**
	 * OSD grid keys are the grid name, then a colon and a button name, so the add, delete and
	 * update keys all start with gridDetail.
	 */
	public static final String OSD_DETAILS_GRID = "gridDetail";
	public static final String OSD_DETAILS_GRID_ADD_ACTION = "gridDetail:buttonAdd";
	public static final String OSD_DETAILS_GRID_DELETE_ACTION = "gridDetail:buttonDelete";
	public static final String OSD_DETAILS_GRID_UPDATE_ACTION = "gridDetail:buttonUpdate";
	public static final String WIRES_SCREEN = "com.tms.client.loadmaster.dsp.EntryWire";
	public static final String LOCATION_SCREEN = "com.tms.client.loadmaster.dsp.EntryLocation";
	public static final String CALLIN_SCREEN = "com.tms.client.loadmaster.dsp.EntryCallin";
	public static final String AVAILABLE_TRACTOR_SCREEN = "com.tms.client.loadmaster.dsp.PanelAvailableTractorsDetail";
	public static final String SERVICE_INCIDENT_SCREEN = "com.tms.client.loadmaster.dsp.EntryServiceFail";
	public static final String PREASSIGNMENT = "com.tms.client.loadmaster.dsp.PanelPreassignmentGrid";
	public static final String MC_MESSAGE_SCREEN = "com.tms.client.loadmaster.mc.EntryMcMessage";
	public static final String MC_POSITION_SCREEN = "com.tms.client.loadmaster.mc.PanelMcPositionListGrid";
	public static final String SALESPERSON_SCREEN = "com.tms.client.loadmaster.crm.EntrySalespersonCRM";
	public static final String PROSPECT_SCREEN = "com.tms.client.loadmaster.crm.EntryProspect";
	public static final String PROSPECT_ACTION_SCREEN = "com.tms.client.loadmaster.crm.EntryProspectAction";
	public static final String CALL_LIST_SCREEN = "com.tms.client.loadmaster.crm.PanelSalesPlanning";
	/**
	 * Button key in the "Action - " plus verb form, the same form as DRIVER_SCR_VIEW_CURRENT_BTN.
	 */
	public static final String SERVICE_INCIDENT_APPROVE_BTN = "Action - Approve";
	public static final String TRACTOR_SCREEN = "com.tms.client.loadmaster.sf.EntryTractor";
	public static final String USER_SCREEN = "com.tms.client.loadmaster.general.EntryLMEUser";
	public static final String CUSTOMER_SCREEN = "com.tms.client.loadmaster.ar.EntryCustomer";
	public static final String APPLICATION_UNLOCK_SCREEN = "com.tms.client.lib.PanelLockManager";
	public static final String DRIVER_SCREEN = "com.tms.client.loadmaster.sf.EntryDriver";
	public static final String DRIVER_APPLICATION_SCREEN = "com.tms.client.loadmaster.sf.EntryDriverApplication";
	public static final String MOTOR_ACCIDENT_SCREEN = "com.tms.client.loadmaster.sf.EntryMotorAccident";
	public static final String TRAILER_SCREEN = "com.tms.client.loadmaster.sf.EntryTrailer";
	public static final String DRIVER_STATUS_SCREEN = "com.tms.client.loadmaster.sf.EntryDriverStatus";
	public static final String CARRIER_OFFERS_SCREEN = "com.tms.client.loadmaster.brdsp.EntryCarrierOffer";
	public static final String CARRIER_SCREEN = "com.tms.client.loadmaster.brdsp.EntryCarrierPayee";
	public static final String DRIVER_SETTLEMENT_SCREEN = "com.tms.client.loadmaster.drs.EntryDrsPayrollHist";
	public static final String DRIVER_VIEW_PDG_SETTLEMENTS = "com.tms.client.loadmaster.drs.EntrySettlement";
	public static final String CARRIER_CALLIN_SCREEN = "com.tms.client.loadmaster.brdsp.EntryCarrierCallin";
	
	
	
	/**
	 * Carrier equipment grid keys nest two levels, panel then grid, and the button keys add a
	 * third segment, each separated by a colon.
	 */
	public static final String CARRIER_TRAILER_TYPE_GRID = "tPanelCarrierEquipment:equipmentGrid";
	public static final String CARRIER_TRAILER_TYPE_GRID_ADD_ACTION = "tPanelCarrierEquipment:equipmentGrid:buttonAdd";
	public static final String CARRIER_TRAILER_TYPE_GRID_DELETE_ACTION = "tPanelCarrierEquipment:equipmentGrid:buttonDelete";
	public static final String CARRIER_TRAILER_TYPE_GRID_UPDATE_ACTION = "tPanelCarrierEquipment:equipmentGrid:buttonUpdate";
	
	/**
	 * Lane grid keys use a single grid name with colon-separated buttons, in the same form as the
	 * OSD grid keys.
	 */
	public static final String CARRIER_LANE_GRID = "gridLanes";
	public static final String CARRIER_LANE_GRID_ADD_ACTION = "gridLanes:buttonAdd";
	public static final String CARRIER_LANE_GRID_DELETE_ACTION = "gridLanes:buttonDelete";
	public static final String CARRIER_LANE_GRID_UPDATE_ACTION = "gridLanes:buttonUpdate";
	
	/**
	 * Panel keys in the same dotted form as the entry screens above.
	 */
	public static final String VITAL_SIGNS_ASSET_SCREEN = "com.tms.client.loadmaster.dsp.PanelDailySnapshot";
	public static final String VITAL_SIGNS_BROKERAGE_SCREEN = "com.tms.client.loadmaster.brdsp.PanelDailyBrokSnapshot";
	public static final String RAPID_ALERT_SCREEN = "com.tms.client.loadmaster.rapidalert.PanelRapidAlertMessageTree";
	public static final String EDI_ORDER_SCREEN = "com.tms.client.loadmaster.edi.EntryEdiOrder";

    /**
     * Report keys each name a Param screen, one per report, in the same dotted form as the
     * screens.
     */
    public static final String REPORT_TRACTOR_REVENUE = "com.tms.client.loadmaster.dsp.ParamTractorRevenue";
    public static final String REPORT_TRAILER_REVENUE = "com.tms.client.loadmaster.dsp.ParamTrailerRevenue";
    public static final String REPORT_DRIVER_REVENUE = "com.tms.client.loadmaster.dsp.ParamDriverRevenue";
    public static final String REPORT_CUSTOMER_REVENUE = "com.tms.client.loadmaster.dsp.ParamCustomerRevenue";
    public static final String REPORT_BROKERAGE_REVENUE = "com.tms.client.loadmaster.dsp.ParamBrokerageRevenue";
    public static final String REPORT_TRAILER_POOL = "com.tms.client.loadmaster.dsp.ParamTrailerPool";
    public static final String REPORT_DRIVER_PD_SETTLEMENTS = "com.tms.client.loadmaster.drs.ParamPaidSettlement";
    public static final String REPORT_CUSTOMER_AGING = "com.tms.client.loadmaster.ar.ParamAgeAR";
    public static final String REPORT_SALESPERSON_COMMISSION = "com.tms.client.loadmaster.ar.ParamSalespersonCommission";
    public static final String REPORT_SERVICE_FAILURES = "com.tms.client.loadmaster.dsp.ParamServiceFailures";
    public static final String REPORT_UNBILLED_ORDERS = "com.tms.client.loadmaster.dsp.ParamUnbilledOrders";

	// Driver screen
	public static final String DRIVER_SCR_VIEW_CURRENT_BTN = "Action - View";
	/**
	 * A colon path into a panel, the same form as the grid button keys.
	 */
	public static final String DRIVER_SCR_PREASSIGN_BTN = "dispatchStatusPanel:tButtonPreAssign";
	public static final String DRIVER_SCR_MYLOADS_BTN = "dispatchStatusPanel:tButtonPreAssign";
	
	/**
	 * Panel keys in the dotted screen form, split between mc and dsp segments.
	 */
	public static final String DRIVER_MC_MESSAGES = "com.tms.client.loadmaster.mc.PanelMcMessageList";
    public static final String DRIVER_EXTRA_PAY_SCREEN = "com.tms.client.loadmaster.dsp.PanelDriverExtraPay";
    public static final String CARRIER_EXTRA_PAY_SCREEN = "com.tms.client.loadmaster.dsp.PanelCarrierExtraPay";
}
