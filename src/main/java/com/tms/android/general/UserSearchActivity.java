/*
 * Searches users on the server and opens the one the user picks. onCreate binds the views and then
 * either starts an advanced search from the "params" extra or shows the keyboard for a quick
 * search, while the search key and the menu call runSearch. SearchTask fetches and parses the list
 * on a worker thread into mRowUsers and a new adapter, and onPostExecute installs that adapter on
 * the list. Tapping a row starts GetUserTask, which fetches the full record and opens UserActivity
 * in mode 2.
 */
package com.tms.android.general;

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
import com.tms.android.models.RowUsers;
import com.tms.android.parsers.UserParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;
import com.tms.android.models.Permissions;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * User search screen. It runs the advanced search passed in the "params" extra, or the text typed
 * into the search field, and opens the picked user in UserActivity.
 */
public class UserSearchActivity extends LmeUserActivity {

    /**
     * Passed with the layout to the base activity's setContentView.
     */
    public final String functionalArea = "U";

    @BindView(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewUsers;
    @BindView(com.tms.android.mcleod2015.R.id.txtSearch)
    CustomEdit mTxtSearch;

    private Intent mIntent;
    /**
     * Each SearchTask replaces this list and the result count reads it; it starts empty so the
     * count never reads null.
     */
    private List<RowUsers> mRowUsers = new ArrayList<>();
    /**
     * Null until a search succeeds and set back to null when one fails, which leaves the list view
     * empty.
     */
    private SearchListAdapter mSearchListAdapter;
    /**
     * Posts the empty-list notice to the main thread.
     */
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search, false, functionalArea);
        // Binding must follow setContentView, because the annotated views are looked up in the
        // layout just set.
        ButterKnife.bind(this);

        mIntent = getIntent();

        mRecyclerViewUsers.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewUsers.setHasFixedSize(true);
        mRecyclerViewUsers.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // mSearchListAdapter is still null at this point, and a finished SearchTask supplies the
        // real adapter.
        mRecyclerViewUsers.setAdapter(mSearchListAdapter);

        mTxtSearch.setHint(R.string.user_search_hint);
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs the query; other actions return false and
                // get the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    return true;
                }
                return false;
            }
        });
        // Caps-characters input makes the keyboard offer upper-case letters.
        mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // Parameters come from the advanced search in UserActivity.
        if (mIntent.hasExtra("params")) {
            // The extra is cast to the parameter map, and the SearchTask built without a path
            // sends it to /users/search.
            new SearchTask().execute((HashMap<String, String>) mIntent.getSerializableExtra("params"));
        } else {
            // Without params this is a quick search, so focus goes straight to typing.
            Util.showSoftKeyboard(mTxtSearch, this);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, then LoadMaster is started with CLEAR_TOP so that, if it is
        // already in the task, the screens above it are dropped.
        super.onBackPressed();
        Intent intent = new Intent(this, LoadMaster.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void runSearch() {
        HashMap<String, String> params = new HashMap<>();
        String query = mTxtSearch.getText().toString();
        // An empty search sends no "q", so /users is requested without a filter.
        if (!Util.isEmptyString(query)) {
            try {
                // The query is URL-encoded before it is sent, so for example "SMITH J" becomes
                // "SMITH+J".
                params.put("q", URLEncoder.encode(query, "UTF-8"));
            } catch (Exception e) {
                // UTF-8 is always available, so the raw query is only a fallback.
                params.put("q", query);
            }
        }
        // Quick searches go to /users, and the keyboard is hidden right after the task starts.
        new SearchTask("/users").execute(params);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_and_add, menu);
        MenuItem item = menu.findItem(R.id.menu_add);
        // With no permission metadata loaded the add action stays visible; it is hidden only when
        // META exists and denies toolbar:addAction.
        if (ContextWrapper.META != null &&
                !ContextWrapper.META.isAllowed(Permissions.USER_SCREEN, "toolbar:addAction")) {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Every branch, including an unlisted item, returns true, so the menu event is always
        // consumed.
        switch (item.getItemId()) {
            case R.id.menu_search:
                runSearch();
                break;
            case R.id.menu_add:
                // The add action opens UserActivity in mode 0 and the advanced search action opens
                // it in mode 3.
                intent = new Intent(this, UserActivity.class);
                intent.putExtra("mode", 0);
                startActivity(intent);
                break;
            case R.id.menu_advanced_search:
                intent = new Intent(this, UserActivity.class);
                intent.putExtra("mode", 3);
                startActivity(intent);
                break;
        }
        return true;
    }

    /**
     * Runs one search with the given parameters: the quick search against /users, or by default
     * the advanced search against /users/search.
     */
    private class SearchTask extends AsyncTask<HashMap<String, String>, Void, Void> {
        /**
         * The server path for this search, fixed when the task is built.
         */
        private final String mPath;

        SearchTask() {
            this("/users/search");
        }

        SearchTask(String path) {
            mPath = path;
        }

        @Override
        protected void onPreExecute() {
            // mProgressBar belongs to the base activity and stays visible until onPostExecute.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(HashMap<String, String>... params) {
            try {
                // Only the first parameter map is used, and every execute in this class passes
                // exactly one.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), mPath, params[0]);
                // An empty body or an error clears the previous results.
                if (!request.isBodyEmpty() && request.code() < 400) {
                    // These fields are written on the worker thread and read in onPostExecute,
                    // which AsyncTask runs after doInBackground has finished.
                    mRowUsers = new UserParser(UserParser.USER_LIST).parseDataSet(request.body());
                    // The anonymous adapter attaches a click listener to each row as it is bound.
                    mSearchListAdapter = new SearchListAdapter(UserSearchActivity.this, mRowUsers) {
                        @Override
                        public void onBindViewHolder(ViewHolder holder, int pos) {
                            super.onBindViewHolder(holder, pos);
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // getAdapterPosition reads the row's position at click time
                                    // rather than the pos captured at bind time.
                                    new GetUserTask().execute((RowUsers) getList().get(holder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                } else {
                    mRowUsers = new ArrayList<>();
                    mSearchListAdapter = null;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to run user search", e);
                // Any exception, such as a network or parse failure, likewise clears the results.
                mRowUsers = new ArrayList<>();
                mSearchListAdapter = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressBar.setVisibility(View.GONE);
            // A null adapter leaves the list view empty.
            mRecyclerViewUsers.setAdapter(mSearchListAdapter);

            // Zero results, including failed searches, show the empty-list notice.
            if (mRowUsers.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }

            TextView resultsBar = findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
            // The results bar shows the count, 0 after a failure.
            Util.updateSearchResultCount(resultsBar, mRowUsers.size(), "User");
        }
    }

    /**
     * Fetches the picked user again, with its comments, and opens it in display mode.
     */
    private class GetUserTask extends AsyncTask<RowUsers, Void, RowUsers> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowUsers doInBackground(RowUsers... users) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("includeComments", "true");
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                        "/users/" + URLEncoder.encode(users[0].getId(), "UTF-8"), params);
                if (!request.isBodyEmpty() && request.code() < 400) {
                    List<RowUsers> rows = new UserParser(UserParser.USER_DETAIL).parseDataSet(request.body());
                    // Only the first parsed row is used; an empty set falls through to null.
                    if (rows.size() > 0) {
                        return rows.get(0);
                    }
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get user", e);
            }
            // Null covers both an error response and an exception.
            return null;
        }

        @Override
        protected void onPostExecute(RowUsers user) {
            mProgressBar.setVisibility(View.GONE);
            // A null result from any failure shows the not-found message instead of opening the
            // screen.
            if (user != null) {
                Intent intent = new Intent(getApplicationContext(), UserActivity.class);
                intent.putExtra("data", user);
                // Mode 2 opens the fetched user for display.
                intent.putExtra("mode", 2);
                startActivity(intent);
            } else {
                Toast.makeText(UserSearchActivity.this, R.string.user_search_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
