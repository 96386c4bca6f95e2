/*
 * Copies body-monitor settings from client Messages into the peer's headset fields. A change is
 * applied only when the sending client, identified by msg.replyTo, may control the BODYMONITOR
 * exclusive feature. Each of the three handlers switches on msg.what and stores msg.arg1 into the
 * single matching field. Ids a handler does not list change nothing. Selection flags and their
 * data values live in separate handlers, while the ARC sound list and ARC exercise list arrive in
 * the message Bundle instead of arg1. A rejected request gets no reply and is only logged when
 * LOGCAT is on.
 */
package com.cylarex.jabraservice.internal.impl;

import static com.cylarex.jabraservice.JabraServiceConstants.*;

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

    /**
     * Handles the CONFIG_..._SELECT ids. arg1 is stored exactly as given, with no range or value
     * check.
     */
    @Override
    public void clientBodyMonitorConfigSelectRequest(BtPeer btp, Message msg) {
        // The owner check is made before the switch, so a rejected client cannot change any field,
        // even one whose id is not listed.
        if (btp.canControlFeature(BtPeer.ExclusiveFeature.BODYMONITOR, msg.replyTo)) {
            switch (msg.what) {
                // Example: a CONFIG_AGE_SELECT message with arg1 = 1 sets
                // bodyMonitorConfigAgeSelect to 1 and leaves every other headset field unchanged.
                case MSG_BODY_MONITOR_CONFIG_AGE_SELECT:
                    btp.mHeadset.bodyMonitorConfigAgeSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_GENDER_SELECT:
                    btp.mHeadset.bodyMonitorConfigGenderSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_WEIGHT_SELECT:
                    btp.mHeadset.bodyMonitorConfigWeightSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_HEIGHT_SELECT:
                    btp.mHeadset.bodyMonitorConfigHeightSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_HEART_RATE_RESTING_SELECT:
                    btp.mHeadset.bodyMonitorConfigHeartRateRestingSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_HEART_RATE_MAX_SELECT:
                    btp.mHeadset.bodyMonitorConfigHeartRateMaxSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_ACTIVITY_MODE_SELECT:
                    btp.mHeadset.bodyMonitorConfigActivityModeSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_WALK_CAL_SELECT:
                    btp.mHeadset.bodyMonitorConfigWalkCalSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_RUN_CAL_SELECT:
                    btp.mHeadset.bodyMonitorConfigRunCalSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_UPDATE_RATE_SELECT:
                    btp.mHeadset.bodyMonitorConfigUpdateRateSelect = msg.arg1;
                    break;
                // Here the ARC count sounds setting is a plain int from arg1; the sound list
                // itself arrives through the data handler below.
                case MSG_BODY_MONITOR_CONFIG_ARC_COUNT_SOUNDS_SELECT:
                    btp.mHeadset.bodyMonitorConfigArcCountSoundsSelect = msg.arg1;
                    break;
            }
        } else {
            if (BuildConfig.LOGCAT)
                Log.v("BODYMON", "config rejected, not owner");
        }
    }

    /**
     * Handles the CONFIG_..._DATA ids, the values paired with the select flags above. It uses the
     * same ownership gate and stores arg1 as given.
     */
    @Override
    public void clientBodyMonitorConfigDataRequest(BtPeer btp, Message msg) {
        if (btp.canControlFeature(BtPeer.ExclusiveFeature.BODYMONITOR, msg.replyTo)) {
            switch (msg.what) {
                case MSG_BODY_MONITOR_CONFIG_AGE_DATA:
                    btp.mHeadset.bodyMonitorConfigAgeData = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_GENDER_DATA:
                    btp.mHeadset.bodyMonitorConfigGenderData = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_WEIGHT_DATA:
                    btp.mHeadset.bodyMonitorConfigWeightData = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_HEIGHT_DATA:
                    btp.mHeadset.bodyMonitorConfigHeightData = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_HEART_RATE_RESTING_DATA:
                    btp.mHeadset.bodyMonitorConfigHeartRateRestingData = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_HEART_RATE_MAX_DATA:
                    btp.mHeadset.bodyMonitorConfigHeartRateMaxData = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_ACTIVITY_MODE_DATA:
                    btp.mHeadset.bodyMonitorConfigActivityModeData = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_WALK_CAL_DATA:
                    btp.mHeadset.bodyMonitorConfigWalkCalData = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_RUN_CAL_DATA:
                    btp.mHeadset.bodyMonitorConfigRunCalData = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_CONFIG_UPDATE_RATE_DATA:
                    btp.mHeadset.bodyMonitorConfigUpdateRateData = msg.arg1;
                    break;
                // This is the only config case that reads the Bundle rather than arg1.
                case MSG_BODY_MONITOR_CONFIG_ARC_COUNT_SOUNDS:
                    if (msg.getData() != null) {
                        try {
                            // getSerializable returns a Serializable, and only the ArrayList type
                            // is checked at runtime. A value of another class throws the
                            // ClassCastException caught below, while element types are not checked
                            // by this cast.
                            ArrayList<ArcSoundSpec> soundSpec = (ArrayList<ArcSoundSpec>) msg.getData().getSerializable(KEY_ARC_SOUNDS);

                            if (BuildConfig.LOGCAT)
                                Log.d("ARC", "sound spec:" + (soundSpec == null ? "null" : soundSpec.toString()));

                            // A missing KEY_ARC_SOUNDS entry yields null, which is stored as is
                            // and replaces any earlier sound list.
                            btp.mHeadset.bodyMonitorConfigArcCountSounds = soundSpec;

                        } catch (ClassCastException e) {
                            // When the cast fails, the assignment is skipped and the previous
                            // sound list stays in place.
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

    /**
     * Handles the DATA_..._SELECT ids with the same ownership gate, storing arg1 into the matching
     * select field.
     */
    @Override
    public void clientBodyMonitorDataSelectRequest(BtPeer btp, Message msg) {
        if (btp.canControlFeature(BtPeer.ExclusiveFeature.BODYMONITOR, msg.replyTo)) {
            switch (msg.what) {
                case MSG_BODY_MONITOR_DATA_RRI_SELECT:
                    btp.mHeadset.bodyMonitorDataRRISelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_DATA_HEART_RATE_SELECT:
                    btp.mHeadset.bodyMonitorDataHeartRateSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_DATA_STEP_RATE_SELECT:
                    btp.mHeadset.bodyMonitorDataStepRateSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_DATA_SIGN_QUALITY_SELECT:
                    btp.mHeadset.bodyMonitorDataSignQualitySelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_DATA_FIT_OK_SELECT:
                    btp.mHeadset.bodyMonitorDataFitOkSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_DATA_TOTAL_DISTANCE_SELECT:
                    btp.mHeadset.bodyMonitorDataTotalDistanceSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_DATA_VO2_SELECT:
                    btp.mHeadset.bodyMonitorDataVo2Select = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_DATA_CALORIE_RATE_SELECT:
                    btp.mHeadset.bodyMonitorDataCaloriesRateSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_DATA_CALORIE_TOTAL_SELECT:
                    btp.mHeadset.bodyMonitorDataCaloriesTotalSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_DATA_SPEED_SELECT:
                    btp.mHeadset.bodyMonitorDataSpeedSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_DATA_TOTAL_STEPS_SELECT:
                    btp.mHeadset.bodyMonitorDataTotalStepsSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_DATA_HEART_RATE_MIN_SELECT:
                    btp.mHeadset.bodyMonitorDataHeartRateMinSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_DATA_HEART_RATE_MAX_SELECT:
                    btp.mHeadset.bodyMonitorDataHeartRateMaxSelect = msg.arg1;
                    break;
                case MSG_BODY_MONITOR_DATA_VO2_MAX_SESSION_SELECT:
                    btp.mHeadset.bodyMonitorDataVo2MaxSessionSelect = msg.arg1;
                    break;
                // The ARC exercise selection arrives as an int array under KEY_ARC_EXERCISE_LIST,
                // not in arg1.
                case MSG_BODY_MONITOR_DATA_ARC_SELECT:
                    if (msg.getData() != null) {
                        int[] selection = msg.getData().getIntArray(KEY_ARC_EXERCISE_LIST);

                        // A null array and an empty array are treated alike. Example: passing []
                        // stores null rather than a zero-length array, so readers only need to
                        // test for null.
                        if (selection != null && selection.length > 0) {

                            // SET EXERCISES
                            btp.mHeadset.bodyMonitorDataRepetitionCountSelect = new int[selection.length];
                            // The array is copied into a new one, so the stored selection is a
                            // separate array from the one the Bundle returned.
                            System.arraycopy(selection, 0, btp.mHeadset.bodyMonitorDataRepetitionCountSelect, 0, selection.length);
                        } else {
                            // DISABLE ALL EXERCISES
                            btp.mHeadset.bodyMonitorDataRepetitionCountSelect = null;
                        }
                        // Whatever the new selection, the repetition activity type and count are
                        // reset to 0. Example: changing the selection from two exercises to one
                        // starts the count again at 0.
                        btp.mHeadset.bodyMonitorDataRepetitionCountActivityType = 0;
                        btp.mHeadset.bodyMonitorDataRepetitionCount = 0;
                        // Arrays.toString prints "null" when no array was supplied.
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
