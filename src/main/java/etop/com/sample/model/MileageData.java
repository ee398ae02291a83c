/*
 * Holds one mileage report from JSON: vehicle and pricing details as strings, a list of
 * MileageSystem readings, and status strings. It is the value of the "mileage_report" key in
 * MileageReportData, and its toString nests the toString of each MileageSystem in the list.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MileageData {

    @SerializedName("manufacturers")
    public String manufacturers;
    @SerializedName("zip_file")
    public String zipFile;
    /**
     * The field named result reads the "Mileage_status" key; the capital M in the key must be
     * kept, because Gson matches keys by case.
     */
    @SerializedName("Mileage_status")
    public String result;
    /**
     * Stored as a string exactly as sent; MileageReportData reads the same key separately at its
     * own level.
     */
    @SerializedName("crc32_vin_number")
    public String crc32VinNumber;
    @SerializedName("purchasing_price")
    public String purchasingPrice;
    @SerializedName("durable_years")
    public String durableYears;
    @SerializedName("dashboard_mileage")
    public String dashboardMileage;
    @SerializedName("car_model")
    public String carModel;
    @SerializedName("price_loss")
    public String priceLoss;
    @SerializedName("brand")
    public String brand;
    @SerializedName("id")
    public String dataId;
    /**
     * Null when the reply lacks "mileageSystem", in which case toString prints
     * aryMileageSystem=null.
     */
    @SerializedName("mileageSystem")
    public ArrayList<MileageSystem> mileageSystems;
    @SerializedName("final_status")
    public String finalStatus;
    @SerializedName("modifiedDate")
    public String modifiedDate;


    @Override
    public String toString() {
        return "MileageData{" +
                "manufacturers='" + manufacturers + '\'' +
                ", zip_file='" + zipFile + '\'' +
                ", Mileage_status='" + result + '\'' +
                ", crc32_vin_number='" + crc32VinNumber + '\'' +
                ", purchasing_price='" + purchasingPrice + '\'' +
                ", durable_years='" + durableYears + '\'' +
                ", dashboard_mileage='" + dashboardMileage + '\'' +
                ", car_model='" + carModel + '\'' +
                ", price_loss='" + priceLoss + '\'' +
                ", brand='" + brand + '\'' +
                ", id='" + dataId + '\'' +
                ", aryMileageSystem=" + mileageSystems +
                ", final_status='" + finalStatus + '\'' +
                ", modifiedDate='" + modifiedDate + '\'' +
                '}';
    }
}
