package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "EFF" section of TeslaData. Keys like "Battery power" recur in other sections, and each is
 * bound through its own class.
 */
public class EfficiencyData {
    @SerializedName("DC-DC efficiency")
    public String dcDcEfficiency;
    @SerializedName("Battery power")
    public String batteryPower;
    @SerializedName("Thermal controller 400V")
    public String thermalController400V;
    @SerializedName("Thermal controller 12V")
    public String thermalController12V;
    @SerializedName("Thermal controller")
   public String thermalController;
    @SerializedName("12V systems")
    public String x12VSystems;
}
