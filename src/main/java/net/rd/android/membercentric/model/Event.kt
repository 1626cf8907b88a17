package net.rd.android.membercentric.model

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * start and end both default to the current time, so an event with neither set formats as a single
 * day.
 */
class Event(
    var eventKey: String = "",
    var title: String = "",
    var description: String = "",
    var location: String = "",
    var start: DateTime = DateTime.now(),
    var end: DateTime = DateTime.now(),
    var link: String = "",
    var pictureUrl: String = "",
    var detailUrl: String = "",
    var registrationUrl: String = "",

    ) {

    // function to dynamically string together a friendly date span
    fun getFriendlyDateSpan() : String {
        var dateSpan = ""

        // Day, month and year are compared in each DateTime's own zone. Only the printed text is
        // converted to the device default zone.
        if ( (this.start.dayOfYear == this.end.dayOfYear) && (this.start.year == this.end.year) ) {
            // a one day event; examples below assume year is part of return string
            // November 8, 2021
            dateSpan = this.start.withZone(DateTimeZone.getDefault()).toString("MMMM d, yyyy")
        }
        else if ( (this.start.monthOfYear == this.end.monthOfYear) && (this.start.year == this.end.year) ) {
            // same month different day(s)
            // November 8 to 12, 2021
            dateSpan = "${this.start.withZone(DateTimeZone.getDefault()).toString("MMMM d")} to ${this.end.withZone(DateTimeZone.getDefault()).toString("d, yyyy")}"
        }
        else if (this.start.year == this.end.year) {
            // different months, same year
            // November 8 to December 1, 2021
            dateSpan = "${this.start.withZone(DateTimeZone.getDefault()).toString("MMMM d")} to ${this.end.withZone(DateTimeZone.getDefault()).toString("MMMM d, yyyy")}"
        }
        else {
            // different years
            // November 8, 2021 to January 5, 2022
            dateSpan = "${this.start.withZone(DateTimeZone.getDefault()).toString("MMMM d, yyyy")} to ${this.end.withZone(DateTimeZone.getDefault()).toString("MMMM d, yyyy")}"
        }

        return dateSpan
    }

}
