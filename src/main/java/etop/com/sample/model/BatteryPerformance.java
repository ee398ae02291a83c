/*
 * Binds the "PERF" section of a TeslaData report, keeping cell temperature, voltage and power as
 * unparsed strings.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class BatteryPerformance {
    @SerializedName("Cell temp avg")
    public String cellTempAvg;
    @SerializedName("Battery voltage")
    public String batteryVoltage;
    @SerializedName("Battery power")
    public String batteryPower;
}
