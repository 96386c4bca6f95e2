package com.cylarex.jabraservice.battery;

/**
 * The percentage comes from the inherited getRemainingTimePctFromRawValue, with this model's
 * full-charge level.
 */
public class GaiaBatteryEstimator_STORM extends DefaultGaiaBatteryEstimator {
    protected static final int batteryMaxLevel = 4115;
    @Override
    protected int getMaxLevel() {
        return batteryMaxLevel;
    }
    @Override
    public String getName() {
        return "Storm";
    }
}
