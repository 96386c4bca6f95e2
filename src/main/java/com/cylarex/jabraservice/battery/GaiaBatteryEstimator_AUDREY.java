/*
 * Maps a battery voltage in millivolts to a percentage by looking it up in a table of 101
 * ascending voltages, using the index of the matching slot as the percentage.
 */
package com.cylarex.jabraservice.battery;

import java.util.Arrays;

public class GaiaBatteryEstimator_AUDREY extends DefaultGaiaBatteryEstimator{

    protected static final int[] mV =  new int[] {3318,3433,3514,3564,3617,3650,3679,3694,3701,3706,
            3707,3711,3713,3716,3720,3728,3730,3735,3739,3747,
            3750,3753,3759,3763,3767,3771,3776,3779,3781,3787,
            3788,3793,3798,3803,3803,3808,3811,3816,3816,3819,
            3820,3825,3829,3833,3836,3837,3844,3848,3850,3854,
            3857,3860,3865,3870,3873,3877,3880,3885,3890,3895,
            3898,3903,3911,3917,3927,3931,3940,3947,3952,3961,
            3968,3978,3984,3991,3997,4006,4013,4019,4026,4032,
            4039,4046,4054,4060,4067,4077,4083,4090,4099,4111,
            4117,4128,4133,4142,4149,4157,4165,4172,4184,4192,4206};

    @Override
    public String getName() {
        return "Audrey";
    }

    @Override
    public int getRemainingTimePctFromRawValue(int batteryVoltage_mv) {

        // binarySearch needs the ascending order. An exact hit returns its index, and for a value
        // listed twice, such as 3803, either index may come back.
        int position = Arrays.binarySearch(mV, batteryVoltage_mv);

        if(position < 0){
            // A miss returns -(insertion point)-1, so this recovers the insertion point: 3700 mV
            // falls between 3694 at 7 and 3701 at 8, giving 8.
            position = -position -1;
        }

        // Above 4206 the insertion point is 101, which is clamped to 100; below 3318 it is 0.
        position = Math.max(0,Math.min(position,100));

        return position;
    }
}
