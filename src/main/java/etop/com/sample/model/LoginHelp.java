/*
 * Binds a user name and the boolean is_help flag; a missing flag reads as false.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class LoginHelp {

    @SerializedName("user_name")
    public String userName;

    @SerializedName("is_help")
    public boolean helpEnabled;

    @Override
    public String toString() {
        return "LoginHelpModel{" +
                "UserName='" + userName + '\'' +
                ", isHelp=" + helpEnabled +
                '}';
    }
}
