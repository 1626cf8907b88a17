/*
 * Helpers for showing and hiding views and menu items, showing text, toasts, hiding the keyboard,
 * clearing input and tinting checkboxes. The conditional helpers showIf, showIfNot and showText do
 * not set visibility themselves; they call show, hide or makeInvisible. Nothing here keeps state,
 * so calls can come in any order.
 */
package net.rd.android.membercentric.util

import android.content.Context
import android.content.res.ColorStateList
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.CompoundButtonCompat

object Extensions {

    /**
     * Show/hide a View
     */
    fun View.showIf(b: Boolean) {
        // True gives VISIBLE; false gives GONE, which also removes the view's space from the
        // layout.
        if (b)
            this.show()
        else
            this.hide()
    }

    fun View.showIfNot(b: Boolean) {
        // This is the reverse of showIf: false shows the view and true hides it.
        if (!b)
            this.show()
        else
            this.hide()
    }

    fun View.show() {
        this.visibility = View.VISIBLE
    }

    fun View.hide() {
        this.visibility = View.GONE
    }

    fun View.makeInvisible() {
        this.visibility = View.INVISIBLE
    }

    val View.isVisible
        get() = (visibility == View.VISIBLE)

    fun View.toggleVisibility() {
        // INVISIBLE does not count as visible here, so toggling an INVISIBLE view makes it
        // VISIBLE, and later toggles switch between VISIBLE and GONE.
        if (this.visibility == View.VISIBLE)
            this.visibility = View.GONE
        else
            this.visibility = View.VISIBLE
    }

    /**
     * MenuItem Visibility Extensions
     */
    fun MenuItem.show() {
        // Enabled and visible change together, so a hidden item is also disabled and show turns it
        // back on.
        this.isEnabled = true
        this.isVisible = true
    }

    fun MenuItem.hide() {
        this.isEnabled = false
        this.isVisible = false
    }

    fun MenuItem.showIf(b: Boolean) {
        if (b)
            this.show()
        else
            this.hide()
    }

    /**
     * TextView Extensions
     */
    fun TextView.showText(s: CharSequence?, preserveBounds: Boolean = false) {
        // Null, empty, whitespace-only text and the literal string "null" all count as no text. In
        // that case the old text stays set and the view is only hidden; preserveBounds uses
        // INVISIBLE so the view keeps its layout space.
        if (s.isNullOrBlank() || (s == "null"))
            if (preserveBounds)
                this.makeInvisible()
            else
                this.hide()
        else {
            this.show()
            this.text = s
        }
    }

    /**
     * Context Extension - toast
     */
    fun Context.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(this, message, duration).show()
    }

    fun Context.toast(resourceId: Int, duration: Int = Toast.LENGTH_SHORT) {
        // The resource id is resolved with getString before the toast is built.
        Toast.makeText(this, getString(resourceId), duration).show()
    }

    /**
     * Context Extension - dismiss keyboard
     */
    fun Context.dismissKeyboard(v: View) {
        (this.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * EditText Extension - clear
     */
    fun EditText.clear() {
        setText("")
    }

    /**
     * Set CheckBox Color
     */
    fun CheckBox.setColor(color: Int) {
        // A negative attribute means that state must be absent, so the first row matches
        // unchecked. Both rows get the same color, so the tint stays the same when checked or
        // unchecked.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        val colors = intArrayOf(color, color)

        CompoundButtonCompat.setButtonTintList(this, ColorStateList(states, colors))
    }
}
