/*
 * Holds one system's mileage reading: the system name and its translation, the mileage and unit as
 * strings, and two int status values.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class MileageSystem {

    @SerializedName("system")
    public String system;
    @SerializedName ("system_translate")
    public String systemTranslate;
    @SerializedName("mileage")
    public String mileage;
    @SerializedName("unit")
    public String unit;
    @SerializedName("status")
    public int status;
    @SerializedName("status_code")
    public int statusCode;

    /**
     * Quotes status in its output even though it is an int, so 0 prints as status='0'.
     */
    @Override
    public String toString() {
        return "MileageSystem{" +
                "system='" + system + '\'' +
                ", system_translate='" + systemTranslate + '\'' +
                ", mileage='" + mileage + '\'' +
                ", unit='" + unit + '\'' +
                ", status='" + status + '\'' +
                ", status_code=" + statusCode +
                '}';
    }
}
