/*
 * Shows the current user's equipment preferences as a list loaded from the server, and lets the
 * user open a row for details, add a new one from the menu, or delete one by long press. onCreate
 * sets up the list and reads the add and delete permission flags, then starts GetEquipPrefsTask.
 * On success that task builds an adapter subclass whose rows open the details activity or a
 * confirmation dialog. A confirmed delete goes through dialogClickListener to
 * DeleteEquipmentPrefTask, which reloads the list when it succeeds. Every return from a started
 * activity also clears the list and reloads it.
 */
package com.tms.android.carriers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tms.android.R;
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.GenericListParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EquipmentPrefsListActivity extends LmeCarrierActivity
{
	/**
	 * Passed to setContentView in onCreate together with the layout.
	 */
	public final String functionalArea = "M";

	/**
	 * Request codes for the details activity; onActivityResult ignores them and reloads in every
	 * case.
	 */
	private static final int NEW_REQUEST = 1;
	private static final int EQUIP_REQUEST = 0;
	/**
	 * Still null during onCreate and replaced by a new adapter on each load that returns rows; a
	 * failed delete puts this adapter back on the list.
	 */
	private EquipmentPrefsListAdapter mEquipmentPrefsListAdapter = null;

	/**
	 * Replaced wholesale by each parsed response; the row click handlers read this field when
	 * clicked, not the list the adapter was built with.
	 */
	private List<TableRow> mEquipPrefs = new ArrayList<TableRow>();
	private ProgressDialog mProgressDialog;
	/**
	 * Both flags are set once in onCreate and stay false when no metadata is available.
	 */
	private boolean mIsAllowedToAdd;
	private boolean mIsAllowedToDelete;

	/**
	 * Created on the UI thread in onCreate and handed to the cached GET in the load task.
	 */
	private Handler mUiHandler;
	/**
	 * Id of the row chosen by long press, held here until the shared dialog listener passes it to
	 * the delete task.
	 */
	private String mEquipPrefId;

	@BindView(com.tms.android.mcleod2015.R.id.recyclerView)
	RecyclerView mRecyclerViewEquipPrefs;
	@BindView(R.id.fab)
	FloatingActionButton mFloatingActionButton;

	@Override
	protected void onCreate(Bundle savedBundleInstance)
	{
		super.onCreate(savedBundleInstance);

		this.setContentView(R.layout.generic_list, false, this.functionalArea);
		ButterKnife.bind(this);
		setTitle("Trailer Types");

		mUiHandler = new Handler();

		mRecyclerViewEquipPrefs.setLayoutManager(new LinearLayoutManager(this));
		// The adapter is still null here, so the list shows nothing until GetEquipPrefsTask
		// installs a real adapter.
		mRecyclerViewEquipPrefs.setAdapter(mEquipmentPrefsListAdapter);
		mRecyclerViewEquipPrefs.setHasFixedSize(true);
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mRecyclerViewEquipPrefs.addItemDecoration(itemDecoration);

		RowMetaData meta = ContextWrapper.getMeta(this, false);
		// Without metadata both checks fail, so the add item is hidden and long presses do not
		// offer deletion.
		mIsAllowedToAdd = meta != null && meta.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "tPanelCarrierEquipment:equipmentGrid:buttonAdd");
		mIsAllowedToDelete = meta != null && meta.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "tPanelCarrierEquipment:equipmentGrid:buttonDelete");

		new GetEquipPrefsTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Clearing the adapter first means a reload that fails or returns no rows leaves the list
		// empty rather than showing stale rows.
		mRecyclerViewEquipPrefs.setAdapter(null);
		new GetEquipPrefsTask().execute();
	}

	/**
	 * Sent message 0 when a load fails or returns no rows.
	 */
	private final EmptyListHandler mEmptyListHandler = new EmptyListHandler();


	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.add_only, menu);
		// Hides the add item when the user lacks add permission, leaving any other inflated items
		// as they are.
		for(int i = 0; i < menu.size(); i++)
		{
			if(menu.getItem(i).getItemId() == R.id.menu_add && !mIsAllowedToAdd)
			{
				Log.d(Util.getTag(), "EquipmentPrefsListActivity.onCreateOptionsMenu(): Not allowed to add records, hiding menu");
				menu.getItem(i).setVisible(false);
			}
		}
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.menu_add)
		{
			// Intent to "add new equipment preference" view
			Intent intent = new Intent(this.getApplicationContext(), EquipmentPrefsDetailsActivity.class);
			// Mode 0 opens the details screen for a new record; row clicks use mode 2 to view an
			// existing one.
			intent.putExtra("mode", 0);
			startActivityForResult(intent, NEW_REQUEST);
		}
		return true;
	}


	private class DeleteEquipmentPrefTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			// Kept in a field so onPostExecute can dismiss it.
			mProgressDialog = ProgressDialog.show(EquipmentPrefsListActivity.this, "", "Deleting equipment preference...");
		}

		@Override
		protected Boolean doInBackground(String... equipPrefId)
		{
			boolean succeeded = false;
			try
			{
				// The id goes into the path, so id "17" becomes "/equipmentPreferences/17".
				HttpRequest httpRequest = TmsHttpRequest.delete(getApplicationContext(), "/equipmentPreferences/" + equipPrefId[0], null);
				// Any status below 400 counts as success; a null request or a thrown exception
				// leaves the result false.
				succeeded = (httpRequest != null && httpRequest.code() < 400);
			}
			catch (Exception e)
			{
				Log.e(Util.getTag(), "Unable to delete equipment preference", e);
			}
			return succeeded;
		}

		@Override
		protected void onPostExecute(Boolean deleteSucceeded)
		{
			mProgressDialog.dismiss();
			if(deleteSucceeded)
			{
				// Reports a change to the calling screen, then fetches the list again instead of
				// removing the row locally.
				setResult(RESULT_OK);
				new GetEquipPrefsTask().execute();
			}
			else
			{
				// The dialog listener cleared the adapter before deleting, so a failure restores
				// the old rows.
				mRecyclerViewEquipPrefs.setAdapter(mEquipmentPrefsListAdapter);
				Toast.makeText(EquipmentPrefsListActivity.this, "Could not remove equipment preference, please try again later.", Toast.LENGTH_LONG).show();
			}
		}
	}

	private class GetEquipPrefsTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			// mProgressBar is not declared in this class; it is hidden again in onPostExecute.
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... voids)
		{
			boolean success = false;

			try
			{
				HashMap<String, String> params = new HashMap<String, String>();
				// Limits the search to rows whose payee_id is the current user's type master code.
				params.put("payee_id", RowUsers.getCurrentUser().getTypeMasterCode());

				String response = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler, "/equipmentPreferences/search", params, null, null);
				// Only a non-empty response starting with an XML declaration is parsed; anything
				// else leaves success false and mEquipPrefs unchanged.
				if (!Util.isEmptyString(response) && response.startsWith("<?xml"))
				{
					GenericListParser parser = new GenericListParser("drs_payee_equip");
					mEquipPrefs = parser.parseDataSet(response);
					success = true;
				}
			}
			catch (Exception e)
			{
				Log.e(Util.getTag(), "Unable to get equipment preferences", e);
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean loadSucceeded)
		{
			mProgressBar.setVisibility(View.GONE);
			// An empty result takes the same path as a failure, so no adapter is set.
			if(loadSucceeded && mEquipPrefs.size() > 0)
			{
				mEquipmentPrefsListAdapter = new EquipmentPrefsListAdapter(mEquipPrefs)
				{
					/**
					 * Here in the Adapter for the EquipPrefs List, when we setup the ViewHolder for each element,
					 * we should set up the click listeners to load either the Details or Delete functionality
					 *
					 * elements will know their 'equipPref' metadata and thereby be able to pass the metadata to the new Activity
					 */
					@Override
					public void onBindViewHolder(final ViewHolder viewHolder, final int position)
					{
						super.onBindViewHolder(viewHolder, position);

						viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Intent to "view equipment preference details" view
								Intent intent = new Intent(getApplicationContext(), EquipmentPrefsDetailsActivity.class);
								// getAdapterPosition is read at click time so the row matches the
								// holder's current position, not the one it was first bound at.
								intent.putExtra("equipPref", mEquipPrefs.get(viewHolder.getAdapterPosition()));
								intent.putExtra("mode", 2);
								startActivityForResult(intent, EQUIP_REQUEST);
							}
						});
						viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View view) {
								// Returning false leaves the long press unhandled when deletion is
								// not permitted.
								if(!mIsAllowedToDelete)
								{
									return false;
								}
								TableRow equipPref = mEquipPrefs.get(viewHolder.getAdapterPosition());
								// Stored in a field because the shared dialog listener has no
								// other way to know which row was chosen.
								mEquipPrefId = equipPref.getString("id");
								AlertDialog.Builder builder = new AlertDialog.Builder(EquipmentPrefsListActivity.this);
								builder.setMessage("Delete equipment preference?")
										.setPositiveButton("Yes", dialogClickListener)
										.setNegativeButton("No", dialogClickListener)
										.show();
								return true;
							}
						});
					}
				};
				mRecyclerViewEquipPrefs.setAdapter(mEquipmentPrefsListAdapter);
			}
			else
			{
				mEmptyListHandler.sendEmptyMessage(0);
			}

			// Runs on failure too, so the count shows whatever mEquipPrefs holds, for example 0
			// after a failed first load.
			Util.updateSearchResultCount((TextView)findViewById(com.tms.android.mcleod2015.R.id.resultsBar), mEquipPrefs.size(), "Equipment Preference");
			Util.hideSoftKeyboard(EquipmentPrefsListActivity.this);
		}
	}

	/**
	 * One listener serves every delete dialog; only the positive button acts, and "No" just closes
	 * the dialog.
	 */
	private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_POSITIVE)
			{
				// Clearing the adapter keeps the list from being used while the delete runs.
				mRecyclerViewEquipPrefs.setAdapter(null);
				new DeleteEquipmentPrefTask().execute(mEquipPrefId);
			}
		}
	};
}
