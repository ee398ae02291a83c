/*
 * Describes one file by path, name, extension and modification time, with a selection flag.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class FileModel {
    @SerializedName("file_path")
    public String filePath;
    @SerializedName("file_name")
    public String fileName;
    @SerializedName("file_ext")
    public String fileExt;
    @SerializedName("modified_date")
    public long modifiedDate;
    /**
     * Has no annotation, so Gson uses the field name itself. toString leaves this flag and the
     * extension out.
     */
    public boolean selected;

    @Override
    public String toString() {
        return "FileModel{" +
                "file_path='" + filePath + '\'' +
                ", file_name='" + fileName + '\'' +
                ", modified_date=" + modifiedDate +
                '}';
    }
}
