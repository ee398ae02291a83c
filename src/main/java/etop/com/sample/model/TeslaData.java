/*
 * Root Gson target for a Tesla report: file info and version strings plus one object per section
 * key, from "General Info" to "ALL". A section missing from the payload leaves its field null
 * while the others still bind.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class TeslaData {
    @SerializedName("Fileinfo")
    public String fileinfo;
    @SerializedName("version")
    public String version;
    @SerializedName("General Info")
    public VehicleInfo vehicleInfo;
    @SerializedName("HVAC")
    public HvacData hvacData;
    @SerializedName("EFF")
    public EfficiencyData eff;
    @SerializedName("BATTERY")
    public BatteryParams batteryParams;
    @SerializedName("BMS")
    public CellTemperatureInfo cellTemperatureInfo;
    @SerializedName("TOTAL")
    public EnergyData energyData;
 @SerializedName("TEMPS")
    public TemperatureData temperatureData;
 @SerializedName("PERF")
    public BatteryPerformance batteryPerformance;
@SerializedName("ALL")
    public VehicleStatus vehicleStatus;
}
