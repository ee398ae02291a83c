/*
 * Reads the DTC and module totals as strings, plus a list of ModuleData entries under the
 * "Modules" key.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModuleWithDtc {

    @SerializedName("Total Number Of DTCs")
    public String totalNumberOfDtcs;
    @SerializedName("Total Number Of Modules")
    public String totalNumberOfModules;
    @SerializedName("Modules")
    public ArrayList<ModuleData> modules;

    /**
     * Labels the list aryModulesData and prints the totals under labels without spaces.
     */
    @Override
    public String toString() {
        return "ModuleWithDTC{" +
                "TotalNumberOfDTC='" + totalNumberOfDtcs + '\'' +
                ", TotalNumberOfModules='" + totalNumberOfModules + '\'' +
                ", aryModulesData=" + modules +
                '}';
    }
}
