/*
 * Carries one CAN frame record parsed by Gson: timestamp, type, comment, id, the dlc value and the
 * data entries as strings.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CanFrame {

    @SerializedName("timestamp")
    public String timestamp;
    @SerializedName("type")
    public String type;
    @SerializedName("comment")
    public String comment;
    @SerializedName("id")
    public String frameId;
    /**
     * Parsed as an int, so a missing key leaves 0.
     */
    @SerializedName("dlc")
    public int dlc;
    @SerializedName("data")
    public ArrayList<String> data;


    /**
     * Labels its output TrafficModel and prints data as aryData, so log lines do not carry the
     * class name.
     */
    @Override
    public String toString() {
        return "TrafficModel{" +
                "timestamp='" + timestamp + '\'' +
                ", type='" + type + '\'' +
                ", comment='" + comment + '\'' +
                ", id='" + frameId + '\'' +
                ", dlc=" + dlc +
                ", aryData=" + data +
                '}';
    }
}
