/*
 * An item with an integer position, which defaults to 0 when absent, plus a title and a name.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class PositionedItem {
    @SerializedName("position")
    public int position;
    @SerializedName("title")
    public String title;
    @SerializedName("name")
    public String name;
}
