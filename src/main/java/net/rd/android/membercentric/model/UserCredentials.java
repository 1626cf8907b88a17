package net.rd.android.membercentric.model;

/**
 * Username and password for a password sign-in.
 */
public class UserCredentials {

    //region Constructor

    public UserCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    //endregion

    //region Getters

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Valid when both username and password are non-empty.
     */
    public boolean isValid() {
        return username != null && !username.isEmpty() && password != null && !password.isEmpty();
    }

    //endregion

    //region Fields

    private final String username;
    private final String password;

    //endregion
}
