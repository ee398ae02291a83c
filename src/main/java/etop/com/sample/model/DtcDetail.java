/*
 * Holds one entry's priority, frequency, unlearning counter, and the mileage, date and time of its
 * last occurrence.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class DtcDetail {

    @SerializedName("Priority")
    public String priority;
    /**
     * The count field reads the "Frequency" key, and toString labels it frequency.
     */
    @SerializedName("Frequency")
    public int count;
    @SerializedName("Unlearning Counter")
    public String unlearningCounter;
    /**
     * The JSON keys spell occurence with one r, and the annotations must match that exactly; as an
     * int this value becomes 0 when the key is missing.
     */
    @SerializedName("Mileage at last occurence (Km)")
    public int mileageAtLastOccurrence;
    @SerializedName("Date at last occurence")
    public String dateAtLastOccurence;
    @SerializedName("Time at last occurence")
    public String timeAtLastOccurence;


    @Override
    public String toString() {
        return "DTCDetail{" +
                "priority='" + priority + '\'' +
                ", frequency=" + count +
                ", unlearningCounter='" + unlearningCounter + '\'' +
                ", mileageAtLastOccurence=" + mileageAtLastOccurrence +
                ", dateAtLastOccurence='" + dateAtLastOccurence + '\'' +
                ", timeAtLastOccurence='" + timeAtLastOccurence + '\'' +
                '}';
    }
}
