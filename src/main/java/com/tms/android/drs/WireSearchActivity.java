package com.tms.android.drs;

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
import com.tms.android.R;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.WireParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;
import com.tms.android.models.Permissions;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wire search screen. With a "move" extra it lists that movement's wires, with a "params" extra
 * (from the advanced search in WireActivity) it runs that search, and otherwise it waits for text
 * typed into the search field. A picked wire opens in WireActivity.
 */
public class WireSearchActivity extends LmeUserActivity {
    /**
     * Request code of the add screen; a wire sent there reloads the list.
     */
    static final int REQUEST_CREATE_WIRE = 0;

    public final String functionalArea = "D";

    @BindView(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewWires;
    @BindView(com.tms.android.mcleod2015.R.id.txtSearch)
    CustomEdit mTxtSearch;

    private Intent mIntent;
    /**
     * Null when the screen was not opened from a movement.
     */
    private RowMovement mRowMovement;
    private List<TableRow> mWires = new ArrayList<>();
    private WireListActivity.WireAdapter mWireAdapter;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search, false, functionalArea);
        ButterKnife.bind(this);

        mIntent = getIntent();
        mRowMovement = (RowMovement) mIntent.getSerializableExtra("move");

        mRecyclerViewWires.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewWires.setHasFixedSize(true);
        mRecyclerViewWires.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mRecyclerViewWires.setAdapter(mWireAdapter);

        mTxtSearch.setHint(R.string.wire_search_hint);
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
        mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        if (mRowMovement != null) {
            setTitle(getString(R.string.wire_search_move_title, mRowMovement.getString("id")));
            new GetWiresTask().execute();
        } else if (mIntent.hasExtra("params")) {
            new GetWiresTask().execute();
        } else {
            Util.showSoftKeyboard(mTxtSearch, this);
        }
    }

    private void runSearch() {
        new GetWiresTask().execute(mTxtSearch.getText().toString());

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_and_add, menu);
        // Adding follows the rules of the movement's wire list: the service must be version 5 or
        // later, the add action allowed, and a passed movement not yet transferred to settlements.
        MenuItem addItem = menu.findItem(R.id.menu_add);
        if (ContextWrapper.SERVICE_VERSION < 5
                || (ContextWrapper.META != null && !ContextWrapper.META.isAllowed(Permissions.WIRES_SCREEN, "toolbar:addAction"))
                || (mRowMovement != null && !Util.isEmptyString(mRowMovement.getString("xfer2settle_date")))) {
            addItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_add:
                intent = new Intent(this, WireActivity.class);
                intent.putExtra("mode", 0);
                if (mRowMovement != null) {
                    intent.putExtra("move", mRowMovement);
                }
                startActivityForResult(intent, REQUEST_CREATE_WIRE);
                break;
            case R.id.menu_advanced_search:
                intent = new Intent(this, WireActivity.class);
                intent.putExtra("mode", 3);
                startActivity(intent);
                break;
            case R.id.menu_search:
                runSearch();
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WireActivity returns the server's reply under "message" after a wire is sent.
        if (requestCode == REQUEST_CREATE_WIRE && resultCode == RESULT_OK) {
            if (data != null && !Util.isEmptyString(data.getStringExtra("message"))) {
                Toast.makeText(this, data.getStringExtra("message"), Toast.LENGTH_SHORT).show();
            }
            if (mRowMovement != null || mIntent.hasExtra("params")) {
                new GetWiresTask().execute();
            }
        }
    }

    /**
     * With a query text argument it runs the quick search against /wires with "q". Without one it
     * lists the movement's wires from /wires/move/{id}, or runs the "params" search against
     * /wires/search.
     */
    private class GetWiresTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... args) {
            try {
                HttpRequest request;
                if (args.length > 0) {
                    HashMap<String, String> params = new HashMap<>();
                    // An empty query sends no "q", so every wire is requested.
                    if (!Util.isEmptyString(args[0])) {
                        try {
                            params.put("q", URLEncoder.encode(args[0], "UTF-8"));
                        } catch (Exception e) {
                            params.put("q", args[0]);
                        }
                    }
                    request = TmsHttpRequest.get(getApplicationContext(), "/wires", params);
                } else if (mRowMovement != null) {
                    request = TmsHttpRequest.get(getApplicationContext(),
                            "/wires/move/" + URLEncoder.encode(mRowMovement.getString("id"), "UTF-8"), null);
                } else {
                    // WireActivity has already URL-encoded the values of this map.
                    HashMap<String, String> params = (HashMap<String, String>) mIntent.getSerializableExtra("params");
                    request = TmsHttpRequest.get(getApplicationContext(), "/wires/search", params);
                }

                final List<TableRow> wires;
                if (!request.isBodyEmpty() && request.code() < 400) {
                    wires = new WireParser().parseDataSet(request.body());
                } else {
                    wires = new ArrayList<>();
                }
                mWires = wires;
                mWireAdapter = new WireListActivity.WireAdapter(WireSearchActivity.this, wires, mRowMovement) {
                    @Override
                    public void onBindViewHolder(ViewHolder holder, int position) {
                        super.onBindViewHolder(holder, position);
                        // Replaces the row listener of the movement wire list: the wire opens in
                        // WireActivity, which can show it with or without a movement.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(WireSearchActivity.this, WireActivity.class);
                                intent.putExtra("data", wires.get(holder.getAdapterPosition()));
                                intent.putExtra("mode", 2);
                                if (mRowMovement != null) {
                                    intent.putExtra("move", mRowMovement);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                };
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get wires", e);
                mWires = new ArrayList<>();
                mWireAdapter = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressBar.setVisibility(View.GONE);
            mRecyclerViewWires.setAdapter(mWireAdapter);

            if (mWires.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }

            TextView resultsBar = findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
            Util.updateSearchResultCount(resultsBar, mWires.size(), "Wire");
        }
    }
}
