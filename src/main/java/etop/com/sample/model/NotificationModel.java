/*
 * Response carrying a status code, a message, a list of Message2 entries bound from "data" and a
 * DeltaData object from "deltaData". toString prints all four, the list element by element through
 * each element's own toString.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationModel {
    @SerializedName("statuscode")
    public int statuscode;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public ArrayList<Message2> aryMessage;
    @SerializedName("deltaData")
    public DeltaData deltaData;

    @Override
    public String toString() {
        return "NotificationModel{" +
                "statuscode=" + statuscode +
                ", msg='" + msg + '\'' +
                ", aryMessage=" + aryMessage +
                ", deltaData=" + deltaData +
                '}';
    }
}
