package net.rd.android.membercentric.model;

/**
 * A community the user belongs to, can view or can join. Built by CommunitiesParser; lists of
 * communities are kept sorted with {@link Comparator}.
 */
public class Community {

    //region Constructor

    public Community(String communityKey, String communityName, String description, String discussionKey, String libraryKey, int memberCount) {
        this.communityKey = communityKey;
        this.communityName = communityName;
        this.description = description;
        this.discussionKey = discussionKey;
        this.libraryKey = libraryKey;
        this.memberCount = memberCount;
    }

    //endregion

    //region Getters

    public String getCommunityKey() {
        return communityKey;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getDescription() {
        return description;
    }

    public String getDiscussionKey() {
        return discussionKey;
    }

    public String getLibraryKey() {
        return libraryKey;
    }

    public int getMemberCount() {
        return memberCount;
    }

    //endregion

    //region Comparator

    /**
     * Display order: by community name, ignoring case; a null name sorts as "".
     */
    public static class Comparator implements java.util.Comparator<Community> {
        @Override
        public int compare(Community a, Community b) {
            String nameA = a.communityName != null ? a.communityName : "";
            String nameB = b.communityName != null ? b.communityName : "";
            return nameA.compareToIgnoreCase(nameB);
        }
    }

    //endregion

    //region Fields

    private final String communityKey;
    private final String communityName;
    private final String description;
    private final String discussionKey;
    private final String libraryKey;
    private final int memberCount;

    //endregion
}
