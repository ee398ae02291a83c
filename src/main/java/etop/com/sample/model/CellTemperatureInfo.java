/*
 * Reads only the eight cell temperature and cell value keys from a JSON object; BatteryParams and
 * VehicleStatus declare the same keys, so one reply object can be parsed into any of the three.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class CellTemperatureInfo {


    @SerializedName("Cell temp min")
    public String cellTempMin;
    @SerializedName("Cell temp avg")
    public String cellTempAvg;
    @SerializedName("Cell temp max")
    public String cellTempMax;
    @SerializedName("Cell temp diff")
    public String cellTempDiff;
    @SerializedName("Cell min")
    public String cellMin;
    @SerializedName("Cell avg")
    public String cellAvg;
    @SerializedName("Cell max")
    public String cellMax;
    @SerializedName("Cell diff")
    public String cellDiff;


}
