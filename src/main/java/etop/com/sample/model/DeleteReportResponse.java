/*
 * Reads a reply that carries only a status code and a message, with no data payload; toString
 * prints both under their JSON keys.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class DeleteReportResponse {

    @SerializedName("statuscode")
    public int statusCode;
    @SerializedName("msg")
    public String msg;


    @Override
    public String toString() {
        return "DeleteReportModel{" +
                "statuscode=" + statusCode +
                ", msg='" + msg + '\'' +
                '}';
    }
}
