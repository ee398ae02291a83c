/*
 * A package-private holder for a list of mileage values with their unit, info type, src and
 * manufacture strings.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class MileageInfo{

    /**
     * Each entry becomes a Float, so a JSON value like 123.5 is read as 123.5f, and a null entry
     * in the array stays null in the list.
     */
    @SerializedName("Mileage")
    public ArrayList<Float>     mileageValues;
    @SerializedName("unit")
    public String               unit;
    @SerializedName("info type")
    public String               infoType;
    @SerializedName("src")
    public String               src;
    @SerializedName("manufacture")
    public String               manufacture;

    @Override
    public String toString() {
        return "Mileage{" +
                "aryFoundValue=" + mileageValues +
                ", unit='" + unit + '\'' +
                ", infoType='" + infoType + '\'' +
                ", src='" + src + '\'' +
                ", manufacture='" + manufacture + '\'' +
                '}';
    }
}
