package com.cylarex.jabraservice.internal.impl;

import android.os.Message;
import android.util.Log;

import com.cylarex.jabraservice.ArcSoundSpec;
import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.internal.IBodyMonitorConfigurator;

import java.util.ArrayList;
import java.util.Arrays;

public class BodyMonitorConfiguratorImpl implements IBodyMonitorConfigurator {

    public static final String TAG = "BodyMonitorConfigurator";

    @Override
    public void clientBodyMonitorConfigSelectRequest(BtPeer btp, Message msg) {
        if (btp.canControlFeature(BtPeer.ExclusiveFeature.BODYMONITOR, msg.replyTo)) {
            switch (msg.what) {
                case 900:
                    btp.mHeadset.bodyMonitorConfigAgeSelect = msg.arg1;
                    break;
                case 902:
                    btp.mHeadset.bodyMonitorConfigGenderSelect = msg.arg1;
                    break;
                case 904:
                    btp.mHeadset.bodyMonitorConfigWeightSelect = msg.arg1;
                    break;
                case 906:
                    btp.mHeadset.bodyMonitorConfigHeightSelect = msg.arg1;
                    break;
                case 908:
                    btp.mHeadset.bodyMonitorConfigHeartRateRestingSelect = msg.arg1;
                    break;
                case 910:
                    btp.mHeadset.bodyMonitorConfigHeartRateMaxSelect = msg.arg1;
                    break;
                case 912:
                    btp.mHeadset.bodyMonitorConfigActivityModeSelect = msg.arg1;
                    break;
                case 914:
                    btp.mHeadset.bodyMonitorConfigWalkCalSelect = msg.arg1;
                    break;
                case 916:
                    btp.mHeadset.bodyMonitorConfigRunCalSelect = msg.arg1;
                    break;
                case 918:
                    btp.mHeadset.bodyMonitorConfigUpdateRateSelect = msg.arg1;
                    break;
                case 919:
                    btp.mHeadset.bodyMonitorConfigArcCountSoundsSelect = msg.arg1;
                    break;
            }
        } else {
            if (BuildConfig.LOGCAT)
                Log.v("BODYMON", "config rejected, not owner");
        }
    }

    @Override
    public void clientBodyMonitorConfigDataRequest(BtPeer btp, Message msg) {
        if (btp.canControlFeature(BtPeer.ExclusiveFeature.BODYMONITOR, msg.replyTo)) {
            switch (msg.what) {
                case 940:
                    btp.mHeadset.bodyMonitorConfigAgeData = msg.arg1;
                    break;
                case 942:
                    btp.mHeadset.bodyMonitorConfigGenderData = msg.arg1;
                    break;
                case 944:
                    btp.mHeadset.bodyMonitorConfigWeightData = msg.arg1;
                    break;
                case 946:
                    btp.mHeadset.bodyMonitorConfigHeightData = msg.arg1;
                    break;
                case 948:
                    btp.mHeadset.bodyMonitorConfigHeartRateRestingData = msg.arg1;
                    break;
                case 950:
                    btp.mHeadset.bodyMonitorConfigHeartRateMaxData = msg.arg1;
                    break;
                case 952:
                    btp.mHeadset.bodyMonitorConfigActivityModeData = msg.arg1;
                    break;
                case 954:
                    btp.mHeadset.bodyMonitorConfigWalkCalData = msg.arg1;
                    break;
                case 956:
                    btp.mHeadset.bodyMonitorConfigRunCalData = msg.arg1;
                    break;
                case 958:
                    btp.mHeadset.bodyMonitorConfigUpdateRateData = msg.arg1;
                    break;
                case 959:
                    if (msg.getData() != null) {
                        try {
                            ArrayList<ArcSoundSpec> soundSpec = (ArrayList<ArcSoundSpec>) msg.getData().getSerializable("com.cylarex.jabraservice.arc_sounds");

                            if (BuildConfig.LOGCAT)
                                Log.d("ARC", "sound spec:" + (soundSpec == null ? "null" : soundSpec.toString()));

                            btp.mHeadset.bodyMonitorConfigArcCountSounds = soundSpec;

                        } catch (ClassCastException e) {
                            if (BuildConfig.LOGCAT)
                                Log.w(TAG, "Unexpected arc sound spec class ", e);
                        }
                    }
                    break;
            }
        } else {
            if (BuildConfig.LOGCAT)
                Log.v("BODYMON", "config rejected, not owner");
        }
    }

    @Override
    public void clientBodyMonitorDataSelectRequest(BtPeer btp, Message msg) {
        if (btp.canControlFeature(BtPeer.ExclusiveFeature.BODYMONITOR, msg.replyTo)) {
            switch (msg.what) {
                case 978:
                    btp.mHeadset.bodyMonitorDataRRISelect = msg.arg1;
                    break;
                case 980:
                    btp.mHeadset.bodyMonitorDataHeartRateSelect = msg.arg1;
                    break;
                case 982:
                    btp.mHeadset.bodyMonitorDataStepRateSelect = msg.arg1;
                    break;
                case 984:
                    btp.mHeadset.bodyMonitorDataSignQualitySelect = msg.arg1;
                    break;
                case 986:
                    btp.mHeadset.bodyMonitorDataFitOkSelect = msg.arg1;
                    break;
                case 988:
                    btp.mHeadset.bodyMonitorDataTotalDistanceSelect = msg.arg1;
                    break;
                case 990:
                    btp.mHeadset.bodyMonitorDataVo2Select = msg.arg1;
                    break;
                case 992:
                    btp.mHeadset.bodyMonitorDataCaloriesRateSelect = msg.arg1;
                    break;
                case 994:
                    btp.mHeadset.bodyMonitorDataCaloriesTotalSelect = msg.arg1;
                    break;
                case 996:
                    btp.mHeadset.bodyMonitorDataSpeedSelect = msg.arg1;
                    break;
                case 998:
                    btp.mHeadset.bodyMonitorDataTotalStepsSelect = msg.arg1;
                    break;
                case 1000:
                    btp.mHeadset.bodyMonitorDataHeartRateMinSelect = msg.arg1;
                    break;
                case 1002:
                    btp.mHeadset.bodyMonitorDataHeartRateMaxSelect = msg.arg1;
                    break;
                case 1004:
                    btp.mHeadset.bodyMonitorDataVo2MaxSessionSelect = msg.arg1;
                    break;
                case 1010:
                    if (msg.getData() != null) {
                        int[] selection = msg.getData().getIntArray("com.cylarex.jabraservice.arc_exercise_list");

                        if (selection != null && selection.length > 0) {

                            // SET EXERCISES
                            btp.mHeadset.bodyMonitorDataRepetitionCountSelect = new int[selection.length];
                            System.arraycopy(selection, 0, btp.mHeadset.bodyMonitorDataRepetitionCountSelect, 0, selection.length);
                        } else {
                            // DISABLE ALL EXERCISES
                            btp.mHeadset.bodyMonitorDataRepetitionCountSelect = null;
                        }
                        btp.mHeadset.bodyMonitorDataRepetitionCountActivityType = 0;
                        btp.mHeadset.bodyMonitorDataRepetitionCount = 0;
                        if (BuildConfig.LOGCAT)
                            Log.v("ARC", "config: " + Arrays.toString(selection));
                    }
                    break;

            }
        } else {
            if (BuildConfig.LOGCAT)
                Log.v("BODYMON", "config rejected, not owner");
        }
    }


}
