/*
 * Maps one scan record from JSON to an int id, three date strings, thirty-six generic text slots
 * and five image strings, all bound through @SerializedName. The record also has a selected flag
 * with no annotation; Gson binds it by its Java name, so it is read from and written to a
 * "selected" key. toString prints every field under its JSON key, giving a log line that can be
 * matched back to the raw reply.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class CarDetails {

    /**
     * An int, so a missing "id" key leaves 0, and a non-numeric value makes Gson throw a
     * JsonSyntaxException while parsing the whole record.
     */
    @SerializedName("id")
    public int itemId;
    /**
     * The three dates are kept as the raw strings from the reply; no format is checked or
     * converted here.
     */
    @SerializedName("scan_date")
    public String scanDate;
    @SerializedName("created_date")
    public String createdDate;
    @SerializedName("last_scan_date")
    public String lastScanDate;
    @SerializedName("field_1")
    public String field1;
    @SerializedName("field_2")
    public String field2;
    @SerializedName("field_3")
    public String field3;
    @SerializedName("field_4")
    public String field4;
    @SerializedName("field_5")
    public String field5;
    @SerializedName("field_6")
    public String field6;
    @SerializedName("field_7")
    public String field7;
    @SerializedName("field_8")
    public String field8;
    @SerializedName("field_9")
    public String field9;
    @SerializedName("field_10")
    public String field10;
    @SerializedName("field_11")
    public String field11;
    @SerializedName("field_12")
    public String field12;
    @SerializedName("field_13")
    public String field13;
    @SerializedName("field_14")
    public String field14;
    @SerializedName("field_15")
    public String field15;
    @SerializedName("field_16")
    public String field16;
    @SerializedName("field_17")
    public String field17;
    @SerializedName("field_18")
    public String field18;
    @SerializedName("field_19")
    public String field19;
    @SerializedName("field_20")
    public String field20;
    @SerializedName("field_21")
    public String field21;
    @SerializedName("field_22")
    public String field22;
    @SerializedName("field_23")
    public String field23;
    @SerializedName("field_24")
    public String field24;
    @SerializedName("field_25")
    public String field25;
    @SerializedName("field_26")
    public String field26;
    @SerializedName("field_27")
    public String field27;
    @SerializedName("field_28")
    public String field28;
    @SerializedName("field_29")
    public String field29;
    @SerializedName("field_30")
    public String field30;
    @SerializedName("field_31")
    public String field31;
    @SerializedName("field_32")
    public String field32;
    @SerializedName("field_33")
    public String field33;
    @SerializedName("field_34")
    public String field34;
    @SerializedName("field_35")
    public String field35;
    @SerializedName("field_36")
    public String field36;
    /**
     * The image slots image_1 to image_5 follow the same pattern as the generic fields: plain
     * strings, null when absent.
     */
    @SerializedName("image_1")
    public String image1;
    @SerializedName("image_2")
    public String image2;
    @SerializedName("image_3")
    public String image3;
    @SerializedName("image_4")
    public String image4;
    @SerializedName("image_5")
    public String image5;

    /**
     * Starts false on each parsed instance unless the JSON carries a "selected" key; because it is
     * neither transient nor annotated, serializing the object with Gson writes it out too.
     */
    public boolean selected;

    /**
     * Builds one long string labelled CarDetailsModel, quoting each String field so a null shows
     * as 'null' and an empty value as ''; the flag appears as isSelected.
     */
    @Override
    public String toString() {
        return "CarDetailsModel{" +
                "id=" + itemId +
                ", scan_date='" + scanDate + '\'' +
                ", created_date='" + createdDate + '\'' +
                ", last_scan_date='" + lastScanDate + '\'' +
                ", field_1='" + field1 + '\'' +
                ", field_2='" + field2 + '\'' +
                ", field_3='" + field3 + '\'' +
                ", field_4='" + field4 + '\'' +
                ", field_5='" + field5 + '\'' +
                ", field_6='" + field6 + '\'' +
                ", field_7='" + field7 + '\'' +
                ", field_8='" + field8 + '\'' +
                ", field_9='" + field9 + '\'' +
                ", field_10='" + field10 + '\'' +
                ", field_11='" + field11 + '\'' +
                ", field_12='" + field12 + '\'' +
                ", field_13='" + field13 + '\'' +
                ", field_14='" + field14 + '\'' +
                ", field_15='" + field15 + '\'' +
                ", field_16='" + field16 + '\'' +
                ", field_17='" + field17 + '\'' +
                ", field_18='" + field18 + '\'' +
                ", field_19='" + field19 + '\'' +
                ", field_20='" + field20 + '\'' +
                ", field_21='" + field21 + '\'' +
                ", field_22='" + field22 + '\'' +
                ", field_23='" + field23 + '\'' +
                ", field_24='" + field24 + '\'' +
                ", field_25='" + field25 + '\'' +
                ", field_26='" + field26 + '\'' +
                ", field_27='" + field27 + '\'' +
                ", field_28='" + field28 + '\'' +
                ", field_29='" + field29 + '\'' +
                ", field_30='" + field30 + '\'' +
                ", field_31='" + field31 + '\'' +
                ", field_32='" + field32 + '\'' +
                ", field_33='" + field33 + '\'' +
                ", field_34='" + field34 + '\'' +
                ", field_35='" + field35 + '\'' +
                ", field_36='" + field36 + '\'' +
                ", image_1='" + image1 + '\'' +
                ", image_2='" + image2 + '\'' +
                ", image_3='" + image3 + '\'' +
                ", image_4='" + image4 + '\'' +
                ", image_5='" + image5 + '\'' +
                ", isSelected=" + selected +
                '}';
    }
}
