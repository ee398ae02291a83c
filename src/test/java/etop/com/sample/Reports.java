package etop.com.sample;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StubServer;

/**
 * Report JSON in the shape of the app's model classes (MileageReportData with its MileageData and
 * DiagnosticData), for the server stand-in: StubServer.putReport(StubServer.crc32Vin(vin), json).
 */
final class Reports {

    private Reports() {
    }

    /** One entry of "mileageSystem" (MileageSystem); status 0 means the system could not be read. */
    static JsonObject system(String name, String mileage, String unit, int status) {
        JsonObject s = new JsonObject();
        s.addProperty("system", name);
        s.addProperty("mileage", mileage);
        s.addProperty("unit", unit);
        s.addProperty("status", status);
        return s;
    }

    /** A report whose "mileage_report" has this "Mileage_status" ("SerialNumberNotMatch" = mismatch) and systems. */
    static String mileage(String vin, String mileageStatus, JsonObject... systems) {
        JsonObject m = new JsonObject();
        m.addProperty("Mileage_status", mileageStatus);
        m.addProperty("crc32_vin_number", StubServer.crc32Vin(vin));
        JsonArray list = new JsonArray();
        for (JsonObject s : systems) list.add(s);
        m.add("mileageSystem", list);
        JsonObject r = new JsonObject();
        r.addProperty("crc32_vin_number", StubServer.crc32Vin(vin));
        r.add("mileage_report", m);
        return r.toString();
    }

    /**
     * The report with a "diagnostic_report" added: the file info, one module with these DTC codes
     * (also listed as "Fault Data"), one module without DTCs, and no general info.
     */
    static String withDiagnostic(String reportJson, String fileInfo, String module, String... dtcCodes) {
        JsonArray dtcs = new JsonArray();
        JsonArray faults = new JsonArray();
        for (String code : dtcCodes) {
            JsonObject d = new JsonObject();
            d.addProperty("code", code);
            d.addProperty("en_definition", "Fault " + code);
            dtcs.add(d);
            faults.add(code);
        }
        JsonObject faulty = module(module, "7E0");
        faulty.addProperty("Number Of DTCs", String.valueOf(dtcCodes.length));
        faulty.add("DTCs", dtcs);
        JsonObject with = new JsonObject();
        with.addProperty("Total Number Of DTCs", String.valueOf(dtcCodes.length));
        with.addProperty("Total Number Of Modules", "1");
        with.add("Modules", array(faulty));
        JsonObject without = new JsonObject();
        without.addProperty("Total Number Of Modules", "1");
        without.add("Modules", array(module("ABS", "7E8")));
        JsonObject d = new JsonObject();
        d.addProperty("Fileinfo", fileInfo);
        d.add("Gerneral Info", new JsonArray());
        d.add("Module With DTCs", with);
        d.add("Module Without DTCs", without);
        d.add("Fault Data", faults);
        JsonObject r = new JsonParser().parse(reportJson).getAsJsonObject();
        d.addProperty("crc32_vin_number", r.get("crc32_vin_number").getAsString());
        r.add("diagnostic_report", d);
        return r.toString();
    }

    private static JsonObject module(String name, String addr) {
        JsonObject info = new JsonObject();
        info.addProperty("name", name);
        info.addProperty("addr", addr);
        JsonObject m = new JsonObject();
        m.add("module", info);
        return m;
    }

    private static JsonArray array(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }
}
