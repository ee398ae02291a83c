package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "General Info" section of TeslaData. Keys start with capitals, and Gson matches them
 * case-sensitively.
 */
public class VehicleInfo {
    @SerializedName("Manufacturer")
    public String manufacturer;
    @SerializedName("VIN")
    public String vin;
    @SerializedName("Model")
    public String model;
    @SerializedName("Motor/Drive Unit")
    public String motor_drive_unit;
    @SerializedName("Year")
    public String year;
}
