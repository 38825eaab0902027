/*
 * Shows a scrollable grid of vital-signs chart images for one profile passed in the host
 * activity's intent. Each cell has a caption and a loading spinner, and a tap opens the chart in
 * VitalSignsChartsActivity. onCreateView reads the profile type and the profile, picks the column
 * count, and creates the adapter, whose constructor calls getImages once to turn the profile's
 * image file names into server URLs. onBindViewHolder then loads each URL with Picasso and takes
 * the caption from the same name list, so both depend on mType and mRowDailyBrokProfile staying
 * set for the adapter's lifetime.
 */
package com.tms.android.dsp.report;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowDailyBrokProfile;
import com.tms.android.models.RowDailySnapProfile;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fragment to display a grid of images on the given object
 */
public class VitalSignsChartsGridFragment extends Fragment {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * The "type" intent extra; "broke" selects the brokerage profile and the brokerage URL path,
     * and any other value selects the default ones.
     */
    private String mType;
    /**
     * Holds either profile kind; the snap branch below compiles only because RowDailySnapProfile
     * is assignable to this field's type.
     */
    private RowDailyBrokProfile mRowDailyBrokProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(com.tms.android.R.layout.generic_list, container, false);
        ButterKnife.bind(this, v);

        Intent intent = getActivity().getIntent();
        mType = intent.getStringExtra("type");
        // The intent must carry a "type" extra, since equals is called on it directly.
        if (mType.equals("broke")) {
            mRowDailyBrokProfile = (RowDailyBrokProfile) intent.getSerializableExtra("profile");
        } else {
            mRowDailyBrokProfile = (RowDailySnapProfile) intent.getSerializableExtra("profile");
        }

        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager;

        // Extra large screens get a grid of 4 columns, all others a grid of 2
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            layoutManager = new GridLayoutManager(getActivity(), 4);
        else
            layoutManager = new GridLayoutManager(getActivity(), 2);

        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter reads mType and the profile in its constructor, so both must be set above
        // before this line runs.
        mRecyclerView.setAdapter(new ImageAdapter(getActivity()));
        return v;
    }

    /**
     * Builds one chart URL per name in the "imageFileNames" child row, e.g. base +
     * "/vitalSigns/image?id=<encoded id>&imageName=<encoded name>". Both values are URL-encoded. A name
     * whose URL fails is logged and skipped, so the array can be shorter than the name list.
     */
    private String[] getImages() {
        // The names come from the profile's "imageFileNames" child row and are walked in order,
        // which fixes each URL's index in the result.
        ArrayList<String> imageNames = (ArrayList<String>) mRowDailyBrokProfile.getChildRows().get("imageFileNames");
        ArrayList<String> images = new ArrayList<>();

        String noun;

        // Example: type "broke", id 42 and name "rev.png" give base +
        // "/vitalSigns/brokerage/image?id=42&imageName=rev.png"; any other type drops
        // "/brokerage".
        if (mType.equals("broke"))
            noun = "/vitalSigns/brokerage";
        else
            noun = "/vitalSigns";

        for (String imageName : imageNames) {
            try {
                String base = TmsHttpRequest.getBaseUrl(getActivity());
                String img = base + noun + "/image" + "?id=" + URLEncoder.encode(mRowDailyBrokProfile.getString("id"), "UTF-8") + "&imageName=" + URLEncoder.encode(imageName, "UTF-8");
                images.add(img);
            } catch (Exception e) {
                Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to load vital signs image. " + e.getMessage());
            }
        }
        return images.toArray(new String[images.size()]);
    }

    /**
     * Feeds the grid from a URL array built once at construction; the item count is the number of
     * URLs, not the number of names.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
        private String[] mImages;
        private LayoutInflater mLayoutInflater;

        ImageAdapter(Context context) {
            mImages = getImages();
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public ImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(com.tms.android.R.layout.activity_vital_signs_griditem, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ImageAdapter.ViewHolder holder, final int position) {
            // The caption and the chart URL are looked up at the same position, which relies on
            // the name list and mImages lining up one to one.
            final ArrayList<String> imageNames = (ArrayList<String>) mRowDailyBrokProfile.getChildRows().get("imageFileNames");
            String imageName = imageNames.get(position);
            // Keeps the text before the first ".png", e.g. "Revenue.png" becomes "Revenue"; a name
            // without ".png" is shown whole.
            String captionText = imageName.split("\\.png")[0];
            holder.tvCaption.setText(captionText);

            holder.viewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), VitalSignsChartsActivity.class);
                    // Reads the holder's position at click time, because a recycled holder may no
                    // longer sit at the position it was bound with.
                    String img = mImages[holder.getAdapterPosition()];
                    i.putExtra("url", img);
                    getActivity().startActivity(i);
                }
            });

            // The spinner is hidden only on success; on a load error it stays visible and the
            // failure is only logged.
            Picasso.get().load(mImages[position]).into(holder.imageChart, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    Log.e(Util.getTag(), "VitalSignsChartsGridFragment: Unable to load image", e);
                }
            });

        }

        @Override
        public int getItemCount() {
            return mImages.length;
        }

        /**
         * Holds one grid cell's views, which the binding class fills from the inflated item
         * layout.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(com.tms.android.R.id.vital_signs_griditem)
            CardView viewContainer;
            @BindView(com.tms.android.R.id.image)
            ImageView imageChart;
            @BindView(com.tms.android.R.id.caption)
            TextView tvCaption;
            @BindView(com.tms.android.R.id.progress)
            ProgressBar progressBar;

            /*
             * Binds the item views and stores the holder as the view's tag.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                itemView.setTag(this);
            }
        }
    }
}
