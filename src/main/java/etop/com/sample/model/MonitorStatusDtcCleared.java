/*
 * Holds the status of five emission monitors as strings: EGR, oxygen sensor heater, oxygen sensor,
 * evaporative system and catalyst. GeneralInfo uses it for both the since-cleared block and the
 * this-drive-cycle block, so each block must carry these keys to be filled.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class MonitorStatusDtcCleared {
    @SerializedName("Exhaust Gas Recirculation (EGR) System")
    public String egrSystem;
    @SerializedName("Oxygen Sensor Heater")
    public String oxygenSensorHeater;
    @SerializedName("Oxygen Sensor")
    public String oxygenSensor;
    @SerializedName("Evaporative System")
    public String evaporativeSystem;
    @SerializedName("Catalyst")
    public String catalyst;

    @Override
    public String toString() {
        return "MonitorStatusDTCCleared{" +
                "EGRSystem='" + egrSystem + '\'' +
                ", oxygenSensorHeater='" + oxygenSensorHeater + '\'' +
                ", oxygenSensor='" + oxygenSensor + '\'' +
                ", evaporativeSystem='" + evaporativeSystem + '\'' +
                ", catalyst='" + catalyst + '\'' +
                '}';
    }
}
