/*
 * Binds one pushed item: its name and message, an attached mileage report or diagnostic report, an
 * id, a modification time kept as text, and delete and display markers.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PushModel implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("message")
    public String message;
    @SerializedName("mileage_report")
    public MileageData mileageData;
    @SerializedName("diagnostic_report")
    public DiagnosticData diagnosticData;
    @SerializedName("modifiedDate")
    public String modifiedDate;
    @SerializedName("id")
    public String pushId;
    /**
     * The delete marker is an int that defaults to 0 when absent, while the display marker is a
     * string.
     */
    @SerializedName("is_delete")
    public int is_delete;
    @SerializedName("is_display")
    public String isDisplay;
    /**
     * A list here, unlike the single string in DiagnosticData. It starts empty, so a payload
     * without the key leaves an empty list.
     */
    @SerializedName("crc32_vin_number")
    public ArrayList<String> crc32VinNumber = new ArrayList<>();

    @Override
    public String toString() {
        return "PushModel{" +
                "is_display='" + isDisplay + '\'' +
                ", name='" + name + '\'' +
                ", message='" + message + '\'' +
                ", crc32_vin_number='" + crc32VinNumber + '\'' +
                ", mileageReport=" + mileageData +
                ", diagnosticReport=" + diagnosticData +
                ", modifiedDate='" + modifiedDate + '\'' +
                ", id='" + pushId + '\'' +
                ", is_delete=" + is_delete +
                '}';
    }
}
