package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MileageMessageResponse {

    /**
     * The Java names differ from the other responses, but the keys are the same statuscode and
     * msg.
     */
    @SerializedName("statuscode")
    public int reqStatusCode;
    @SerializedName("msg")
    public String reqMessageDescription;
    @SerializedName("data")
    public ArrayList<MileageReportData> data;

    @Override
    public String toString() {
        return "MileageMessageModel{" +
                "statuscode=" + reqStatusCode +
                ", msg='" + reqMessageDescription + '\'' +
                ", aryMileageReport=" + data +
                '}';
    }
}
