package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One controller entry, used by both the with-DTC and without-DTC lists. Every count is kept as
 * the raw string.
 */
public class ModuleData {
    @SerializedName("module")
    public ModuleInfo module;
    @SerializedName("Number Of DTCs")
    public String numberOfDTC;
    @SerializedName("status")
    public String status;
    @SerializedName("erasedtc")
    public String eraseDTC;
    @SerializedName("DTCs")
    public ArrayList<DtcData> aryDtcsData;
    @SerializedName("NumFaultCode")
    public String numFaultCode;
    /**
     * Gson builds this class through its no-arg constructor, so the empty list survives only when
     * "infos" is absent. An explicit JSON null still sets the field to null.
     */
    @SerializedName("infos")
    public ArrayList<ServiceInfo> aryInfos = new ArrayList<>();

    public class ModuleInfo {
        @SerializedName("name")
        public String name;
        /**
         * Bound from "name_cn" even though the field name ends in CH.
         */
        @SerializedName("name_cn")
        public String nameCH;
        @SerializedName("name_en")
        public String nameEN;
        @SerializedName("addr")
        public String addr;

        @Override
        public String toString() {
            return "Module{" +
                    "name='" + name + '\'' +
                    ", nameCH='" + nameCH + '\'' +
                    ", nameEN='" + nameEN + '\'' +
                    ", addr='" + addr + '\'' +
                    '}';
        }
    }

    /**
     * One trouble code, with separate "ch_definition" and "en_definition" texts. Neither is
     * derived from the other.
     */
    public class DtcData {
        @SerializedName("car_brand")
        public String car_brand;
        @SerializedName("code")
        public String code;
        @SerializedName("ch_definition")
        public String ch_definition;
        @SerializedName("en_definition")
        public String en_definition;
        @SerializedName("category")
        public String category;
        @SerializedName("detail")
        public DtcDetail dtcDetail;
        @SerializedName("background_knowledge")
        public String background_knowledge;
        @SerializedName("issue_reason")
        public String issue_reason;

        @Override
        public String toString() {
            return "DTCsData{" +
                    "car_brand='" + car_brand + '\'' +
                    ", code='" + code + '\'' +
                    ", ch_definition='" + ch_definition + '\'' +
                    ", en_definition='" + en_definition + '\'' +
                    ", category='" + category + '\'' +
                    ", dtcDetail=" + dtcDetail +
                    ", background_knowledge='" + background_knowledge + '\'' +
                    ", issue_reason='" + issue_reason + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // The label reads "ModulesData", not the class name, which matters when searching logs.
        return "ModulesData{" +
                "module=" + module +
                ", numberOfDTC='" + numberOfDTC + '\'' +
                ", aryInfos=" + aryInfos +
                ", status='" + status + '\'' +
                ", eraseDTC='" + eraseDTC + '\'' +
                ", aryDtcsData=" + aryDtcsData +
                ", numFaultCode='" + numFaultCode + '\'' +
                '}';
    }
}
