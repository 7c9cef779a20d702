/*
 * Carries one integer mode value, set in the constructor and read through getMode().
 */
package com.solmetor.event;

public class ModeEvent {
    int mode;

    public ModeEvent(int _mode) {
        mode = _mode;
    }

    public int getMode() {
        return mode;
    }

}
