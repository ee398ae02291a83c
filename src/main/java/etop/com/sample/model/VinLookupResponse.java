package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * VinYear can arrive both per vehicle inside "Result" and once under "Additional".
 */
public class VinLookupResponse {
    @SerializedName("Result")
    public ArrayList<VehicleResult> aryResult;
    @SerializedName("Info")
    public LookupInfo lookupInfo;

    public class VehicleResult {
        @SerializedName("Manufacturers")
        public String Manufacturers;
        @SerializedName("Brand")
        public String Brand;
        @SerializedName("Displacement")
        public String Displacement;
        @SerializedName("Models")
        public String Models;
        @SerializedName("VinYear")
        public String VinYear;
        @SerializedName("TransmissionType")
        public String TransmissionType;
    }

    public class LookupInfo {
        /**
         * A boolean, so an absent "Success" reads false, the same as a failed lookup.
         */
        @SerializedName("Success")
        public boolean Success;
        @SerializedName("Desc")
        public String Desc;
        @SerializedName("Error")
        public String Error;
        @SerializedName("Power")
        public String Power;
        @SerializedName("Details")
        public String Details;
    }

    /**
     * Declared after the nested classes. Gson ignores field order, so this placement has no effect
     * on binding.
     */
    @SerializedName("Additional")
    public VinYearInfo vinYearInfo;
    public class VinYearInfo {
        @SerializedName("VinYear")
        public String VinYear;
    }
}
