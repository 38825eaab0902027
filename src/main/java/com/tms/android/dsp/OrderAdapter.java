/*
 * Supplies a RecyclerView with one row per RowOrders entry in the list passed to the constructor.
 * onCreateViewHolder inflates the order_listrow layout, and the ViewHolder binds its text fields
 * through ButterKnife. onBindViewHolder then fills those fields from the entry at the requested
 * position. The adapter stores the list reference it was given, so the item count and the bound
 * rows follow whatever that list holds when the RecyclerView asks.
 */
package com.tms.android.dsp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.models.RowOrders;

import java.util.List;

class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder>  {
	private List<RowOrders> mRowOrdersList;
	
	public  class ViewHolder extends RecyclerView.ViewHolder {
		@BindView(com.tms.android.mcleod2015.R.id.orderId)
		TextView tvOrderId;
		@BindView(R.id.shipperName)
		TextView tvShipperName;
		@BindView(R.id.shipperAddress)
		TextView tvShipperAddress;
		@BindView(R.id.orderStatus)
		TextView tvOrderStatus;
		@BindView(R.id.orderCustomerCode)
		TextView tvOrderCustomerCode;
		@BindView(R.id.consigneeName)
		TextView tvConsigneeName;
		@BindView(R.id.consigneeAddress)
		TextView tvConsigneeAddress;
		
		public ViewHolder(View view) {
			super(view);
			// The annotated fields stay null until this bind call assigns them through the
			// matching generated binding.
			ButterKnife.bind(this, view);			
		}
	}

	public OrderAdapter(List<RowOrders> rowOrdersList) {
		mRowOrdersList = rowOrdersList;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with attachToRoot false lets the RecyclerView attach the row itself while the
		// parent's layout params still apply.
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.order_listrow, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int index) {
		RowOrders row = mRowOrdersList.get(index);		
		viewHolder.tvOrderId.setText(row.getString("id"));
		//shipper
		if(row.getShipper()!=null){
		viewHolder.tvShipperName.setText(row.getShipper().getCodeAndName());
		viewHolder.tvShipperAddress.setText(row.getShipper().getCityStateZip());
		}
		else {
			viewHolder.tvShipperName.setText(" ");
			viewHolder.tvShipperAddress.setText(" ");			
		}
		//status
		String orderStatusStrings[] = viewHolder.itemView.getResources().getStringArray(R.array.order_status);
		// getStatusIndex selects an entry of the order_status string array, so it must lie within
		// that array's bounds.
		viewHolder.tvOrderStatus.setText(orderStatusStrings[row.getStatusIndex()]);
		//customer_id
		try{
		viewHolder.tvOrderCustomerCode.setText(row.getString("customer_id"));
		}
		catch(Exception ex){
			viewHolder.tvOrderCustomerCode.setText(" ");
		}	
		//consignee
		if(row.getConsignee()!=null){
			viewHolder.tvConsigneeName.setText(row.getConsignee().getCodeAndName());
			viewHolder.tvConsigneeAddress.setText(row.getConsignee().getCityStateZip());
			}
			else {
				viewHolder.tvConsigneeName.setText(" ");
				viewHolder.tvConsigneeAddress.setText(" ");			
			}		
	}
	
	
	@Override
	public int getItemCount() {
		// The count is the list size at the time of the call, so it follows later changes to the
		// shared list.
		return mRowOrdersList.size();
	}
	
}
