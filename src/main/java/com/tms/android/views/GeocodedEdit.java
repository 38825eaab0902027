package com.tms.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.tms.android.lib.Util;
import com.tms.android.models.Geocodable;
import com.tms.android.models.GeocodedPosition;

/**
 * Address field of a geocodable row. In display mode a click opens the map for the geocodable; in
 * search or edit mode the click does nothing. A caller's own click listener replaces the map.
 */
public class GeocodedEdit extends CustomEdit {
    private Geocodable mGeocodable;

    public GeocodedEdit(Context context) {
        this(context, null);
    }

    public GeocodedEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setOnClickListener(v -> launchMap());
        }
    }

    /**
     * A null geocodable leaves the field without a map position.
     */
    public void setGeocodable(Geocodable geocodable) {
        mGeocodable = geocodable;
    }

    private void launchMap() {
        if (mSearchMode || mEditMode) {
            return;
        }

        // With a latitude already set, the map opens directly. Otherwise a geocode request is made
        // and any exception message is shown as a toast.
        if (mGeocodable != null && !Util.isEmptyString(mGeocodable.getLatitude())) {
            GeocodedPosition.launchMap(getContext(), mGeocodable);
        } else if (mGeocodable != null) {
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
}
