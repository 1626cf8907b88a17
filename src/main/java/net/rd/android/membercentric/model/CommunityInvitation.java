package net.rd.android.membercentric.model;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Inbox entry for an invitation to join a community. getType and getKey are the only InboxItem
 * members it overrides here.
 */
public class CommunityInvitation extends InboxItem {

    //region Constructor

    /**
     * Constructor
     */
    public CommunityInvitation(
            String communityInvitationKey,
            String contactKey,
            String communityKey,
            String communityName,
            String invitedByContactKey,
            String invitedByDisplayName,
            String invitationText,
            String contactFirstLast,
            String contactName,
            String comment,
            String linkToInvitedBySmallImage,
            String linkToInvitedByLargeImage,
            DateTime invitedOn,
            DateTime endDate,
            boolean isActive,
            boolean isSenderCompany){

        this.communityInvitationKey = communityInvitationKey;
        this.contactKey = contactKey;
        this.communityKey = communityKey;
        this.communityName = communityName;
        this.invitedByContactKey = invitedByContactKey;
        this.invitedByDisplayName = invitedByDisplayName;
        this.invitationText = invitationText;
        this.contactFirstLast = contactFirstLast;
        this.contactName = contactName;
        this.comment = comment;
        this.linkToInvitedBySmallImage = linkToInvitedBySmallImage;
        this.linkToInvitedByLargeImage = linkToInvitedByLargeImage;
        this.invitedOn = invitedOn;
        this.endDate = endDate;
        this.isActive = isActive;
        this.isSenderCompany = isSenderCompany;
    }

    //endregion

    //region Inherited Methods

    /**
     * Get the primary key
     * @return Primary key
     */
    @Override
    public String getKey() {
        // The invitation's identity comes from communityInvitationKey alone, not from contactKey
        // or communityKey.
        return getCommunityInvitationKey();
    }

    //endregion

    //region Getters/Setters

    /**
     * Get the communityInvitationKey
     * @return
     */
    public String getCommunityInvitationKey() {
        return communityInvitationKey;
    }

    /**
     * Set the communityInvitationKey
     * @param communityInvitationKey
     */
    public void setCommunityInvitationKey(String communityInvitationKey) {
        this.communityInvitationKey = communityInvitationKey;
    }

    /**
     * Get the contactKey
     * @return
     */
    public String getContactKey() {
        return contactKey;
    }

    /**
     * Set the contactKey
     * @param contactKey
     */
    public void setContactKey(String contactKey) {
        this.contactKey = contactKey;
    }

    /**
     * Get the communityKey
     * @return
     */
    public String getCommunityKey() {
        return communityKey;
    }

    /**
     * Set the communityKey
     * @param communityKey
     */
    public void setCommunityKey(String communityKey) {
        this.communityKey = communityKey;
    }

    /**
     * Get the communityName
     * @return
     */
    public String getCommunityName() {
        return communityName;
    }

    /**
     * Set the communityName
     * @param communityName
     */
    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    /**
     * Get the invitedByContactKey
     * @return
     */
    public String getInvitedByContactKey() {
        return invitedByContactKey;
    }

    /**
     * Set the invitedByContactKey
     * @param invitedByContactKey
     */
    public void setInvitedByContactKey(String invitedByContactKey) {
        this.invitedByContactKey = invitedByContactKey;
    }

    /**
     * Get the invitedByDisplayName
     * @return
     */
    public String getInvitedByDisplayName() {
        return invitedByDisplayName;
    }

    /**
     * Set the invitedByDisplayName
     * @param invitedByDisplayName
     */
    public void setInvitedByDisplayName(String invitedByDisplayName) {
        this.invitedByDisplayName = invitedByDisplayName;
    }

    /**
     * Get the invitationText
     * @return
     */
    public String getInvitationText() {
        return invitationText;
    }

    /**
     * Set the invitationText
     * @param invitationText
     */
    public void setInvitationText(String invitationText) {
        this.invitationText = invitationText;
    }

    /**
     * Get the contactFirstLast
     * @return
     */
    public String getContactFirstLast() {
        return contactFirstLast;
    }

    /**
     * Set the contactFirstLast
     * @param contactFirstLast
     */
    public void setContactFirstLast(String contactFirstLast) {
        this.contactFirstLast = contactFirstLast;
    }

    /**
     * Get the contactName
     * @return
     */
    public String getContactName() {
        return contactName;
    }

    /**
     * Set the contactName
     * @param contactName
     */
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * Get the comment
     * @return
     */
    public String getComment() {
        return comment;
    }

    /**
     * Set the comment
     * @param comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Get the linkToInvitedBySmallImage
     * @return
     */
    public String getLinkToInvitedBySmallImage() {
        return linkToInvitedBySmallImage;
    }

    /**
     * Set the linkToInvitedBySmallImage
     * @param linkToInvitedBySmallImage
     */
    public void setLinkToInvitedBySmallImage(String linkToInvitedBySmallImage) {
        this.linkToInvitedBySmallImage = linkToInvitedBySmallImage;
    }

    /**
     * Get the linkToInvitedByLargeImage
     * @return
     */
    public String getLinkToInvitedByLargeImage() {
        return linkToInvitedByLargeImage;
    }

    /**
     * Set the linkToInvitedByLargeImage
     * @param linkToInvitedByLargeImage
     */
    public void setLinkToInvitedByLargeImage(String linkToInvitedByLargeImage) {
        this.linkToInvitedByLargeImage = linkToInvitedByLargeImage;
    }

    /**
     * Get the invitedOn
     * @return
     */
    public DateTime getInvitedOn() {
        // Returns the same instant moved into the device's current default zone on each call, so a
        // zone change between calls changes the fields read from it. The stored value keeps
        // whatever zone it was set with. invitedOn must be non-null or withZone throws
        // NullPointerException.
        return invitedOn.withZone(DateTimeZone.getDefault());
    }

    /**
     * Set the invitedOn
     * @param invitedOn
     */
    public void setInvitedOn(DateTime invitedOn) {
        this.invitedOn = invitedOn;
    }

    /**
     * Get the endDate
     * @return
     */
    public DateTime getEndDate() {
        // endDate has no initializer, so it must have been passed or set to a non-null value
        // before this is called; otherwise this throws NullPointerException. Like getInvitedOn,
        // this converts to the default zone on every call.
        return endDate.withZone(DateTimeZone.getDefault());
    }

    /**
     * Set the endDate
     * @param endDate
     */
    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    /**
     * Get the isActive
     * @return
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * Set the isActive
     * @param active
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Get the isSenderCompany
     * @return
     */
    public boolean isSenderCompany() {
        return isSenderCompany;
    }

    /**
     * Set the isSenderCompany
     * @param senderCompany
     */
    public void setSenderCompany(boolean senderCompany) {
        isSenderCompany = senderCompany;
    }

    //endregion

    //region Object Methods

    /**
     * Override toString to provide "search" string
     * @return
     */
    @Override
    public String toString() {
        // Lowercased search text, fields joined by " | ". For example "Ann Lee", "alee", "Bo Kim",
        // "Join us" gives "ann lee | alee | bo kim | join us". A null field prints as "null", so a
        // search for "null" matches it.
        return (String.format("%s | %s | %s | %s", contactFirstLast, contactName, invitedByDisplayName, invitationText)).toLowerCase();
    }

    //endregion

    //region Fields

    private String communityInvitationKey = "";
    private String contactKey = "";
    private String communityKey = "";
    private String communityName = "";
    private String invitedByContactKey = "";
    private String invitedByDisplayName = "";
    private String invitationText = "";
    private String contactFirstLast = "";
    private String contactName = "";
    private String comment = "";
    private String linkToInvitedBySmallImage = "";
    private String linkToInvitedByLargeImage = "";
    private DateTime invitedOn = DateTime.now();
    private DateTime endDate;
    private boolean isActive;
    private boolean isSenderCompany;

    //endregion

    //region InboxItem Override

    /**
     * Get a string representing the type of this InboxItem
     * @return string representing the type of this InboxItem
     */
    @Override
    public String getType(){return Constants.INBOX_ITEM_TYPE_COMMUNITYINVITATION;}

    //endregion

}
