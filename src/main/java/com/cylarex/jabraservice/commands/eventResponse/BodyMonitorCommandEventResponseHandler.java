/*
 * Decodes body-monitor events from the headset into fields of btp.mHeadset and then pushes the
 * peer to clients. An ACTIVE sub-command marks the monitor active and stores data byte 0. A DATA
 * sub-command carries 3-byte records whose id selects the headset field to set, collects RRI
 * markers for this frame, and counts repetitions of selected activity types. After each DATA
 * frame, evalQuality feeds the signal quality into a 30-sample sliding window while speed is at or
 * above 5500, and grades the fit once the window is full. The window state is kept in this handler
 * instance, not in the BtPeer.
 */
package com.cylarex.jabraservice.commands.eventResponse;

import static com.cylarex.jabraservice.GnProtocol.*;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GnProtocol;
import com.cylarex.jabraservice.Headset;
import com.cylarex.jabraservice.internal.IClientBroadcaster;

import java.util.ArrayList;
import java.util.List;

class BodyMonitorCommandEventResponseHandler extends AbstractClientEventResponseHandler {

    public BodyMonitorCommandEventResponseHandler(byte gnCommand, IClientBroadcaster clientBroadcaster) {
        super(gnCommand, clientBroadcaster);
    }

    /**
     * Ring buffer holding the last signal-quality samples; fitEndPointer is the next slot to write
     * and also the oldest sample once the buffer is full.
     */
    int[] fitBuffer = new int[BODY_MONITOR_FIT_EVAL_REQUIREDSAMPLES];
    /**
     * Count of window samples in each fit group 0, 1 and 2, as assigned by signQuality2FitGroup.
     */
    int[] fitBuckets = new int[3];
    /**
     * Number of valid samples in the window, from 0 to 30; fitSum is their total.
     */
    int fitLen = 0;
    int fitSum = 0;
    int fitEndPointer = 0;


    /**
     * Compared against the raw speed value reported by the headset; at lower speeds the fit window
     * is reset.
     */
    private static final int BODY_MONITOR_FIT_MINIMUM_SPEED = 5500;
    private static final int BODY_MONITOR_FIT_EVAL_REQUIREDSAMPLES = 30;
    /**
     * Group limits are strict: 23 or less is group 0, 24 to 42 is group 1, and 43 or more is group
     * 2.
     */
    private static final int BODY_MONITOR_FIT_QUAL_GOOD = 23;
    private static final int BODY_MONITOR_FIT_QUAL_VERYGOOD = 42;

    @Override
    public void handleResponse(@NonNull BtPeer btp, @NonNull GnProtocol gnProtocol) throws RemoteException {
        if(BuildConfig.LOGCAT) Log.d(TAG, "GNP_BODY_MONITOR_CMD, subCmd: "+gnProtocol.getSubCmd()); 
        switch( gnProtocol.getSubCmd() ){
        // The active flag on the peer is set to true whatever the data byte holds; the byte itself
        // is stored separately on the headset.
        case GNP_BODY_MONITOR_CMD_ACTIVE:
            btp.setBodyMonitorActive(true);
            btp.mHeadset.bodyMonitorSupport = Headset.Supported.YES;
            btp.mHeadset.bodyMonitorActive = gnProtocol.getDataByte((byte) 0);
            updateClientAndBroadcast(btp);
            break;
        case GNP_BODY_MONITOR_CMD_DATA:
            int[] buffer = new int[3];
            btp.mHeadset.bodyMonitorSupport = Headset.Supported.YES;
            // Cleared on every DATA frame, so clients see only the RRI markers from this frame; it
            // stays null when the frame has none.
            btp.mHeadset.mBodyMonitorRRImarker = null;
            List<Headset.RRIMarker> rriMarkers = new ArrayList<Headset.RRIMarker>();
            
            // Each data element is 3 bytes: element id, value low byte, value high byte
            for (int i = 0; i < gnProtocol.getDataLen(); i += 3) {
                buffer[0] = gnProtocol.getDataByte((byte) (i + 0)) & 0xFF;
                buffer[1] = gnProtocol.getDataByte((byte) (i + 1)) & 0xFF;
                buffer[2] = gnProtocol.getDataByte((byte) (i + 2)) & 0xFF;
                // Little-endian value: a record of id, 0x34, 0x12 gives 0x1234, which is 4660.
                int result = (buffer[2] << 8) + buffer[1];
                // The id is cast back to byte, so ids 128..147 match the negative ARC activity types.
                switch ((byte) buffer[0]) {
                case GNP_BODY_MONITOR_DATA_HEART_RATE: // Heart rate
                    btp.mHeadset.bodyMonitorDataHeartRate = result;
                    break;
                case GNP_BODY_MONITOR_DATA_SPEED: // Speed
                    btp.mHeadset.bodyMonitorDataSpeed = result;
                    break;

                case GNP_BODY_MONITOR_DATA_STEP_RATE: // Step rate
                    btp.mHeadset.bodyMonitorDataStepRate = result;
                    break;
                case GNP_BODY_MONITOR_DATA_TOTAL_STEPS:
                    btp.mHeadset.bodyMonitorDataTotalSteps = result;
                    break;
                case GNP_BODY_MONITOR_DATA_TOTAL_DISTANCE: // Total distance
                    btp.mHeadset.bodyMonitorDataTotalDistance = result;
                    break;

                case GNP_BODY_MONITOR_DATA_VO2: // VO2
                    btp.mHeadset.bodyMonitorDataVo2 = result;
                    break;
                case GNP_BODY_MONITOR_DATA_CALORIES_RATE: // Calories rate
                    btp.mHeadset.bodyMonitorDataCaloriesRate = result;
                    break;

                case GNP_BODY_MONITOR_DATA_CALORIES_TOTAL: // Total calories
                    btp.mHeadset.bodyMonitorDataCaloriesTotal = result;
                    break;

                case GNP_BODY_MONITOR_DATA_SIGN_QUALITY: // Sensor signal quality
                    btp.mHeadset.bodyMonitorDataSignQuality = result;
                    break;
                case GNP_BODY_MONITOR_DATA_FIT_OK: // Fit test result
                    btp.mHeadset.bodyMonitorDataFitOk = result;
                    break;                    
                case GNP_BODY_MONITOR_DATA_RRI_1:
                    // RRI_1 also advances the RRI timer before it is handled like RRI_2 to RRI_5.
                    btp.incrementRRItimer();
                    // FALL THROUGH!!!
                case GNP_BODY_MONITOR_DATA_RRI_2:
                case GNP_BODY_MONITOR_DATA_RRI_3:
                case GNP_BODY_MONITOR_DATA_RRI_4:
                case GNP_BODY_MONITOR_DATA_RRI_5:
                    // The mask ignores the top bit, so records with value 0 or 0x8000 add no
                    // marker. The full 16 bits, top bit included, are passed as a short, so 0x83E8
                    // reaches updateRRI as a negative number.
                    if ((result & 0x7FFF) != 0)
                        rriMarkers.add( btp.updateRRI( (short)result ) );
                    break;
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_BURPEES:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_PUSHUPS:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_SQUATS:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_DIPS:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_JUMPROPES:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_THRUSTERS:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_KETTLEBELLSWINGS:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_LUNGES:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_PULLUPS:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_BACKEXTENSIONS:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_CRUNCHES:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_BOXJUMPS:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_CLEAN:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_DEADLIFT:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_DUMBBELLSNATCH:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_JUMPINGJACKS:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_OVERHEADPRESS:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_PUSHPRESS:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_SNATCH:
                case GNP_BODY_MONITOR_DATA_ARC_ACTIVITY_TYPE_WALLBALL: // Activity types
                    // Only activity ids listed in bodyMonitorDataRepetitionCountSelect are
                    // counted, and the list is compared with the unsigned id. A new activity type
                    // restarts the count at 1, and the same type again adds one. The record's own
                    // value is only logged.
                    if ( arrayContains( btp.mHeadset.bodyMonitorDataRepetitionCountSelect, buffer[0] )) {
                        if ( buffer[0] != btp.mHeadset.bodyMonitorDataRepetitionCountActivityType ) {
                            btp.mHeadset.bodyMonitorDataRepetitionCountActivityType = buffer[0];
                            btp.mHeadset.bodyMonitorDataRepetitionCount = 1;
                        } else {
                            btp.mHeadset.bodyMonitorDataRepetitionCount++;
                        }
                        if ( BuildConfig.LOGCAT ) Log.v("ARC", "in ex:" + buffer[0] +
                                " cnt:" + result + 
                                "  out ex:" + btp.mHeadset.bodyMonitorDataRepetitionCountActivityType +
                                " cnt:" + btp.mHeadset.bodyMonitorDataRepetitionCount );
                    } else {
                        if ( BuildConfig.LOGCAT ) Log.v("ARC", "in ex:" + buffer[0] + " - ignoring, not expected");
                    }
                   break;
                    
                default:
                    break;
                }
            }
            // Copies the collected markers into the array that clients read.
            if ( !rriMarkers.isEmpty() ) {
                btp.mHeadset.mBodyMonitorRRImarker = new Headset.RRIMarker[rriMarkers.size()];
                for( int i = 0; i < rriMarkers.size(); i++ )
                    btp.mHeadset.mBodyMonitorRRImarker[i] = rriMarkers.get(i);
            }
            
            // Runs after all records are decoded, using the headset's speed and quality fields; if
            // this frame lacked those records, the values from an earlier frame are used.
            evalQuality( btp );
            
            updateClientAndBroadcast(btp);

            break;
        // Other sub-commands are ignored and no client update is sent.
        default:
            break;
        }

    }

    /**
     * Updates the sliding window and the fit grade. When the window is full, the oldest sample at
     * fitEndPointer is removed from fitSum and its bucket before the new sample overwrites it.
     * With 30 samples present the grade is 2 if at least 15 are in group 2 and the sum exceeds
     * 42*30=1260, 0 if at least 15 are in group 0 and the sum is below 23*30=690, and 1 otherwise.
     * Until the window is full, bodyMonitorDataFitEval keeps its previous value.
     */
    private void evalQuality(BtPeer btp) {
        if ( btp.mHeadset.bodyMonitorDataSpeed >= BODY_MONITOR_FIT_MINIMUM_SPEED ) { 
            btp.mHeadset.bodyMonitorDataFitTracking = true;
            if (fitLen == BODY_MONITOR_FIT_EVAL_REQUIREDSAMPLES) {
                fitSum -= fitBuffer[fitEndPointer];
                fitBuckets[signQuality2FitGroup(fitBuffer[fitEndPointer])]--;
            } else {
                fitLen++;
            }
            fitSum += btp.mHeadset.bodyMonitorDataSignQuality;
            fitBuckets[signQuality2FitGroup(btp.mHeadset.bodyMonitorDataSignQuality)]++;
            fitBuffer[fitEndPointer] = btp.mHeadset.bodyMonitorDataSignQuality;
            fitEndPointer = (fitEndPointer + 1) % BODY_MONITOR_FIT_EVAL_REQUIREDSAMPLES;

            if (fitLen == BODY_MONITOR_FIT_EVAL_REQUIREDSAMPLES) {
                if (fitBuckets[2] >= BODY_MONITOR_FIT_EVAL_REQUIREDSAMPLES/2
                        && fitSum > BODY_MONITOR_FIT_QUAL_VERYGOOD * BODY_MONITOR_FIT_EVAL_REQUIREDSAMPLES) // At least 50% fit group 2, average above 42
                {
                    btp.mHeadset.bodyMonitorDataFitEval = 2;
                } else if (fitBuckets[0] >= BODY_MONITOR_FIT_EVAL_REQUIREDSAMPLES/2
                        && fitSum < BODY_MONITOR_FIT_QUAL_GOOD*BODY_MONITOR_FIT_EVAL_REQUIREDSAMPLES) // At least 50% fit group 0, average below
                                                         // 23
                {
                    btp.mHeadset.bodyMonitorDataFitEval = 0;
                } else {
                    btp.mHeadset.bodyMonitorDataFitEval = 1;
                }
            }
        }
        else {
            // The reset leaves fitBuffer and fitEndPointer as they are. This is harmless, because
            // removal only happens once fitLen is back at 30, and by then all 30 slots hold new
            // samples. The last fit grade is not cleared.
            btp.mHeadset.bodyMonitorDataFitTracking = false;
            fitLen = 0;
            fitSum = 0;
            fitBuckets[0] = 0;
            fitBuckets[1] = 0;
            fitBuckets[2] = 0;
        }
    }

    /**
     * For example, 42 maps to 1, 43 maps to 2, and 23 maps to 0.
     */
    private int signQuality2FitGroup(int signQuality) {
        return signQuality > BODY_MONITOR_FIT_QUAL_VERYGOOD ? 2 : signQuality > BODY_MONITOR_FIT_QUAL_GOOD ? 1 : 0;
    }

    /**
     * A null array contains nothing and gives false; a match returns early with true.
     */
    private boolean arrayContains( int[] arrayOfInt, int val ) {
        boolean result = false;
        if ( arrayOfInt != null ) {
            for( int i : arrayOfInt )
                if ( i == val )
                    return true;
        }
        return result;
    }
}
