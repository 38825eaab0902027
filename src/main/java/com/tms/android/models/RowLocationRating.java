/*
 * Wraps a location rating row with typed reads and writes of its location id, overall rating,
 * recommended flag and comments, and returns its rating question rows stored as children under
 * locationRatingQuestion.
 */
package com.tms.android.models;

import java.util.List;

public class RowLocationRating extends TableRow {

	public String getId() {
		return getString("id");
	}

	public String getLocationId() {
		return getString("location_id");
	}

	public void setLocationId(String locationId) {
		setString("location_id", locationId);
	}

	public int getOverallRating() {
		return getInt("overall_rating");
	}

	public void setOverallRating(int overallRating) {
		setInt("overall_rating", overallRating);
	}

	public boolean isRecommended() {
		return getBoolean("recommended");
	}

	public void setRecommended(boolean recommended) {
		setBoolean("recommended", recommended);
	}
	
	public String getComments() {
		return getString("comments");
	}
	
	public void setComments(String comments) {
		setString("comments", comments);
	}
	
	public String getEnteredDate() {
		return getString("entered_date");
	}
	
	/**
	 * Returns null when no locationRatingQuestion list has been stored.
	 */
	public List<TableRow> getLocationRatingQuestions() {
		
		return (List) getChildRows().get("locationRatingQuestion");
	}

}
