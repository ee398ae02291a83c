/*
 * Gson target for one diagnostic report: identity fields, general vehicle info, mileage entries,
 * and the modules split into those with and without trouble codes. Keys are matched exactly as
 * written, spaces and capitals included. Any key absent from the payload leaves its field null.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DiagnosticData {
    @SerializedName("id")
    public String diagnosticId;
    @SerializedName("Fileinfo")
    public String fileInfo;
    @SerializedName("version")
    public String version;
    @SerializedName("Gerneral Info")
    public ArrayList<GeneralInfo> generalInfo;

    @SerializedName("Mileage")
    public ArrayList<MileageInfo> aryMileage;
    @SerializedName("Module With DTCs")
    public ModuleWithDtc moduleWithDtcs;
    @SerializedName("Module Without DTCs")
    public ModuleWithoutDtc moduleWithoutDtcs;
    /**
     * The module count arrives as text; nothing here converts it to a number.
     */
    @SerializedName("Total Number Module Controler")
    public String TotalNumberModuleControler;
    @SerializedName("crc32_vin_number")
    public String crc32VinNumber;
    /** Any fault, system or sensor readings of the report; the report pull only checks whether they came. */
    @SerializedName("Fault Data")
    public Object faultData;
    @SerializedName("System Data")
    public Object systemData;
    @SerializedName("Sensor Data")
    public Object sensorData;
    /**
     * Prints the id, file info, version, general info, mileage and both module groups. The VIN
     * checksum and the fault, system and sensor data are left out.
     */
    @Override
    public String toString() {
        return "DiagnosticData{" +
                "id='" + diagnosticId + '\'' +
                ", Fileinfo='" + fileInfo + '\'' +
                ", version='" + version + '\'' +
                ", aryGerneralInfo=" + generalInfo +
                ", aryMileage=" + aryMileage +
                ", moduleWithDTC=" + moduleWithDtcs +
                ", moduleWithoutDTC=" + moduleWithoutDtcs +
                ", TotalNumberModuleControler='" + TotalNumberModuleControler + '\'' +
                '}';
    }
}
