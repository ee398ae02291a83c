/*
 * Holds name_cn and name_en strings and reads the same last-occurrence mileage key as DtcDetail.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class DtcInfo{

    @SerializedName("name_cn")
    public String nameCn;
    @SerializedName("name_en")
    public String nameEn;
    @SerializedName("Mileage at last occurence (Km)")
    public int mileageAtLastOccurence;

}
