/*
 * Holds one flat JSON object of battery, DC-DC, BMS and cell readings, each read by Gson into a
 * String so values keep whatever units or formatting the reply sent. The JSON keys contain spaces
 * and slashes, so every field relies on its @SerializedName: renaming a Java field is harmless,
 * but editing an annotation string breaks the mapping.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class BatteryParams {

    @SerializedName("Battery voltage")
    public String batteryVoltage;
    @SerializedName("DC-DC current")
    public String dcDcCurrent;
    @SerializedName("DC-DC voltage")
    public String dcDcVoltage;
    @SerializedName("DC-DC coolant inlet")
    public String dcDcCoolantInlet;
    @SerializedName("DC-DC input power")
    public String dcDcInputPower;
    @SerializedName("DC-DC output power")
    public String dcDcOutputPower;

    /**
     * A key missing from the reply leaves its field null, and reply keys with no matching field
     * are ignored.
     */
    @SerializedName("BMS max discharge")
    public String bmsMaxDischarge;
    @SerializedName("BMS max charge")
    public String bmsMaxCharge;
    @SerializedName("Series/Parallel")
    public String seriesParallel;
    @SerializedName("Refrigerant temp")
    public String refrigerantTemp;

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
