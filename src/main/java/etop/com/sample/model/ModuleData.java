/*
 * Describes one vehicle module in a diagnostic report: its identity, trouble-code count, status
 * and erase flag, the trouble codes themselves and its service infos. The nested ModuleInfo and
 * DtcData classes are filled from the "module" object and from each "DTCs" entry. Counts stay
 * strings.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModuleData {
    @SerializedName("module")
    public ModuleInfo module;
    /**
     * "Number Of DTCs" and "NumFaultCode" are bound separately, and nothing here checks either
     * count against the size of dtcs.
     */
    @SerializedName("Number Of DTCs")
    public String numberOfDTC;
    @SerializedName("status")
    public String status;
    @SerializedName("erasedtc")
    public String eraseDtc;
    @SerializedName("DTCs")
    public ArrayList<DtcData> dtcs;
    @SerializedName("NumFaultCode")
    public String numFaultCode;
    /**
     * Starts as an empty list because Gson runs the no-argument constructor. A payload without
     * "infos" therefore leaves it empty rather than null.
     */
    @SerializedName("infos")
    public ArrayList<ServiceInfo> infos = new ArrayList<>();

    public class ModuleInfo {
        @SerializedName("name")
        public String name;
        /**
         * Bound from "name_cn".
         */
        @SerializedName("name_cn")
        public String nameCn;
        @SerializedName("name_en")
        public String nameEn;
        /**
         * The module address, kept as the raw string from "addr".
         */
        @SerializedName("addr")
        public String addr;
        /** The brand and English definition that a cleared module's row shows in place of a name. */
        @SerializedName("car_brand")
        public String carBrand;
        @SerializedName("en_definition")
        public String enDefinition;

        /**
         * Shows the name, both alternate names and the address, but not the brand or definition.
         */
        @Override
        public String toString() {
            return "Module{" +
                    "name='" + name + '\'' +
                    ", nameCH='" + nameCn + '\'' +
                    ", nameEN='" + nameEn + '\'' +
                    ", addr='" + addr + '\'' +
                    '}';
        }
    }

    /**
     * One trouble code with its brand, code, two definitions, category, a nested detail object and
     * two explanatory texts.
     */
    public class DtcData {
        @SerializedName("car_brand")
        public String carBrand;
        @SerializedName("code")
        public String code;
        @SerializedName("ch_definition")
        public String chDefinition;
        @SerializedName("en_definition")
        public String enDefinition;
        @SerializedName("category")
        public String category;
        @SerializedName("detail")
        public DtcDetail detail;
        @SerializedName("background_knowledge")
        public String backgroundKnowledge;
        @SerializedName("issue_reason")
        public String issueReason;

        @Override
        public String toString() {
            return "DTCsData{" +
                    "car_brand='" + carBrand + '\'' +
                    ", code='" + code + '\'' +
                    ", ch_definition='" + chDefinition + '\'' +
                    ", en_definition='" + enDefinition + '\'' +
                    ", category='" + category + '\'' +
                    ", dtcDetail=" + detail +
                    ", background_knowledge='" + backgroundKnowledge + '\'' +
                    ", issue_reason='" + issueReason + '\'' +
                    '}';
        }
    }

    /**
     * Lists infos before status, unlike the declaration order. The trouble codes print through
     * DtcData's own toString.
     */
    @Override
    public String toString() {
        return "ModulesData{" +
                "module=" + module +
                ", numberOfDTC='" + numberOfDTC + '\'' +
                ", aryInfos=" + infos +
                ", status='" + status + '\'' +
                ", eraseDTC='" + eraseDtc + '\'' +
                ", aryDtcsData=" + dtcs +
                ", numFaultCode='" + numFaultCode + '\'' +
                '}';
    }
}
