/*
 * Maps a button byte and a button event byte to a service constant, and splits a constant back
 * into event and button bytes.
 */
package com.cylarex.jabraservice.internal;

public interface IMmiButtonEventConverter {
    Integer buttonEventToServiceConstant(byte mmiButton, byte mmiButtonEvent);

    byte serviceConstantToEvent(byte event);

    byte serviceConstantToButton(byte event);
}
