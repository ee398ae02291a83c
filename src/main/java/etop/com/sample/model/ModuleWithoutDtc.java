package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * "Modules" block for controllers without trouble codes. The count arrives as text and is never
 * checked against the list size here.
 */
public class ModuleWithoutDtc {
    @SerializedName("Total Number Of Modules")
    public String TotalNumberOfModules;
    @SerializedName("Modules")
    public ArrayList<ModuleData> aryModulesData;

    @Override
    public String toString() {
        return "ModuleWithoutDTC{" +
                "TotalNumberOfModules='" + TotalNumberOfModules + '\'' +
                ", aryModulesData=" + aryModulesData +
                '}';
    }
}
