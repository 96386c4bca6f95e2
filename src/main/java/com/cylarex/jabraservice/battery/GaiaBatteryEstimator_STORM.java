package com.cylarex.jabraservice.battery;

/**
 * The percentage comes from the inherited getRemainingTimePctFromRawValue.
 */
public class GaiaBatteryEstimator_STORM extends DefaultGaiaBatteryEstimator {
    protected static final int batteryMaxLevel = 4115;
    @Override
    public String getName() {
        return "Storm";
    }
}
