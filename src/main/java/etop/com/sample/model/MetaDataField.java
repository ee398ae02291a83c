/*
 * Describes one metadata field as read from JSON: its name and value, its position, option and
 * line numbers, visibility and delete flags, and a list of choices read from aryOption.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MetaDataField {

    @SerializedName("fieldName")
    public String fieldName;
    @SerializedName("fieldValue")
    public String fieldValue;
    @SerializedName("position")
    public int position;
    @SerializedName("option")
    public int option;
    @SerializedName("line")
    public int line;
    /**
     * isVisible and isDelete are ints rather than booleans, so callers compare them to numbers,
     * and a missing key gives 0.
     */
    @SerializedName("isVisible")
    public int isVisible;
    @SerializedName("isDelete")
    public int isDelete;
    @SerializedName("aryOption")
    public ArrayList<String> options;

    public boolean selected;


    /**
     * The output leaves out isDelete.
     */
    @Override
    public String toString() {
        return "MetaDataFieldModel{" +
                "fieldName='" + fieldName + '\'' +
                ", fieldValue='" + fieldValue + '\'' +
                ", position=" + position +
                ", option=" + option +
                ", line=" + line +
                ", isVisible=" + isVisible +
                ", aryOption=" + options +
                ", isSelected=" + selected +
                '}';
    }

}
