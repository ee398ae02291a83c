/*
 * Groups the modules reported without trouble codes: a total kept as text and a list of ModuleData
 * bound from "Modules". toString prints both.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModuleWithoutDtc {
    @SerializedName("Total Number Of Modules")
    public String totalNumberOfModules;
    @SerializedName("Modules")
    public ArrayList<ModuleData> modules;

    @Override
    public String toString() {
        return "ModuleWithoutDTC{" +
                "TotalNumberOfModules='" + totalNumberOfModules + '\'' +
                ", aryModulesData=" + modules +
                '}';
    }
}
