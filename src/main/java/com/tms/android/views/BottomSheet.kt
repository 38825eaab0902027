/*
 * Gives a host a BottomSheetBehavior-driven sheet with an optional caret button that steps the
 * sheet between states. A host supplies the sheet view, an optional button, a starting state and
 * whether hiding is allowed, then calls createBottomSheet. That call builds BottomSheetMembers,
 * registers a Callback that forwards slide and state events to the overridable hooks, applies the
 * starting state and wires the button. sheetBehavior and navButton are only views onto the shared
 * BottomSheetMembers, so they must not be read before it exists.
 */
package com.tms.android.views

import android.view.View
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.tms.android.R

/**
 * Class meant to deal with ui control flow between bottom sheet views and parents
 */
interface BottomSheet {
    val bottomSheetView: View
    val bottomSheetSlideButton: ImageView? get() = null
    val bottomSheetInitState: Int
    /**
     * Must be assigned, by createBottomSheetMembers or directly, before sheetBehavior or navButton
     * is read, since both delegate to it.
     */
    var bottomSheetMembers: BottomSheetMembers
    var sheetBehavior: BottomSheetBehavior<*>
        get() = bottomSheetMembers.behavior
        set(value) {
            bottomSheetMembers.behavior = value
        }

    var navButton: ImageView?
        get() = bottomSheetMembers.navButton
        set(value) {
            bottomSheetMembers.navButton = value
        }

    val isBottomSheetHideable: Boolean

    fun addNavButtonOnClickListener() {
        if (navButton != null) {
            navButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The button cycles between the sheet states: expanded goes to collapsed,
                    // collapsed goes to half expanded, half expanded goes back to collapsed. In
                    // any other state (hidden, dragging, settling) a tap does nothing.
                    when (sheetBehavior.state) {
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        }
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            sheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                        }
                        BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        }
                    }
                }
            })
        }
    }

    fun createBottomSheet() {
        // Runs first because sheetBehavior, used on the next lines, reads from the members it
        // creates.
        createBottomSheetMembers()

        sheetBehavior.setBottomSheetCallback(Callback(this))
        setBottomSheetState(bottomSheetInitState)
        addNavButtonOnClickListener()
    }

    fun createBottomSheetMembers() {
        bottomSheetMembers = BottomSheetMembers(bottomSheetView, bottomSheetSlideButton)
    }

    /**
     * Empty default; implementers override it to react while the sheet is dragged.
     */
    fun onBottomSheetSlide(bottomSheet: View, slideOffset: Float) {
    }

    /**
     * The caret points up when the sheet is collapsed or hidden and down when it is expanded or
     * half expanded; other states leave the icon unchanged.
     */
    fun onBottomSheetChanged(bottomSheet: View, newState: Int) {
        if (navButton != null) {
            when (newState) {
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    navButton?.setImageResource(R.drawable.ic_caret_up_gray_24dp)
                }
                BottomSheetBehavior.STATE_HIDDEN -> {
                    navButton?.setImageResource(R.drawable.ic_caret_up_gray_24dp)
                }
                BottomSheetBehavior.STATE_EXPANDED -> {
                    navButton?.setImageResource(R.drawable.ic_caret_down_gray_24dp)
                }
                BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                    navButton?.setImageResource(R.drawable.ic_caret_down_gray_24dp)
                }
            }
        }
    }

    fun setBottomSheetState(newState: Int) {
        // A request to hide is dropped when the sheet is not hideable, so the behavior keeps its
        // current state.
        if (newState == BottomSheetBehavior.STATE_HIDDEN && !this.isBottomSheetHideable) return
        this.sheetBehavior.state = newState
    }

    class BottomSheetMembers(public var view: View, public var navButton: ImageView? = null) {
        /**
         * BottomSheetBehavior.from throws if the view is not a child of a CoordinatorLayout that
         * has a BottomSheetBehavior, so bottomSheetView must be laid out that way.
         */
        public var behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(view)
    }

    /**
     * Forwards behavior events to the owning BottomSheet so implementers override its hooks rather
     * than subclass the callback.
     */
    class Callback(val face: BottomSheet) : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            face.onBottomSheetSlide(bottomSheet, slideOffset)
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            face.onBottomSheetChanged(bottomSheet, newState)
        }
    }

}
