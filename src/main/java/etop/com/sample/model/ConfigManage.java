/*
 * Holds a dateTime as a long, a device name and a file split size, each bound to its JSON key.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class ConfigManage {

    @SerializedName("dateTime")
    public long             dateTime;
    @SerializedName("device_name")
    public String            deviceName;
    @SerializedName("file_split_size")
    public int               fileSplitSize;


    /**
     * Prints dateTime and device_name only; fileSplitSize is left out of the string.
     */
    @Override
    public String toString() {
        return "ConfigManageModel{" +
                "dateTime=" + dateTime +
                ", device_name='" + deviceName + '\'' +
                '}';
    }


}
