/*
 * Stores one int button state and uses -1 as the unset marker. As a result, setting -1 explicitly
 * makes isUnset return true, exactly as unset() does.
 */
package com.cylarex.jabraservice.internal.impl;

import com.cylarex.jabraservice.internal.IButtonHighStateHolder;

public class ButtonHighStateHolderImpl implements IButtonHighStateHolder {

    // -1 marks the state as unset
    private int state = -1;

    @Override
    public int getButtonHighState() {
        return state;
    }

    @Override
    public boolean isUnset() {
        return state == -1;
    }

    @Override
    public void unset() {
        state = -1;
    }

    @Override
    public void setButtonHighState(int newState) {
        state = newState;
    }

}
