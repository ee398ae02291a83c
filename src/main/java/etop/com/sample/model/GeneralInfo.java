package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of DiagnosticData's "Gerneral Info" list. Distances are in km and time in minutes, per
 * the keys, and all are kept as strings.
 */
public class GeneralInfo {
    @SerializedName("module")
    public Module module;
    @SerializedName("VIN")
    public String VIN;
    @SerializedName("Misfire")
    public String Misfire;
    /**
     * Both monitor-status fields share one class, so only the JSON key tells them apart.
     */
    @SerializedName("Monitor status since DTCs cleared")
    public MonitorStatusDtcCleared monitorStatusDTCCleared;
    @SerializedName("Monitor status this drive cycle")
    public MonitorStatusDtcCleared monitorStatusThisDriveCycle;
    /**
     * The key must stay spelled exactly as the payload sends it, "Idicator" included.
     */
    @SerializedName("Distance traveled while Malfunction Idicator Light is activated (Km)")
    public String DistanceTraveled;
    @SerializedName("Number of warm-ups since DTCs cleared")
    public String NumberOfWarmUps;

    @SerializedName("Distance traveled since codes cleared (Km)")
    public String DistanceTraveledCode;
    @SerializedName("Time run with Malfunction Idicator Light on (Minutes)")
    public String TimeRunWithMalfunction;

    @Override
    public String toString() {
        return "GerneralInfo{" +
                "module=" + module +
                ", VIN='" + VIN + '\'' +
                ", Misfire='" + Misfire + '\'' +
                ", monitorStatusDTCCleared=" + monitorStatusDTCCleared +
                ", monitorStatusThisDriveCycle=" + monitorStatusThisDriveCycle +
                ", DistanceTraveled='" + DistanceTraveled + '\'' +
                ", NumberOfWarmUps='" + NumberOfWarmUps + '\'' +
                ", DistanceTraveledCode='" + DistanceTraveledCode + '\'' +
                ", TimeRunWithMalfunction='" + TimeRunWithMalfunction + '\'' +
                '}';
    }

    public class Module {
        @SerializedName("name")
        public String name;
        @SerializedName("addr")
        public String addr;

        /**
         * addr is left out of this text.
         */
        @Override
        public String toString() {
            return "Module{" +
                    "name='" + name + '\'' +
                    '}';
        }
    }

}
