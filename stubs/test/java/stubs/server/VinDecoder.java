// Part of the stand-in for the app's own server, which cannot be had here.
package stubs.server;

import java.util.HashMap;
import java.util.Map;

/**
 * What can be read from a 17-character VIN by the public standard alone (ISO 3779 / FMVSS 565):
 * validity (characters, check digit), the world manufacturer identifier (first 3 characters),
 * the model year code (10th character) and the region (1st character).
 */
final class VinDecoder {

    private static final String YEAR_CODES = "ABCDEFGHJKLMNPRSTVWXY123456789"; // 1980..2009, then +30
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};

    /** WMI -> {manufacturer, brand}. A small table of common identifiers. */
    private static final Map<String, String[]> WMI = new HashMap<String, String[]>();

    static {
        wmi("1HG", "American Honda", "Honda");
        wmi("JHM", "Honda", "Honda");
        wmi("LHG", "GAC Honda", "Honda");
        wmi("LVH", "Dongfeng Honda", "Honda");
        wmi("WVW", "Volkswagen", "Volkswagen");
        wmi("3VW", "Volkswagen de Mexico", "Volkswagen");
        wmi("LSV", "SAIC Volkswagen", "Volkswagen");
        wmi("LFV", "FAW-Volkswagen", "Volkswagen");
        wmi("WAU", "Audi", "Audi");
        wmi("WBA", "BMW", "BMW");
        wmi("LBV", "BMW Brilliance", "BMW");
        wmi("WDD", "Mercedes-Benz", "Mercedes-Benz");
        wmi("WDB", "Mercedes-Benz", "Mercedes-Benz");
        wmi("LE4", "Beijing Benz", "Mercedes-Benz");
        wmi("WP0", "Porsche", "Porsche");
        wmi("5YJ", "Tesla", "Tesla");
        wmi("LRW", "Tesla Shanghai", "Tesla");
        wmi("JTD", "Toyota", "Toyota");
        wmi("JT2", "Toyota", "Toyota");
        wmi("2T1", "Toyota Canada", "Toyota");
        wmi("LTV", "FAW Toyota", "Toyota");
        wmi("LVG", "GAC Toyota", "Toyota");
        wmi("JN1", "Nissan", "Nissan");
        wmi("LGB", "Dongfeng Nissan", "Nissan");
        wmi("1FA", "Ford", "Ford");
        wmi("1G1", "General Motors", "Chevrolet");
        wmi("KMH", "Hyundai", "Hyundai");
        wmi("KNA", "Kia", "Kia");
        wmi("JF1", "Subaru", "Subaru");
        wmi("JM1", "Mazda", "Mazda");
        wmi("SAL", "Jaguar Land Rover", "Land Rover");
        wmi("VF1", "Renault", "Renault");
        wmi("ZFA", "Fiat", "Fiat");
        wmi("YV1", "Volvo Cars", "Volvo");
    }

    private static void wmi(String code, String manufacturer, String brand) {
        WMI.put(code, new String[]{manufacturer, brand});
    }

    private VinDecoder() {
    }

    /** null when the VIN is valid, otherwise why it is not. */
    static String problem(String vin) {
        if (vin == null || vin.length() != 17) return "A VIN has 17 characters";
        for (int i = 0; i < 17; i++) {
            char c = vin.charAt(i);
            if (c == 'I' || c == 'O' || c == 'Q') return "A VIN never contains I, O or Q";
            if (value(c) < 0) return "Invalid character in VIN: " + c;
        }
        if (vin.charAt(8) != checkDigit(vin)) return "VIN check digit does not match";
        return null;
    }

    /** The check digit ('0'..'9' or 'X') the 9th position must hold. */
    static char checkDigit(String vin) {
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += value(vin.charAt(i)) * WEIGHTS[i];
        int r = sum % 11;
        return r == 10 ? 'X' : (char) ('0' + r);
    }

    /** Transliteration of one VIN character, -1 if it is not allowed. */
    private static int value(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        switch (c) {
            case 'A': case 'J': return 1;
            case 'B': case 'K': case 'S': return 2;
            case 'C': case 'L': case 'T': return 3;
            case 'D': case 'M': case 'U': return 4;
            case 'E': case 'N': case 'V': return 5;
            case 'F': case 'W': return 6;
            case 'G': case 'P': case 'X': return 7;
            case 'H': case 'Y': return 8;
            case 'R': case 'Z': return 9;
            default: return -1;
        }
    }

    /**
     * The model year for the 10th character: of the years that code stands for (30-year cycle),
     * the most recent one not after currentYear; 0 for a character that is no year code.
     */
    static int modelYear(char code, int currentYear) {
        int i = YEAR_CODES.indexOf(code);
        if (i < 0) return 0;
        int year = 1980 + i;
        while (year + 30 <= currentYear) year += 30;
        return year;
    }

    /** {manufacturer, brand} for the VIN's WMI, or null when the table does not know it. */
    static String[] maker(String vin) {
        return WMI.get(vin.substring(0, 3));
    }

    /** The region named by the first character. */
    static String region(char c) {
        if (c >= '1' && c <= '5') return c == '2' ? "Canada" : c == '3' ? "Mexico" : "United States";
        if (c >= '6' && c <= '7') return "Oceania";
        if (c >= '8' && c <= '9' || c == '0') return "South America";
        if (c >= 'A' && c <= 'H') return "Africa";
        switch (c) {
            case 'J': return "Japan";
            case 'K': return "South Korea";
            case 'L': return "China";
            case 'S': return "United Kingdom";
            case 'V': return "France / Spain";
            case 'W': return "Germany";
            case 'Y': return "Sweden / Finland";
            case 'Z': return "Italy";
            default: return c >= 'M' && c <= 'R' ? "Asia" : "Europe";
        }
    }
}
