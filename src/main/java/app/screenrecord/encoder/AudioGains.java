/*
 * Holds the two gain multipliers AudioEncoder reads for every sample; zero silences a source, and
 * a zero mic gain also turns off silence detection.
 */
package app.screenrecord.encoder;

public class AudioGains {
    private float micGain, internalGain;

    public AudioGains(float micGain, float internalGain) {
        this.micGain = micGain;
        this.internalGain = internalGain;
    }

    public float getInternalGain() {
        return internalGain;
    }

    public float getMicGain() {
        return micGain;
    }

    public void setInternalGain(float internalGain) {
        this.internalGain = internalGain;
    }

    public void setMicGain(float micGain) {
        this.micGain = micGain;
    }
}
