/*
 * Wires the seven view fields of ActiveGeofencesMapActivity to their layout ids, and unbind nulls
 * those fields again.
 */
package com.tms.android.arrivedepart;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class ActiveGeofencesMapActivity_ViewBinding implements Unbinder {
    private ActiveGeofencesMapActivity target;

    public ActiveGeofencesMapActivity_ViewBinding(ActiveGeofencesMapActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public ActiveGeofencesMapActivity_ViewBinding(ActiveGeofencesMapActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing or has the wrong type. The quoted
        // field name is the one reported in that error.
        target.mTextMetadataTitle = Utils.findRequiredViewAsType(source, R.id.metadataTitle, "field 'mTextMetadataTitle'", TextView.class);
        target.mCardMetadataDetails = Utils.findRequiredViewAsType(source, R.id.metadataDetails, "field 'mCardMetadataDetails'", CardView.class);
        target.mTextType = Utils.findRequiredViewAsType(source, R.id.type, "field 'mTextType'", TextView.class);
        target.mTextStop = Utils.findRequiredViewAsType(source, R.id.stop, "field 'mTextStop'", TextView.class);
        target.mTextLocation = Utils.findRequiredViewAsType(source, R.id.location, "field 'mTextLocation'", TextView.class);
        target.mTextLatLong = Utils.findRequiredViewAsType(source, R.id.latLong, "field 'mTextLatLong'", TextView.class);
        target.mTextRadius = Utils.findRequiredViewAsType(source, R.id.radius, "field 'mTextRadius'", TextView.class);
    }

    @Override
    public void unbind() {
        ActiveGeofencesMapActivity target = this.target;
        // A second unbind throws, because the first one cleared the target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTextMetadataTitle = null;
        target.mCardMetadataDetails = null;
        target.mTextType = null;
        target.mTextStop = null;
        target.mTextLocation = null;
        target.mTextLatLong = null;
        target.mTextRadius = null;
    }
}
