/*
 * Shows a list of EDI billing rows in a RecyclerView. onCreateViewHolder inflates
 * edi_billing_listrow, and the ViewHolder's constructor connects its text fields through
 * ButterKnife. onBindViewHolder then casts each list entry to RowEdiBilling and fills different
 * fields for inbound and other bills. The context is shared state: the constructor sets it, each
 * onCreateViewHolder replaces it with the parent's context, and onBindViewHolder reads string
 * resources through it.
 */
package com.tms.android.edi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.models.RowEdiBilling;
import com.tms.android.models.TableRow;

import java.util.List;

public class EdiBillingAdapter extends RecyclerView.Adapter<EdiBillingAdapter.ViewHolder> {

    Context ctx;
    /**
     * Held by reference rather than copied, so the item count and contents follow whatever the
     * caller later does to this list.
     */
    List<TableRow> bills;

    public EdiBillingAdapter(Context context, List<TableRow> bills){

        ctx = context;
        this.bills = bills;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Replaces the context given to the constructor, so resource lookups in onBindViewHolder
        // use the RecyclerView's own context from this point on.
        ctx = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View customView = inflater.inflate(R.layout.edi_billing_listrow, parent, false);
        return new EdiBillingAdapter.ViewHolder(customView);

    }

    @Override
    public void onBindViewHolder(EdiBillingAdapter.ViewHolder holder, int position) {

        // Every entry must be a RowEdiBilling, or this cast throws ClassCastException.
        RowEdiBilling bill = (RowEdiBilling)bills.get(position);
        String[] statusArray = ctx.getResources().getStringArray(R.array.edi_billing_status);
        // getArrayIndex maps the row's "status" value to a position, and the label at that
        // position in edi_billing_status becomes the displayed status text.
        String status = statusArray[bill.getArrayIndex(ctx.getResources(), "status", R.array.edi_billing_status, RowEdiBilling.STATUS)];

        // A direction of "I" fills the carrier, movement and status fields. Any other direction
        // fills the customer and invoice number instead, and the status label is not shown.
        if(bill.getString("direction").equals("I")){
            holder.billingDirection.setText("Inbound");
            holder.orderId.setText(bill.getString("order_id"));
            holder.carrier.setText("Carrier: " + bill.getString("carrier_id", ""));
            holder.movementId.setText("Movement: " + bill.getString("movement_id",""));
            holder.invoiceNumberStatus.setText("Status:" + status);
        }
        else{
            holder.orderId.setText(bill.getString("order_id", ""));
            holder.billingDirection.setText("Outbound");
            holder.billingCustomer.setText(bill.getString("customer_id", ""));
            holder.invoiceNumberStatus.setText("Invoice: " + bill.getString("invoice_no_string"));
        }

    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    /**
     * Its six fields are assigned by the generated EdiBillingAdapter$ViewHolder_ViewBinding when
     * ButterKnife.bind runs in the constructor.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        @BindView(com.tms.android.mcleod2015.R.id.orderId) TextView orderId;
        @BindView(R.id.invoiceNumberStatus) TextView invoiceNumberStatus;
        @BindView(R.id.billingDirection) TextView billingDirection;
        @BindView(R.id.carrier) TextView carrier;
        @BindView(R.id.billingCustomer) TextView billingCustomer;
        @BindView(R.id.movementId) TextView movementId;

        public ViewHolder(View itemView){

            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }
}
