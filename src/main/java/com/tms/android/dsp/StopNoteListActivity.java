/*
 * Lists a stop's notes and lets the user open, add, edit or delete them, then hands the whole list
 * back to the caller. Notes come from the "stopNotes" child rows of the "stop" extra when present;
 * otherwise they come from a background HTTP GET whose body StopNoteParser turns into rows.
 * Tapping a row or choosing Add opens StopNoteActivity. Its result ("result" or "delete", plus
 * "position") is applied to mListNotes in refreshStopNotes, which also rebuilds the adapter.
 * Outside view mode, both Send and Back return mListNotes as the "result" extra.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.adapters.SearchListAdapter;
import com.tms.android.general.LmeActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.StopNoteParser;
import com.tms.android.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class StopNoteListActivity extends LmeActivity {

    @BindView(com.tms.android.R.id.toolbar)     Toolbar mToolbar;
    @BindView(R.id.recyclerView)                RecyclerView mRecyclerViewStopNotes;

	/**
	 * The notes shown. They are taken from the stop's child rows or replaced by the parsed list,
	 * then edited in place by refreshStopNotes and returned as the "result" extra.
	 */
	private List<TableRow> mListNotes = new ArrayList<>();
	private SearchListAdapter mSearchListAdapter;
	private ProgressDialog mProgressDialog;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
	/**
	 * Static, so it is shared by all instances. It holds the "mode" extra (default 2, view only)
	 * and is passed on to StopNoteActivity for each tapped note.
	 */
	static int MODE;
	/**
	 * Used for both adding and editing, since the returned "position" tells the two apart.
	 */
	static final int ADD_REQUEST = 0;
    private RowStop mRowStop;
    /**
     * Stays false unless the intent carries "isEdiStop". When true, it picks the "E" app bar
     * colour, the /ediStops/ path and parser type STOPNOTE_LIST_EDI.
     */
    private boolean mIsEdiStop;

    public final String functionalArea = "D";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tms.android.R.layout.generic_list, false, "D");
        ButterKnife.bind(this);

        Intent intent = getIntent();

        setSupportActionBar(mToolbar);

        MODE = intent.getIntExtra("mode", 2);
        // The stop whose notes are listed; the intent must carry it.
        mRowStop = (RowStop) intent.getExtras().getSerializable("stop");
        if (intent.hasExtra("isEdiStop")) {
            mIsEdiStop = intent.getExtras().getBoolean("isEdiStop");
        }
        if (mIsEdiStop) { setAppBarColorForFunctionalArea("E"); }

        mRecyclerViewStopNotes.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewStopNotes.setHasFixedSize(true);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewStopNotes.addItemDecoration(itemDecoration);

        // Notes already attached to the stop are shown at once with no request. Otherwise they are
        // fetched only when the stop has a non-empty id; a stop without an id gets no adapter at
        // all.
        if (mRowStop.getChildRows().containsKey("stopNotes")) {
            mListNotes = (ArrayList<TableRow>) mRowStop.getChildRows().get("stopNotes");

            mSearchListAdapter = new SearchListAdapter(StopNoteListActivity.this, mListNotes) {
                @Override
                public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
                    super.onBindViewHolder(viewHolder, position);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Looks up the index at tap time rather than using the bound position,
                            // so it matches the list after rows move.
                            adapterOnClick(getList().get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition());
                        }
                    });
                }
            };
            mRecyclerViewStopNotes.setAdapter(mSearchListAdapter);
        } else if (!Util.isEmptyString(mRowStop.getString("id"))) {
            new PopulateNotesTask().execute();
        }

    }

    /**
     * Sends the note, its stop and its index as a string. In view mode nothing comes back; in
     * other modes the edit's result updates the list through onActivityResult.
     */
    private void adapterOnClick(TableRow note, int position) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), StopNoteActivity.class);
        intent.putExtra("note", note);
        intent.putExtra("data", mRowStop);
        intent.putExtra("position", String.valueOf(position));
        intent.putExtra("mode", MODE);

        if (MODE == 2) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, ADD_REQUEST);
        }
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(com.tms.android.R.menu.save_and_add, menu);

		if (getIntent().getIntExtra("mode", 2) == 2) 
			menu.setGroupVisible(com.tms.android.R.id.menu_all, false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Reads the stop from the intent again rather than using mRowStop.
        RowStop rowStop = (RowStop) getIntent().getSerializableExtra("stop");
		int itemId = item.getItemId();
		if (itemId == com.tms.android.R.id.menu_add) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), StopNoteActivity.class);
                intent.putExtra("data", rowStop);
                intent.putExtra("mode", 0);
                intent.putExtra("stopId", rowStop.getString("id"));
                // "new" makes refreshStopNotes append the returned note instead of replacing one.
                intent.putExtra("position", "new");
                startActivityForResult(intent, ADD_REQUEST);
		} else if (itemId == com.tms.android.R.id.menu_send) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", (ArrayList<TableRow>)mListNotes);
                setResult(RESULT_OK, resultIntent);
                finish();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK && requestCode == ADD_REQUEST) {
            refreshStopNotes(intent);
		}
	}
	
	/**
	 * Applies a StopNoteActivity result to mListNotes and then rebuilds the adapter. Example:
	 * position "2" with a note replaces index 2, "new" appends, and a "delete" extra removes index
	 * 2.
	 */
	private void refreshStopNotes(Intent intent) {
		String posIndex = intent.getStringExtra("position");
		if (intent.hasExtra("delete")) {
			// intValue() makes this call List.remove(int), which removes by index; an Integer
			// argument would select remove(Object) and look for an equal element instead.
			mListNotes.remove(Integer.valueOf(posIndex).intValue());
		} else {
			TableRow note = (TableRow) intent.getSerializableExtra("result");
			if ("new".equals(posIndex)) {
				mListNotes.add(note);
			} else {
				mListNotes.set(Integer.valueOf(posIndex), note);
			}
		}
        // The adapter is rebuilt over the changed list rather than notified, and the results bar
        // count is then updated to match.
        mRecyclerViewStopNotes.setAdapter(null);
        mSearchListAdapter = new SearchListAdapter(StopNoteListActivity.this, mListNotes) {
            @Override
            public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
                super.onBindViewHolder(viewHolder, position);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapterOnClick(getList().get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition());
                    }
                });
            }
        };
        mRecyclerViewStopNotes.setAdapter(mSearchListAdapter);

        Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mListNotes.size(), "Stop Note");
	}

    @Override
    public void onBackPressed() {
        // Outside view mode, leaving with Back also returns the edited list, the same as Send.
        if (MODE == 2) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent();
            intent.putExtra("result", (ArrayList<TableRow>)mListNotes);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

	/**
	 * Fetches the stop's notes off the main thread. A progress dialog shows first, the request and
	 * parse run in the background, and onPostExecute attaches the adapter on the main thread.
	 */
	private class PopulateNotesTask extends AsyncTask<Void, Void, Void> {
		private boolean mFailed;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(StopNoteListActivity.this, "", "Searching for stop notes", true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String tableName;
			String encodedStopId;
            if (mIsEdiStop) {
                tableName = "/ediStops/";
            } else {
                tableName = "/stops/";
            }
			try {
				// The id forms part of the path /stops/<id>/stopNotes (or /ediStops/...), so it is
				// URL-encoded; if encoding throws, the raw id is used.
				encodedStopId = URLEncoder.encode(mRowStop.getString("id"), "UTF-8");
			} catch (Exception e) {
				encodedStopId = mRowStop.getString("id");
			}
			try {
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), tableName + encodedStopId + "/stopNotes", null);
				// With an empty body no adapter is built, so onPostExecute attaches a null adapter
				// and reports the still-empty list.
				if (!request.isBodyEmpty()) {
					String json = request.body();
                    int parserQueryType;
                    // Parser type STOPNOTE_LIST_EDI is used for EDI stops and STOPNOTE_LIST for
                    // others.
                    if (mIsEdiStop) { parserQueryType = StopNoteParser.STOPNOTE_LIST_EDI; } else { parserQueryType = StopNoteParser.STOPNOTE_LIST;}
                    StopNoteParser parserObj = new StopNoteParser(parserQueryType);
					mListNotes = parserObj.parseDataSet(json);
					// Built here but attached to the RecyclerView only in onPostExecute.
					mSearchListAdapter = new SearchListAdapter(StopNoteListActivity.this, mListNotes) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    adapterOnClick(getList().get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition());
                                }
                            });
                        }
                    };
				}
			} catch (Exception e) {
				// A failed request or parse is logged, and onPostExecute tells the user and closes
				// the screen without a result, so the stop keeps its notes.
				mFailed = true;
				Log.e(Util.getTag(), "Unable top get stop note list", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissed before either outcome, so the dialog does not outlive the task.
			mProgressDialog.dismiss();
			if (mFailed) {
				Toast.makeText(StopNoteListActivity.this, "Unable to get stop note list", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
            mRecyclerViewStopNotes.setAdapter(mSearchListAdapter);
            // An empty list is signalled to the empty-list handler.
            if (mListNotes.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }
			Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mListNotes.size(), "Stop Note");
		}
	}// end PopulateNotesTask

}
