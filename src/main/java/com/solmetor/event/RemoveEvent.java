/*
 * Carries one integer position, fixed at construction and read through getPos().
 */
package com.solmetor.event;

public class RemoveEvent {
    private int pos;

    public RemoveEvent(int _pos) {
        pos = _pos;
    }

    public int getPos() {
        return pos;
    }
}
