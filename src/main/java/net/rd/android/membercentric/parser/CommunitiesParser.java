/*
 * Turns a JSON array of community objects into a list of Community values, using Android's
 * streaming JsonReader. readJsonStream walks the array and hands each element to readCommunity.
 * readCommunity consumes exactly one object, so the reader is left positioned on the next element
 * or on the end of the array.
 */
package net.rd.android.membercentric.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

import net.rd.android.membercentric.model.Community;

/**
 * Reads the Communities endpoints' reply: a JSON array of community objects. Unknown names are
 * skipped; a JSON null string is read as "".
 */
public class CommunitiesParser {

    /**
     * The reader must sit at the start of an array, or beginArray throws. An empty array yields an
     * empty list.
     */
    public ArrayList<Community> readJsonStream(JsonReader reader) throws IOException {
        ArrayList<Community> communities = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            communities.add(readCommunity(reader));
        }
        reader.endArray();
        return communities;
    }

    private Community readCommunity(JsonReader reader) throws IOException {
        // These defaults remain when a name is missing or its value is null.
        String communityKey = "";
        String communityName = "";
        String description = "";
        String discussionKey = "";
        String libraryKey = "";
        int memberCount = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // The null check has to come first, because nextString and nextInt throw on a NULL
            // token.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "CommunityKey":
                    communityKey = reader.nextString();
                    break;
                case "CommunityName":
                    communityName = reader.nextString();
                    break;
                case "Description":
                    description = reader.nextString();
                    break;
                case "DiscussionKey":
                    discussionKey = reader.nextString();
                    break;
                case "LibraryKey":
                    libraryKey = reader.nextString();
                    break;
                case "MemberCount":
                    // nextInt also accepts a quoted number such as "12", but a fractional value
                    // like 12.5 throws NumberFormatException.
                    memberCount = reader.nextInt();
                    break;
                default:
                    // skipValue consumes a whole nested object or array, so the loop stays aligned
                    // on the next name.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        return new Community(communityKey, communityName, description, discussionKey, libraryKey, memberCount);
    }
}
