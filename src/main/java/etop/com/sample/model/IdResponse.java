/*
 * Reads a status code, a message and a nested object whose only key is an id string.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class IdResponse {

    @SerializedName("statuscode")
    public int statusCode;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public IdData data;


    public class IdData {

        @SerializedName("id")
        public String dataId;
    }
}
