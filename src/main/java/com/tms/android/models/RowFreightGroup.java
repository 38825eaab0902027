/*
 * Wraps a freight_group row keyed by fgp_uid and exposes typed reads of its totals and order id,
 * plus the handling groups stored among its child rows. getHandlingRequirements walks those groups
 * and merges each group's requirement list into one new list. getChildClass maps the hdr_x_fgp
 * alias to RowHandlingGroup.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Freight group is piece of a trip order.  
 *
 */

public class RowFreightGroup extends TableRow {


	public RowFreightGroup() {
		setTableName("freight_group");
		setPrimaryKeyField("fgp_uid");
		setDescriptionField("lme_order_id");
	}


	@Override
	public Object clone() {
		RowFreightGroup newObj = new RowFreightGroup();

		if (this.mDataFormatter != null) 				newObj.mDataFormatter = this.mDataFormatter;
		if (!Util.isEmptyString(this.getTableName()))				newObj.setTableName(this.getTableName());
		if (!Util.isEmptyString(this.getPrimaryKeyField()))			newObj.setPrimaryKeyField(this.getPrimaryKeyField());
		if (!Util.isEmptyString(this.getDescriptionField()))		newObj.setDescriptionField(this.getDescriptionField());

		newObj.getValues().putAll(this.getValues());
		
		if (this.getChildRows().size() > 0) 
			newObj.getChildRows().putAll(this.getChildRows());
		
		return newObj;
	}

	
	public String getProNumber() {
		return getString("pro_nbr");
	}
	
	public int getPieces() {
		return getInt("total_pieces");
	}
	
	public BigDecimal getWeight() {
		return getDecimal("total_weight");
	}
	
	public int getSpots() {
		return getInt("total_req_spots");
	}
	
	/**
	 * Returns the child list stored under handlingRequirements, or null when that key is absent.
	 */
	public List<RowHandlingGroup> getHandlingGroups() {
		return (List) this.getChildRows().get("handlingRequirements");
	}
	
	public List<RowHandlingRequirement> getHandlingRequirements() {
		List<RowHandlingRequirement> requirements = new ArrayList<RowHandlingRequirement>();
		// Needs this list and each group's list to be non-null, or the loop or addAll throws; an
		// empty group list just adds nothing.
		for (RowHandlingGroup group : getHandlingGroups()) {
			requirements.addAll(group.getHandlingRequirements());
		}
		return requirements;
	}


	/**
	 * Reads the same field as getOrderIdStr, as an int instead of the raw string.
	 */
	public int getOrderId() {
		return getInt("lme_order_id");
	}
	
	public String getOrderIdStr() {
		return getString("lme_order_id");
	}


	public int getId() {
		return getInt("fgp_uid");
	}

	@Override
	public Class getChildClass(String alias) {
		if ("hdr_x_fgp".equals(alias)) {
			return RowHandlingGroup.class;
		} else {
			return super.getChildClass(alias);
		}
	}
	
}
