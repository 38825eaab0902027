/*
 * Lets a user find carriers, either by typing a query or from a parameter map passed in the
 * launching intent, and open one in CarrierActivity. Each search runs in an AsyncTask whose
 * background step calls the server and parses rows into mRowPayees and a fresh mSearchListAdapter,
 * and whose onPostExecute attaches that adapter, signals an empty list and updates the result
 * count. Tapping a row starts a third task that fetches the full carrier with comments and
 * contacts and opens it. The tasks share mRowPayees and mSearchListAdapter with the activity, so a
 * task finishing later replaces whatever an earlier one produced.
 */
package com.tms.android.drs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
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
import com.tms.android.models.RowPayee;
import com.tms.android.parsers.PayeeParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarrierSearchActivity extends LmeUserActivity {

  /**
   * Passed to setContentView in onCreate.
   */
  public final String functionalArea = "M";
  /**
   * Stays null until a task builds it from a response, so the list first shows no adapter.
   */
  private SearchListAdapter mSearchListAdapter;
  @BindView(R.id.searchRecyclerView) RecyclerView mRecyclerViewCarriers;
  private EmptyListHandler mEmptyListHandler;
  /**
   * Starts empty and is replaced, never appended to, by each search task; onPostExecute reads its
   * size for the empty check and result count.
   */
  private List<RowPayee> mRowPayees;
  private Intent mIntent;
  @BindView(com.tms.android.mcleod2015.R.id.txtSearch) CustomEdit mTxtSearch;

  public CarrierSearchActivity() {
    mRowPayees = new ArrayList<>();
    mEmptyListHandler = new EmptyListHandler();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_generic_search, Boolean.FALSE, functionalArea);
    ButterKnife.bind(this);
    mIntent = getIntent();

    mRecyclerViewCarriers.setLayoutManager(new LinearLayoutManager(this));
    mRecyclerViewCarriers.setHasFixedSize(true);
    mRecyclerViewCarriers.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    mRecyclerViewCarriers.setAdapter(mSearchListAdapter);
    mTxtSearch.setHint("Try Carrier ID or Name");
    // Only the keyboard's search action runs a search and is consumed; any other action returns
    // false so default handling continues.
    mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          runSearch();
          return true;
        }
        return false;
      }
    });
    // Text input with capital letters forced.
    mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

    // A "params" extra means the caller already chose the search criteria, so results load at
    // once; otherwise the keyboard is shown for typing.
    if (mIntent.hasExtra("params")) {
      populateList();
    } else {
      Util.showSoftKeyboard(mTxtSearch, this);
    }
  }

  @Override
  public void onBackPressed() {
    // After the default back handling, LoadMaster is started with NEW_TASK and CLEAR_TOP, which
    // removes activities above an existing LoadMaster, and this screen finishes.
    super.onBackPressed();

    Intent intent = new Intent(this, LoadMaster.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  /**
   * Searches with whatever is in the box, including empty text, then hides the keyboard so results
   * are visible.
   */
  private void runSearch() {
    RunSearchTask runSearchTask = new RunSearchTask();
    runSearchTask.execute(mTxtSearch.getText().toString());
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }

  private void populateList() {
    PopulateListTask populateListTask = new PopulateListTask();
    populateListTask.execute();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.search_and_add, menu);

    MenuItem addNew = menu.findItem(R.id.menu_add);
    // The add action is hidden only when permission data exists and denies it; with META null it
    // stays visible.
    if (ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "toolbar:addAction")) {
      addNew.setVisible(false);
    }

    return true;
  }

  /**
   * Both add and advanced search open CarrierActivity, told apart by "mode" 0 for a new carrier
   * and 3 for advanced search; every item returns true.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int menuItemId = item.getItemId();

    switch (menuItemId) {
      case R.id.menu_add:
        Intent intentAdd = new Intent(this, CarrierActivity.class);
        intentAdd.putExtra("mode", 0);
        startActivity(intentAdd);
        break;
      case R.id.menu_search:
        runSearch();
        break;
      case R.id.menu_advanced_search:
        Intent intentAdvanced = new Intent(this, CarrierActivity.class);
        intentAdvanced.putExtra("mode", 3);
        startActivity(intentAdvanced);
        break;
    }

    return true;
  }

  private class PopulateListTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
      mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... voids) {
      try {
        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>)mIntent.getSerializableExtra("params");
        HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/carriers/search", params, null);
        // A 204 No Content reply signals the empty list; any other empty reply leaves the list
        // unchanged.
        if (!request.isBodyEmpty()) {
          PayeeParser payeeParser = new PayeeParser(PayeeParser.CARRIER_LIST);
          mRowPayees = payeeParser.parseDataSet(request.body());
          // The adapter is built on the background thread but attached only in onPostExecute.
          mSearchListAdapter = new SearchListAdapter(CarrierSearchActivity.this, mRowPayees) {
            @Override
            public void onBindViewHolder(final ViewHolder viewHolder, int position) {
              super.onBindViewHolder(viewHolder, position);
              viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The position is read at click time, so the row tapped is the one opened even
                  // if the list shifted after binding.
                  new PopulateCarrierListTask().execute((RowPayee) getList().get(viewHolder.getAdapterPosition()));
                }
              });
            }
          };
        } else if (request.code() == HttpURLConnection.HTTP_NO_CONTENT) {
          mEmptyListHandler.sendEmptyMessage(0);
        }
      } catch (Exception e) {
        Log.e(Util.getTag(), "Unable to populate carrier list", e);
        // On failure the list is emptied, but the adapter from an earlier load, if any, is left as
        // it was.
        mRowPayees = new ArrayList<>();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      mProgressBar.setVisibility(View.GONE);
      // Runs on the UI thread, so views are touched only here and in onPreExecute.
      mRecyclerViewCarriers.setAdapter(mSearchListAdapter);
      if (mRowPayees.size() == 0) {
        mEmptyListHandler.sendEmptyMessage(0);
      }
      TextView resultsBar = CarrierSearchActivity.this.findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
      Util.updateSearchResultCount(resultsBar, mRowPayees.size(), "Carrier");
    }
  }

  private class RunSearchTask extends AsyncTask<String, Void, Void> {
    @Override
    protected void onPreExecute() {
      mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(String... params) {
      try {
        String param = params[0];
        // A blank query sends no "q" at all, so the server receives an unfiltered /carriers
        // request.
        HashMap<String, String> queryParams = new HashMap<>();

        if (!Util.isEmptyString(param)) {
          try {
            // The query is URL-encoded as UTF-8, e.g. "ABC TRUCKING" becomes "ABC+TRUCKING"; if
            // encoding throws, the raw text is sent.
            queryParams.put("q", URLEncoder.encode(param, "UTF-8"));
          } catch (Exception e) {
            queryParams.put("q", param);
          }
        }

        HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/carriers", queryParams);
        if (!request.isBodyEmpty()) {
          PayeeParser payeeParser = new PayeeParser(PayeeParser.CARRIER_LIST);
          mRowPayees = payeeParser.parseDataSet(request.body());
          mSearchListAdapter = new SearchListAdapter(CarrierSearchActivity.this, mRowPayees) {
            @Override
            public void onBindViewHolder(final ViewHolder viewHolder, int position) {
              super.onBindViewHolder(viewHolder, position);
              viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  new PopulateCarrierListTask().execute((RowPayee) getList().get(viewHolder.getAdapterPosition()));
                }
              });
            }
          };
        } else {
          // An empty body clears both, so onPostExecute attaches a null adapter and the earlier
          // results disappear.
          mRowPayees = new ArrayList<>();
          mSearchListAdapter = null;
        }
      } catch (Exception e) {
        Log.e(Util.getTag(), "Unable to run carrier search", e);
        mRowPayees = new ArrayList<>();
        mSearchListAdapter = null;
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      mProgressBar.setVisibility(View.GONE);
      // A null adapter here leaves the RecyclerView showing no rows.
      mRecyclerViewCarriers.setAdapter(mSearchListAdapter);
      if (mRowPayees.size() == 0) {
        mEmptyListHandler.sendEmptyMessage(0);
      }
      TextView resultsBar = CarrierSearchActivity.this.findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
      Util.updateSearchResultCount(resultsBar, mRowPayees.size(), "Carrier");
    }
  }

  private class PopulateCarrierListTask extends AsyncTask<RowPayee, Void, List<RowPayee>> {
    @Override
    protected void onPreExecute() {
      mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<RowPayee> doInBackground(RowPayee... payee) {
      RowPayee selectedPayee = payee[0];
      try {
        HashMap<String, String> params = new HashMap<>();
        // Asks for the carrier's comments and contacts as well, since the detail screen receives
        // only this one row.
        params.put("includeComments", "true");
        params.put("includeContacts", "true");

        HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
            "/carriers/" + URLEncoder.encode(selectedPayee.getId(), "UTF-8"), params);

        if (!request.isBodyEmpty()) {
          PayeeParser payeeParser = new PayeeParser(PayeeParser.CARRIER_DETAIL);
          return payeeParser.parseDataSet(request.body());
        }
      } catch (Exception e) {
        Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
      }
      // Null covers both an empty body and any failure, and onPostExecute treats them alike.
      return null;
    }

    @Override
    protected void onPostExecute(List<RowPayee> rowPayees) {
      mProgressBar.setVisibility(View.GONE);
      if (rowPayees != null && rowPayees.size() > 0) {
        Intent carrierIntent = new Intent();
        carrierIntent.setClass(getApplicationContext(), CarrierActivity.class);
        // Only the first parsed row is passed on, as "data", with mode 2 for viewing an existing
        // carrier.
        carrierIntent.putExtra("data", rowPayees.get(0));
        carrierIntent.putExtra("mode", 2);
        // Adding comments is allowed when there is no permission data or when it grants the
        // comments add button.
        carrierIntent.putExtra("addCommentEnabled", ContextWrapper.META == null || ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "commentsGrid:buttonAdd"));
        startActivity(carrierIntent);
      } else {
        // Shown when the detail request failed or returned no rows.
        Toast.makeText(CarrierSearchActivity.this, "Unable to get carrier details. Please try again.", Toast.LENGTH_SHORT).show();
      }
    }
  }
}
