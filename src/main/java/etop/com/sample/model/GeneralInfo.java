/*
 * Binds one general-information entry of a diagnostic report: the module it came from, the VIN,
 * misfire status, two monitor-status blocks, and distance, warm-up and run-time counters. All
 * counters stay strings, so no parsing or unit conversion happens here.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class GeneralInfo {
    @SerializedName("module")
    public Module module;
    @SerializedName("VIN")
    public String VIN;
    @SerializedName("Misfire")
    public String Misfire;
    /**
     * This field and the next both use MonitorStatusDtcCleared. The since-cleared and
     * this-drive-cycle readings therefore share the same five monitor keys.
     */
    @SerializedName("Monitor status since DTCs cleared")
    public MonitorStatusDtcCleared monitorStatusDtcCleared;
    @SerializedName("Monitor status this drive cycle")
    public MonitorStatusDtcCleared monitorStatusThisDriveCycle;
    @SerializedName("Distance traveled while Malfunction Idicator Light is activated (Km)")
    public String distanceTraveledMil;
    @SerializedName("Number of warm-ups since DTCs cleared")
    public String numberOfWarmUps;

    @SerializedName("Distance traveled since codes cleared (Km)")
    public String distanceTraveledSinceCodesCleared;
    @SerializedName("Time run with Malfunction Idicator Light on (Minutes)")
    public String timeRunWithMil;

    /**
     * Prints every field; the nested module shows only its name.
     */
    @Override
    public String toString() {
        return "GerneralInfo{" +
                "module=" + module +
                ", VIN='" + VIN + '\'' +
                ", Misfire='" + Misfire + '\'' +
                ", monitorStatusDTCCleared=" + monitorStatusDtcCleared +
                ", monitorStatusThisDriveCycle=" + monitorStatusThisDriveCycle +
                ", DistanceTraveled='" + distanceTraveledMil + '\'' +
                ", NumberOfWarmUps='" + numberOfWarmUps + '\'' +
                ", DistanceTraveledCode='" + distanceTraveledSinceCodesCleared + '\'' +
                ", TimeRunWithMalfunction='" + timeRunWithMil + '\'' +
                '}';
    }

    /**
     * Maps "name" to key and "addr" to value; toString shows only the name.
     */
    public class Module {
        @SerializedName("name")
        public String key;
        @SerializedName("addr")
        public String value;

        @Override
        public String toString() {
            return "Module{" +
                    "name='" + key + '\'' +
                    '}';
        }
    }

}
