/*
 * Dialog for editing the damaged, short and over entries (keys "d", "s", "o") of one stop report.
 * newInstance stores the report and a pickup flag as arguments; onCreateDialog fills the damaged
 * fields, shows and fills the short and over fields only for non-pickup stops, and decodes the
 * report's stored images into a two-column grid. New images arrive from SelectImageDialogFragment
 * through onDialogOptionSelected, and long-pressing a thumbnail offers to delete it. Save clears
 * the report, writes back the entries whose units are not empty, and passes the report to the
 * target fragment as an OSDDialogListener.
 */
package com.tms.android.ltldrivers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.imaging.SelectImageDialogFragment;
import com.tms.android.lib.ImageUtil_DPHE;
import com.tms.android.models.RowDriverStopReport;
import com.tms.android.views.CustomEdit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OSDDialogFragment extends DialogFragment
        implements SelectImageDialogFragment.SelectImageDialogListener {

  /**
   * Created in onCreateDialog and read both by Save and by onDialogOptionSelected; it keeps images
   * in the order they were added.
   */
  private BitmapGridViewAdapter mBitmapGridViewAdapter;

  /**
   * A true value means pickup; both reads default to false, so a missing flag shows and saves the
   * short and over fields.
   */
  public static final String ARG_STOP_TYPE = "is_pickup";
  public static final String ARG_STOP_REPORT = "stop_report";

  @BindView(R.id.editDamagedUnits) CustomEdit mDamagedUnits;
  @BindView(R.id.editDamagedDescr) CustomEdit mDamagedDescr;
  @BindView(R.id.btnAddDamagedImages) ImageButton mAddDamagedImages;
  @BindView(R.id.damagedImagesList) RecyclerView mDamagedImages;

  @BindView(R.id.shortAndOver) ViewGroup mShortOver;
  @BindView(R.id.editShortUnits) CustomEdit mShortUnits;
  @BindView(R.id.editShortDescr) CustomEdit mShortDescr;

  @BindView(R.id.editOverUnits) CustomEdit mOverUnits;
  @BindView(R.id.editOverDescr) CustomEdit mOverDescr;

  public static OSDDialogFragment newInstance(RowDriverStopReport stop, boolean isPickup) {
    OSDDialogFragment frag = new OSDDialogFragment();
    Bundle args = new Bundle();
    args.putSerializable(ARG_STOP_REPORT, stop);
    args.putBoolean(ARG_STOP_TYPE, isPickup);
    frag.setArguments(args);
    return frag;
  }

  /**
   * Save casts getTargetFragment() to this type, so the fragment that opens the dialog must set
   * itself as target and implement it, or Save throws.
   */
  public interface OSDDialogListener {
    void onSaveOSDDialog(RowDriverStopReport stop);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
    LayoutInflater inflater = getActivity().getLayoutInflater();

    builder.setTitle("OS&D");
    View view = inflater.inflate(R.layout.fragment_osd, null);
    // Binding must come before the setText calls below, since the annotated fields stay null until
    // then.
    ButterKnife.bind(this, view);
    builder.setView(view);
    // Save edits this same object and hands it to the listener.
    final RowDriverStopReport stop = (RowDriverStopReport) getArguments().getSerializable(ARG_STOP_REPORT);
    mDamagedUnits.setText(stop.getOSDUnits("d"));
    mDamagedDescr.setText(stop.getOSDDescr("d"));

    // Short and over fields are filled and shown only for non-pickup stops.
    if (!getArguments().getBoolean(ARG_STOP_TYPE, Boolean.FALSE)) {
      mShortOver.setVisibility(View.VISIBLE);
      mShortUnits.setText(stop.getOSDUnits("s"));
      mShortDescr.setText(stop.getOSDDescr("s"));
      mOverUnits.setText(stop.getOSDUnits("o"));
      mOverDescr.setText(stop.getOSDDescr("o"));
    }

    mDamagedImages.setHasFixedSize(Boolean.TRUE);
    mDamagedImages.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    mBitmapGridViewAdapter = new BitmapGridViewAdapter();
    mDamagedImages.setAdapter(mBitmapGridViewAdapter);

    List<HashMap<String, String>> images = stop.getOSDImages();

    // Each stored image map carries base64 data under "bytes" and a type under "type"; every image
    // is decoded to a Bitmap as the dialog is built.
    for (HashMap<String, String> image : images) {
      mBitmapGridViewAdapter.addItem(new OSDImage(ImageUtil_DPHE.base64ToBitmap(image.get("bytes")), image.get("type")));
    }

    mAddDamagedImages.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        DialogFragment selectImageDialogFragment
                = SelectImageDialogFragment.newInstance(Boolean.FALSE);
        // Sets this fragment as target with request code 300, so the picker can reach
        // onDialogOptionSelected.
        selectImageDialogFragment.setTargetFragment(OSDDialogFragment.this, 300);
        selectImageDialogFragment.show(getFragmentManager(), "select_image");
      }
    });

    builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {

        // Save rebuilds the report from scratch. Images are written only when damaged units are
        // not empty, so two grid images with an empty damaged-units field leave the report with no
        // images.
        stop.clearOSD();
        stop.clearOSDImages();
        if (!mDamagedUnits.getText().toString().isEmpty()) {
          stop.setDamagedOSD(mDamagedUnits.getText().toString(), mDamagedDescr.getText().toString());
          if (mBitmapGridViewAdapter.getItemCount() > 0) {
            for (OSDImage image : mBitmapGridViewAdapter.getItems())
            stop.addOSDImage(image.getType(), image.getBitmapEncode());
          }
        }

        if (!getArguments().getBoolean(ARG_STOP_TYPE, Boolean.FALSE)) {
          if (!mShortUnits.getText().toString().isEmpty())
            stop.setShortOSD(mShortUnits.getText().toString(), mShortDescr.getText().toString());

          if (!mOverUnits.getText().toString().isEmpty())
            stop.setOverOSD(mOverUnits.getText().toString(), mOverDescr.getText().toString());
        }

        // Call into the owning context and let it know the info was updated.
        ((OSDDialogListener) getTargetFragment()).onSaveOSDDialog(stop);
      }
    });
    // Cancel leaves the report untouched and never calls the listener.
    builder.setNegativeButton("CANCEL", null);

    return builder.create();
  }

  @Override
  public void onDialogOptionSelected(Bitmap bitmap, String fileName, boolean fromCamera, boolean rotate) {
    mBitmapGridViewAdapter.addItem(new OSDImage(bitmap, this.getType(fileName)));
  }

  /**
   * Builds a type from the text after the last dot: "photo.jpg" gives "image/jpg", "a.b.png" gives
   * "image/png", "scan" (no dot) gives "txt", and "x." gives "image/".
   */
  public String getType(String fileName) {
    String type;
    if (!fileName.contains("."))
      type = "txt";
    else
      type = "image/" + fileName.substring(fileName.lastIndexOf(".")+1);

    return type;
  }


  public class BitmapGridViewAdapter extends RecyclerView.Adapter<BitmapGridViewAdapter.ViewHolder> {

    private List<OSDImage> mItems = new ArrayList<>();

    BitmapGridViewAdapter() {}

    /**
     * Every add or removal notifies the whole data set, which rebinds all visible thumbnails.
     */
    void addItem(OSDImage item) {
      mItems.add(item);
      notifyDataSetChanged();
    }

    private void removeItem(int position) {
      mItems.remove(position);
      notifyDataSetChanged();
    }

    public List<OSDImage> getItems() {
      return mItems;
    }

    @Override
    public int getItemCount() {
      return mItems.size();
    }

    public OSDImage getItem(int i) {
      return mItems.get(i);
    }

    /**
     * The id is just the position, so it shifts for every item after a removed one.
     */
    @Override
    public long getItemId(int i ) {
      return (i);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(getActivity()).inflate(R.layout.thumbnail_grid_item, parent, false);

      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
      final OSDImage item = mItems.get(i);

      // The full bitmap is shown; OSDImage keeps no separate scaled thumbnail.
      viewHolder.ivIcon.setImageBitmap(item.getThumbnail());

      viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);

          alertDialog.setMessage("Delete image?")
                  .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      // Uses the holder's position at the time of confirmation, not the bound
                      // index, since earlier deletions may have moved the item.
                      removeItem(viewHolder.getAdapterPosition());
                    }
                  })
                  .setNegativeButton("No", null)
                  .show();
          return true;
        }
      });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
      @BindView(R.id.ivIcon) ImageView ivIcon;

      public ViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
      }
    }
  }

  /**
   * Holds whatever bitmap was loaded or picked, and Save encodes that same bitmap.
   */
  public class OSDImage {
    /**
     * One bitmap serves both display and the base64 encoding done at Save, so the saved image
     * matches what the grid shows.
     */
    private final Bitmap mBitmap;
    private final String mType;

    OSDImage(Bitmap bitmap, String type) {
      mBitmap = bitmap;
      mType = type;
    }

    String getBitmapEncode() {
      return ImageUtil_DPHE.encodeTobase64(mBitmap);
    }

    public Bitmap getThumbnail() { return mBitmap; }

    public String getType() { return mType; }

  }
}
