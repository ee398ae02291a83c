/*
 * A key with up to two string values, and a line count that stays 0 when "line_count" is absent.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class KeyValue {
    @SerializedName("key")
    public String key;
    @SerializedName("value")
    public String value;
    @SerializedName("value2")
    public String value2;
    @SerializedName("line_count")
    public int lineCount;
}
