package com.tms.android.models;

import com.tms.android.lib.Util;

/**
 * An imaging document type, read from a documentType element (id, description). The list shows
 * "id : description"; a blank type shows nothing.
 */
public class DocumentType extends TableRow {
	private static final long serialVersionUID = -4129986355043371587L;

	/**
	 * The id of the bill of lading type, the type the BOL capture screens start with.
	 */
	private static final String BOL_ID = "1";

	public DocumentType() {
		setTableName("documentType");
		setPrimaryKeyField("id");
		setDescriptionField("description");
	}

	public String getId() {
		return get("id");
	}

	public void setId(String id) {
		put("id", id);
	}

	public String getDescription() {
		return getString("description");
	}

	public void setDescription(String description) {
		put("description", description);
	}

	public boolean isBOL() {
		return BOL_ID.equals(getId());
	}

	/**
	 * Whether the signed-in user may capture this type: a driver only the types the server marks
	 * driverCanCapture (a missing flag allows it), anyone else every type.
	 */
	public boolean forUs() {
		RowUsers user = RowUsers.getCurrentUser();
		if (user != null && user.isDriver()) {
			return getBoolean("driverCanCapture", true);
		}
		return true;
	}

	@Override
	public Object clone() {
		DocumentType type = new DocumentType();

		if (mDataFormatter != null)
			type.mDataFormatter = mDataFormatter;
		if (!Util.isEmptyString(getTableName()))
			type.setTableName(getTableName());
		if (!Util.isEmptyString(getPrimaryKeyField()))
			type.setPrimaryKeyField(getPrimaryKeyField());
		if (!Util.isEmptyString(getDescriptionField()))
			type.setDescriptionField(getDescriptionField());

		type.getValues().putAll(getValues());

		if (getChildRows().size() > 0)
			type.getChildRows().putAll(getChildRows());

		return type;
	}
}
