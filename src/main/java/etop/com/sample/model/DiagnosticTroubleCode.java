/*
 * Holds a trouble-code total, kept as text, and the list of ModuleData entries bound from
 * "Modules"; toString prints both.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DiagnosticTroubleCode {
    @SerializedName("Total Number Trouble Code")
    public String TotalNumberTroubleCode;
    @SerializedName("Modules")
    public ArrayList<ModuleData> aryModulesData;

    @Override
    public String toString() {
        return "DiagnosticTroubleCode{" +
                "TotalNumberTroubleCode='" + TotalNumberTroubleCode + '\'' +
                ", aryModulesData=" + aryModulesData +
                '}';
    }
}
