/*
 * Lists label/value rows from an ordered map whose keys are string resource ids and whose values
 * are display strings. The constructor copies the keys and values into two lists that line up by
 * index, in the map's insertion order. onBindViewHolder resolves the label through the Context,
 * blanks placeholder values, and shows negative-looking values in red.
 */
package com.tms.android.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class VitalSignsDataAdapter extends RecyclerView.Adapter<VitalSignsDataAdapter.ViewHolder> {

    private List mKeys;
    private List mValues;
    private LinkedHashMap<Integer, String> mVitalSigns;
    private Context mContext;

    public VitalSignsDataAdapter(final Context context, LinkedHashMap<Integer, String> vitalSigns) {
        mContext = context;
        mVitalSigns = vitalSigns;
        // Both lists are copied here, so entry n of mKeys matches entry n of mValues; later
        // changes to the map do not reach them.
        mKeys = new ArrayList(mVitalSigns.keySet());
        mValues = new ArrayList(mVitalSigns.values());
    }

    @Override
    public VitalSignsDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.label_field_listrow, parent, false);
        return new VitalSignsDataAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VitalSignsDataAdapter.ViewHolder vh, int pos) {
        String label = mContext.getString((int)mKeys.get(pos));
        String value = (String)mValues.get(pos);
        // null, empty and "-1" all become a single space, and the null test runs before
        // equalsIgnoreCase so that call never sees null. Examples: "-1" shows blank, "-2.5" shows
        // in red, "98.6" uses the default colours.
        if ((value != null && value.equals("-1")) || (value == null) || (value.equalsIgnoreCase(""))) {
            value = " ";
        }

        vh.mTvLabel.setText(label);
        vh.mTvData.setText(value);

        if (value.startsWith("-")) {
            vh.mTvData.setTextColor(Color.RED);
        } else {
            // Holders are recycled, so the captured colours must be restored here; otherwise a row
            // that once showed a red value would keep it.
            vh.mTvData.setTextColor(vh.mDefaultDataColors);
        }
    }

    @Override
    public int getItemCount() {
        return mVitalSigns.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.label)
        TextView mTvLabel;

        @BindView(R.id.data)
        TextView mTvData;

        ColorStateList mDefaultDataColors;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // This is captured right after binding and before any bind changes the colour, so it
            // keeps the layout's original text colours.
            mDefaultDataColors = mTvData.getTextColors();
        }
    }

}
