package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class FileModel {
    @SerializedName("file_path")
    public String file_path;
    @SerializedName("file_name")
    public String file_name;
    @SerializedName("file_ext")
    public String file_ext;
    /**
     * A long, so a missing date reads 0.
     */
    @SerializedName("modified_date")
    public long modified_date;
    /**
     * Without an annotation, Gson reads and writes this field under the name "selected".
     */
    public boolean selected;

    /**
     * file_ext and selected are left out of this text.
     */
    @Override
    public String toString() {
        return "FileModel{" +
                "file_path='" + file_path + '\'' +
                ", file_name='" + file_name + '\'' +
                ", modified_date=" + modified_date +
                '}';
    }
}
