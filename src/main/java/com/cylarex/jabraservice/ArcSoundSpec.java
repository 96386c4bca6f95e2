package com.cylarex.jabraservice;

import java.io.Serializable;

/**
 * One ARC count sound of the body monitor: which sound plays, after what delay, at which
 * repetition. Clients send a list of these under com.cylarex.jabraservice.arc_sounds.
 */
public class ArcSoundSpec implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int soundNumber;
    private final int delayInDeciSeconds;
    private final int playAtRepetitionNumber;

    public ArcSoundSpec(int soundNumber, int delayInDeciSeconds, int playAtRepetitionNumber) {
        this.soundNumber = soundNumber;
        this.delayInDeciSeconds = delayInDeciSeconds;
        this.playAtRepetitionNumber = playAtRepetitionNumber;
    }

    public int getSoundNumber() {
        return soundNumber;
    }

    public int getDelayInDeciSeconds() {
        return delayInDeciSeconds;
    }

    public int getPlayAtRepetitionNumber() {
        return playAtRepetitionNumber;
    }
}
