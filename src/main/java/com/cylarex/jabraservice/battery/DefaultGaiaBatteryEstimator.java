/*
 * Turns a battery voltage in millivolts into a percentage by straight-line interpolation between
 * fixed points: 3100→1, 3600→10, 3700→25, 3800→50, and the level from getMaxLevel→99.
 */
package com.cylarex.jabraservice.battery;

public class DefaultGaiaBatteryEstimator implements IBatteryEstimator{
    protected static final int battery10Level = 3600;
    protected static final int battery10percent = 10;
    protected static final int battery25Level = 3700;
    protected static final int battery25Percent = 25;
    protected static final int battery50Level = 3800;
    protected static final int battery50Percent = 50;
    protected static final int batteryLowLevel = 3500;
    protected static final int batteryMaxLevel = 4200;
    protected static final int batteryMaxPercent = 99;
    protected static final int batteryMinLevel = 3100;
    protected static final int batteryMinPercent = 1;

    @Override
    public String getName() {
        return "Gaia";
    }

    /**
     * The full-charge level; a model with another one overrides this.
     */
    protected int getMaxLevel() {
        return batteryMaxLevel;
    }

    /**
     * Each band uses integer division, so results round down. Example: 4000 mV gives
     * (200*49/400)+50 = 24+50 = 74, and 3750 mV gives (50*25/100)+25 = 37.
     */
    public int getRemainingTimePctFromRawValue(int batteryVoltage_mv) {
        int remainingTimeInPct = 0;

        if (batteryVoltage_mv >= battery50Level) {
            // Only this band uses getMaxLevel, so a subclass that changes the full-charge level
            // affects only readings of 3800 mV and above.
            remainingTimeInPct = ((batteryVoltage_mv - battery50Level) * (batteryMaxPercent - battery50Percent)
                    / (getMaxLevel() - battery50Level))
                    + battery50Percent;

            // Only the top band can pass 100, for voltages above the full-charge level: 5000 mV
            // gives 147+50 = 197, which is capped at 100.
            if (remainingTimeInPct > 100) {
                remainingTimeInPct = 100;
            }
        } else if (batteryVoltage_mv < battery50Level && batteryVoltage_mv >= battery25Level) {
            remainingTimeInPct = ((batteryVoltage_mv - battery25Level) * (battery50Percent - battery25Percent)
                    / (battery50Level - battery25Level))
                    + battery25Percent;
        } else if (batteryVoltage_mv < battery25Level && batteryVoltage_mv >= battery10Level) {
            remainingTimeInPct = ((batteryVoltage_mv - battery10Level) * (battery25Percent - battery10percent)
                    / (battery25Level - battery10Level))
                    + battery10percent;
        } else if (batteryVoltage_mv < battery10Level && batteryVoltage_mv >= batteryMinLevel) {
            remainingTimeInPct = ((batteryVoltage_mv - batteryMinLevel) * (battery10percent - batteryMinPercent)
                    / (battery10Level - batteryMinLevel))
                    + batteryMinPercent;
        }

        // Below 3100 mV no band matches, so the result stays 0.
        return remainingTimeInPct;
    }
}
