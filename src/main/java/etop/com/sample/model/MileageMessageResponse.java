/*
 * Wraps a reply of status code, message and a list of MileageReportData; toString prints the list
 * through each entry's own toString.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MileageMessageResponse {

    @SerializedName("statuscode")
    public int statusCode;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public ArrayList<MileageReportData> data;

    @Override
    public String toString() {
        return "MileageMessageModel{" +
                "statuscode=" + statusCode +
                ", msg='" + msg + '\'' +
                ", aryMileageReport=" + data +
                '}';
    }
}
