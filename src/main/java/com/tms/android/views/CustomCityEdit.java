/*
 * Shows a city's text in a CustomThumbEdit. When tapped outside search and edit modes, it opens a
 * map for the Geocodable or first asks the geocode service for its position. setCity copies the
 * city's id, name, state and zip code into the row from setRow, but only when that row is a
 * RowStop.
 */
package com.tms.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.tms.android.lib.Util;
import com.tms.android.models.Geocodable;
import com.tms.android.models.GeocodedPosition;
import com.tms.android.models.RowCity;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;

public class CustomCityEdit extends CustomThumbEdit {
    private Geocodable mGeocodable;
    private RowCity mRowCity;
    private TableRow mTableRow;

    public CustomCityEdit(Context context) {
        this(context, null);
    }

    public CustomCityEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // Skipped in the layout editor, so the preview has no tap handling.
            setOnClickListener(v -> launchMap());
        }
    }

    public void setGeocodable(Geocodable geocodable) {
        mGeocodable = geocodable;
    }
    
    public RowCity getCity(){
    	return mRowCity;
    }
    
    public void setCity(RowCity row) {
    	mRowCity = row;
    	// Clearing first leaves the text empty when the city is null.
    	setText("");
    	if (mRowCity != null) {
    		setText(row.toString());
    	}
    	setRowValues();
    }

    private void setRowValues() {
		// Nothing is written for other row types or a null city, so earlier values in the row
		// stay.
		if(mTableRow instanceof RowStop) {
			if (mRowCity != null) {
				mTableRow.setString("city_id", mRowCity.getString("id"));
				mTableRow.setString("city_name", mRowCity.getString("name"));
				mTableRow.setString("state", mRowCity.getString("state_id"));
				mTableRow.setString("zip_code", mRowCity.getString("zip_code"));
			}
		}
	}

    private void launchMap() {
        if (mSearchMode || mEditMode) {
            return;
        }

        // An empty latitude counts as not yet geocoded and goes to the service instead of the map.
        if (mGeocodable != null && !Util.isEmptyString(mGeocodable.getLatitude())) {
            GeocodedPosition.launchMap(getContext(), mGeocodable);
        } else if (mGeocodable!=null) {
            Toast.makeText(getContext(), "Getting map position...", Toast.LENGTH_SHORT).show();
            try {
                GeocodedPosition.callGeocodeService(getContext(), mGeocodable);
            } catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
        	Toast.makeText(getContext(), "Could not get position information.", Toast.LENGTH_SHORT).show();
        }
    }
    
    public void setRow(TableRow row){
    	this.mTableRow = row;
    }

}
