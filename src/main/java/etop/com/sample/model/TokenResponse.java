/*
 * Binds a token endpoint reply: access, refresh and id tokens, their lifetimes, the token type and
 * the session state. Every field is a String, so numeric lifetimes arrive as text.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {


    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("expires_in")
    public String expiresIn;
    @SerializedName("refresh_expires_in")
    public String refreshExpiresIn;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("token_type")
    public String tokenType;
    @SerializedName("id_token")
    public String idToken;
    @SerializedName("session_state")
    public String sessionState;


}
