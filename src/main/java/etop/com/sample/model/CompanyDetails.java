/*
 * Holds one company entry of a CompanyResponse list as six strings, with toString printing each
 * under its JSON key.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class CompanyDetails {

    /**
     * A String even for an id: Gson reads a JSON number here as its digits, so both "7" and 7 give
     * "7".
     */
    @SerializedName("id")
    public String companyId;

    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("company")
    public String company;

    @SerializedName("iso_code")
    public String isoCode;

    @Override
    public String toString() {
        return "CompanyDetails{" +
                "id='" + companyId + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", company='" + company + '\'' +
                ", iso_code='" + isoCode + '\'' +
                '}';
    }
}
