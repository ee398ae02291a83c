/*
 * Response wrapper with a status code, a message and a data object that carries one id string.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class IdResponse2 {
    @SerializedName("statuscode")
    public int statusCode;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public IdData data;

    public class IdData {
        @SerializedName("id")
        public String id;
    }
}
