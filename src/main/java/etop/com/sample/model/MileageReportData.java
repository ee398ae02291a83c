/*
 * Holds one report entry: id, crc32_vin_number, title, modified date and final status strings,
 * plus nested mileage and diagnostic objects and one more nested object read from its own key.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class MileageReportData {

    @SerializedName("id")
    public String   reportId;
    @SerializedName("crc32_vin_number")
    public String   crc32VinNumber;
    @SerializedName("messageTitle")
    public String   messageTitle;
    @SerializedName("modifiedDate")
    public String   modifiedDate;
    /**
     * Parsed with MileageData's bindings; null when the reply has no "mileage_report" key.
     */
    @SerializedName("mileage_report")
    public MileageData mileageReport;
    @SerializedName("diagnostic_report")
    public DiagnosticData diagnosticReport;
    @SerializedName("final_status")
    public String   finalStatus;
    @SerializedName("tesla")
    public TeslaData teslaData;
    /** The mileage table's dummy column, kept with the stored report; not part of the server's reply. */
    public transient String dummy;

    /**
     * Prints the two nested reports through their own toString but leaves out the third nested
     * object and dummy.
     */
    @Override
    public String toString() {
        return "MileageReportData{" +
                "id='" + reportId + '\'' +
                ", crc32_vin_number='" + crc32VinNumber + '\'' +
                ", messageTitle='" + messageTitle + '\'' +
                ", modifiedDate='" + modifiedDate + '\'' +
                ", mileageReport=" + mileageReport +
                ", diagnosticReport=" + diagnosticReport +
                ", final_status='" + finalStatus + '\'' +
                '}';
    }
}
