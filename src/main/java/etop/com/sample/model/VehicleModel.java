/*
 * Binds brand, model and condition strings and an int year; a missing year reads as 0.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class VehicleModel {

    @SerializedName("brand")
    public String brand;
    @SerializedName("model")
    public String model;
    @SerializedName("year")
    public int year;
    @SerializedName("condition")
    public String condition;


}
