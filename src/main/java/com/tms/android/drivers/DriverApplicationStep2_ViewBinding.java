/*
 * Attaches the seven control fields of a DriverApplicationStep2 fragment to views in its inflated
 * layout and releases them again. The constructor sets every field before onCreateView goes on to
 * configure the state edit and the revoked toggles. unbind is reached through the Unbinder the
 * fragment stores and calls in onDestroy, and it succeeds only once, because the first call clears
 * the held target.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

public class DriverApplicationStep2_ViewBinding implements Unbinder {
    private DriverApplicationStep2 target;

    /**
     * Each lookup throws, naming the quoted field, if source lacks the id or holds a view of
     * another type.
     */
    public DriverApplicationStep2_ViewBinding(DriverApplicationStep2 target, View source) {
        this.target = target;

        target.editLicense = Utils.findRequiredViewAsType(source, R.id.license, "field 'editLicense'", CustomEdit.class);
        target.editStateIssued = Utils.findRequiredViewAsType(source, R.id.stateIssued, "field 'editStateIssued'", CustomThumbEdit.class);
        target.editIssuedDate = Utils.findRequiredViewAsType(source, R.id.issueDate, "field 'editIssuedDate'", CustomDateEdit.class);
        target.editExpirationDate = Utils.findRequiredViewAsType(source, R.id.expirationDate, "field 'editExpirationDate'", CustomDateEdit.class);
        target.isRevoked = Utils.findRequiredViewAsType(source, R.id.isRevoked, "field 'isRevoked'", YesNoToggle.class);
        target.isNotRevoked = Utils.findRequiredViewAsType(source, R.id.isNotRevoked, "field 'isNotRevoked'", YesNoToggle.class);
        target.editExplainRevoked = Utils.findRequiredViewAsType(source, R.id.explain, "field 'editExplainRevoked'", CustomEdit.class);
    }

    @Override
    public void unbind() {
        DriverApplicationStep2 target = this.target;
        // Clearing target first is what makes a repeated call reach the exception above.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editLicense = null;
        target.editStateIssued = null;
        target.editIssuedDate = null;
        target.editExpirationDate = null;
        target.isRevoked = null;
        target.isNotRevoked = null;
        target.editExplainRevoked = null;
    }
}
