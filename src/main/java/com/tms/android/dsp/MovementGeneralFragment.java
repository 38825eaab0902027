/*
 * Shows the general tab of a movement record inside a MovementActivity. In display mode it reads a
 * RowMovement from the intent's "data" extra, fills every field read-only, and wires taps on the
 * linked users, locations, drivers, tractor and trailers. Each tap fetches that record's detail
 * over HTTP and opens its own activity. In search mode it enables the fields, switches the custom
 * views to search mode and adds date and decimal input filters. The brokerage flag decides which
 * rows show and is passed on to the pager adapter and, in search mode, the override fragment.
 * Views must be bound in onCreateView before any setup runs, and setupDisplay must end with
 * setOnClicks.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.equip.TrailerActivity;
import com.tms.android.filters.DateInputFilter;
import com.tms.android.filters.DecimalInputFilter;
import com.tms.android.general.UserActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowDriver;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowTractor;
import com.tms.android.models.RowTrailer;
import com.tms.android.models.RowUsers;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.LocationParser;
import com.tms.android.parsers.TractorParser;
import com.tms.android.parsers.TrailerParser;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.PhoneNumberEdit;
import com.tms.android.views.YesNoToggle;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class MovementGeneralFragment extends Fragment {

   /**
    * Root container of the tab. The LmeUtil row hide and show calls search it, and getLayout hands
    * it to callers.
    */
   @BindView(com.tms.android.mcleod2015.R.id.mainLayout) ViewGroup mViewGroup;

   @BindView(R.id.loaded) Spinner spinLoaded;
   @BindView(R.id.status) Spinner spinStatus;

   @BindView(R.id.operationsUser) CustomThumbEdit editOperationsUser;
   @BindView(R.id.dispatcher) CustomThumbEdit editDispatcher;
   @BindView(R.id.fleetManager) CustomThumbEdit editFleetManager;

   @BindView(R.id.originId) CustomThumbEdit editOriginId;
   @BindView(R.id.destinationId) CustomThumbEdit editDestinationId;
   @BindView(R.id.originZone) CustomThumbEdit editOriginZone;
   @BindView(R.id.destinationZone) CustomThumbEdit editDestinationZone;

   @BindView(R.id.driver1) CustomThumbEdit editDriver1Id;
   @BindView(R.id.driver2) CustomThumbEdit editDriver2Id;
   @BindView(R.id.trailer3) CustomThumbEdit editTrailer3Id;
   @BindView(R.id.tractor) CustomThumbEdit editTractorId;
   @BindView(R.id.trailer1) CustomThumbEdit editTrailer1Id;
   @BindView(R.id.trailer2) CustomThumbEdit editTrailer2Id;

   @BindView(R.id.movementId) CustomEdit editMovementId;
   @BindView(R.id.moveDistance) CustomEdit editMoveDistance;

   /**
    * The LTL and brokered flags each use a yes and a no toggle linked as companions in
    * setupToggles. Only isLTL and isBrokered carry a data tag and the changed mark.
    */
   @BindView(R.id.isLTL) YesNoToggle isLTL;
   @BindView(R.id.isNotLTL) YesNoToggle isNotLTL;
   @BindView(R.id.isBrokered) YesNoToggle isBrokered;
   @BindView(R.id.isNotBrokered) YesNoToggle isNotBrokered;

   @BindView(R.id.manifestId) CustomEdit editManifestId;
   @BindView(R.id.brokerageStatus) CustomThumbEdit editBrokerageStatus;

   @BindView(R.id.originName) CustomEdit editOriginName;
   @BindView(R.id.originAddress) GeocodedEdit editOriginAddress;
   @BindView(R.id.originCsz) CustomCityEdit editOriginCsz;
   @BindView(R.id.originContactName) CustomEdit editOriginContactName;
   @BindView(R.id.originContactPhone) PhoneNumberEdit editOriginContactPhone;
   @BindView(R.id.scheduledShipEarly) CustomDateEdit editScheduledShipEarly;
   @BindView(R.id.scheduledShipLate) CustomDateEdit editScheduledShipLate;
   @BindView(R.id.actualShipDate) CustomDateEdit editActualShipDate;

   @BindView(R.id.destinationName) CustomEdit editDestinationName;
   @BindView(R.id.destinationAddress) GeocodedEdit editDestinationAddress;
   @BindView(R.id.destinationCsz) CustomCityEdit editDestinationCsz;
   @BindView(R.id.destinationContactName) CustomEdit editDestinationContactName;
   @BindView(R.id.destinationContactPhone) PhoneNumberEdit editDestinationContactPhone;
   @BindView(R.id.scheduledDelEarly) CustomDateEdit editScheduledDelEarly;
   @BindView(R.id.scheduledDelLate) CustomDateEdit editScheduledDelLate;
   @BindView(R.id.actualDelDate) CustomDateEdit editActualDelDate;

   /**
    * The field's tag names the movement column that setupDisplay reads as a date-time. Brokerage
    * mode hides its row.
    */
   @BindView(R.id.xmit2driverDate) CustomDateEdit editZmitDate;

   /**
    * One dialog slot is shared by every detail lookup. Each new lookup overwrites it, so a dismiss
    * that runs later closes whichever dialog was shown last.
    */
   private ProgressDialog mProgressDialog;
   private MovementActivity mMovementActivity;
   /**
    * Taken from the "data" extra. In search mode it may stay null.
    */
   private RowMovement mRowMovement;

   /**
    * Origin and destination stops taken from the movement in setupDisplay. setOnClicks reads their
    * location_id to decide whether the location fields can be tapped.
    */
   private RowStop mOriginStop;
   private RowStop mDestinationStop;

   private RowTractor mRowTractor;
   private RowTrailer mTrailer1;
   private RowTrailer mTrailer2;
   private RowTrailer mTrailer3;

   private RowDriver mDriver1;
   private RowDriver mDriver2;

   /**
    * Created with no looper argument, so it is bound to the looper of the thread that loads this
    * class. The background lookups post their UI work through it.
    */
   private static Handler sHandler = new Handler();

   @BindView(R.id.trailer1Label) TextView tvTrailer1IdLabel;
   /**
    * Set only by whether the "searchMode" extra is present. Its value is never read.
    */
   private boolean mSearchMode;
   Unbinder unbinder;
   private Intent mIntent;
   private RowUsers mDispatcherUser;
   private RowUsers mFleetManagerUser;
   private RowUsers mOpsUser;

   /**
    * Shared filter arrays. They are applied only in setupSearch to the date fields and the
    * distance field.
    */
   static InputFilter[] sDateFilter = { new DateInputFilter() };
   static InputFilter[] sDecimalFilter = { new DecimalInputFilter() };

   /**
    * The last instance constructed. getInstance returns it, and clearInstance resets it.
    */
   private static MovementGeneralFragment sMovementGeneralFragment;
   static int MODE;

   /**
    * Builds a new fragment only when no instance is recorded. Otherwise it returns the recorded
    * one.
    */
   public static MovementGeneralFragment getInstance() {
      if (sMovementGeneralFragment == null) {
         sMovementGeneralFragment = new MovementGeneralFragment();
         return sMovementGeneralFragment;
      } else return sMovementGeneralFragment;
   }

   public static void clearInstance() {
      sMovementGeneralFragment = null;
   }

   /**
    * Records itself so that getInstance also returns instances that the framework re-creates, not
    * only those built through getInstance.
    */
   public MovementGeneralFragment() {
      sMovementGeneralFragment = this;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager attaches the returned view itself.
      View rootView = inflater.inflate(R.layout.fragment_movement_general, container, false);
      // Binding must happen before any bound field is touched. Every setup method below
      // dereferences these views.
      unbinder = ButterKnife.bind(this, rootView);
      // The cast requires the host to be a MovementActivity. Any other host throws a
      // ClassCastException here.
      mMovementActivity = (MovementActivity)getActivity();
      mIntent = mMovementActivity.getIntent();
      if (mIntent.hasExtra("data")) {
         mRowMovement = (RowMovement)mIntent.getSerializableExtra("data");
      }
      // The mode is decided once per view creation, and it chooses between setupSearch and
      // setupDisplay below.
      mSearchMode = mIntent.hasExtra("searchMode");
      // The listeners are attached first. As a result, the setChecked calls in setupDisplay also
      // run them whenever a toggle's state actually changes.
      setupToggles();
      if (mSearchMode) setupSearch();
      else setupDisplay();
      return rootView;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Releases the ButterKnife bindings when the fragment is destroyed. The unbinder stays null
      // if onCreateView never ran.
      if (unbinder != null) unbinder.unbind();
   }

   /**
    * Hides rows under LmeUtil's table-level rules for "movement" and "stop", then under the
    * per-field rule for each equipment and driver id. It runs last in setOverrideTabDetails, so
    * this hiding is applied after the brokerage layout has made rows visible.
    */
   private void setViewPermissions() {
      LmeUtil.setFieldsHiddenByTable(mViewGroup, "movement");
      LmeUtil.setFieldsHiddenByTable(mViewGroup, "stop");
      LmeUtil.setViewRowHidden(mViewGroup, editDriver1Id, "driver", "id");
      LmeUtil.setViewRowHidden(mViewGroup, editDriver2Id, "driver", "id");
      LmeUtil.setViewRowHidden(mViewGroup, editTractorId, "tractor", "id");
      LmeUtil.setViewRowHidden(mViewGroup, editTrailer1Id, "trailer", "id");
      LmeUtil.setViewRowHidden(mViewGroup, editTrailer2Id, "trailer", "id");
      LmeUtil.setViewRowHidden(mViewGroup, editTrailer3Id, "trailer", "id");
   }

   /**
    * Links each yes/no pair as companions. Every listener marks the primary toggle (isBrokered or
    * isLTL) as changed, so each pair tracks changes on a single view. Checking isBrokered also
    * switches the brokerage layout.
    */
   private void setupToggles() {
      if(!isAdded()) return;

      isBrokered.addCompanionToggle(isNotBrokered);
      isBrokered.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
         {
            // Both branches pass isChecked through, so unchecking isBrokered restores the
            // non-brokerage layout.
            if(isChecked) {
               setOverrideTabDetails(true);
            } else {
               setOverrideTabDetails(false);
            }
            isBrokered.setHasChanged(true);
         }
      });
      isNotBrokered.addCompanionToggle(isBrokered);
      isNotBrokered.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         // A change on the no side only marks isBrokered as changed. It does not switch the layout
         // itself.
         @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            isBrokered.setHasChanged(true);
         }
      });


      isLTL.addCompanionToggle(isNotLTL);
      isLTL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            isLTL.setHasChanged(true);
         }
      });
      isNotLTL.addCompanionToggle(isLTL);
      isNotLTL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            isLTL.setHasChanged(true);
         }
      });


   }

   /**
    * Unlike display mode, the fields are enabled here. The phone, address and city/state/zip views
    * switch to search mode, and the input filters restrict what can be typed.
    */
   private void setupSearch() {
      if(!isAdded()) return;

      setFieldsEnabled(true);

      mMovementActivity.setTitle("Movement Search");

      editOriginContactPhone.setSearchMode();
      editDestinationContactPhone.setSearchMode();

      editOriginAddress.setSearchMode();
      editDestinationAddress.setSearchMode();

      editOriginCsz.setSearchMode();
      editDestinationCsz.setSearchMode();

      editScheduledShipEarly.setFilters(sDateFilter);
      editScheduledShipLate.setFilters(sDateFilter);
      editActualShipDate.setFilters(sDateFilter);
      editScheduledDelEarly.setFilters(sDateFilter);
      editScheduledDelLate.setFilters(sDateFilter);
      editActualDelDate.setFilters(sDateFilter);
      editZmitDate.setFilters(sDateFilter);
      editMoveDistance.setFilters(sDecimalFilter);

      // The starting layout comes from the current company, not from a movement. A company type of
      // "B" starts in brokerage layout, and a null company starts in the non-brokerage layout.
      if(ContextWrapper.CURRENT_COMPANY != null && ContextWrapper.CURRENT_COMPANY.getString("company_type").equals("B")) {
         setOverrideTabDetails(true);
      } else {
         setOverrideTabDetails(false);
      }
   }

   /**
    * Gives other classes the root container that this tab's rows live in.
    */
   public ViewGroup getLayout() {
      return mViewGroup;
   }

   /**
    * Fills the three user fields, then sets tap listeners for users, stops, drivers, tractor and
    * trailers. A listener is set only when the linked record exists and LmeUtil's screen
    * permission allows its detail screen. Each entity is handled in its own try block, so one
    * failure is logged without stopping the rest.
    */
   private void setOnClicks() {
      if(!isAdded()) {
         return;
      }
      try {
         // A missing user both clears the field's text and drops its listener. A user that is
         // present is shown through its toString.
         if(mFleetManagerUser != null) {
            editFleetManager.setText(mFleetManagerUser.toString());
         } else {
            editFleetManager.getText().clear();
            editFleetManager.setOnClickListener(null);
         }
         // The listener captures the field, not a copy, so a tap opens whichever user is stored
         // when it is clicked.
         if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser") && mFleetManagerUser != null) {
            this.editFleetManager.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  Intent intent = new Intent();
                  intent.setClass(getActivity().getApplicationContext(), UserActivity.class);
                  intent.putExtra("data", mFleetManagerUser);
                  startActivity(intent);
               }
            });
         }
      } catch (Exception exception) {
         Log.i(Util.getTag(getActivity().getApplicationContext()), exception.getMessage());
      }

      try {
         if(mDispatcherUser != null) {
            editDispatcher.setText(mDispatcherUser.toString());
         } else {
            editDispatcher.getText().clear();
            editDispatcher.setOnClickListener(null);
         }
         if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser") && mDispatcherUser != null) {
            this.editDispatcher.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  Intent intent = new Intent();
                  intent.setClass(getActivity().getApplicationContext(), UserActivity.class);
                  intent.putExtra("data", mDispatcherUser);
                  startActivity(intent);
               }
            });
         }
      } catch (Exception exception) {
         Log.i(Util.getTag(getActivity().getApplicationContext()), exception.getMessage());
      }
      try {
         if(mOpsUser != null) {
            editOperationsUser.setText(mOpsUser.toString());
         } else {
            editOperationsUser.getText().clear();
            editOperationsUser.setOnClickListener(null);
         }
         if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser") && mOpsUser != null) {
            this.editOperationsUser.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  Intent intent = new Intent();
                  intent.setClass(getActivity().getApplicationContext(), UserActivity.class);
                  intent.putExtra("data", mOpsUser);
                  startActivity(intent);
               }
            });
         }
      } catch (Exception exception) {
         Log.i(Util.getTag(getActivity().getApplicationContext()), exception.getMessage());
      }

      // Listeners are cleared first, so a stop without a location, or without permission, leaves
      // no listener from an earlier call.
      this.editOriginName.setOnClickListener(null);
      this.editOriginId.setOnClickListener(null);
      if (mOriginStop != null) {
         // Three conditions must all hold: a non-empty location_id, permission for the location
         // screen, and a service version of at least 5. For example, with version 4 no listener is
         // set and tapping the field does nothing.
         if (!Util.isEmptyString(mOriginStop.getString("location_id")) &&
                 ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation") &&
                 ContextWrapper.SERVICE_VERSION >= 5) {
            this.editOriginName.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  launchLocationActivity(mOriginStop.getString("location_id"));
               }
            });
         }
         if (!Util.isEmptyString(mOriginStop.getString("location_id")) &&
                 ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation") &&
                 ContextWrapper.SERVICE_VERSION >= 5) {
            this.editOriginId.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  launchLocationActivity(mOriginStop.getString("location_id"));
               }
            });
         }
      }
      // The destination repeats the origin rules for its own stop.
      this.editDestinationName.setOnClickListener(null);
      this.editDestinationId.setOnClickListener(null);
      if (mDestinationStop != null) {
         if (!Util.isEmptyString(mDestinationStop.getString("location_id")) &&
                 ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation") &&
                 ContextWrapper.SERVICE_VERSION >= 5) {
            this.editDestinationName.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  launchLocationActivity(mDestinationStop.getString("location_id"));
               }
            });
         }
         if (!Util.isEmptyString(mDestinationStop.getString("location_id")) &&
                 ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation") &&
                 ContextWrapper.SERVICE_VERSION >= 5) {
            this.editDestinationId.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  launchLocationActivity(mDestinationStop.getString("location_id"));
               }
            });
         }
      }

      try {
         // The driver id is read from mDriver1 when the tap happens, and launchDriverActivity
         // fetches the full record.
         if (this.mDriver1 != null) {
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
               this.editDriver1Id.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     launchDriverActivity(mDriver1.getId());
                  }
               });
            }
         } else {
            // A movement without a first driver leaves the field with no listener.
            this.editDriver1Id.setOnClickListener(null);
         }
      } catch (Exception exception) {
         Log.i(Util.getTag(getActivity().getApplicationContext()), exception.getMessage());
      }

      try {
         if (this.mDriver2 != null) {
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
               this.editDriver2Id.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     launchDriverActivity(mDriver2.getId());
                  }
               });
            }
         } else {
            this.editDriver2Id.setOnClickListener(null);
         }
      } catch (Exception exception) {
         Log.i(Util.getTag(getActivity().getApplicationContext()), exception.getMessage());
      }

      try {
         if (mRowTractor != null) {
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTractor")) {
               this.editTractorId.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     // The lookup key is the field's current text. In display mode setupDisplay
                     // set that text to mRowTractor.toString(), so the request path uses whatever
                     // that string is.
                     new LaunchTractorTask().execute(editTractorId.getText().toString());
                  }
               });
            }
         } else {
            this.editTractorId.setOnClickListener(null);
         }
      } catch (Exception exception) {
         Log.i(Util.getTag(getActivity().getApplicationContext()), exception.getMessage());
      }

      try {
         if (mTrailer1 != null) {
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer")) {
               this.editTrailer1Id.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     // Each trailer field passes its own displayed text, set from the trailer's
                     // toString, as the key for the trailer lookup.
                     new LaunchTrailerTask().execute(editTrailer1Id.getText().toString());
                  }
               });
            }
         } else {
            this.editTrailer1Id.setOnClickListener(null);
         }
      } catch (Exception exception) {
         Log.i(Util.getTag(getActivity().getApplicationContext()), exception.getMessage());
      }

      try {
         if (mTrailer2 != null) {
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer")) {
               this.editTrailer2Id.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     new LaunchTrailerTask().execute(editTrailer2Id.getText().toString());
                  }
               });
            }
         } else {
            this.editTrailer2Id.setOnClickListener(null);
         }
      } catch (Exception exception) {
         Log.i(Util.getTag(getActivity().getApplicationContext()), exception.getMessage());
      }

      try {
         if (mTrailer3 != null) {
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer")) {
               this.editTrailer3Id.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     new LaunchTrailerTask().execute(editTrailer3Id.getText().toString());
                  }
               });
            }
         } else {
            this.editTrailer3Id.setOnClickListener(null);
         }
      } catch (Exception exception) {
         Log.i(Util.getTag(getActivity().getApplicationContext()), exception.getMessage());
      }
   }

   /**
    * Fills the read-only display from the intent's "data" row. It sets the title, copies the stops
    * and related rows into fields, writes each view from the movement column named by its tag, and
    * finally wires listeners. It requires the "data" extra; a missing one makes mRowMovement null
    * and the first getString call throws.
    */
   protected void setupDisplay()
   {
      if(!isAdded()) {
         return;
      }
      // Restores the activity reference if the method is reached before onCreateView has set it.
      if(mMovementActivity == null) mMovementActivity = (MovementActivity)getActivity();

      setFieldsEnabled(false);
      // The row is read again from mIntent, so a replacement intent given through setIntent is
      // picked up here.
      mRowMovement = (RowMovement)mIntent.getSerializableExtra("data");
      mMovementActivity.setTitle("Movement " + mRowMovement.getString("id"));

      this.mOriginStop = mRowMovement.getOriginStop();
      this.mDestinationStop = mRowMovement.getDestinationStop();

      // The brokerage layout is applied before the fields are filled, so the rows that should be
      // hidden are already hidden.
      setOverrideTabDetails(mRowMovement.getBoolean("brokerage"));

      // Every related row is reset to null first, so a movement that lacks one does not keep the
      // previous movement's value. The later null checks then leave the null in place.
      mDispatcherUser = null;
      mOpsUser = null;
      mFleetManagerUser = null;
      if(mRowMovement.getDispatcherUser() != null) {
         mDispatcherUser = mRowMovement.getDispatcherUser();
      }
      if(mRowMovement.getOperationsUser() != null) {
         mOpsUser = mRowMovement.getOperationsUser();
      }
      if(mRowMovement.getFleetManagerUser() != null) {
         mFleetManagerUser = mRowMovement.getFleetManagerUser();
      }

      mDriver1 = null;
      if(mRowMovement.getDriver1() != null) {
         mDriver1 = mRowMovement.getDriver1();
      }

      mDriver2 = null;
      if(mRowMovement.getDriver2() != null) {
         mDriver2 = mRowMovement.getDriver2();
      }

      mRowTractor = null;
      if(mRowMovement.getTractor() != null) {
         mRowTractor = mRowMovement.getTractor();
      }

      mTrailer1 = null;
      if(mRowMovement.getTrailer1() != null) {
         mTrailer1 = mRowMovement.getTrailer1();
      }

      mTrailer2 = null;
      if(mRowMovement.getTrailer2() != null) {
         mTrailer2 = mRowMovement.getTrailer2();
      }

      mTrailer3 = null;
      if(mRowMovement.getTrailer3() != null) {
         mTrailer3 = mRowMovement.getTrailer3();
      }
      // The views' tags are used as column names. For example, a tag "id" on editMovementId writes
      // mRowMovement.getString("id") into it.
      editMovementId.setText(mRowMovement.getString(editMovementId.getTag().toString()));
      // The status spinner position comes from the movement's status index, which is resolved
      // against the app resources.
      spinStatus.setSelection(mRowMovement.getStatusIndex(getResources()));
      editMoveDistance.setText(mRowMovement.getString(editMoveDistance.getTag().toString()));
      spinLoaded.setSelection(mRowMovement.getLoadedIndex());
      isLTL.setChecked(mRowMovement.getBoolean(isLTL.getTag().toString()));
      // Checking isBrokered here also runs its listener when the state changes, which re-applies
      // the brokerage layout and marks the toggle changed.
      isBrokered.setChecked(mRowMovement.getBoolean(isBrokered.getTag().toString()));
      editManifestId.setText(mRowMovement.getString(editManifestId.getTag().toString()));
      editBrokerageStatus.setText(mRowMovement.getString(editBrokerageStatus.getTag().toString()));

      // The origin fields come from the stop's own columns. The address and city/state/zip views
      // also receive the stop, so they can geocode it.
      if (mOriginStop != null) {
         editOriginName.setText(mOriginStop.getString("location_name"));
         editOriginId.setText(mOriginStop.getString("location_id"));

         editOriginAddress.setText(mOriginStop.getAddr1());
         editOriginAddress.setGeocodable(mOriginStop);

         editOriginCsz.setText(mOriginStop.getCityStateZip());
         editOriginCsz.setGeocodable(mOriginStop);

         editOriginZone.setText(mOriginStop.getString("zone_id"));

         editOriginContactName.setText(mOriginStop.getString("contact_name"));
         editOriginContactPhone.setText(mOriginStop.getString("phone"));
         editScheduledShipEarly.setText(mOriginStop.getDateTimeAsString("sched_arrive_early"));
         editScheduledShipLate.setText(mOriginStop.getDateTimeAsString("sched_arrive_late"));
         editActualShipDate.setText(mOriginStop.getDateTimeAsString("actual_arrival"));
      } else {
         editOriginName.setText("");
         editOriginId.setText("");
         editOriginAddress.setText("");
         editOriginCsz.setText("");
         editOriginZone.setText("");
         editOriginContactName.setText("");
         editOriginContactPhone.setText("");
         editScheduledShipEarly.setText("");
         editScheduledShipLate.setText("");
         editActualShipDate.setText("");
      }

      if (mDestinationStop != null) {
         editDestinationName.setText(mDestinationStop.getString("location_name"));
         editDestinationId.setText(mDestinationStop.getString("location_id"));

         editDestinationAddress.setText(mDestinationStop.getAddr1());
         editDestinationAddress.setGeocodable(mDestinationStop);

         editDestinationCsz.setText(mDestinationStop.getCityStateZip());
         editDestinationCsz.setGeocodable(mDestinationStop);

         editDestinationZone.setText(mDestinationStop.getString("zone_id"));

         editDestinationContactName.setText(mDestinationStop.getString("contact_name"));
         editDestinationContactPhone.setText(mDestinationStop.getString("phone"));
         editScheduledDelEarly.setText(mDestinationStop.getDateTimeAsString("sched_arrive_early"));
         editScheduledDelLate.setText(mDestinationStop.getDateTimeAsString("sched_arrive_late"));
         editActualDelDate.setText(mDestinationStop.getDateTimeAsString("actual_arrival"));
      } else {
         editDestinationName.setText("");
         editDestinationId.setText("");
         editDestinationAddress.setText("");
         editDestinationCsz.setText("");
         editDestinationZone.setText("");
         editDestinationContactName.setText("");
         editDestinationContactPhone.setText("");
         editScheduledDelEarly.setText("");
         editScheduledDelLate.setText("");
         editActualDelDate.setText("");
      }

      try {
         if (mDriver1 != null) {
            // The driver field joins the id and full name with " - ". For example, id 42 and name
            // X become "42 - X".
            editDriver1Id.setText(mDriver1.getId() + " - " + mDriver1.getFullName());
         } else {
            editDriver1Id.getText().clear();
         }
      } catch (Exception exception) {
         Log.i(Util.getTag(getActivity().getApplicationContext()), exception.getMessage());
      }

      try {
         if (mDriver2 != null) {
            editDriver2Id.setText(mDriver2.getId() + " - " + mDriver2.getFullName());
         } else {
            editDriver2Id.getText().clear();
         }
      } catch (Exception exception) {
         Log.i(Util.getTag(getActivity().getApplicationContext()), exception.getMessage());
      }

      try {
         if (mRowTractor != null) {
            // The tractor and trailers display their toString. The tap handlers later send that
            // same text as the lookup key.
            editTractorId.setText(mRowTractor.toString());
         } else {
            editTractorId.getText().clear();
         }
      } catch (Exception exception) {
         Log.i(Util.getTag(getActivity().getApplicationContext()), exception.getMessage());
      }

      try {
         if (mTrailer1 != null) {
            editTrailer1Id.setText(mTrailer1.toString());
         } else {
            editTrailer1Id.getText().clear();
         }
      } catch (Exception exception) {
         Log.i(Util.getTag(getActivity().getApplicationContext()), exception.getMessage());
      }

      try {
         if (mTrailer2 != null) {
            editTrailer2Id.setText(mTrailer2.toString());
         } else {
            editTrailer2Id.getText().clear();
         }
      } catch (Exception exception) {
         Log.i(Util.getTag(getActivity().getApplicationContext()), exception.getMessage());
      }

      try {
         if (mTrailer3 != null) {
            editTrailer3Id.setText(mTrailer3.toString());
         } else {
            editTrailer3Id.getText().clear();
         }
      } catch (Exception exception) {
         Log.i(Util.getTag(getActivity().getApplicationContext()), exception.getMessage());
      }

      // The movement column named by the field's tag is read as a formatted date-time.
      editZmitDate.setText(mRowMovement.getDateTimeAsString(editZmitDate.getTag().toString()));

      // Runs last because the listeners depend on the stops and related rows assigned above.
      setOnClicks();
   }

   /**
    * Turns editing on or off for every input on the tab. Custom views use setEnabledMode, and the
    * spinners and toggles use the standard setEnabled. Display mode passes false and search mode
    * passes true.
    */
   private void setFieldsEnabled(boolean enabled)
   {
      if(!isAdded()) {
         return;
      }
      editFleetManager.setEnabledMode(enabled);
      editDispatcher.setEnabledMode(enabled);
      editOperationsUser.setEnabledMode(enabled);

      editOriginId.setEnabledMode(enabled);
      editOriginCsz.setEnabledMode(enabled);
      editOriginZone.setEnabledMode(enabled);

      editDestinationId.setEnabledMode(enabled);
      editDestinationCsz.setEnabledMode(enabled);
      editDestinationZone.setEnabledMode(enabled);

      editDriver1Id.setEnabledMode(enabled);
      editDriver2Id.setEnabledMode(enabled);
      editTractorId.setEnabledMode(enabled);

      editTrailer1Id.setEnabledMode(enabled);
      editTrailer2Id.setEnabledMode(enabled);
      editTrailer3Id.setEnabledMode(enabled);

      editMovementId.setEnabledMode(enabled);
      editMoveDistance.setEnabledMode(enabled);

      spinStatus.setEnabled(enabled);
      spinLoaded.setEnabled(enabled);

      isLTL.setEnabled(enabled);
      isNotLTL.setEnabled(enabled);
      isBrokered.setEnabled(enabled);
      isNotBrokered.setEnabled(enabled);
      editBrokerageStatus.setEnabledMode(enabled);

      editManifestId.setEnabledMode(enabled);

      editOriginName.setEnabledMode(enabled);
      editOriginAddress.setEnabledMode(enabled);
      editOriginContactName.setEnabledMode(enabled);
      editOriginContactPhone.setEnabledMode(enabled);
      editScheduledShipEarly.setEnabledMode(enabled);
      editScheduledShipLate.setEnabledMode(enabled);
      editActualShipDate.setEnabledMode(enabled);

      editDestinationName.setEnabledMode(enabled);
      editDestinationAddress.setEnabledMode(enabled);
      editDestinationContactName.setEnabledMode(enabled);
      editDestinationContactPhone.setEnabledMode(enabled);
      editScheduledDelEarly.setEnabledMode(enabled);
      editScheduledDelLate.setEnabledMode(enabled);
      editActualDelDate.setEnabledMode(enabled);

      editZmitDate.setEnabledMode(enabled);
   }


   /**
    * Shows a blocking dialog, then fetches /drivers/{id} on a new thread with comments and
    * contacts included. The first parsed row is posted to the handler, which opens DriverActivity.
    * An empty body, an empty list or an exception opens nothing, and the dismiss posted after the
    * try runs in every case.
    */
   private void launchDriverActivity(final String driverId)
   {
      mProgressDialog = ProgressDialog.show(mMovementActivity, "", "Searching", true);

      new Thread() {
         public void run() {
            Looper.prepare(); //For Preparing Message Pool for the child Thread
            HttpRequest response = null;
            List driver;
            try {
               DriverParser parser = new DriverParser(DriverParser.DRIVER_DETAIL, "");
               HashMap<String, String> params = new HashMap<String, String>();
               params.put("includeComments", "true");
               params.put("includeContacts", "true");
               response = TmsHttpRequest.get(mMovementActivity.getApplicationContext(), "/drivers/" +
                       driverId, params);
               if(!response.isBodyEmpty()) {
                  driver = parser.parseDataSet(response.body());
                  sHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        // This runs later on the handler's thread. The fragment may have been
                        // detached while the request ran, so the isAdded check comes before
                        // getActivity is used.
                        if (!isAdded() || driver == null || driver.isEmpty()) return;
                        Intent intent = new Intent();
                        intent.setClass(getActivity().getApplicationContext(), DriverActivity.class);
                        intent.putExtra("data", (Serializable)driver.get(0));
                        sHandler.post(new DismissProgressDialogRunnable());  // Hide progress
                        startActivity(intent);
                     }
                  });
               }
            } catch (Exception e) {
               Log.e(Util.getTag(mMovementActivity.getApplicationContext()),"Unable to parse results");
            }
            // Hide the progress dialog
            sHandler.post(new DismissProgressDialogRunnable());
         }
      }.start();
   }

   /**
    * Works like the driver lookup against /locations/{id}. The id is URL-encoded as UTF-8 first,
    * so "A B" is sent as "A+B". The first parsed location opens LocationActivity.
    */
   private void launchLocationActivity(final String locationId)
   {
      mProgressDialog = ProgressDialog.show(mMovementActivity, "", "Searching", true);

      new Thread() {
         public void run() {
            Looper.prepare(); //For Preparing Message Pool for the child Thread
            HttpRequest response = null;
            List singleLocation;
            try {
               LocationParser parser = new LocationParser(LocationParser.LOCATION_DETAILS);
               HashMap<String, String> params = new HashMap<String, String>();
               params.put("includeComments", "true");
               params.put("includeContacts", "true");
               response = TmsHttpRequest.get(mMovementActivity.getApplicationContext(), "/locations/" +
                       URLEncoder.encode(locationId, "UTF-8"), params);
               if (!response.isBodyEmpty()) {
                  singleLocation = parser.parseDataSet(response.body());
                  sHandler.post(new Runnable() {
                     @Override public void run() {
                        if (!isAdded() || singleLocation == null || singleLocation.isEmpty()) return;
                        Intent intent = new Intent();
                        intent.setClass(getActivity().getApplicationContext(), LocationActivity.class);
                        intent.putExtra("data", (Serializable) singleLocation.get(0));
                        // The dialog is dismissed here directly, before the activity starts. The
                        // runnable posted after the try dismisses it as well.
                        mProgressDialog.dismiss();
                        startActivity(intent);
                     }
                  });
               }
            } catch (Exception e) {
               Log.e(Util.getTag(mMovementActivity.getApplicationContext()),"Unable to parse results");
            }
            // Hide the progress dialog
            sHandler.post(new DismissProgressDialogRunnable());
         }
      }.start();
   }

   /**
    * Dismisses whatever dialog the shared field holds when it runs. It is posted to the handler so
    * the dismissal happens on the handler's looper.
    */
   private class DismissProgressDialogRunnable implements Runnable
   {
      @Override
      public void run()
      {
         mProgressDialog.dismiss();
      }
   }

   /**
    * onPreExecute shows the dialog on the UI thread. doInBackground fetches /tractors/{key} with
    * comments included and returns the first parsed row. It returns null on an empty body, an
    * empty result or any exception. onPostExecute always dismisses the dialog and opens
    * TractorActivity only for a non-null result while the fragment is added.
    */
   private class LaunchTractorTask extends AsyncTask<String, Void, RowTractor> {
      @Override
      protected void onPreExecute() {
         mProgressDialog = ProgressDialog.show(mMovementActivity, "", "Searching", true);
      }

      @Override
      protected RowTractor doInBackground(String ... params) {
         HttpRequest response;
         List<RowTractor> tractor;

         try {
            TractorParser parser = new TractorParser(TractorParser.TRACTOR_DETAIL);
            HashMap<String, String> qs = new HashMap<String, String>();
            qs.put("includeComments", "true");

            response = TmsHttpRequest.get(mMovementActivity.getApplicationContext(),
                    "/tractors/" + params[0], qs);
            if(!response.isBodyEmpty()) {
               tractor = parser.parseDataSet(response.body());
               if(tractor != null && tractor.size() > 0) {
                  return tractor.get(0);
               }
            }
         } catch (Exception e) {
            // The message is logged only when it exists, because getMessage can return null. The
            // second call always logs the stack trace.
            if(e.getMessage() != null) {
               Log.e(Util.getTag(mMovementActivity.getApplicationContext()),e.getMessage());
            }
            Log.e(Util.getTag(mMovementActivity.getApplicationContext()),"Unable to parse results", e);
         }
         return null;
      }

      @Override
      protected void onPostExecute(RowTractor result) {
         mProgressDialog.dismiss();
         // A null result comes from an empty body, an empty list or a caught exception. In each
         // case the dialog simply closes.
         if(result != null && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity().getApplicationContext(), TractorActivity.class);
            intent.putExtra("data", result);
            startActivity(intent);
         }
      }
   }

   /**
    * Trailer counterpart of the tractor task. It requests /trailers/{key} with comments included
    * and opens TrailerActivity with the first parsed row.
    */
   private class LaunchTrailerTask extends AsyncTask<String, Void, RowTrailer> {
      @Override
      protected void onPreExecute() {
         mProgressDialog = ProgressDialog.show(mMovementActivity, "", "Searching", true);
      }

      @Override
      protected RowTrailer doInBackground(String ... params) {
         HttpRequest response;
         List<RowTrailer> trailer;

         try {
            TrailerParser parser = new TrailerParser(TrailerParser.TRAILER_DETAIL);
            HashMap<String, String> qs = new HashMap<String, String>();
            qs.put("includeComments", "true");

            response = TmsHttpRequest.get(mMovementActivity.getApplicationContext(), "/trailers/"
                    + params[0], qs);
            if(!response.isBodyEmpty()) {
               trailer = parser.parseDataSet(response.body());
               if(trailer != null && trailer.size() > 0) {
                  return trailer.get(0);
               }
            }
         } catch (Exception e) {
            if(e.getMessage() != null) {
               Log.e(Util.getTag(mMovementActivity.getApplicationContext()),e.getMessage());
            }
            Log.e(Util.getTag(mMovementActivity.getApplicationContext()),"Unable to parse results", e);
         }
         return null;
      }

      @Override
      protected void onPostExecute(RowTrailer result) {
         mProgressDialog.dismiss();
         if(result != null && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity().getApplicationContext(), TrailerActivity.class);
            intent.putExtra("data", result);
            startActivity(intent);
         }
      }
   }

   // Switches the visible fields and the override tab between brokerage and non-brokerage layouts
   private void setOverrideTabDetails(boolean isBrokerage)
   {
      // Brokerage relabels trailer 1 as the company trailer and hides the rows for both drivers,
      // the tractor, trailers 2 and 3 and the editZmitDate field. Non-brokerage shows them again.
      // The brokerage status row is made visible in both cases.
      if(!isAdded()) {
         return;
      }
      if(isBrokerage == true) {
         tvTrailer1IdLabel.setText(getString(R.string.activity_dispatch_company_trailer));

         LmeUtil.setRowHidden(mViewGroup, editDriver1Id.getTag().toString());
         LmeUtil.setRowHidden(mViewGroup, editDriver2Id.getTag().toString());
         LmeUtil.setRowHidden(mViewGroup, editTractorId.getTag().toString());
         LmeUtil.setRowHidden(mViewGroup, editTrailer2Id.getTag().toString());
         LmeUtil.setRowHidden(mViewGroup, editTrailer3Id.getTag().toString());
         LmeUtil.setRowHidden(mViewGroup, editZmitDate.getTag().toString());

         LmeUtil.setRowVisible(mViewGroup, editBrokerageStatus.getTag().toString());

         // In search mode the hidden fields are cleared, so values typed before the switch do not
         // remain in fields that are no longer visible.
         if(mSearchMode) {
            editDriver1Id.getText().clear();
            editDriver2Id.getText().clear();
            editTractorId.getText().clear();
            editTrailer2Id.getText().clear();
            editTrailer3Id.getText().clear();
            editZmitDate.getText().clear();
         }
      } else {
         tvTrailer1IdLabel.setText(getString(R.string.activity_move_trailer_1));

         LmeUtil.setRowVisible(mViewGroup, editDriver1Id.getTag().toString());
         LmeUtil.setRowVisible(mViewGroup, editDriver2Id.getTag().toString());
         LmeUtil.setRowVisible(mViewGroup, editTractorId.getTag().toString());
         LmeUtil.setRowVisible(mViewGroup, editTrailer2Id.getTag().toString());
         LmeUtil.setRowVisible(mViewGroup, editTrailer3Id.getTag().toString());
         LmeUtil.setRowVisible(mViewGroup, editZmitDate.getTag().toString());

         LmeUtil.setRowVisible(mViewGroup, editBrokerageStatus.getTag().toString());
      }
      // Get the pager adapter
      MovementActivity.ViewPagerAdapter adapter = ((MovementActivity) getActivity()).getPagerAdapter_2();
      // The host's pager adapter stores the flag, and notifyDataSetChanged at the end refreshes
      // the pages.
      adapter.setIsBrokerage(isBrokerage);
      // The override fragment is updated only in search mode, and only once its label view is
      // bound. A non-null label shows that its view has been created.
      if(mSearchMode && MovementOverrideFragment.getInstance().getTvOverridePayeeIdLabel() != null) {
         MovementOverrideFragment.getInstance().setOverrideTabDetails(isBrokerage);
      }
      // Permissions are applied after the brokerage layout, so rows hidden by permission stay
      // hidden even where the branch above made them visible.
      setViewPermissions();
      adapter.notifyDataSetChanged();
   }

   /**
    * Replaces the intent that setupDisplay reads. onCreateView overwrites mIntent with the
    * activity's intent, so a call made before the view is created does not last.
    */
   public void setIntent(Intent intent) {
      mIntent = intent;
   }
}
