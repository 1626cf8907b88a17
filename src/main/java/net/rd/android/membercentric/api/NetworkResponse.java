package net.rd.android.membercentric.api;

/**
 * Result of a NetworkManager call: a success flag, an optional message for the user and optional
 * data (raw JSON text, a model object or a list of them, depending on the call).
 */
public class NetworkResponse {

    //region Fields

    public final boolean success;
    public final String message;
    public final Object data;

    //endregion

    //region Constructors

    public NetworkResponse(boolean success) {
        this(success, null, null);
    }

    public NetworkResponse(boolean success, String message) {
        this(success, message, null);
    }

    public NetworkResponse(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    //endregion
}
