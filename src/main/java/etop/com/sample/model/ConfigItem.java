/*
 * Describes one configuration entry parsed from JSON: its category, item_title and name, its
 * off_set and size, its default, min and max values, and two generic slots.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class ConfigItem {

    @SerializedName("category")
    public String category;
    @SerializedName("item_title")
    public String itemTitle;
    @SerializedName("name")
    public String name;
    /**
     * Offset, size and the three value limits are all Strings, so any numeric use requires parsing
     * them first, and a missing key leaves null rather than 0.
     */
    @SerializedName("off_set")
    public String offSet;
    @SerializedName("size")
    public String size;
    @SerializedName("default_value")
    public String defaultValue;
    @SerializedName("min_value")
    public String minValue;
    @SerializedName("max_value")
    public String maxValue;
    @SerializedName("field_1")
    public String field1;
    @SerializedName("field_2")
    public String field2;


    @Override
    public String toString() {
        return "ConfigModel{" +
                "category='" + category + '\'' +
                ", item_title='" + itemTitle + '\'' +
                ", name='" + name + '\'' +
                ", off_set='" + offSet + '\'' +
                ", size='" + size + '\'' +
                ", default_value='" + defaultValue + '\'' +
                ", min_value='" + minValue + '\'' +
                ", max_value='" + maxValue + '\'' +
                ", field_1='" + field1 + '\'' +
                ", field_2='" + field2 + '\'' +
                '}';
    }
}
