/*
 * Wraps a server reply as a status code, a message and a list of CompanyDetails.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CompanyResponse {

    @SerializedName("statuscode")
    public  int statusCode;

    @SerializedName("msg")
    public String msg;

    /**
     * Left null when the reply has no "data" key, so callers must check it before iterating.
     */
    @SerializedName("data")

    public ArrayList<CompanyDetails> data;


    @Override
    public String toString() {
        return "CompanyModel{" +
                "statuscode=" + statusCode +
                ", msg='" + msg + '\'' +
                ", aryCompany=" + data +
                '}';
    }
}
