/*
 * Shows a full-screen search dialog for a CustomThumbEdit field and hands the list's content,
 * filtering and row selection to a ThumbRowAdapter picked from ThumbEnum. onCreate builds the
 * screen in a fixed order, and the adapter is created before the list view, listeners and result
 * count read it. There are two search modes. When filterRealTime is true, every keystroke runs
 * this dialog's Filter, which asks the adapter to filter and then refreshes the list. Otherwise
 * the user taps a pulsing search icon, or the keyboard's search action, to run adapter.lookup in a
 * coroutine behind progressDialog.
 */
package com.tms.android.thumb

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.tms.android.R
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.lib.Util
import com.tms.android.lib.Util_K
import com.tms.android.thumb.adapters.CarrierDriverThumbRowAdapter
import com.tms.android.thumb.adapters.CityThumbRowAdapter
import com.tms.android.thumb.adapters.ContactThumbRowAdapter
import com.tms.android.thumb.adapters.DeductCodeThumbRowAdapter
import com.tms.android.thumb.adapters.ThumbRowAdapter
import com.tms.android.views.CustomEdit
import com.tms.android.views.CustomThumbEdit

import kotlinx.coroutines.launch

class ThumbDialog(context: Context,
                  val thumbEdit: CustomThumbEdit, private val thumbEnum: ThumbEnum)
    : Dialog(context, true, null as android.content.DialogInterface.OnCancelListener?), Filterable {

    private var animator: ObjectAnimator? = null
    private var textFilter: Filter? = null
    private lateinit var thumbRowAdapter: ThumbRowAdapter
    val progressDialog = TmsProgressDialog(context, "")

    /**
     * The minimum-length rule is skipped when the data is cached or no minimum is set; for
     * example, cacheData=false with minSearchChars=3 gives false, so the search-icon mode is used.
     */
    val filterRealTime get() = thumbEnum.cacheData || thumbEnum.minSearchChars == 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set first because every setup step below looks up its views with
        // findViewById.
        setContentView(R.layout.activity_generic_search_listview)
        super.onCreate(savedInstanceState)

        setDialogAttributes()
        setThumbTitle()
        setSearchHint()
        // Must run before setupListView and the listeners, since reading the lateinit
        // thumbRowAdapter earlier throws UninitializedPropertyAccessException.
        setRowAdapter()
        setupListView()
        setupAnimator()
        setupSearchIcon()
        setupRefreshIcon()
        setupMultiSelectIcon()
        addSearchListeners()
        handleMinCharRequirement()
        Util.updateSearchResultCount(findViewById<TextView>(R.id.resultsBar), thumbRowAdapter.count)
        findViewById<CustomEdit>(R.id.txtSearch).requestFocus()
    }

    private fun setDialogAttributes() {
        // Copies the current window attributes before overriding size and keyboard state, so every
        // other window setting is kept.
        window?.attributes = WindowManager.LayoutParams().also {
            it.copyFrom(window?.attributes)
            it.width = WindowManager.LayoutParams.MATCH_PARENT
            it.height = WindowManager.LayoutParams.MATCH_PARENT
            it.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        }
    }

    private fun setThumbTitle() {
        findViewById<TextView>(R.id.thumbTitle).text = thumbEnum.title
        findViewById<TextView>(R.id.thumbTitle).visibility = View.VISIBLE
    }

    private fun setSearchHint() {
        thumbEnum.searchHint?.let {
            findViewById<CustomEdit>(R.id.txtSearch).hint = it
        }
    }

    private fun setRowAdapter() {
        // The four listed enums get dedicated adapters; any other value uses the generic adapter,
        // which is also told whether the field is multi-select.
        thumbRowAdapter = when (thumbEnum) {
            ThumbEnum.CITY        -> CityThumbRowAdapter(this)
            ThumbEnum.CONTACT     -> ContactThumbRowAdapter(this)
            ThumbEnum.DEDUCT_CODE -> DeductCodeThumbRowAdapter(this)
            ThumbEnum.CARRIER_DRIVER -> CarrierDriverThumbRowAdapter(this)
            else                  -> ThumbRowAdapter(this, thumbEnum, thumbEdit.isMultiSelect)
        }
    }

    private fun setupListView() {
        findViewById<ListView>(R.id.searchListView).divider = ColorDrawable(Color.LTGRAY)
        findViewById<ListView>(R.id.searchListView).dividerHeight = 1
        findViewById<ListView>(R.id.searchListView).adapter = thumbRowAdapter
        findViewById<ListView>(R.id.searchListView).isClickable = true
        findViewById<ListView>(R.id.searchListView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Assumes every adapter item is a Thumb.Row; any other item type throws
                // ClassCastException here.
                val row = thumbRowAdapter.getItem(position) as Thumb.Row
                thumbRowAdapter.doRowSelected(thumbEdit, row, this@ThumbDialog)
            }
        }
    }

    private fun setupAnimator() {
        // In real-time mode animator stays null, which also makes afterTextChanged skip showing
        // and hiding the search icon.
        if (filterRealTime) return

        // Scales the icon to 1.4x and, with the settings below, back again every 410 ms until
        // paused.
        animator = ObjectAnimator.ofPropertyValuesHolder(
            findViewById<ImageView>(R.id.searchIcon),
            PropertyValuesHolder.ofFloat("scaleX", 1.4f),
            PropertyValuesHolder.ofFloat("scaleY", 1.4f))

        animator?.duration = 410
        animator?.repeatCount = ObjectAnimator.INFINITE
        animator?.repeatMode = ObjectAnimator.REVERSE
    }

    private fun setupSearchIcon() {
        if (filterRealTime) return

        findViewById<ImageView>(R.id.searchIcon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                progressDialog.showAsync()

                Util_K.main.launch {
                    // lookup runs as a child coroutine, and join waits for it, so the list, the
                    // count and the auto-selection only act after the lookup has finished.
                    val job = this.launch { thumbRowAdapter.lookup() }

                    job.join()
                    thumbRowAdapter.notifyDataSetChanged()
                    Util.updateSearchResultCount(findViewById(R.id.resultsBar), thumbRowAdapter.count)
                    progressDialog.dismissAsync()
                    // When set, the selection is made straight after the lookup without a tap on
                    // any row.
                    if (thumbEdit.autoSelectFirstValue) {
                        thumbRowAdapter.makeSelection(thumbEdit, this@ThumbDialog)
                    }
                }
            }
        })
    }

    private fun setupRefreshIcon() {
        // Only cached data can be refreshed; recache reloads it and then the same refresh sequence
        // as the search icon follows.
        if (!thumbEnum.cacheData) return

        findViewById<ImageView>(R.id.refreshIcon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.refreshIcon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                progressDialog.showAsync(false)

                Util_K.main.launch {
                    val job = this.launch { thumbRowAdapter.recache() }

                    job.join()
                    thumbRowAdapter.notifyDataSetChanged()
                    Util.updateSearchResultCount(findViewById(R.id.resultsBar), thumbRowAdapter.count)
                    progressDialog.dismissAsync()
                }
            }
        })
    }

    private fun setupMultiSelectIcon() {
        // In multi-select mode this icon commits the checked rows instead of a single tap doing
        // it.
        if (!thumbEdit.isMultiSelect) return

        findViewById<ImageView>(R.id.selectIcon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.selectIcon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                thumbRowAdapter.makeSelection(thumbEdit, this@ThumbDialog)
            }
        })
    }

    private fun addSearchListeners() {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Filter.filter runs asynchronously and cancels earlier requests that have not yet
                // run, so fast typing only filters the latest text.
                if (filterRealTime) filter?.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // With minSearchChars=3, typing "ab" hides the icon and pauses the pulse, and
                    // "abc" shows it and starts the pulse.
                    animator?.let { anim ->
                        if (it.length >= thumbEnum.minSearchChars) {
                            findViewById<ImageView>(R.id.searchIcon).visibility = View.VISIBLE
                            anim.start()
                        }
                        else {
                            findViewById<ImageView>(R.id.searchIcon).visibility = View.GONE
                            anim.pause()
                        }
                    }
                }
            }
        }
        findViewById<CustomEdit>(R.id.txtSearch).addTextChangedListener(watcher)

        // Here the keyboard action becomes Done, which commits a selection; otherwise the layout's
        // own action stays in place.
        if (thumbEdit.isMultiSelect || filterRealTime) {
            findViewById<CustomEdit>(R.id.txtSearch).imeOptions = EditorInfo.IME_ACTION_DONE
        }

        findViewById<CustomEdit>(R.id.txtSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A search only fires for uncached data while the icon is visible, which means
                    // the minimum length has been reached; the keyboard is toggled before the
                    // lookup starts.
                    if (!thumbEnum.cacheData && findViewById<ImageView>(R.id.searchIcon).visibility == View.VISIBLE) {
                        Util.toggleSoftKeyboard(context)
                        findViewById<ImageView>(R.id.searchIcon).callOnClick()
                    }
                }
                // Done commits the current selection through the adapter, then toggles the
                // keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    thumbRowAdapter.makeSelection(thumbEdit, this@ThumbDialog)
                    Util.toggleSoftKeyboard(context)
                }
                // Returning false lets the editor's default handling of the action run as well.
                return false
            }
        })
    }

    /**
     * Gives an empty string when the field has no text.
     */
    val searchText get() = findViewById<CustomEdit>(R.id.txtSearch).text?.toString() ?: ""

    private fun handleMinCharRequirement() {
        // With a minimum of zero the hint views are left as the layout sets them.
        if (thumbEnum.minSearchChars > 0) {
            findViewById<TextView>(R.id.minCharText).visibility = View.VISIBLE
            findViewById<TextView>(R.id.minCharValue).visibility = View.VISIBLE
            findViewById<TextView>(R.id.minCharValue).text = thumbEnum.minSearchChars.toString()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Shows progress as soon as the window attaches if the adapter has not yet published its
        // data.
        if (!thumbRowAdapter.isThumbPublished) {
            progressDialog.showAsync()
        }
    }

    override fun getFilter(): Filter? {
        // Built once, then the same Filter is reused for every keystroke.
        if (textFilter == null)
            textFilter = object : Filter() {
                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    thumbRowAdapter.notifyDataSetChanged()
                    Util.updateSearchResultCount(findViewById<TextView>(R.id.resultsBar), thumbRowAdapter.getCount())
                }

                override fun performFiltering(constraint: CharSequence?): FilterResults? {
                    // The adapter keeps the filtered rows itself, so null is returned and
                    // publishResults only refreshes the list and count; a null constraint is
                    // treated as empty text.
                    thumbRowAdapter.doFiltering(constraint ?: "")
                    return null
                }
            }
        return textFilter
    }

    override fun dismiss() {
        // Checked rows are cleared on every dismiss, both after a selection and after a cancel, so
        // they don't carry into the next use.
        if (thumbEdit.isMultiSelect) thumbRowAdapter.unCheckSelectedRows()
        super.dismiss()
    }

    /**
     * Gives the field's stored database value, or an empty string when there is none.
     */
    val currentFieldValue get() = thumbEdit.dBValue ?: ""
}
