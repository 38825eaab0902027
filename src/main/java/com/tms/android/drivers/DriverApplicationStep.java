package com.tms.android.drivers;

import androidx.fragment.app.Fragment;

import com.tms.android.models.RowDriverApplication;

/**
 * Base for each application tab. The activity hands it the shared record on selection and reads it
 * back after bindDataFields.
 */
public abstract class DriverApplicationStep extends Fragment {
    protected RowDriverApplication applicationRecord;

    /**
     * Pull displayed data field values and save them to the passed in RowDriverApplication record.
     */
    public abstract void bindDataFields();

    public abstract RowDriverApplication getRowDriverApplication();

    public abstract void setRowDriverApplication(RowDriverApplication record);

}
