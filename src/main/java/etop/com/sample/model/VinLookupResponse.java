/*
 * Response of a VIN look-up: a list of vehicle results, an info block with a success flag,
 * messages and quota, and an extra block carrying the model year.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VinLookupResponse {
    @SerializedName("Result")
    public ArrayList<VehicleResult> result;
    @SerializedName("Info")
    public LookupInfo info;

    public class VehicleResult {
        /**
         * Several Java names differ from their keys: "Brand" binds make, "Models" binds model and
         * "TransmissionType" binds transmission.
         */
        @SerializedName("Manufacturers")
        public String manufacturer;
        @SerializedName("Brand")
        public String make;
        @SerializedName("Displacement")
        public String Displacement;
        @SerializedName("Models")
        public String model;
        @SerializedName("VinYear")
        public String VinYear;
        @SerializedName("TransmissionType")
        public String transmission;
    }

    public class LookupInfo {
        /**
         * Stays false when "Success" is absent. "Desc" and "Error" bind message and errorMessage.
         */
        @SerializedName("Success")
        public boolean success;
        @SerializedName("Desc")
        public String message;
        @SerializedName("Error")
        public String errorMessage;
        @SerializedName("Power")
        public String Power;
        @SerializedName("Details")
        public String Details;
        /** The day's look-ups as "used/allowed". */
        @SerializedName("Count")
        public String count;
    }

    /**
     * The model year also appears in each result as VinYear; this one comes from the separate
     * "Additional" object.
     */
    @SerializedName("Additional")
    public VinYearInfo additional;
    public class VinYearInfo {
        @SerializedName("VinYear")
        public String modelYear;
    }
}
