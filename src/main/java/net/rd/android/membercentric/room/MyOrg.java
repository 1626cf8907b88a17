/*
 * Room entity with one saved organization per tenant code: the names, logo address and colours
 * used to show it, plus a flag for whether widget onboarding has been shown. That flag is the only
 * field with a setter, so the other fields change only when the whole row is replaced through
 * MyOrgDao's replacing inserts.
 */
package net.rd.android.membercentric.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An organization the user has logged in to ("My Orgs"), one row per tenant code.
 */
@Entity
public class MyOrg {

    //region Constructor

    /**
     * Constructor
     */
    public MyOrg(@NonNull String tenantCode, String shortName, String longName, String brandedName, String logoUrl,
                 int mainColor, int highlightColor, boolean hasShownWidgetOnboarding) {
        this.tenantCode = tenantCode;
        this.shortName = shortName;
        this.longName = longName;
        this.brandedName = brandedName;
        this.logoUrl = logoUrl;
        this.mainColor = mainColor;
        this.highlightColor = highlightColor;
        this.hasShownWidgetOnboarding = hasShownWidgetOnboarding;
    }

    //endregion

    //region Getters/Setters

    @NonNull
    public String getTenantCode() {
        return tenantCode;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public String getBrandedName() {
        return brandedName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getMainColor() {
        return mainColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    /**
     * AppMgrStartTest expects this to be true for orgs seeded at start. An org inserted directly
     * keeps the value it was built with.
     */
    public boolean isHasShownWidgetOnboarding() {
        return hasShownWidgetOnboarding;
    }

    public void setHasShownWidgetOnboarding(boolean hasShownWidgetOnboarding) {
        this.hasShownWidgetOnboarding = hasShownWidgetOnboarding;
    }

    //endregion

    //region Fields

    @PrimaryKey
    @NonNull
    private String tenantCode;
    private String shortName;
    private String longName;
    private String brandedName;
    private String logoUrl;
    /**
     * Colours are packed ARGB ints. The start test expects the catalog's "#112233" to be stored as
     * 0xFF112233.
     */
    private int mainColor;
    private int highlightColor;
    private boolean hasShownWidgetOnboarding;

    //endregion
}
