package com.tms.android.models;

import android.app.Activity;
import android.content.Context;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a driver reports at an LTL stop: who, where and when, plus whatever the confirmation
 * screens collect (signature, BOL, COD or collect freight, OS&D, handling requirements, service
 * failure and images). getUpdateXml gives the body posted to /dispatch/&lt;stopId&gt;/&lt;action&gt;:
 * one driverStopReport element with the report's fields as attributes and one child element per
 * collected item, for example
 * &lt;driverStopReport stopId="5001" driverId="DRV01" date="20240601080000-0500" latitude="32.78"
 * longitude="-96.8" accuracy="5.0" appliesToGroup="false" &gt; &lt;bol orderId="0100001" pro="123"
 * zip="74101" pieces="20" weight="40000" spots="4" /&gt; &lt;podImage type="image/tiff"
 * bytes="..." /&gt; &lt;/driverStopReport&gt;
 */
public class RowDriverStopReport extends TableRow {
	private static final long serialVersionUID = 6319045127790316413L;

	/**
	 * The proof of delivery choice when the server gives none: signature only.
	 */
	private static final String DEFAULT_POD_CHOICE = "S";

	/**
	 * OS&D kinds, as passed to getOSDUnits and getOSDDescr.
	 */
	private static final String OSD_DAMAGED = "d";
	private static final String OSD_SHORT = "s";
	private static final String OSD_OVER = "o";

	// Child element names; each is also the key of its rows in the child map.
	private static final String CHILD_BOL = "bol";
	private static final String CHILD_COD = "cod";
	private static final String CHILD_COLLECT_FREIGHT = "collectFreight";
	private static final String CHILD_REQUIREMENT = "requirement";
	private static final String CHILD_OSD = "osd";
	private static final String CHILD_OSD_IMAGE = "osdImage";
	private static final String CHILD_DOCUMENT_IMAGE = "documentImage";
	private static final String CHILD_POD_IMAGE = "podImage";
	private static final String CHILD_BOL_IMAGE = "bolImage";
	private static final String CHILD_FREIGHT_PHOTO = "freightPhoto";

	/**
	 * Kept as a Date as well as in the "date" attribute, because the attribute only holds whole
	 * seconds.
	 */
	private Date mDate;

	/**
	 * A report by the signed-in driver, dated now.
	 */
	public RowDriverStopReport(String stopId, Double latitude, Double longitude, Float accuracy) {
		this(getCurrentDriverId(), stopId, new Date(), latitude, longitude, accuracy);
	}

	/**
	 * Null position values leave their attribute out.
	 */
	public RowDriverStopReport(String driverId, String stopId, Date date, Double latitude, Double longitude, Float accuracy) {
		setTableName("driverStopReport");
		setPrimaryKeyField("stopId");
		putOrRemove("driverId", driverId);
		setStopId(stopId);
		setPosition(latitude, longitude, accuracy);
		setDate(date);
	}

	/**
	 * The driver code of the signed-in driver, or null when the current user is not a driver.
	 */
	private static String getCurrentDriverId() {
		RowUsers user = RowUsers.getCurrentUser();
		if (user != null && user.isDriver()) {
			return user.getTypeMasterCode();
		}
		return null;
	}

	/**
	 * Refreshes the stop, the position and the date (now) just before the report is sent.
	 */
	public void update(String stopId, Double latitude, Double longitude, Float accuracy) {
		setStopId(stopId);
		setPosition(latitude, longitude, accuracy);
		setDate(new Date());
	}

	private void setPosition(Double latitude, Double longitude, Float accuracy) {
		putOrRemove("latitude", latitude != null ? String.valueOf(latitude) : null);
		putOrRemove("longitude", longitude != null ? String.valueOf(longitude) : null);
		putOrRemove("accuracy", accuracy != null ? String.valueOf(accuracy) : null);
	}

	private void setDate(Date date) {
		mDate = date;
		putOrRemove("date", DataFormatter.dateXmlConvert(date));
	}

	/**
	 * A null value removes the key, so no attribute reading "null" is written.
	 */
	private void putOrRemove(String key, String value) {
		if (value == null) {
			remove(key);
		} else {
			put(key, value);
		}
	}

	public String getStopId() {
		return get("stopId");
	}

	public void setStopId(String stopId) {
		putOrRemove("stopId", stopId);
	}

	public String getDriverId() {
		return get("driverId");
	}

	public Date getDateValue() {
		return mDate;
	}

	/**
	 * Returns the missing items, for LmeDriverActivity.showDriverReportAlert, or null when the
	 * report can be sent. A report without a driver takes the driver from the cached metadata.
	 */
	public String isValid(Context ctx) {
		if (Util.isEmptyString(getDriverId())) {
			String driverId = ContextWrapper.getDriverId(ctx);
			if (!"null".equals(driverId)) {
				putOrRemove("driverId", driverId);
			}
		}

		List<String> missing = new ArrayList<String>();
		if (Util.isEmptyString(getDriverId())) {
			missing.add("driver ID");
		}
		if (isEmpty("latitude") || isEmpty("longitude")) {
			missing.add("GPS location");
		}

		if (missing.isEmpty()) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		for (String item : missing) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(item);
		}
		return sb.toString();
	}

	/**
	 * The mobile service row's proof_of_delivery: "D" proof of delivery pages only, "B" pages and
	 * signature, "S" signature only, "N" neither. Without metadata or a value, "S".
	 */
	public static String getProofOfDeliveryChoice(WeakReference<Activity> activity) {
		RowMetaData meta = activity.get() != null ? ContextWrapper.getMeta(activity.get(), false) : ContextWrapper.META;
		if (meta != null && meta.getServiceRow() != null) {
			String choice = meta.getServiceRow().getString("proof_of_delivery");
			if (!Util.isEmptyString(choice)) {
				return choice;
			}
		}
		return DEFAULT_POD_CHOICE;
	}

	public void setSignature(String name) {
		putOrRemove("signature", name);
	}

	/**
	 * @param base64 the signature bitmap, Base64 encoded
	 */
	public void setSignatureImage(String base64) {
		putOrRemove("signatureImage", base64);
	}

	public void setFailure(String delayCode, String comments) {
		putOrRemove("delayCode", delayCode);
		putOrRemove("comments", comments);
	}

	/**
	 * The bill of lading entered at a pickup.
	 */
	public void setBOL(String orderId, String weight, String pieces, String spots, String zip, String pro) {
		TableRow bol = newChild(CHILD_BOL);
		bol.put("orderId", orderId);
		bol.put("weight", weight);
		bol.put("pieces", pieces);
		bol.put("spots", spots);
		bol.put("zip", zip);
		bol.put("pro", pro);
		getChildRows().put(CHILD_BOL, bol);
	}

	/**
	 * The BOL fields by name (orderId, weight, pieces, spots, zip, pro); empty when no BOL was set.
	 */
	public Map<String, String> getBOLMap() {
		TableRow bol = (TableRow) getChildRow(CHILD_BOL);
		if (bol == null) {
			return new HashMap<String, String>();
		}
		return bol.getValues();
	}

	/**
	 * The id a stop created for a new BOL gets: "pro-zip", the key Utility.getId resolves.
	 */
	public String createStopIDForNewBOL() {
		Map<String, String> bol = getBOLMap();
		String pro = bol.get("pro") != null ? bol.get("pro") : "";
		String zip = bol.get("zip") != null ? bol.get("zip") : "";
		return pro + "-" + zip;
	}

	/**
	 * @param paymentType the payment type chosen, e.g. "Check"
	 * @param number the check or release number
	 */
	public void setCOD(String paymentType, int number) {
		getChildRows().put(CHILD_COD, newPayment(CHILD_COD, paymentType, number));
	}

	public void setCollectFreight(String paymentType, int number) {
		getChildRows().put(CHILD_COLLECT_FREIGHT, newPayment(CHILD_COLLECT_FREIGHT, paymentType, number));
	}

	private TableRow newPayment(String tableName, String paymentType, int number) {
		TableRow payment = newChild(tableName);
		payment.put("paymentType", paymentType);
		payment.setInt("number", number);
		return payment;
	}

	/**
	 * Clears both the COD and the collect freight entry.
	 */
	public void clearCOD() {
		getChildRows().remove(CHILD_COD);
		getChildRows().remove(CHILD_COLLECT_FREIGHT);
	}

	/**
	 * The fields are copied, so the caller may reuse its table.
	 *
	 * @param id the handling requirement's unique id (hdr_uid)
	 * @param fields values entered for it: textValue, integerValue, floatValue, dateValue,
	 *               timeValue, timestampValue
	 */
	public void addRequirement(String id, Map<String, String> fields) {
		TableRow requirement = newChild(CHILD_REQUIREMENT);
		requirement.put("id", id);
		requirement.getValues().putAll(fields);
		getList(CHILD_REQUIREMENT).add(requirement);
	}

	public void clearRequirements() {
		getChildRows().remove(CHILD_REQUIREMENT);
	}

	public void setDamagedOSD(String units, String descr) {
		setOSD(OSD_DAMAGED, units, descr);
	}

	public void setShortOSD(String units, String descr) {
		setOSD(OSD_SHORT, units, descr);
	}

	public void setOverOSD(String units, String descr) {
		setOSD(OSD_OVER, units, descr);
	}

	/**
	 * One entry per kind: setting a kind again replaces its entry.
	 */
	private void setOSD(String kind, String units, String descr) {
		TableRow osd = getOSD(kind);
		if (osd == null) {
			osd = newChild(CHILD_OSD);
			osd.put("osdType", kind);
			getList(CHILD_OSD).add(osd);
		}
		osd.put("units", units);
		osd.put("descr", descr);
	}

	private TableRow getOSD(String kind) {
		List<TableRow> list = getExistingList(CHILD_OSD);
		if (list != null) {
			for (TableRow osd : list) {
				if (kind.equals(osd.get("osdType"))) {
					return osd;
				}
			}
		}
		return null;
	}

	/**
	 * @param kind "d" damaged, "s" short or "o" over
	 * @return the units entered for that kind, or "" when there is none
	 */
	public String getOSDUnits(String kind) {
		TableRow osd = getOSD(kind);
		return osd != null ? osd.getString("units") : "";
	}

	public String getOSDDescr(String kind) {
		TableRow osd = getOSD(kind);
		return osd != null ? osd.getString("descr") : "";
	}

	/**
	 * Clears the OS&D entries of every kind; the OS&D images are cleared by clearOSDImages.
	 */
	public void clearOSD() {
		getChildRows().remove(CHILD_OSD);
	}

	public void addOSDImage(String type, String base64) {
		addImage(CHILD_OSD_IMAGE, type, base64);
	}

	/**
	 * Each image is a map of "type" (its MIME type) and "bytes" (the image, Base64 encoded).
	 */
	public List<HashMap<String, String>> getOSDImages() {
		List<HashMap<String, String>> images = new ArrayList<HashMap<String, String>>();
		List<TableRow> list = getExistingList(CHILD_OSD_IMAGE);
		if (list != null) {
			for (TableRow image : list) {
				images.add(image.getValues());
			}
		}
		return images;
	}

	public void clearOSDImages() {
		getChildRows().remove(CHILD_OSD_IMAGE);
	}

	/**
	 * A scanned document (CreateLTLDocumentActivity).
	 */
	public void addDocumentImage(String type, String base64) {
		addImage(CHILD_DOCUMENT_IMAGE, type, base64);
	}

	/**
	 * The proof of delivery pages.
	 */
	public void addPODImage(String type, String base64) {
		addImage(CHILD_POD_IMAGE, type, base64);
	}

	/**
	 * The bill of lading pages scanned at a pickup.
	 */
	public void addBOLImage(String type, String base64) {
		addImage(CHILD_BOL_IMAGE, type, base64);
	}

	public void addFreightPhoto(String type, String base64) {
		addImage(CHILD_FREIGHT_PHOTO, type, base64);
	}

	private void addImage(String tableName, String type, String base64) {
		TableRow image = newChild(tableName);
		image.put("type", type);
		image.put("bytes", base64);
		getList(tableName).add(image);
	}

	private TableRow newChild(String tableName) {
		TableRow row = new TableRow();
		row.setTableName(tableName);
		return row;
	}

	/**
	 * Child lists are ArrayLists, the list type getUpdateXml_handlesChildren walks.
	 */
	@SuppressWarnings("unchecked")
	private List<TableRow> getList(String tableName) {
		List<TableRow> list = getExistingList(tableName);
		if (list == null) {
			list = new ArrayList<TableRow>();
			getChildRows().put(tableName, list);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private List<TableRow> getExistingList(String tableName) {
		return (List<TableRow>) getChildRow(tableName);
	}

	/**
	 * The whole report, children included.
	 */
	@Override
	public String getUpdateXml() {
		return getUpdateXml_handlesChildren();
	}
}
