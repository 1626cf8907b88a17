package net.rd.android.membercentric.model

import org.joda.time.DateTime

/**
 * A volunteer opportunity. The dates are null when missing or unparseable; communityKey and
 * communityName are null when the opportunity belongs to no community.
 */
class VolunteerOpportunity(
    val volunteerOpportunityKey: String?,
    val title: String?,
    val pictureUrl: String?,
    val description: String?,
    val statusText: String?,
    val startDate: DateTime?,
    val endDate: DateTime?,
    val location: String?,
    val communityKey: String?,
    val communityName: String?,
    val linkToOpportunity: String?,
    val volunteersNeeded: Int,
    val volunteerSpotsAvailable: Int,
    val estimatedHours: Int,
    val points: Int,
    val closeDate: DateTime?,
    val additionalRequirements: String?,
    val canSignUpViaApi: Boolean,
    val applicationStatusText: String?
)
