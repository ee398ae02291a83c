/*
 * Holds one JSON entry of id, name, message, download address and creation date, all as strings.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class DeltaData {

    @SerializedName("id")
    public String deltaId;
    @SerializedName("name")
    public String name;
    @SerializedName("message")
    public String message;
    /**
     * The JSON key is fileDownloadURL with an upper-case URL; Gson matches keys by exact case, so
     * the annotation must keep that spelling.
     */
    @SerializedName("fileDownloadURL")
    public String fileDownloadUrl;
    @SerializedName("createdDate")
    public String createdDate;


    @Override
    public String toString() {
        return "DeltaData{" +
                "id='" + deltaId + '\'' +
                ", name='" + name + '\'' +
                ", message='" + message + '\'' +
                ", fileDownloadURL='" + fileDownloadUrl + '\'' +
                ", createdDate='" + createdDate + '\'' +
                '}';
    }
}
