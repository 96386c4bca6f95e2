/*
 * Holds one button state value that can be set, read, cleared or checked for being unset.
 */
package com.cylarex.jabraservice.internal;

public interface IButtonHighStateHolder {

    int getButtonHighState();

    boolean isUnset();

    void unset();

    void setButtonHighState(int state);

}
