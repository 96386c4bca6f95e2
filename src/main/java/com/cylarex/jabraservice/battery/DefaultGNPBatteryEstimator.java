/*
 * Estimator that passes the raw value through unchanged, as an already computed percentage.
 */
package com.cylarex.jabraservice.battery;

public class DefaultGNPBatteryEstimator implements IBatteryEstimator {

    @Override
    public String getName() {
        return "GNP";
    }

    @Override
    public int getRemainingTimePctFromRawValue(int percent) {
        return percent; 
    }
}
