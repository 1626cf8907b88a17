/*
 * Builds Organization objects from tenant catalog JSON with Android's streaming JsonReader.
 * readExpressTenantCatalog loops over an array and calls readOrganization for each element;
 * readOrganization can also be called on its own for a single object. readOrganization fills a
 * fresh Organization through its setters and passes nested parts to readSponsorship, readMenuItem,
 * readCustomNavigationItem and readFeed. Each of these consumes exactly one JSON object and
 * returns with the reader on the following token. Colour strings go through readColor.
 */
package net.rd.android.membercentric.parser;

import android.graphics.Color;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.model.CustomNavigationItem;
import net.rd.android.membercentric.model.Feed;
import net.rd.android.membercentric.model.MainMenuItem;
import net.rd.android.membercentric.model.Organization;

/**
 * Reads the tenant catalog: a JSON array of organization objects (express catalog), or one
 * organization object (branded details). Unknown names are skipped, a JSON null leaves the
 * default value, and colours are "#RRGGBB" / "#AARRGGBB" strings ("" means none, read as 0).
 */
public class TenantCatalogParser {

    /**
     * The reader must be at the start of an array, and an empty array gives an empty list. An
     * exception from any element aborts the whole read, and no partial list is returned.
     */
    public List<Organization> readExpressTenantCatalog(JsonReader reader) throws IOException {
        List<Organization> organizations = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            organizations.add(readOrganization(reader));
        }
        reader.endArray();
        return organizations;
    }

    /**
     * Starts from Organization's defaults, so a field absent from the JSON keeps "" or 0. When a
     * scalar name appears twice, the later value wins.
     */
    public Organization readOrganization(JsonReader reader) throws IOException {
        Organization org = new Organization();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // This check comes before the switch because nextString, nextInt, nextLong and
            // readColor would each throw on a NULL token.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "TenantCode":
                    org.setTenantCode(reader.nextString());
                    break;
                case "ShortName":
                    org.setShortName(reader.nextString());
                    break;
                case "LongName":
                    org.setLongName(reader.nextString());
                    break;
                case "BrandedName":
                    org.setBrandedName(reader.nextString());
                    break;
                case "LogoUrl":
                    org.setLogoUrl(reader.nextString());
                    break;
                case "MainColor":
                    org.setMainColor(readColor(reader));
                    break;
                case "HighlightColor":
                    org.setHighlightColor(readColor(reader));
                    break;
                case "BackgroundColor":
                    org.setBackgroundColor(readColor(reader));
                    break;
                case "HlClientId":
                    org.setHlClientId(reader.nextString());
                    break;
                case "HlIAMKey":
                    org.setHlIAMKey(reader.nextString());
                    break;
                case "CommunityUrl":
                    org.setCommunityUrl(reader.nextString());
                    break;
                case "PasswordRecoveryUrl":
                    org.setPasswordRecoveryUrl(reader.nextString());
                    break;
                case "PurchaseLevel":
                    // nextInt also accepts a quoted number such as "3", but a fractional value
                    // like 2.5 throws NumberFormatException.
                    org.setPurchaseLevel(reader.nextInt());
                    break;
                case "EsPackageId":
                    org.setEsPackageId(reader.nextString());
                    break;
                case "EsAppName":
                    org.setEsAppName(reader.nextString());
                    break;
                case "EsOrgId":
                    org.setEsOrgId(reader.nextLong());
                    break;
                case "Sponsorship":
                    // The nested Sponsorship object writes its values straight into this same org.
                    readSponsorship(reader, org);
                    break;
                case "MenuItems":
                    // Entries are appended to the org's own list. If MenuItems appeared twice, the
                    // items of both arrays would add up, so arrays of 2 and 3 items give 5
                    // entries.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // readMenuItem leaves the reader just past the object's closing brace, so
                        // hasNext then sees either the next element or the end of the array.
                        org.getMenuItems().add(readMenuItem(reader));
                    }
                    reader.endArray();
                    break;
                case "CustomNavigationItems":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        org.getCustomNavigationItems().add(readCustomNavigationItem(reader));
                    }
                    reader.endArray();
                    break;
                case "Feeds":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        org.getFeeds().add(readFeed(reader));
                    }
                    reader.endArray();
                    break;
                case "DisabledMenuItems":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each element is read with nextString, so elements must be strings or
                        // numbers. A null element throws instead of being skipped.
                        org.getDisabledMenuItems().add(reader.nextString());
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        return org;
    }

    /**
     * Sponsorship {AdId, ImageUrl, LinkUrl}: the banner shown above the discussions list.
     */
    private void readSponsorship(JsonReader reader, Organization org) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                // Null is tested first in the chain, so no nextInt or nextString call ever meets a
                // NULL token.
                reader.skipValue();
            } else if (name.equals("AdId")) {
                org.setSponsorAdId(reader.nextInt());
            } else if (name.equals("ImageUrl")) {
                org.setSponsorImageUrl(reader.nextString());
            } else if (name.equals("LinkUrl")) {
                org.setSponsorLinkUrl(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Menu entry {Id, Label, Data}; Data is optional (announcement type keys for announcements).
     */
    private MainMenuItem readMenuItem(JsonReader reader) throws IOException {
        String id = "";
        String label = "";
        // data starts as null rather than "", so a menu item without Data carries a null payload.
        String data = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (name.equals("Id")) {
                id = reader.nextString();
            } else if (name.equals("Label")) {
                label = reader.nextString();
            } else if (name.equals("Data")) {
                data = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // The catalog supplies no icon resource, so 0 is passed.
        return new MainMenuItem(id, label, data, 0);
    }

    /**
     * Custom link {Label, Icon, Url, Description}; Icon is a drawable name.
     */
    private CustomNavigationItem readCustomNavigationItem(JsonReader reader) throws IOException {
        // Any field missing from the JSON keeps whatever value the new item starts with.
        CustomNavigationItem item = new CustomNavigationItem();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (name.equals("Label")) {
                item.setLabel(reader.nextString());
            } else if (name.equals("Icon")) {
                item.setIcon(reader.nextString());
            } else if (name.equals("Url")) {
                item.setUrl(reader.nextString());
            } else if (name.equals("Description")) {
                item.setDescription(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return item;
    }

    /**
     * Feed {Type, Name, Url}.
     */
    private Feed readFeed(JsonReader reader) throws IOException {
        String type = "";
        String name = "";
        String url = "";

        reader.beginObject();
        while (reader.hasNext()) {
            // The local is called key because name holds the feed's Name value.
            String key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (key.equals("Type")) {
                type = reader.nextString();
            } else if (key.equals("Name")) {
                name = reader.nextString();
            } else if (key.equals("Url")) {
                url = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // Example: {"Type":"rss","Url":"u"} yields a Feed with type "rss", name "" and url "u".
        return new Feed(type, name, url);
    }

    /**
     * Callers skip NULL first, so this is reached only for non-null values, and a null colour also
     * stays 0.
     */
    private int readColor(JsonReader reader) throws IOException {
        String color = reader.nextString();
        // For six digits, Color.parseColor fills in alpha FF: "#FF0000" gives 0xFFFF0000, while
        // "#80FF0000" keeps alpha 0x80. A string it cannot parse throws IllegalArgumentException.
        return color.isEmpty() ? 0 : Color.parseColor(color);
    }
}
