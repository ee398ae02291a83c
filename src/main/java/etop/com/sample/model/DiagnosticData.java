package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One diagnostic report as Gson binds it. Any key absent from the JSON leaves its field null.
 */
public class DiagnosticData {
    @SerializedName("id")
    public String id;
    @SerializedName("Fileinfo")
    public String Fileinfo;
    @SerializedName("version")
    public String version;
    /**
     * The key must match the incoming JSON exactly as it is spelled, or this list stays null.
     */
    @SerializedName("Gerneral Info")
    public ArrayList<GeneralInfo> aryGerneralInfo;

    @SerializedName("Mileage")
    public ArrayList<MileageInfo> aryMileage;
    @SerializedName("Module With DTCs")
    public ModuleWithDtc moduleWithDTC;
    @SerializedName("Module Without DTCs")
    public ModuleWithoutDtc moduleWithoutDTC;
    @SerializedName("Total Number Module Controler")
    public String TotalNumberModuleControler;
    /**
     * A single string here, while PushModel binds the same key to a list.
     */
    @SerializedName("crc32_vin_number")
    public String crc32_vin_number;
    /**
     * crc32_vin_number is left out of this text.
     */
    @Override
    public String toString() {
        return "DiagnosticData{" +
                "id='" + id + '\'' +
                ", Fileinfo='" + Fileinfo + '\'' +
                ", version='" + version + '\'' +
                ", aryGerneralInfo=" + aryGerneralInfo +
                ", aryMileage=" + aryMileage +
                ", moduleWithDTC=" + moduleWithDTC +
                ", moduleWithoutDTC=" + moduleWithoutDTC +
                ", TotalNumberModuleControler='" + TotalNumberModuleControler + '\'' +
                '}';
    }
}
