package net.rd.android.membercentric.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One tenant from the tenant catalog. Built by TenantCatalogParser; strings default to "" and
 * lists to empty, never null.
 */
public class Organization {

    //region Getters/Setters

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getBrandedName() {
        return brandedName;
    }

    public void setBrandedName(String brandedName) {
        this.brandedName = brandedName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * Get the mainColor
     * @return ARGB colour
     */
    public int getMainColor() {
        return mainColor;
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
    }

    /**
     * Get the highlightColor
     * @return ARGB colour
     */
    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    /**
     * Get the backgroundColor
     * @return ARGB colour, 0 when the org has none
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Get the OAuth client id
     * @return client id; blank means the org uses password login
     */
    public String getHlClientId() {
        return hlClientId;
    }

    public void setHlClientId(String hlClientId) {
        this.hlClientId = hlClientId;
    }

    public String getHlIAMKey() {
        return hlIAMKey;
    }

    public void setHlIAMKey(String hlIAMKey) {
        this.hlIAMKey = hlIAMKey;
    }

    public String getCommunityUrl() {
        return communityUrl;
    }

    public void setCommunityUrl(String communityUrl) {
        this.communityUrl = communityUrl;
    }

    public String getPasswordRecoveryUrl() {
        return passwordRecoveryUrl;
    }

    public void setPasswordRecoveryUrl(String passwordRecoveryUrl) {
        this.passwordRecoveryUrl = passwordRecoveryUrl;
    }

    public int getPurchaseLevel() {
        return purchaseLevel;
    }

    public void setPurchaseLevel(int purchaseLevel) {
        this.purchaseLevel = purchaseLevel;
    }

    public String getVolunteerLabel() {
        return volunteerLabel;
    }

    public void setVolunteerLabel(String volunteerLabel) {
        this.volunteerLabel = volunteerLabel;
    }

    public String getEsPackageId() {
        return esPackageId;
    }

    public void setEsPackageId(String esPackageId) {
        this.esPackageId = esPackageId;
    }

    public String getEsAppName() {
        return esAppName;
    }

    public void setEsAppName(String esAppName) {
        this.esAppName = esAppName;
    }

    public long getEsOrgId() {
        return esOrgId;
    }

    public void setEsOrgId(long esOrgId) {
        this.esOrgId = esOrgId;
    }

    /**
     * Get the sponsorAdId
     * @return ad id of the org's sponsorship, logged with its impressions and click-throughs
     */
    public int getSponsorAdId() {
        return sponsorAdId;
    }

    public void setSponsorAdId(int sponsorAdId) {
        this.sponsorAdId = sponsorAdId;
    }

    /**
     * Get the sponsorImageUrl
     * @return banner image of the org's sponsorship, "" when the org has none
     */
    public String getSponsorImageUrl() {
        return sponsorImageUrl;
    }

    public void setSponsorImageUrl(String sponsorImageUrl) {
        this.sponsorImageUrl = sponsorImageUrl;
    }

    public String getSponsorLinkUrl() {
        return sponsorLinkUrl;
    }

    public void setSponsorLinkUrl(String sponsorLinkUrl) {
        this.sponsorLinkUrl = sponsorLinkUrl;
    }

    public List<MainMenuItem> getMenuItems() {
        return menuItems;
    }

    public ArrayList<CustomNavigationItem> getCustomNavigationItems() {
        return customNavigationItems;
    }

    public List<Feed> getFeeds() {
        return feeds;
    }

    /**
     * Get the disabledMenuItems
     * @return menu item ids (Constants.MENU_EXCLUSION_*) the org has switched off
     */
    public ArrayList<String> getDisabledMenuItems() {
        return disabledMenuItems;
    }

    /**
     * Get the url of the first custom navigation item with the given label
     * @param label label to match
     * @return url, or null when no item has that label
     */
    public String getCustomNavUrlByLabel(String label) {
        for (CustomNavigationItem item : customNavigationItems) {
            if (item != null && item.getLabel().equals(label)) {
                return item.getUrl();
            }
        }
        return null;
    }

    //endregion

    //region Object Methods

    /**
     * Override toString to provide "search" string
     * @return
     */
    @Override
    public String toString() {
        return String.format("%s | %s | %s", tenantCode, shortName, longName);
    }

    //endregion

    //region Fields

    private String tenantCode = "";
    private String shortName = "";
    private String longName = "";
    private String brandedName = "";
    private String logoUrl = "";
    private int mainColor;
    private int highlightColor;
    private int backgroundColor;
    private String hlClientId = "";
    private String hlIAMKey = "";
    private String communityUrl = "";
    private String passwordRecoveryUrl = "";
    private int purchaseLevel;
    private String volunteerLabel = "";
    private String esPackageId = "";
    private String esAppName = "";
    private long esOrgId;
    private int sponsorAdId;
    private String sponsorImageUrl = "";
    private String sponsorLinkUrl = "";
    private List<MainMenuItem> menuItems = new ArrayList<>();
    private ArrayList<CustomNavigationItem> customNavigationItems = new ArrayList<>();
    private List<Feed> feeds = new ArrayList<>();
    private ArrayList<String> disabledMenuItems = new ArrayList<>();

    //endregion
}
