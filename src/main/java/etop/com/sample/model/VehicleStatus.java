/*
 * Reads one flat JSON object of vehicle readings into Strings: odometer and range values, louver
 * and HVAC settings, cell temperatures and values, battery and DC-DC figures, BMS limits, pack
 * energy, charge state and charge totals. Many keys are the same as in BatteryParams and
 * CellTemperatureInfo, so the same reply object can fill all three. Keys absent from the reply
 * leave their fields null, and keys with no field are ignored.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class VehicleStatus {

    @SerializedName("Battery odometer")
    public String batteryOdometer;
    @SerializedName("Rated range")
    public String ratedRange;
    @SerializedName("Typical range")
    public String typicalRange;
    @SerializedName("Full rated range")
    public String fullRatedRange;
    @SerializedName("Full typical range")
    public String fullTypicalRange;
    @SerializedName("Last cell block updated")
    public String lastCellBlockUpdated;


    /**
     * Each key may appear only once in this class: a second field annotated with an existing name,
     * such as another "Series/Parallel", makes Gson throw IllegalArgumentException when it builds
     * the adapter for the class.
     */
    @SerializedName("Series/Parallel")
    public String seriesParallel;


    @SerializedName("Louver 1")
    public String louver1;
    @SerializedName("Louver 2")
    public String louver2;
    @SerializedName("Louver 3 recirc")
    public String louver3Recirc;
    @SerializedName("Louver 4")
    public String louver4;
    @SerializedName("Louver 5")
    public String louver5;
    @SerializedName("Louver 6")
    public String louver6;
    @SerializedName("HVAC feet")
    public String hvacFeet;
    @SerializedName("HVAC seat")
    public String hvacSeat;
    @SerializedName("HVAC window")
    public String hvacWindow;
    @SerializedName("HVAC A/C")
    public String hvacAc;
    @SerializedName("HVAC on/off")
    public String hvacOnOff;
    @SerializedName("HVAC fan speed")
    public String hvacFanSpeed;
    @SerializedName("HVAC temp left")
    public String hvacTempLeft;
    @SerializedName("HVAC temp right")
    public String hvacTempRight;

    @SerializedName("Cell temp min")
    public String cellTempMin;
    @SerializedName("Cell temp avg")
    public String cellTempAvg;
    @SerializedName("Cell temp max")
    public String cellTempMax;
    @SerializedName("Cell temp diff")
    public String cellTempDiff;

    /**
     * The cell and battery fields are declared interleaved, but Gson matches by key, not by order,
     * so the declaration order has no effect on parsing.
     */
    @SerializedName("Cell min")
    public String cellMin;
    @SerializedName("Battery voltage")
    public String batteryVoltage;
    @SerializedName("Cell avg")
    public String cellAvg;
    @SerializedName("Battery current")
    public String batteryCurrent;
    @SerializedName("Cell max")
    public String cellMax;
    @SerializedName("Battery power")
    public String batteryPower;
    @SerializedName("Cell diff")
    public String cellDiff;


    @SerializedName("DC-DC voltage")
    public String dcDcVoltage;
    @SerializedName("DC-DC current")
    public String dcDcCurrent;
    @SerializedName("DC-DC coolant inlet")
    public String dcDcCoolantInlet;
    @SerializedName("DC-DC input power")
    public String dcDcInputPower;
    @SerializedName("DC-DC output power")
    public String dcDcOutputPower;
    /**
     * This key uses underscores, unlike the hyphenated DC-DC keys around it, and the annotation
     * must match the reply's spelling exactly.
     */
    @SerializedName("DC_DC_efficiency")
    public String dcDcEfficiency;

    @SerializedName("BMS max discharge")
    public String bmsMaxDischarge;
    @SerializedName("BMS max charge")
    public String bmsMaxCharge;

    @SerializedName("Nominal full pack energy")
    public String nominalFullPackEnergy;
    @SerializedName("Nominal remaining")
    public String nominalRemaining;
    @SerializedName("Expected remaining")
    public String expectedRemaining;
    @SerializedName("Ideal remaining")
    public String idealRemaining;
    @SerializedName("To charge complete")
    public String toChargeComplete;
    @SerializedName("Energy buffer")
    public String energyBuffer;

    @SerializedName("State of Charge")
    public String stateOfCharge;
    @SerializedName("Usable full pack")
    public String usableFullPack;
    @SerializedName("Usable remaining")
    public String usableRemaining;


    /**
     * "Battery State of Charge" and "State of Charge" are separate keys and fill separate fields.
     */
    @SerializedName("Battery State of Charge")
    public String batteryStateOfCharge;
    @SerializedName("Battery min Soc")
    public String batteryMinSoc;


    /**
     * The four totals are strings as sent, so any sum or comparison needs parsing first.
     */
    @SerializedName("DC Charge total")
    public String dcChargeTotal;
    @SerializedName("AC Charge total")
    public String acChargeTotal;
    @SerializedName("Discharge total")
    public String dischargeTotal;
    @SerializedName("Charge total")
    public String chargeTotal;


}
