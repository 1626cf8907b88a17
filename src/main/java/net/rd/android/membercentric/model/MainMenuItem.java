package net.rd.android.membercentric.model;

/**
 * A row of the navigation drawer, or a menu entry from the tenant catalog. data carries a row's
 * payload (announcement type keys, a Feed, a MyOrg) and may be null.
 */
public class MainMenuItem {

    //region Constructors

    /**
     * Constructor
     */
    public MainMenuItem(String id, String label, int iconResource) {
        this(id, label, null, iconResource);
    }

    /**
     * Constructor
     */
    public MainMenuItem(String id, String label, Object data, int iconResource) {
        this.id = id;
        this.label = label;
        this.data = data;
        this.iconResource = iconResource;
    }

    //endregion

    //region Getters

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Object getData() {
        return data;
    }

    public int getIconResource() {
        return iconResource;
    }

    //endregion

    //region Fields

    private String id;
    private String label;
    private Object data;
    private int iconResource;

    //endregion
}
