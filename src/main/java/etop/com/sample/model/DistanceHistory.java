/*
 * Reads four distance strings keyed by how recent they are; ServiceInfo embeds it under the
 * "volume after refueling" key.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class DistanceHistory {

    /**
     * Bound to "last distance" despite its field name.
     */
    @SerializedName("last distance")
    public String recentFillMileage;
    @SerializedName("penultimate distance")
    public String penultimateDistance;
    @SerializedName("third to last distance")
    public String thirdToLastDistance;
    @SerializedName("fourth to last distance")
    public String fourthToLastDistance;

}
