/*
 * Represents one prospect action row, with its fields in the inherited string map and its
 * comments, contacts, customer, operations user and salesperson in the child-row map. The index
 * methods turn stored priority, status and next-action codes into integer positions, and
 * getStatusForIndex turns a position back into a status code.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;

import java.util.List;

public class RowProspectAction extends TableRow implements Commentable, Contactable {

    private static final long serialVersionUID = 6162321469919878436L;
    private static final String ROW_TYPE = "3";

    public static final int METHOD_RECURRING_CONTACT = 2;

    @Override
    public String getId() {
        return getString("id");
    }

    @Override
    public List<RowComment> getComments() {
        return (List<RowComment>) getChildRows().get("comments");
    }

    @Override
    public void setComments(List<RowComment> comments) {
        getChildRows().put("comments", comments);
    }

    @Override
    public void addComment(RowComment c) {
        // Adds to the list stored under comments, so setComments must have stored a list first.
        getComments().add(c);
    }

    @Override
    public String getCommentRowType() {
        return ROW_TYPE;
    }

    @Override
    public List<TableRow> getContacts() {
        return (List<TableRow>) getChildRows().get("contacts");
    }

    @Override
    public String getContactRowType() {
        return ROW_TYPE;
    }

    public RowCustomer getCustomer() {
        return (RowCustomer) getChildRows().get("customer");
    }

    public int getNextActionIndex() {
        // Only U gives 1; any other value, including a missing one, gives 0.
        if ("U".equals(getString("next_action")))
            return 1;
        else
            return 0;
    }

    public String getPriorityDescription() {
        // A switch on a String throws NullPointerException when the value is null, so priority
        // must be set before this and getPriorityIndex are called; unknown codes give an empty
        // string.
        switch (getString("priority")) {
            case "L":
                return "Low";
            case "M":
                return "Medium";
            case "H":
                return "High";
            default:
                return "";
        }
    }

    public int getPriorityIndex() {
        // Indexes run H 2, M 1, and L or any other code 0, so this order is the reverse of the
        // Low, Medium, High order of the descriptions.
        switch (getString("priority")) {
            case "H":
                return 2;
            case "M":
                return 1;
            default:
                return 0;
        }
    }

    public int getStatusIndex() {
        // Unknown codes fall to 0, which getStatusForIndex maps to C, so a status of Q read
        // through here and written back becomes C.
        switch (getString("status")) {
            case "X":
                return 1;
            case "P":
                return 2;
            case "R":
                return 3;
            case "N":
                return 4;
            default:
                return 0;
        }
    }

    public String getOpportunityWithDescr() {
        StringBuilder bldr = new StringBuilder();
        if (!Util.isEmptyString(getString("opportunity_id"))) {
            bldr.append(getString("opportunity_id"));
        }

        // With opportunity_id 42 and __oppName Fleet the result is 42 : Fleet; a name with no id
        // gives : Fleet with a leading space.
        if (!Util.isEmptyString(getString("__oppName"))) {
            bldr.append(" : ");
            bldr.append(getString("__oppName"));
        }

        return bldr.toString();
    }

    public RowUsers getOperationsUser() {
        return (RowUsers) getChildRows().get("operationsUser");
    }

    public TableRow getSalesperson() {
        return (TableRow) getChildRows().get("salesperson");
    }

    @Override
    public Object clone() {
        super.clone();

        RowProspectAction action = new RowProspectAction();

        if (mDataFormatter != null) action.mDataFormatter = mDataFormatter;
        if (!Util.isEmptyString(getTableName())) action.setTableName(getTableName());
        if (!Util.isEmptyString(getPrimaryKeyField())) action.setPrimaryKeyField(getPrimaryKeyField());
        if (!Util.isEmptyString(getDescriptionField())) action.setDescriptionField(getDescriptionField());

        action.getValues().putAll(this.getValues());

        if (this.getChildRows().size() > 0)
            action.getChildRows().putAll(this.getChildRows());

        return action;
    }

    public static String getStatusForIndex(int index) {
        switch (index) {
            case 0:
                return "C";
            case 1:
                return "X";
            case 2:
                return "P";
            case 3:
                return "R";
            case 4:
                return "N";
            default:
                // Positions outside 0 to 4 yield the four-letter text NULL rather than a Java
                // null.
                return "NULL";
        }
    }
}
