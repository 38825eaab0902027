/*
 * Builds a filtered list of map errors from an EDI row passed in the intent and shows it with
 * EdiMapErrorAdapter, with the title and result-count bar set to match. Filtering happens once in
 * onCreate, before the adapter is made, and the adapter receives only the filtered list.
 */
package com.tms.android.edi;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the map errors of the EDI row passed as "order". EdiOrderParser keeps all of them under
 * the "ediMapErrors" child key, and the "type" extra picks those whose __name matches:
 * "ediMapErrors" for the tender's own errors, "replyEdiMapErrors" for its reply's.
 */
public class EdiMapErrorListActivity extends LmeUserActivity {
    public final String functionalArea = "E";

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerViewErrors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list, false, functionalArea);
        ButterKnife.bind(this);

        TableRow ediRow = (TableRow) getIntent().getSerializableExtra("order");
        String type = getIntent().getStringExtra("type");

        // Any type other than replyEdiMapErrors, null included, gets the tender's own title.
        setTitle("replyEdiMapErrors".equals(type) ? R.string.edi_map_error_reply_title : R.string.edi_map_error_title);

        List<TableRow> mapErrors = new ArrayList<>();
        // A missing row, or a row with no ediMapErrors child, leaves the list empty, so the screen
        // shows zero results instead of failing.
        if (ediRow != null && ediRow.getChildRows().containsKey("ediMapErrors")) {
            for (TableRow error : (List<TableRow>) ediRow.getChildRows().get("ediMapErrors")) {
                // A null type selects nothing, because equals is false for a null argument.
                if (error.getString("__name").equals(type)) {
                    mapErrors.add(error);
                }
            }
        }

        mRecyclerViewErrors.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewErrors.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mRecyclerViewErrors.setAdapter(new EdiMapErrorAdapter(this, mapErrors));

        // The count comes from the filtered list: for example, 3 reply errors out of 5 stored
        // errors shows 3.
        Util.updateSearchResultCount((TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar), mapErrors.size(), "Map Error");
    }
}
