/*
 * Serializable holder for equalizer settings: an optional master gain plus a list of per-band
 * parameters, each identified by a band number. Any numeric field left at UNSET means the value
 * was not provided.
 */
package com.cylarex.jabraservice;

import java.io.Serializable;
import java.util.ArrayList;

public class EqualizerParameters implements Serializable  {

    /**
     * In float fields this marker is stored exactly as -2147483648.0f, so equality checks against
     * UNSET still work.
     */
    public static final int UNSET = Integer.MIN_VALUE;

    public static class Parameter implements Serializable {

        private static final long serialVersionUID = -2459973485734858984L;
        /**
         * The band number is fixed at construction; frequency, quality and gain can be changed and
         * start as UNSET.
         */
        public final byte bandNo;
        public long frequency = UNSET;
        public float quality = UNSET;
        public float gain = UNSET;

        public Parameter(byte bandNo) {
            this.bandNo = bandNo;
        }

        @Override
        public String toString() {
            return "Parameter{" +
                    "bandNo=" + bandNo +
                    ", frequency=" + frequency +
                    ", quality=" + quality +
                    ", gain=" + gain +
                    '}';
        }
    }

    private static final long serialVersionUID = 4638828229292974747L;
    public float masterGain = UNSET;
    /**
     * The list reference is final but its contents can change, and it starts empty.
     */
    public final ArrayList<Parameter> parameters = new ArrayList<>();

    @Override
    public String toString() {
        return "EqualizerParameters{" +
                "masterGain=" + masterGain +
                ", parameters=" + parameters +
                '}';
    }
}
