/*
 * Maps a battery voltage in millivolts to a percentage by looking it up in a table of 101
 * ascending voltages, using the index of the matching slot as the percentage.
 */
package com.cylarex.jabraservice.battery;

import java.util.Arrays;

public class GaiaBatteryEstimator_COPPOLA extends DefaultGaiaBatteryEstimator {

    protected static final int[] mV =  new int[] {3148,3348,3442,3509,3562,3604,3637,3666,3686,3695,
            3700,3701,3706,3708,3710,3715,3719,3725,3729,3732,
            3737,3742,3745,3749,3752,3758,3761,3764,3767,3771,
            3775,3781,3782,3784,3789,3793,3794,3797,3803,3805,
            3806,3809,3813,3816,3819,3822,3827,3831,3837,3838,
            3841,3842,3848,3853,3856,3862,3863,3869,3874,3875,
            3880,3883,3889,3895,3901,3902,3907,3914,3921,3926,
            3930,3936,3945,3950,3955,3958,3968,3977,3983,3988,
            3995,4002,4010,4019,4025,4029,4039,4044,4054,4060,
            4067,4076,4085,4092,4101,4108,4116,4126,4135,4147,4154};

    @Override
    public String getName() {
        return "Coppola";
    }

    @Override
    public int getRemainingTimePctFromRawValue(int batteryVoltage_mv) {

        // An exact hit returns its index: 3700 mV sits at index 10, giving 10.
        int position = Arrays.binarySearch(mV, batteryVoltage_mv);

        if(position < 0){
            // A miss yields the insertion point: 3703 lies between 3701 at 11 and 3706 at 12,
            // giving 12.
            position = -position -1;
        }
        // Above 4154 the insertion point 101 is clamped to 100; anything at or below 3148 gives 0.
        position = Math.max(0,Math.min(position, 100));

        return position;
    }
}
