/*
 * Lets the user search movements by id and open one of them in MovementActivity. onCreate binds
 * the views and wires the keyboard search action. It then either runs a search from the launching
 * intent's "params" extra or shows the keyboard. Each search runs as an AsyncTask: it fetches and
 * parses rows off the main thread into the shared fields mRowMovementList and mMovementAdapter,
 * and on the main thread it attaches the adapter and updates the result count. Tapping a row
 * starts LaunchMovementTask, which fetches that movement's full record and passes it to
 * MovementActivity under the "data" extra.
 */
package com.tms.android.dsp;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.parsers.MovementParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MovementSearchActivity extends LmeUserActivity {

  /**
   * The list and the search box are bound by ButterKnife.bind in onCreate. Their ids come from two
   * different R classes.
   */
  @BindView(R.id.searchRecyclerView)
  RecyclerView mRecyclerViewMovements;

  @BindView(com.tms.android.mcleod2015.R.id.txtSearch)
  CustomEdit mTxtSearch;

  /**
   * Set in onCreate. PopulateRecyclerTask later reads its "params" extra on a background thread.
   */
  private Intent mIntent;
  /**
   * Each task replaces this list as a whole rather than appending to it. It starts empty so that
   * the size checks in onPostExecute have a list to read.
   */
  private List<RowMovement> mRowMovementList = new ArrayList<RowMovement>();
  /**
   * Null until a search parses a non-empty body, so the adapter set in onCreate shows no rows.
   */
  private MovementAdapter mMovementAdapter;
  /**
   * Receives message 0 whenever a finished search leaves the list empty.
   */
  private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

  public final String functionalArea = "D";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // This three-argument setContentView is inherited, with the functional area code passed as its
    // last argument.
    setContentView(R.layout.activity_generic_search, Boolean.FALSE, functionalArea);

    // Binding must come after setContentView, or the required views are not yet in the window and
    // the lookup throws.
    ButterKnife.bind(this);
    mIntent = getIntent();
    mRecyclerViewMovements.setLayoutManager(new LinearLayoutManager(this));
    mRecyclerViewMovements.setHasFixedSize(true);
    DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
    mRecyclerViewMovements.addItemDecoration(itemDecoration);
    // mMovementAdapter is still null here. The search tasks attach the real adapter in
    // onPostExecute.
    mRecyclerViewMovements.setAdapter(mMovementAdapter);
    mTxtSearch.setHint("Try Movement or Order IDs");
    mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        // Only the keyboard's search action is handled. Returning false for other actions leaves
        // them to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          runSearch();
          return true;
        }
        return false;
      }
    });
    // Number input limits the keyboard to digits, which matches the hint asking for ids.
    mTxtSearch.setInputType(InputType.TYPE_CLASS_NUMBER);

    // A caller that supplies a "params" map gets an immediate search and no keyboard.
    if (mIntent.hasExtra("params")) {
      // run searches based on parameters
      PopulateRecyclerTask populateRecyclerTask = new PopulateRecyclerTask();
      populateRecyclerTask.execute();
    } else {
      // automatically show the keyboard
      Util.showSoftKeyboard(mTxtSearch, this);
    }
  }

  @Override
  public void onBackPressed() {
    // super finishes this activity. LoadMaster is then started with CLEAR_TOP, so an existing
    // LoadMaster in the task comes to the front and the activities above it close.
    super.onBackPressed();

    Intent loadMasterIntent = new Intent(this, LoadMaster.class);
    loadMasterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(loadMasterIntent);
    finish();
  }

  private class PopulateRecyclerTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
      mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... voids) {
      try {
        // This is an unchecked cast. If the extra is missing or of another type, the exception is
        // caught below and the list becomes empty.
        HashMap<String, String> urlParams = (HashMap<String, String>) mIntent.getSerializableExtra("params");

        HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/search", urlParams, null);
        // An empty body leaves the list and adapter unchanged from before this task ran.
        if (!request.isBodyEmpty()) {
          MovementParser movementParser = new MovementParser(MovementParser.MOVEMENT_LIST);

          mRowMovementList = movementParser.parseDataSet(request.body());
          // This anonymous subclass adds a click listener to each bound row. The listener opens
          // the tapped movement.
          mMovementAdapter = new MovementAdapter(mRowMovementList) {
            @Override public void onBindViewHolder(final ViewHolder holder, int position) {
              super.onBindViewHolder(holder, position);
              holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                  LaunchMovementTask launchMovementTask = new LaunchMovementTask();
                  // The position is read when the row is clicked, not when it is bound, so it
                  // follows the row after list changes.
                  launchMovementTask.execute(mRowMovementList.get(holder.getAdapterPosition()));
                }
              });
            }
          };
        }
      } catch (Exception e) {
        Log.e(Util.getTag(getApplicationContext()), "Unable to get movement data.", e);
        // On failure the list is reset, so onPostExecute takes the empty-result path and reports a
        // count of 0.
        mRowMovementList = new ArrayList<RowMovement>();
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      mProgressBar.setVisibility(View.GONE);
      // The adapter is set only here, on the main thread, because doInBackground must not touch
      // views.
      mRecyclerViewMovements.setAdapter(mMovementAdapter);
      if (mRowMovementList.size() == 0) {
        mEmptyListHandler.sendEmptyMessage(0);
      }

      // The count comes from the list, which holds the last parsed rows or is empty after a
      // failure.
      Util.updateSearchResultCount((TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar), mRowMovementList.size(), "Movement");
    }
  }

  /**
   * Both the keyboard search action and the search menu item call this. The keyboard is hidden now
   * and again when the results arrive.
   */
  private void runSearch() {
    RunSearchTask runSearchTask = new RunSearchTask();
    runSearchTask.execute(mTxtSearch.getText().toString());

    Util.hideSoftKeyboard(this);
  }

  private class RunSearchTask extends AsyncTask<String, Void, Void> {

    @Override
    protected void onPreExecute() {
      mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(String... input) {
      try {
        String query = input[0];
        HashMap<String, String> urlParams = new HashMap<String, String>();

        // A blank query adds no "q" parameter, so the request goes to "/movements" with no filter.
        if (!Util.isEmptyString(query)) {
          try {
            // URL-encoding turns, for example, "123 45" into "123+45". If encoding throws, the raw
            // text is sent instead.
            urlParams.put("q", URLEncoder.encode(query, "UTF-8"));
          } catch (Exception e) {
            urlParams.put("q", query);
          }
        }

        HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements", urlParams);
        if (!request.isBodyEmpty()) {
          MovementParser movementParser = new MovementParser(MovementParser.MOVEMENT_LIST);

          mRowMovementList = movementParser.parseDataSet(request.body());
          mMovementAdapter = new MovementAdapter(mRowMovementList) {
            @Override public void onBindViewHolder(final ViewHolder holder, int position) {
              super.onBindViewHolder(holder, position);
              holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  LaunchMovementTask launchMovementTask = new LaunchMovementTask();
                  launchMovementTask.execute(mRowMovementList.get(holder.getAdapterPosition()));
                }
              });
            }
          };
        }
      } catch (Exception e) {
        Log.e(Util.getTag(getApplicationContext()), "Unable to get movement data.", e);
        mRowMovementList = new ArrayList<RowMovement>();
        // Nulling the adapter as well as the list makes onPostExecute clear any rows from an
        // earlier search.
        mMovementAdapter = null;
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Util.hideSoftKeyboard(MovementSearchActivity.this);
      mProgressBar.setVisibility(View.GONE);
      mRecyclerViewMovements.setAdapter(mMovementAdapter);
      if (mRowMovementList.size() == 0) {
        mEmptyListHandler.sendEmptyMessage(0);
      }

      Util.updateSearchResultCount((TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar), mRowMovementList.size(), "Movement");
    }
  }

  /**
   * The task yields the detailed movement, or null when the request, parse or lookup fails.
   */
  private class LaunchMovementTask extends AsyncTask<RowMovement, Void, RowMovement> {
    @Override
    protected void onPreExecute() {
      mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected RowMovement doInBackground(RowMovement... rowMovements) {
      try {
        RowMovement movement = rowMovements[0];

        // The detail request is built from the row's "id" value in the search results.
        HttpRequest request =
            TmsHttpRequest.get(getApplicationContext(), "/movements/" + movement.getString("id"), null);
        if (!request.isBodyEmpty()) {
          // Only the first parsed row is used as the full movement. The parser is built for
          // MOVEMENT_DETAIL here, where the list searches use MOVEMENT_LIST.
          MovementParser movementParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
          List<RowMovement> rowMovementList = movementParser.parseDataSet(request.body());
          // A missing or empty parse result falls through to return null, which onPostExecute
          // shows as a toast.
          if (rowMovementList != null && rowMovementList.size() > 0) {
            movement = rowMovementList.get(0);

            return movement;
          }
        }
      } catch (Exception e) {
        // The exception is logged without its stack trace, and the method then returns null.
        Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
      }

      return null;
    }

    @Override
    protected void onPostExecute(RowMovement movement) {
      mProgressBar.setVisibility(View.GONE);

      if (movement != null) {
        Intent intentMovementLaunch = new Intent();
        intentMovementLaunch.setClass(getApplicationContext(), MovementActivity.class);
        // The detailed row, not the summary list row, is passed on under the "data" extra.
        intentMovementLaunch.putExtra("data", movement);
        startActivity(intentMovementLaunch);
      } else {
        Toast.makeText(MovementSearchActivity.this, "Unable to get movement details.", Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.tractor_search, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Advanced search opens MovementActivity with "searchMode" set to true, rather than searching
    // in this screen.
    if (id == R.id.menu_advanced_search) {
      Intent intent = new Intent(this, MovementActivity.class);
      intent.putExtra("searchMode", true);
      startActivity(intent);
    } else if (id == R.id.menu_search) {
      runSearch();
    }

    // Returning true for every item marks each selection as handled, including ids neither branch
    // matches.
    return true;
  }
}
