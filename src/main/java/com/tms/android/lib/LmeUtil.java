/*
 * Reads the values of search form views into a string map keyed by each view's tag, descending
 * into nested view groups so that one map collects the whole form. It also shows or hides direct
 * children by tag. Some helpers hide them by matching tags against the denied items that
 * ContextWrapper.META lists for a table. A final check limits the length of manually entered
 * autogen IDs. All methods are static and share no state of their own.
 */
package com.tms.android.lib;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import com.tms.android.general.AutoGenSettings;
import com.tms.android.models.Currency;
import com.tms.android.models.RowCity;
import com.tms.android.models.TableRow;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.EmailEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.PhoneNumberEdit;
import com.tms.android.views.UrlEdit;
import com.tms.android.views.YesNoToggle;

import java.util.HashMap;
import java.util.List;

public class LmeUtil
{
    /**
     * Starts a fresh map in city-object mode; the same as passing null and false to the
     * three-argument form.
     */
    public static HashMap<String,String> getSearchValuesAsMap(ViewGroup parent)
    {
        return getSearchValuesAsMap(parent, null, false);
    }

    /**
     * Starts a fresh map; searchLabelOnly decides only how city fields are read.
     */
    public static HashMap<String,String> getSearchValuesAsMap(ViewGroup parent, Boolean searchLabelOnly)
    {
        return getSearchValuesAsMap(parent, null, searchLabelOnly);
    }

    /**
     * Generates a HashMap of search values based on a ViewGroup containing all of the search criteria input fields
     * @param parent ViewGroup containing all of the search criteria input fields
     * @param fieldMap Pre-built HashMap using tag names and values
     * @return  HashMap containing the search values
     */
    public static HashMap<String, String> getSearchValuesAsMap(
    		ViewGroup parent, HashMap<String,String> fieldMap, Boolean searchLabelOnly)
    {
        //Initialize the HashMap
        if(fieldMap == null)
            fieldMap = new HashMap<>(parent.getChildCount() / 2);

        //Loop through all the views
    	View currentView;
    	// Each call scans only the direct children of parent; nested groups are handled by the
    	// recursive call at the end, which fills the same map. A later view with the same key
    	// overwrites an earlier one.
    	for(int i = 0; i < parent.getChildCount(); i++)
    	{
    		currentView = parent.getChildAt(i);

    		// Matching is by exact class, not instanceof. A subclass of EditText that is not in
    		// this list is not read as text; it is only scanned further if it happens to be a
    		// ViewGroup.
    		Class currentClass = currentView.getClass();
    		if( currentClass == EditText.class
                || currentClass == CustomEdit.class
                || currentClass == PhoneNumberEdit.class
                || currentClass == EmailEdit.class
                || currentClass == GeocodedEdit.class
                || currentClass == UrlEdit.class
                || currentClass == AppCompatEditText.class
                || currentClass == CustomThumbEdit.class
                || currentClass == CustomDateEdit.class)
    		{
    	       // Empty text is left out of the map. Each matched view's tag, as a string, becomes
    	       // its key.
    	       String value = ((EditText) currentView).getText().toString();
    		   if(!Util.isEmptyString(value))
    		       fieldMap.put(currentView.getTag().toString(), value);
    		}
    		else if(currentClass == CheckBox.class || currentClass == AppCompatCheckBox.class)
    		{
    			// Checkboxes are always written, so an unchecked box still sends "false".
    			String value = ((CheckBox) currentView).isChecked() ? "true" : "false";
    			fieldMap.put(currentView.getTag().toString(), value);
    		}
            else if(currentClass == YesNoToggle.class)
            {
                YesNoToggle ynToggle = (YesNoToggle) currentView;
                // A toggle contributes only when it is the yes-button variant and has changed,
                // giving "Y" or "N"; an untouched toggle sends nothing.
                if(ynToggle.isYesButton() && ynToggle.getHasChanged())
                {
                    String value = (ynToggle.isChecked()) ? "Y" : "N";
                    fieldMap.put(currentView.getTag().toString(), value);
                }
            }
    		else if(currentClass == Spinner.class || currentClass == AppCompatSpinner.class)
    		{
    			Spinner spinner = (Spinner) currentView;
    			// A null selection, or a selection whose text is empty, is skipped.
    			if(spinner.getSelectedItem() != null)
    			{
	    			String value = spinner.getSelectedItem().toString();
	    			if(!Util.isEmptyString(value))
	    			    fieldMap.put(currentView.getTag().toString(), value);
    			}
    		}
    		else if(currentClass == CustomCurrencyEdit.class)
    		{
    		    CustomCurrencyEdit currencyEdit = (CustomCurrencyEdit) currentView;
    		    Currency value = currencyEdit.getCurrency();

    		    // This branch is taken when there is no currency, the currency has an empty code,
    		    // or the amount text is empty. Only a non-empty amount is ever written from here.
    		    if(value == null || Util.isEmptyString(value.getCurrencyCode())
                        || Util.isEmptyString(currencyEdit.getText().toString()))
    		    {
    		        // if empty currency, just send the value
    		        if( ContextWrapper.MULTI_CURRENCY_ENABLED && !Util.isEmptyString(currencyEdit.getText().toString()) )
                    {
                        fieldMap.put(currentView.getTag()+"_n", currencyEdit.getText().toString());
                    }
    		        else if(!Util.isEmptyString(currencyEdit.getText().toString()))
                        fieldMap.put(currentView.getTag().toString(), currencyEdit.getText().toString());
                }
    		    else
    		    {
					// "TRANS" sends only the amount as tag_n, and "FUNC" sends it under the plain
					// tag. Any other code sends both parts: tag "amount", code "USD" and text "10"
					// give "amount_c"="USD" and "amount_n"="10".
					switch(value.getCurrencyCode())
					{
						case "TRANS":
							fieldMap.put(currentView.getTag() + "_n", currencyEdit.getText().toString());
							break;
						case "FUNC":
							fieldMap.put(currentView.getTag().toString(), currencyEdit.getText().toString());
							break;
						default:
							fieldMap.put(currentView.getTag() + "_c", value.getCurrencyCode());
							fieldMap.put(currentView.getTag() + "_n", currencyEdit.getText().toString());
							break;
					}
                }
    		}
    		else if(currentClass == CustomCityEdit.class)
    		{
    		    // In label mode the typed text is stored under the tag. Otherwise the selected
    		    // city object is written under the fixed keys city, state, zip (only when
    		    // non-empty) and city_id, whatever the tag, so two city fields in one form
    		    // overwrite each other.
    		    if(searchLabelOnly)
    		    {
                    String cityState = ((EditText) currentView).getText().toString();
                    if(!Util.isEmptyString(cityState))
                        fieldMap.put(currentView.getTag().toString(), cityState);
                }
    		    else
                {
                    RowCity city = ((CustomCityEdit) currentView).getCity();
                    if(city != null)
                    {
                        fieldMap.put("city", city.getString("name"));
                        fieldMap.put("state", city.getState());
                        if( !Util.isEmptyString(city.getZip()) )
                            fieldMap.put("zip", city.getZip());
                        fieldMap.put("city_id", String.valueOf(city.getString("id")));
                    }
                }
    		}
            else if(currentView instanceof ViewGroup) {
                // The returned map is the same one passed in; views matching no branch and not
                // being groups are ignored.
                fieldMap = LmeUtil.getSearchValuesAsMap((ViewGroup)currentView, fieldMap, searchLabelOnly);
            }
        }
    	return fieldMap;
    }
    
    /**
     * Sets fields that should be hidden for a given table/activity
     * @param parent ViewGroup containing all of the search criteria input fields 
     * @param activityName Name of the table
     */
    @Deprecated
    public static void setFieldsHiddenByTable(ViewGroup parent, String activityName)
    {
        // Without metadata, nothing is hidden.
        if (ContextWrapper.META == null) {
            return;
        }
        List<TableRow> deniedTable = ContextWrapper.META.getTableViewDenies(activityName);

        // An empty deny list leaves every child unchanged, including untagged ones.
        if(deniedTable.size() > 0)
        {
            View currentView;
            nextChild:
            for(int i = 0; i < parent.getChildCount(); i++)
            {
                currentView = parent.getChildAt(i);

                if(currentView.getTag() != null) {
                    for (TableRow row : deniedTable) {
                        if (row.getString("item").equals(currentView.getTag().toString())) {
                            currentView.setVisibility(View.GONE);
                            // After the first matching deny row, the labeled continue moves
                            // straight on to the next child.
                            continue nextChild;
                        }
                    }
                } else {
                    // An untagged view without an id, such as a plain spacer, stays visible. Only
                    // direct children are checked.
                    if (currentView.getId() != View.NO_ID) {
                        // untagged view with an id: hide it and report the missing tag
                        currentView.setVisibility(View.GONE);
                        Log.e(Util.getTag(), "Missing tag attribute in layout! Table = " + activityName + ", View = " + currentView.toString());
                    }
                }
            }
        }
    }

    /**
     * Hides every direct child whose tag string equals rowTag; deeper descendants are not
     * searched.
     */
    public static void setRowHidden(ViewGroup parent, String rowTag) {
        View currentView;
        for(int i = 0; i < parent.getChildCount(); i++)
        {
            currentView = parent.getChildAt(i);
            if(currentView.getTag() != null && currentView.getTag().toString().equals(rowTag))
                currentView.setVisibility(View.GONE);
        }
    }
    /**
     * The counterpart of setRowHidden: makes every direct child whose tag equals rowTag visible.
     */
    public static void setRowVisible(ViewGroup parent, String rowTag) {
        View currentView;
        for(int i = 0; i < parent.getChildCount(); i++)
        {
            currentView = parent.getChildAt(i);
            if(currentView.getTag() != null && currentView.getTag().toString().equals(rowTag))
                currentView.setVisibility(View.VISIBLE);
        }
    }
    public static void setRowVisibility(ViewGroup parent, String rowTag, boolean visible) {
        if( visible ) {
            setRowVisible(parent, rowTag);
        } else {
            setRowHidden(parent, rowTag);
        }
    }

    /**
     * If item is among the table's denied items, every direct child of parent sharing
     * currentView's tag is hidden. The view itself is hidden only when it is a direct child of
     * parent.
     */
    public static void setViewRowHidden(ViewGroup parent, View currentView, String table, String item) {
        List<TableRow> deniedTable = ContextWrapper.META.getTableViewDenies(table);
        for (TableRow row : deniedTable) {
            // Calling equals on item keeps a deny row without an item from matching.
            if (item.equals(row.getString("item"))) {
                setRowHidden(parent, currentView.getTag().toString());
                break;
            }
        }
    }

    /**
     * Hides just this view when its tag appears in the table's denied items; the view's tag must
     * be set.
     */
    public static void setSingleFieldHidden(View currentView, String table) {
        List<TableRow> deniedTable = ContextWrapper.META.getTableViewDenies(table);
        for (TableRow row : deniedTable) {
            if (currentView.getTag().toString().equals(row.getString("item"))) {
                currentView.setVisibility(View.GONE);
                break;  
            }
        }
    }

    /**
     * Returns true when the value is rejected, after showing a toast. It returns false for an
     * empty value, and when autogen is active without manual entry, since no length check is
     * needed then.
     */
    public static boolean validateAutogenFieldValue(Long autogenId, String val, TableRow q, Activity activity) {
        if(!val.isEmpty() && (AutoGenSettings.isManualEntryAllowed(autogenId) || !AutoGenSettings.isAutogenActive(autogenId))) {
            int maxLen;
            // The limit is 6 characters when the row's __isVMLicensed flag is set and 8 otherwise.
            // For example, "ABC1234" has 7 characters, so it fails under the first limit and
            // passes under the second.
            if(q.getBoolean("__isVMLicensed"))
                maxLen = 6;
            else
                maxLen = 8;
            if(val.length() > maxLen) {
                Toast.makeText(activity, "ID cannot be more than " + maxLen + " characters.", Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }
}
