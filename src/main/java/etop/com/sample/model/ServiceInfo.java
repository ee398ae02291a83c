/*
 * Reads service counts and mileages, crash counters and a nested DistanceHistory, all bound to
 * long, space-separated JSON keys.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class ServiceInfo{

    @SerializedName("Number of service")
    public String serviceCount;
    @SerializedName("Mileage value of service")
    public String maintenanceMileage;
    @SerializedName("Distance driven since prior service")
    public String distanceSinceService;
    @SerializedName("number of frontal crashes")
    public String airbagFrontCrashes;
    @SerializedName("number of side crashes driver side")
    public String airbagDriverSideCrashes;
    @SerializedName("number of side crashes front pass side")
    public String airbagFrontPassengerCrashes;
    @SerializedName("number of rear crashes")
    public String airbagRearCrashes;
    @SerializedName("number of rollover crashes")
    public String airbagRolloverCrashes;
    /**
     * The nested object under "volume after refueling" is parsed with DistanceHistory's four keys,
     * and this field is null when that key is absent.
     */
    @SerializedName("volume after refueling")
    public DistanceHistory fuelFill;



    /**
     * Prints only the service count and service mileage; the crash counts and the nested history
     * are left out.
     */
    @Override
    public String toString() {
        return "Infos{" +
                "noOfService='" + serviceCount + '\'' +
                ", mileageService='" + maintenanceMileage + '\'' +
                 '}';
    }
}
