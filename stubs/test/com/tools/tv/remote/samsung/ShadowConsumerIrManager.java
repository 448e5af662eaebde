// Stand-in for the phone's IR emitter: Robolectric has no ConsumerIrManager shadow and no consumer_ir
// service. Loaded by a test's @Config, this shadow lets getSystemService give a ConsumerIrManager that has
// an emitter and records what it transmits.
package com.tools.tv.remote.samsung;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager {

    public int frequency;
    public int[] pattern;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected boolean hasIrEmitter() {
        // Always true; real phones report their own hardware.
        return true;
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        frequency = carrierFrequency;
        this.pattern = pattern;
    }
}
