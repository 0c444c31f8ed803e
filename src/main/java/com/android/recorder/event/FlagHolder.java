/*
 * Holds one boolean fixed at construction; it defaults to true.
 */
package com.android.recorder.event;

public class FlagHolder {

    private boolean flag = true;

    public FlagHolder() {
    }

    /**
     * @param flag what to hold
     */
    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
