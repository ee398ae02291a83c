/*
 * Carries an image string with a flag and source and destination directories, plus an integer that
 * defaults to 0 when its key is absent.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class ImageModel2 {
    @SerializedName("dummy")
    public int dummy;
    @SerializedName("image")
    public String image;
    @SerializedName("isString")
    public boolean isString;
    @SerializedName("srcDir")
    public String srcDir;
    @SerializedName("dstDir")
    public String dstDir;

    /**
     * Prints all five fields under the ImageModel label.
     */
    @Override
    public String toString() {
        return "ImageModel{" +
                "dummy=" + dummy +
                ", image='" + image + '\'' +
                ", isString=" + isString +
                ", srcDir='" + srcDir + '\'' +
                ", dstDir='" + dstDir + '\'' +
                '}';
    }
}
