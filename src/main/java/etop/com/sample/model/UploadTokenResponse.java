/*
 * Reads a status code, a message and a nested object holding two strings, uploadToken and token.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class UploadTokenResponse {

    @SerializedName("statuscode")
    public int statusCode;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public TokenData data;

    public class TokenData {

        @SerializedName("uploadToken")
        public String uploadToken;

        /**
         * Read from the key "token".
         */
        @SerializedName("token")
        public String accessToken;
    }
}
