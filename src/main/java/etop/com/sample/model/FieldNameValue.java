/*
 * A single name and value pair bound from "fieldName" and "fieldValue", both strings.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class FieldNameValue {
    @SerializedName("fieldName")
    public String fieldName;
    @SerializedName("fieldValue")
    public String fieldValue;
}
