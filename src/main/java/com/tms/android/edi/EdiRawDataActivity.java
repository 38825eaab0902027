/*
 * Shows the raw text of an EDI record and its mapping errors. onCreate takes a TableRow from the
 * "edi_data" extra. setComponents then puts the row's "rawData" value into an edit text and its
 * "edi_map_error" child rows into a RecyclerView through EdiMapErrorAdapter.
 */
package com.tms.android.edi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tms.android.R;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

public class EdiRawDataActivity extends Activity {

    TableRow ediData = new TableRow();
    TableRow error = new TableRow();
    ArrayList<TableRow> mapErrors = new ArrayList<TableRow>();
    Intent intent;

    EditText rawData;
    TextView lblError;
    RecyclerView ediErrors;
    EdiMapErrorAdapter mapErrorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edi_raw_data);

        intent = getIntent();

        // This replaces the initial empty row, and the extras must contain a serialized TableRow
        // under "edi_data".
        ediData = (TableRow) intent.getExtras().getSerializable("edi_data");
        // Must run after ediData is assigned, because setComponents reads from it.
        setComponents();
    }

    private void setComponents(){
        rawData = findViewById(R.id.ediRawData);
        rawData.setText(ediData.get("rawData"));

        lblError = findViewById(R.id.txtEdiErrors);
        ediErrors = findViewById(R.id.ediMapErrors);
        // The child-row entry is cast without a check, so it must really be a list of TableRow.
        mapErrorAdapter = new EdiMapErrorAdapter(this,
                (List<TableRow>) ediData.getChildRows().get("edi_map_error"));
        // Without a layout manager the RecyclerView would show nothing; LinearLayoutManager lays
        // the errors out as a vertical list.
        ediErrors.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ediErrors.setAdapter(mapErrorAdapter);
    }
}
