package com.cylarex.jabraservice.battery;

/**
 * this interface allows to calculate battery percentage from raw value like voltage or percentage.
 * each product type may have different characteristics
 */

public interface IBatteryEstimator {
    String getName();
    /**
     * The meaning of the input depends on the implementation: millivolts for Gaia estimators, a
     * percentage for GNP.
     */
    public int getRemainingTimePctFromRawValue(int percent);

}
