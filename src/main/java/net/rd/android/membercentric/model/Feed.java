package net.rd.android.membercentric.model;

/**
 * A news feed offered by an organization; type is "twitter" or "rss".
 */
public class Feed {

    //region Constructor

    /**
     * Constructor
     */
    public Feed(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    //endregion

    //region Getters

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    //endregion

    //region Fields

    private String type;
    private String name;
    private String url;

    //endregion
}
