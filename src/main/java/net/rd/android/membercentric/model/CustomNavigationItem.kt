/*
 * Holds a navigation entry's label, icon, URL and description.
 */
package net.rd.android.membercentric.model

class CustomNavigationItem {
    var label: String = ""
    var icon: String = ""
    var url: String = ""

    var description: String = ""
        set(value) {
            // Blank values and the literal text "null" are stored as an empty string.
            field = if (value.isNullOrBlank() || value=="null") "" else value
        }
}
