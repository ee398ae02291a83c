package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "TOTAL" section of TeslaData. Values such as "Regen %" arrive as text, and nothing here
 * parses them as numbers.
 */
public class EnergyData {
    @SerializedName("DC Charge total")
    public String dcChargeTotal;
    @SerializedName("AC Charge total")
    public String acChargeTotal;
    @SerializedName("Regenerated")
    public String regenerated;
    @SerializedName("Energy")
    public String energy;
    @SerializedName("Regen %")
    public String regenPercent;
    @SerializedName("Distance")
    public String distance;
    @SerializedName("Trip consumption")
    public String tripConsumption;
}
