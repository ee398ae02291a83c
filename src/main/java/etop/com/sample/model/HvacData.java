/*
 * Gson target for the climate section of a TeslaData report. It covers cabin and outside
 * temperatures, heaters, vent and louver positions and HVAC mode switches, each as its own string
 * field.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "HVAC" section of TeslaData. Keys contain spaces and slashes and must match the payload
 * exactly. Declaration order, right temperature first and left last, does not affect binding. All
 * values, on/off and fan speed included, stay strings.
 */
public class HvacData {
    @SerializedName("HVAC temp right")
    public String hvacTempRight;
    /**
     * This key also appears in the efficiency and temperature sections. Gson fills this field only
     * from the "HVAC" object, so the three values are independent.
     */
    @SerializedName("Thermal controller")
    public String thermalController;
    @SerializedName("Coolant heater")
   public String coolantHeater;
    @SerializedName("PTC air heater")
    public String ptcAirHeater;
    @SerializedName("Outside temp")
   public String outsideTemp;
    @SerializedName("Inside temp")
    public String insideTemp;
    @SerializedName("A/C air temp")
    public String acAirTemp;
    @SerializedName("Refrigerant temp")
    public String refrigerantTemp;
    /**
     * Left and right readings of the heaters and vents are separate keys, so an absent side leaves
     * only its own field null.
     */
    @SerializedName("Heater L")
    public String heaterL;
    @SerializedName("Heater R")
    public String heaterR;
    @SerializedName("Mid vent L")
    public String midVentL;
    @SerializedName("Mid vent R")
    public String midVentR;
    @SerializedName("Floor vent L")
    public String floorVentL;
    @SerializedName("Floor vent R")
    public String floorVentR;
    /**
     * Louvers are numbered 1 to 6. The third carries a recirculation suffix in its key, so it
     * binds only from "Louver 3 recirc".
     */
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


}
