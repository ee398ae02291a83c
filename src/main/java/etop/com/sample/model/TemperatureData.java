package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "TEMPS" section of TeslaData. Keys such as "Thermal controller", "Cell temp avg" and
 * "Coolant heater" recur in other sections, but each is read only within its own section object.
 * Every value, pump and heater states included, is kept as text.
 */
public class TemperatureData {
    @SerializedName("Thermal controller")
    public String thermalController;
    @SerializedName("Battery inlet")
    public String batteryInlet;
    @SerializedName("PT inlet")
    public String ptInlet;
    @SerializedName("Cell temp min")
    public String cellTempMin;
    @SerializedName("Cell temp avg")
    public String cellTempAvg;
    @SerializedName("Cell temp max")
    public String cellTempMax;
    @SerializedName("Series/Parallel")
    public String seriesParallel;
    @SerializedName("Battery pump 1")
    public String batteryPump1;
    @SerializedName("Battery pump 2")
    public String batteryPump2;
    @SerializedName("Powertrain pump 1")
    public String powertrainPump1;
    @SerializedName("Powertrain pump 2")
    public String powertrainPump2;
    @SerializedName("Radiator bypass")
    public String radiatorBypass;
    @SerializedName("Chiller bypass")
    public String chillerBypass;
    @SerializedName("Coolant heater")
    public String coolantHeater;
    @SerializedName("PTC air heater")
    public String ptcAirHeater;
    @SerializedName("Refrigerant temp")
    public String refrigerantTemp;

}
