package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class ServiceInfo{

    @SerializedName("Number of service")
    public String serviceCount;
    @SerializedName("Mileage value of service")
    public String mileageService;
    @SerializedName("Distance driven since prior service")
    public String distanceSinceService;
    @SerializedName("number of frontal crashes")
    public String frontalCrashes;
    @SerializedName("number of side crashes driver side")
    public String driverSideCrashes;
    @SerializedName("number of side crashes front pass side")
    public String frontPassSideCrashes;
    @SerializedName("number of rear crashes")
    public String rearCrashes;
    @SerializedName("number of rollover crashes")
    public String rolloverCrashes;
    /**
     * This key holds a nested object, not text; a plain string or number there makes the whole
     * parse fail.
     */
    @SerializedName("volume after refueling")
    public DistanceHistory refuelVolume;



    /**
     * Only the service count and mileage appear in this text; the crash counts and refuel volumes
     * do not.
     */
    @Override
    public String toString() {
        return "Infos{" +
                "noOfService='" + serviceCount + '\'' +
                ", mileageService='" + mileageService + '\'' +
                 '}';
    }
}
