/*
 * Attaches the seven controls of a DriverApplicationStep3 fragment to views in its inflated layout
 * when the fragment binds in onCreateView. It detaches them again in unbind, which the fragment
 * calls from onDestroy. The constructor sets the held target once and unbind clears it, so only
 * the first unbind succeeds.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

public class DriverApplicationStep3_ViewBinding implements Unbinder {
    private DriverApplicationStep3 target;

    /**
     * Every lookup throws, naming the quoted field, if source lacks the id or holds a view of
     * another type, so the fragment's code after bind never works with a null control.
     */
    public DriverApplicationStep3_ViewBinding(DriverApplicationStep3 target, View source) {
        this.target = target;

        target.isFelonyConviction = Utils.findRequiredViewAsType(source, R.id.isFelonyConviction, "field 'isFelonyConviction'", YesNoToggle.class);
        target.isNotFelonyConviction = Utils.findRequiredViewAsType(source, R.id.isNotFelonyConviction, "field 'isNotFelonyConviction'", YesNoToggle.class);
        target.editFelonyConvictionExplain = Utils.findRequiredViewAsType(source, R.id.explainFelony, "field 'editFelonyConvictionExplain'", CustomEdit.class);
        target.editNumTickets = Utils.findRequiredViewAsType(source, R.id.numberOfTickets, "field 'editNumTickets'", CustomEdit.class);
        target.editNumTicketsExplain = Utils.findRequiredViewAsType(source, R.id.explainTickets, "field 'editNumTicketsExplain'", CustomEdit.class);
        target.editNumAccidents = Utils.findRequiredViewAsType(source, R.id.numberOfAccidents, "field 'editNumAccidents'", CustomEdit.class);
        target.editNumAccidentsExplain = Utils.findRequiredViewAsType(source, R.id.explainAccidents, "field 'editNumAccidentsExplain'", CustomEdit.class);
    }

    @Override
    public void unbind() {
        DriverApplicationStep3 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields is what sends a second call to the exception above.
        this.target = null;

        target.isFelonyConviction = null;
        target.isNotFelonyConviction = null;
        target.editFelonyConvictionExplain = null;
        target.editNumTickets = null;
        target.editNumTicketsExplain = null;
        target.editNumAccidents = null;
        target.editNumAccidentsExplain = null;
    }
}
