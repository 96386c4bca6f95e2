/*
 * Estimator that ignores its input and reports zero for every raw value.
 */
package com.cylarex.jabraservice.battery;

public class DummyBatteryEstimator implements IBatteryEstimator {
    @Override
    public String getName() {
        return "Dummy";
    }

    @Override
    public int getRemainingTimePctFromRawValue(int percent) {
        return 0; // dummy return always '0'
    }
}
