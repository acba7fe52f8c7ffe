/*
 * Stand-in for the vendor MP4 codec's audio sample rates (com.tg.sdk.codec.model.SampleRate), in Hz.
 */
package com.tg.sdk.codec.model;

public enum SampleRate {
    SampleRate_8000(8000),
    SampleRate_11025(11025),
    SampleRate_22050(22050),
    SampleRate_32000(32000),
    SampleRate_44100(44100),
    SampleRate_48000(48000),
    SampleRate_96000(96000);

    private final int value;

    SampleRate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
