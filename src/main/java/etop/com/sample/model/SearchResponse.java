/*
 * Search result envelope with a count, a message, the criteria used and a list of results. Each
 * result holds a variable and its value, with their ids, all as strings.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResponse {
    /**
     * Count is an int, so it reads 0 when the key is missing.
     */
    @SerializedName("Count")
    public int Count;
    @SerializedName("Message")
    public String Message;
    @SerializedName("SearchCriteria")
    public String SearchCriteria;
    @SerializedName("Results")
    public ArrayList<SearchResult> results;

    public class SearchResult {
        @SerializedName("Value")
        public String value;
        @SerializedName("ValueId")
        public String ValueId;
        @SerializedName("Variable")
        public String variable;
        @SerializedName("VariableId")
        public String VariableId;
    }
}
