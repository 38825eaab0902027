/*
 * Lets the user find drivers and open one. A typed query, sent by the keyboard's search action or
 * the search menu item, runs RunSearchTask against /drivers; a launch intent carrying a "params"
 * map instead runs PopulateListTask against /drivers/search. Both tasks write the shared
 * mDriverList and mSearchListAdapter fields in the background, then on the UI thread attach the
 * adapter, signal an empty result and refresh the result count. Tapping a row runs
 * LaunchDriverActivityTask, which fetches that driver's detail and opens DriverActivity with it.
 */
package com.tms.android.equip;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.adapters.SearchListAdapter;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.RowDriver;
import com.tms.android.parsers.DriverParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DriverSearchActivity extends LmeUserActivity {
  public final String functionalArea = "M";

  @BindView(R.id.searchRecyclerView)
  RecyclerView mRecyclerViewDrivers;
  @BindView(com.tms.android.mcleod2015.R.id.txtSearch)
  CustomEdit mTxtSearch;

  private Intent mIntent;
  /**
   * Stays null until a task builds one, so onCreate attaches no adapter and the list starts empty;
   * both list tasks replace it wholesale rather than updating it.
   */
  private SearchListAdapter mSearchListAdapter;
  /**
   * Written by the background tasks and read in their onPostExecute for the empty check and the
   * result count; it starts as an empty list.
   */
  private List<RowDriver> mDriverList = new ArrayList<>();
  private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_generic_search, false, functionalArea);

    ButterKnife.bind(this);

    mIntent = getIntent();

    mRecyclerViewDrivers.setLayoutManager(new LinearLayoutManager(this));
    mRecyclerViewDrivers.setHasFixedSize(true);
    RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
    mRecyclerViewDrivers.addItemDecoration(itemDecoration);
    mRecyclerViewDrivers.setAdapter(mSearchListAdapter);

    mTxtSearch.setHint("Try Driver ID or Name");
    mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the IME search action starts a search; returning false for other actions leaves
        // them to the editor's default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          runSearch();
          handled = true;
        }
        return handled;
      }
    });

    // Plain text, with the keyboard asked to capitalize every character.
    mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

    // A caller that passes a "params" map gets its search run at once; otherwise the keyboard is
    // raised so the user can type a query.
    if (mIntent.hasExtra("params"))
      populateList();
    else
      Util.showSoftKeyboard(mTxtSearch, this);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();

    // After the default back handling, LoadMaster is started with NEW_TASK and CLEAR_TOP, so an
    // existing LoadMaster is brought forward with the activities above it cleared, and this screen
    // is then finished.
    Intent intent = new Intent(this, LoadMaster.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  private void runSearch() {
    // The query text is read once here, so edits made while the task runs do not change that
    // search.
    new RunSearchTask().execute(mTxtSearch.getText().toString());
    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), 2);
  }

  private void populateList() {
    // The extra must be a serialized HashMap of String to String; any other type fails this cast
    // with a ClassCastException.
    @SuppressWarnings("unchecked")
    HashMap<String, String> map = (HashMap<String, String>) mIntent.getSerializableExtra("params");
    new PopulateListTask().execute(map);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.search_and_add, menu);

    MenuItem item = menu.findItem(R.id.menu_add);
    // With no META loaded the add item stays visible; only an explicit denial of the EntryDriver
    // toolbar add action hides it.
    if (ContextWrapper.META != null) {
      if (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "toolbar:addAction")) {
        item.setVisible(false);
      }
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Advanced search and add both open DriverActivity, told apart only by the "mode" extra, 3 and
    // 0.
    switch (item.getItemId()) {
      case R.id.menu_search:
        runSearch();
        break;
      case R.id.menu_advanced_search:
        Intent intent = new Intent(this, DriverActivity.class);
        intent.putExtra("mode", 3);
        startActivity(intent);
        break;
      case R.id.menu_add:
        intent = new Intent(this, DriverActivity.class);
        intent.putExtra("mode", 0);
        startActivity(intent);
        break;
    }

    // Returns true even for item ids not handled above.
    return true;
  }

  private class RunSearchTask extends AsyncTask<String, Void, Void> {
    @Override
    protected void onPreExecute() {
      mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(String... params) {
      try {
        String searchValue = params[0];
        HashMap<String, String> parameters = new HashMap<>();

        // An empty query sends no "q" parameter at all; a non-empty one is URL-encoded as UTF-8,
        // so "SMITH J" goes out as "SMITH+J", and if encoding throws the raw text is sent.
        if (!Util.isEmptyString(searchValue)) {
          try {
            parameters.put("q", URLEncoder.encode(searchValue, "UTF-8"));
          } catch (Exception e) {
            parameters.put("q", searchValue);
          }
        }

        HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(), "/drivers", parameters);

        // With a body, the parsed rows get a fresh adapter whose rows each open their driver; with
        // an empty body the list and adapter are reset, so onPostExecute empties the view and
        // reports no results.
        if (!httpRequest.isBodyEmpty()) {
          DriverParser parser = new DriverParser(DriverParser.DRIVER_LIST, "");
          mDriverList = parser.parseDataSet(httpRequest.body());

          mSearchListAdapter = new SearchListAdapter(DriverSearchActivity.this, mDriverList) {
            @Override
            public void onBindViewHolder(ViewHolder viewHolder, int i) {
              super.onBindViewHolder(viewHolder, i);

              viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The position is read at click time, not taken from the bound index i, so it
                  // reflects the row's current place in the adapter.
                  new LaunchDriverActivityTask().execute(((RowDriver) getList().get(viewHolder.getAdapterPosition())));
                }
              });
            }
          };
        } else {
          mDriverList = new ArrayList<>();
          mSearchListAdapter = null;
        }
      } catch (Exception e) {
        Log.e(Util.getTag(), "Unable to run driver search", e);
        // Any failure, including one while parsing, ends the same way as an empty body.
        mDriverList = new ArrayList<>();
        mSearchListAdapter = null;
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      mProgressBar.setVisibility(View.GONE);

      mRecyclerViewDrivers.setAdapter(mSearchListAdapter);

      // A zero-length result posts message 0 to the empty-list handler; the count label below is
      // updated in every case, zero included.
      if (mDriverList.size() == 0)
        mEmptyListHandler.sendEmptyMessage(0);

      Util.updateSearchResultCount((TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar), mDriverList.size(), "Driver");
    }
  }

  private class LaunchDriverActivityTask extends AsyncTask<RowDriver, Void, List<RowDriver>> {

    @Override
    protected void onPreExecute() {
      mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<RowDriver> doInBackground(RowDriver... params) {
      RowDriver clicked = params[0];

      try {
        HashMap<String, String> map = new HashMap<>();
        // Asks for the driver's comments and contacts along with the record itself.
        map.put("includeComments", "true");
        map.put("includeContacts", "true");

        HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(), "/drivers/" + clicked.getId(), map);
        DriverParser parser = new DriverParser(DriverParser.DRIVER_DETAIL, "");

        if (!httpRequest.isBodyEmpty())
          return parser.parseDataSet(httpRequest.body().replaceAll("[^\\x20-\\x7f]", ""));
      } catch (Exception e) {
        // Failures are only logged, without the exception; the null returned below makes
        // onPostExecute show the error toast.
        Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
      }

      return null;
    }

    @Override
    protected void onPostExecute(List<RowDriver> result) {
      mProgressBar.setVisibility(View.GONE);

      // Only the first parsed record is passed on, in mode 2; null, empty and failed fetches all
      // end in the toast.
      if (result != null && result.size() > 0) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), DriverActivity.class);
        intent.putExtra("data", result.get(0));
        intent.putExtra("mode", 2);
        // Comment adding is enabled when no META is loaded or when META allows the EntryDriver
        // comments add button.
        intent.putExtra("addCommentEnabled", ContextWrapper.META == null || ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "commentsGrid:buttonAdd"));
        startActivity(intent);
      } else {
        Toast.makeText(getApplicationContext(), "Unable to load driver record.", Toast.LENGTH_SHORT).show();
      }
    }
  }

  private class PopulateListTask extends AsyncTask<HashMap<String, String>, Void, Void> {
    @Override
    protected void onPreExecute() {
      mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(HashMap<String, String>... params) {
      try {
        HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(), "/drivers/search", params[0], null);

        // Unlike RunSearchTask, an empty body reassigns nothing, so the list and adapter keep what
        // they held before, on first launch the empty list and the null adapter.
        if (!httpRequest.isBodyEmpty()) {
          DriverParser parser = new DriverParser(DriverParser.DRIVER_LIST);
          mDriverList = parser.parseDataSet(httpRequest.body());

          mSearchListAdapter = new SearchListAdapter(DriverSearchActivity.this, mDriverList) {
            @Override
            public void onBindViewHolder(ViewHolder viewHolder, int i) {
              super.onBindViewHolder(viewHolder, i);

              viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  new LaunchDriverActivityTask().execute(((RowDriver) getList().get(viewHolder.getAdapterPosition())));
                }
              });
            }
          };
        }
      } catch (Exception e) {
        Log.e(Util.getTag(), "Unable to populate driver list", e);
        // On failure only the list is reset; the adapter field keeps its previous value, which
        // onPostExecute attaches again.
        mDriverList = new ArrayList<>();
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      mProgressBar.setVisibility(View.GONE);

      mRecyclerViewDrivers.setAdapter(mSearchListAdapter);

      if (mDriverList.size() == 0)
        mEmptyListHandler.sendEmptyMessage(0);

      Util.updateSearchResultCount((TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar), mDriverList.size(), "Driver");
    }
  }
}
