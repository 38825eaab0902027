/*
 * Collects filters for an available-loads search and opens AvailableLoadsListActivity with them.
 * onCreate reads the "isStateSearch" extra to pick the title and hide either the state spinners or
 * the city/radius fields. It then starts LoadSpinnerValues, which fetches equipment types and
 * states in the background, fills the adapters and matching id lists, and attaches the adapters to
 * the spinners when done. The send menu item runs performSearch, which maps each spinner position
 * back to an id through those lists and passes everything as one HashMap extra.
 */
package com.tms.android.carriers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.GenericListParser;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomEdit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AvailableLoadsSearch extends LmeActivity {

	/**
	 * Tags passed to setSpinnerValues to choose which adapter and id list receive an entry.
	 */
	private static final int EQUIPMENT_TYPE = 1;
	private static final int STATE_TYPE = 2;
	private ArrayAdapter<String> mEquipmentAdapter;
	private ArrayAdapter<String> mStateAdapter;
	/**
	 * Parallel to mEquipmentAdapter: the label at index i pairs with the id at index i, and index
	 * 0 is "All"/"All". It stays null if the request fails.
	 */
	private List<String> mEquipmentIds;
	private List<String> mStateIds;
	private boolean mIsStateSearch;

	@BindView(com.tms.android.mcleod2015.R.id.equipment)
	Spinner spinEquipmentType;
    @BindView(R.id.shipStateLabel)
	TextView tvShipState;
	@BindView(R.id.shipState)
	Spinner spinShipState;
    @BindView(R.id.shipCityStateZipLabel)
	TextView tvShipCityState;
    @BindView(R.id.shipCityStateZip)
	CustomCityEdit editShipCityState;
    @BindView(R.id.destStateLabel)
	TextView tvDestState;
    @BindView(R.id.destState)
	Spinner spinDestState;
    @BindView(R.id.radiusLabel)
	TextView tvRadius;
    @BindView(R.id.radius)
	CustomEdit editRadius;
    @BindView(R.id.daysFromToday)
	Spinner spinDaysFromToday;

	public final String functionalArea;
	
	public AvailableLoadsSearch() {
		functionalArea = "D";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_available_loads_search, false, "D");
        // Must follow setContentView so the bound views exist before the visibility changes below.
        ButterKnife.bind(this);

		mIsStateSearch = this.getIntent().getExtras().getBoolean("isStateSearch");

		mEquipmentAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		mEquipmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// One adapter feeds both the ship and the destination state spinners, so they show the
		// same list.
		mStateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		mStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Show different labels if this is a state search or a ship/radius
		// search
		if (mIsStateSearch) {

			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(getString(R.string.title_state_search));
			}

			tvShipCityState.setVisibility(View.GONE);
			editShipCityState.setVisibility(View.GONE);
			tvRadius.setVisibility(View.GONE);
			editRadius.setVisibility(View.GONE);
		}
		else {

			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(getString(R.string.title_ship_radius));
			}

			tvShipState.setVisibility(View.GONE);
			spinShipState.setVisibility(View.GONE);
			tvDestState.setVisibility(View.GONE);
			spinDestState.setVisibility(View.GONE);
		}

		// Started after both adapters exist, because the background task adds entries to them.
		new LoadSpinnerValues().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.send_cancel, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {

		case R.id.menu_send:
			performSearch();
			break;
		case R.id.menu_cancel:
			finish();
			break;
		}

		// Returns the superclass result even for the items handled above.
		return super.onOptionsItemSelected(item);
	}
	
	private void performSearch() {
		
		HashMap<String, String> result = new HashMap<String, String>();
		
		// The state spinners are read in both modes. In radius mode they are hidden but still get
		// an adapter at position 0, so they send "All".
		result.put("equipmentTypeId", getSelectedId(mEquipmentIds, spinEquipmentType));
		result.put("shipState", getSelectedId(mStateIds, spinShipState));
		result.put("destState", getSelectedId(mStateIds, spinDestState));

		if (!mIsStateSearch) {

			// With no city chosen, the city keys are left out of the map, while state mode fills
			// them with "All".
			if (editShipCityState.getCity() != null) {
				result.put("cityId", editShipCityState.getCity().getString("id"));
				result.put("city", editShipCityState.getCity().getCity());
				result.put("state", editShipCityState.getCity().getState());
			}
			// Raw text of the field, which onPostExecute sets to "100" by default; it is not
			// parsed or checked here.
			result.put("radius", editRadius.getText().toString());
		}
		else {

			result.put("cityId", "All");
			result.put("city", "All");
			result.put("state", "All");
			result.put("radius", "All");
		}
		result.put("daysFromToday", getDaysParse());

		Intent intent = new Intent(this, AvailableLoadsListActivity.class);
		// HashMap is Serializable, so the whole map travels as one extra under "result".
		intent.putExtra("result", result);
		startActivity(intent);
	}
	
	/**
	 * Returns the id at the spinner's position, or "All" when the ids are not loaded or nothing is
	 * selected.
	 */
	private String getSelectedId(List<String> ids, Spinner spinner) {
		// A spinner with no adapter reports -1, so a search sent before loading ends gets "All".
		// With ids ["All","X"] and position 1, it returns "X".
		int position = spinner.getSelectedItemPosition();
		if (ids == null || position < 0 || position >= ids.size()) {
			return "All";
		}
		return ids.get(position);
	}

	private String getDaysParse() {
		
		String parsedStr = "All";
		int position = spinDaysFromToday.getSelectedItemPosition();
		
		// Maps positions to day counts: 0→"3", 1→"5", 2→"7", 3→"10", 4→"15", 5→"90". For example,
		// position 3 gives "10". Any other position, including -1, keeps "All".
		switch (position) {
		case 0:
			parsedStr = "3";
			break;
		case 1:
			parsedStr = "5";
			break;
		case 2:
			parsedStr = "7";
			break;
		case 3:
			parsedStr = "10";
			break;
		case 4:
			parsedStr = "15";
			break;
		case 5:
			parsedStr = "90";
			break;
		}
		
		return parsedStr;
		
	}
	
	private class LoadSpinnerValues extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			try {
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/availableLoads/equipmentType", null);
				int code = request.code();
				
				// A code of 400 or higher, or an empty body, leaves mEquipmentIds null and the
				// adapter empty, so getSelectedId falls back to "All".
				if (code < 400) {
					if (!request.isBodyEmpty()) {
						String body = request.body();
						ArrayList<TableRow> result = (ArrayList<TableRow>) new GenericListParser("www_equipment_type").parseDataSet(body);
						// The list is created before the "All" entry is added, so that label and
						// id share index 0.
						mEquipmentIds = new ArrayList<String>();
						
						setSpinnerValues(EQUIPMENT_TYPE, "All", "All");
						for (int i=0; i < result.size(); i++) {
									setSpinnerValues(EQUIPMENT_TYPE, result.get(i).getString("__equipment_descr"), result.get(i).getString("equipment_type_id"));
						}
					}
				}
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get equipment types", e);
			}
			
			// This is a separate try, so a failed equipment request does not skip loading the
			// states.
			try {				
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/availableLoads/states", null);
				String body = request.body();
				int code = request.code();
				
				// Unlike the equipment request, there is no empty-body check here. The parser's
				// exception is caught below and logged.
				if (code < 400) {
					ArrayList<TableRow> result = (ArrayList<TableRow>) new GenericListParser("state").parseDataSet(body);
					mStateIds = new ArrayList<String>();
					setSpinnerValues(STATE_TYPE, "All", "All");
					for (int i=0; i < result.size(); i++) {
						
						setSpinnerValues(STATE_TYPE, result.get(i).getString("name"), 
								result.get(i).getString("id"));
					}
				}
				
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get states", e);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void res) {
			// Runs after both requests, so the adapters are attached only once they are fully
			// filled.
			mProgressBar.setVisibility(View.GONE);
			
			spinEquipmentType.setAdapter(mEquipmentAdapter);
			spinEquipmentType.setSelection(0);
			
			// The default radius is set only in radius mode, where the field is visible.
			if (!mIsStateSearch)
				editRadius.setText("100");
			
			spinShipState.setAdapter(mStateAdapter);
			spinShipState.setSelection(0);
			spinDestState.setAdapter(mStateAdapter);
			spinDestState.setSelection(0);
			spinDaysFromToday.setSelection(0);
		}
		/**
		 * Keeps each adapter and its id list the same length by adding the label and the id
		 * together.
		 */
		private void setSpinnerValues(int type, String value, String id) {
			
			if (type == EQUIPMENT_TYPE) {
				mEquipmentAdapter.add(value);
				mEquipmentIds.add(id);
			}
			else if (type == STATE_TYPE) {
				mStateAdapter.add(value);
				mStateIds.add(id);
			}
		}
	}
}
