/*
 * Holds one toUsers entry of AddressInfo: type, user name, user type and status as strings. It is
 * filled by parsing and read through getters only.
 */
package cn.rallatra.mforce.logic.message;

public final class ToUser {
    private String type;
    private String userName;
    private String userType;
    private String status;

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public String getStatus() {
        return status;
    }
}
