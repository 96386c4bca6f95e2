/*
 * Converts between raw button and event byte pairs and the service's MMI event constants. The
 * forward direction looks the pair up in a static map whose key is the two bytes written as
 * decimal text and joined. The reverse direction uses two independent switches: one gives the
 * event byte for a constant, the other gives the button byte. The map and both switches are kept
 * by hand, so a new button or event has to be added in all three places before it converts both
 * ways.
 */
package com.cylarex.jabraservice.internal.impl;

import static com.cylarex.jabraservice.GnProtocol.*;
import static com.cylarex.jabraservice.JabraServiceConstants.*;

import com.cylarex.jabraservice.internal.IMmiButtonEventConverter;

import java.util.HashMap;

public class MmiButtonEventConverterImpl implements IMmiButtonEventConverter {
	// Key: button byte followed by event byte, each as decimal text
	static final HashMap<String, Integer> buttonEvent = new HashMap<String, Integer>() {
		{
			// Rows for one button share its prefix. For example, a button byte of 2 with an event
			// byte of 1 gives the key "21", and a negative byte keeps its minus sign, so -1 with 3
			// gives "-13". The map is filled once, in this anonymous subclass's initializer, when
			// the class loads.
			put(Byte.toString(GNP_MMI_BUTTON_MFB) + Byte.toString(GNP_MMI_EVENT_TAP), MMI_EVENT_MFB_TAP);
			put(Byte.toString(GNP_MMI_BUTTON_MFB) + Byte.toString(GNP_MMI_EVENT_PRESS), MMI_EVENT_MFB_PRESS);
			put(Byte.toString(GNP_MMI_BUTTON_MFB) + Byte.toString(GNP_MMI_EVENT_DOUBLE), MMI_EVENT_MFB_DOUBLE);
			put(Byte.toString(GNP_MMI_BUTTON_MFB) + Byte.toString(GNP_MMI_EVENT_HIGH), MMI_EVENT_MFB_HIGH);
			put(Byte.toString(GNP_MMI_BUTTON_MFB) + Byte.toString(GNP_MMI_EVENT_LOW), MMI_EVENT_MFB_LOW);
			// The VOLUP, VOLDOWN, VCB, APP, TR_FORW, TR_BACK, PLAY and MUTE rows each repeat the
			// same five events as MFB: TAP, PRESS, DOUBLE, HIGH and LOW.
			put(Byte.toString(GNP_MMI_BUTTON_VOLUP) + Byte.toString(GNP_MMI_EVENT_TAP), MMI_EVENT_VOLUME_UP_TAP);
			put(Byte.toString(GNP_MMI_BUTTON_VOLUP) + Byte.toString(GNP_MMI_EVENT_PRESS), MMI_EVENT_VOLUME_UP_PRESS);
			put(Byte.toString(GNP_MMI_BUTTON_VOLUP) + Byte.toString(GNP_MMI_EVENT_DOUBLE), MMI_EVENT_VOLUME_UP_DOUBLE);
			put(Byte.toString(GNP_MMI_BUTTON_VOLUP) + Byte.toString(GNP_MMI_EVENT_HIGH), MMI_EVENT_VOLUME_UP_HIGH);
			put(Byte.toString(GNP_MMI_BUTTON_VOLUP) + Byte.toString(GNP_MMI_EVENT_LOW), MMI_EVENT_VOLUME_UP_LOW);
			put(Byte.toString(GNP_MMI_BUTTON_VOLDOWN) + Byte.toString(GNP_MMI_EVENT_TAP), MMI_EVENT_VOLUME_DOWN_TAP);
			put(Byte.toString(GNP_MMI_BUTTON_VOLDOWN) + Byte.toString(GNP_MMI_EVENT_PRESS), MMI_EVENT_VOLUME_DOWN_PRESS);
			put(Byte.toString(GNP_MMI_BUTTON_VOLDOWN) + Byte.toString(GNP_MMI_EVENT_DOUBLE), MMI_EVENT_VOLUME_DOWN_DOUBLE);
			put(Byte.toString(GNP_MMI_BUTTON_VOLDOWN) + Byte.toString(GNP_MMI_EVENT_HIGH), MMI_EVENT_VOLUME_DOWN_HIGH);
			put(Byte.toString(GNP_MMI_BUTTON_VOLDOWN) + Byte.toString(GNP_MMI_EVENT_LOW), MMI_EVENT_VOLUME_DOWN_LOW);
			put(Byte.toString(GNP_MMI_BUTTON_VCB) + Byte.toString(GNP_MMI_EVENT_TAP), MMI_EVENT_VCB_TAP);
			put(Byte.toString(GNP_MMI_BUTTON_VCB) + Byte.toString(GNP_MMI_EVENT_PRESS), MMI_EVENT_VCB_PRESS);
			put(Byte.toString(GNP_MMI_BUTTON_VCB) + Byte.toString(GNP_MMI_EVENT_DOUBLE), MMI_EVENT_VCB_DOUBLE);
			put(Byte.toString(GNP_MMI_BUTTON_VCB) + Byte.toString(GNP_MMI_EVENT_HIGH), MMI_EVENT_VCB_HIGH);
			put(Byte.toString(GNP_MMI_BUTTON_VCB) + Byte.toString(GNP_MMI_EVENT_LOW), MMI_EVENT_VCB_LOW);
			put(Byte.toString(GNP_MMI_BUTTON_APP) + Byte.toString(GNP_MMI_EVENT_TAP), MMI_EVENT_APP_TAP);
			put(Byte.toString(GNP_MMI_BUTTON_APP) + Byte.toString(GNP_MMI_EVENT_PRESS), MMI_EVENT_APP_PRESS);
			put(Byte.toString(GNP_MMI_BUTTON_APP) + Byte.toString(GNP_MMI_EVENT_DOUBLE), MMI_EVENT_APP_DOUBLE);
			put(Byte.toString(GNP_MMI_BUTTON_APP) + Byte.toString(GNP_MMI_EVENT_HIGH), MMI_EVENT_APP_HIGH);
			put(Byte.toString(GNP_MMI_BUTTON_APP) + Byte.toString(GNP_MMI_EVENT_LOW), MMI_EVENT_APP_LOW);
			put(Byte.toString(GNP_MMI_BUTTON_TR_FORW) + Byte.toString(GNP_MMI_EVENT_TAP), MMI_EVENT_TR_FORW_TAP);
			put(Byte.toString(GNP_MMI_BUTTON_TR_FORW) + Byte.toString(GNP_MMI_EVENT_PRESS), MMI_EVENT_TR_FORW_PRESS);
			put(Byte.toString(GNP_MMI_BUTTON_TR_FORW) + Byte.toString(GNP_MMI_EVENT_DOUBLE), MMI_EVENT_TR_FORW_DOUBLE);
			put(Byte.toString(GNP_MMI_BUTTON_TR_FORW) + Byte.toString(GNP_MMI_EVENT_HIGH), MMI_EVENT_TR_FORW_HIGH);
			put(Byte.toString(GNP_MMI_BUTTON_TR_FORW) + Byte.toString(GNP_MMI_EVENT_LOW), MMI_EVENT_TR_FORW_LOW);
			put(Byte.toString(GNP_MMI_BUTTON_TR_BACK) + Byte.toString(GNP_MMI_EVENT_TAP), MMI_EVENT_TR_BACK_TAP);
			put(Byte.toString(GNP_MMI_BUTTON_TR_BACK) + Byte.toString(GNP_MMI_EVENT_PRESS), MMI_EVENT_TR_BACK_PRESS);
			put(Byte.toString(GNP_MMI_BUTTON_TR_BACK) + Byte.toString(GNP_MMI_EVENT_DOUBLE), MMI_EVENT_TR_BACK_DOUBLE);
			put(Byte.toString(GNP_MMI_BUTTON_TR_BACK) + Byte.toString(GNP_MMI_EVENT_HIGH), MMI_EVENT_TR_BACK_HIGH);
			put(Byte.toString(GNP_MMI_BUTTON_TR_BACK) + Byte.toString(GNP_MMI_EVENT_LOW), MMI_EVENT_TR_BACK_LOW);
			put(Byte.toString(GNP_MMI_BUTTON_PLAY) + Byte.toString(GNP_MMI_EVENT_TAP), MMI_EVENT_PLAY_TAP);
			put(Byte.toString(GNP_MMI_BUTTON_PLAY) + Byte.toString(GNP_MMI_EVENT_PRESS), MMI_EVENT_PLAY_PRESS);
			put(Byte.toString(GNP_MMI_BUTTON_PLAY) + Byte.toString(GNP_MMI_EVENT_DOUBLE), MMI_EVENT_PLAY_DOUBLE);
			put(Byte.toString(GNP_MMI_BUTTON_PLAY) + Byte.toString(GNP_MMI_EVENT_HIGH), MMI_EVENT_PLAY_HIGH);
			put(Byte.toString(GNP_MMI_BUTTON_PLAY) + Byte.toString(GNP_MMI_EVENT_LOW), MMI_EVENT_PLAY_LOW);
			put(Byte.toString(GNP_MMI_BUTTON_MUTE) + Byte.toString(GNP_MMI_EVENT_TAP), MMI_EVENT_MUTE_TAP);
			put(Byte.toString(GNP_MMI_BUTTON_MUTE) + Byte.toString(GNP_MMI_EVENT_PRESS), MMI_EVENT_MUTE_PRESS);
			put(Byte.toString(GNP_MMI_BUTTON_MUTE) + Byte.toString(GNP_MMI_EVENT_DOUBLE), MMI_EVENT_MUTE_DOUBLE);
			put(Byte.toString(GNP_MMI_BUTTON_MUTE) + Byte.toString(GNP_MMI_EVENT_HIGH), MMI_EVENT_MUTE_HIGH);
			put(Byte.toString(GNP_MMI_BUTTON_MUTE) + Byte.toString(GNP_MMI_EVENT_LOW), MMI_EVENT_MUTE_LOW);
			// PROG, HOOK_OFF and HOOK_ON have only a TAP row, so any other event on these buttons
			// finds no mapping.
			put(Byte.toString(GNP_MMI_BUTTON_PROG) + Byte.toString(GNP_MMI_EVENT_TAP), MMI_EVENT_PROG_TAP);
			put(Byte.toString(GNP_MMI_BUTTON_HOOK_OFF) + Byte.toString(GNP_MMI_EVENT_TAP), MMI_EVENT_HOOK_OFF_TAP);
			put(Byte.toString(GNP_MMI_BUTTON_HOOK_ON) + Byte.toString(GNP_MMI_EVENT_TAP), MMI_EVENT_HOOK_ON_TAP);
			//default is undefined
			put(Byte.toString(GNP_MMI_BUTTON_ALL) + Byte.toString(GNP_MMI_EVENT_ALL), MMI_EVENT_ALL);
		}
	};
	
	@Override
	public Integer buttonEventToServiceConstant(byte button, byte event) {
		// Returns null for any pair not in the map. Callers must check the result before unboxing
		// it to int, or the unboxing throws NullPointerException.
		return buttonEvent.get(Byte.toString(button) + Byte.toString(event));
	}

	@Override
	public byte serviceConstantToEvent(byte serviceConstantKey) {
		// Starts at 0, which is what any value not matched by a case below returns; no TAP
		// constant appears among the cases.
		byte event = 0;
		// The switch is on a byte, so each MMI_EVENT case constant must be a compile-time constant
		// within -128..127 and distinct from the others and from -1, or the class does not
		// compile.
		switch (serviceConstantKey) {
		// -1 is passed through unchanged, both here and in serviceConstantToButton.
		case -1:
			event = -1;
			break;
		case MMI_EVENT_MFB_PRESS:
		case MMI_EVENT_VOLUME_UP_PRESS:
		case MMI_EVENT_VOLUME_DOWN_PRESS:
		case MMI_EVENT_VCB_PRESS:
		case MMI_EVENT_APP_PRESS:
		case MMI_EVENT_TR_FORW_PRESS:
		case MMI_EVENT_TR_BACK_PRESS:
		case MMI_EVENT_PLAY_PRESS:
		case MMI_EVENT_MUTE_PRESS:
			// The PRESS constants of every button collapse to the one GNP press event;
			// serviceConstantToButton recovers the button separately.
			event = GNP_MMI_EVENT_PRESS;
			break;
		case MMI_EVENT_MFB_DOUBLE:
		case MMI_EVENT_VOLUME_UP_DOUBLE:
		case MMI_EVENT_VOLUME_DOWN_DOUBLE:
		case MMI_EVENT_VCB_DOUBLE:
		case MMI_EVENT_APP_DOUBLE:
		case MMI_EVENT_TR_FORW_DOUBLE:
		case MMI_EVENT_TR_BACK_DOUBLE:
		case MMI_EVENT_PLAY_DOUBLE:
		case MMI_EVENT_MUTE_DOUBLE:
			event = GNP_MMI_EVENT_DOUBLE;
			break;
		case MMI_EVENT_MFB_HIGH:
		case MMI_EVENT_VOLUME_UP_HIGH:
		case MMI_EVENT_VOLUME_DOWN_HIGH:
		case MMI_EVENT_VCB_HIGH:
		case MMI_EVENT_APP_HIGH:
		case MMI_EVENT_TR_FORW_HIGH:
		case MMI_EVENT_TR_BACK_HIGH:
		case MMI_EVENT_PLAY_HIGH:
		case MMI_EVENT_MUTE_HIGH:
			event = GNP_MMI_EVENT_HIGH;
			break;
		case MMI_EVENT_MFB_LOW:
		case MMI_EVENT_VOLUME_UP_LOW:
		case MMI_EVENT_VOLUME_DOWN_LOW:
		case MMI_EVENT_VCB_LOW:
		case MMI_EVENT_APP_LOW:
		case MMI_EVENT_TR_FORW_LOW:
		case MMI_EVENT_TR_BACK_LOW:
		case MMI_EVENT_PLAY_LOW:
		case MMI_EVENT_MUTE_LOW:
			event = GNP_MMI_EVENT_LOW;
			break;
		}
		return event;
	}

	@Override
	public byte serviceConstantToButton(byte serviceConstantKey) {
		// Any constant without a case below returns 0.
		byte button = 0;
		
		switch (serviceConstantKey) {
		case -1:
			button = -1;
			break;
		// Each button's five event constants share one case group, so a constant maps to its
		// button whatever its event.
		case MMI_EVENT_VOLUME_UP_TAP:
		case MMI_EVENT_VOLUME_UP_PRESS:
		case MMI_EVENT_VOLUME_UP_DOUBLE:
		case MMI_EVENT_VOLUME_UP_HIGH:
		case MMI_EVENT_VOLUME_UP_LOW:
			button = GNP_MMI_BUTTON_VOLUP;
			break;
		case MMI_EVENT_VOLUME_DOWN_TAP:
		case MMI_EVENT_VOLUME_DOWN_PRESS:
		case MMI_EVENT_VOLUME_DOWN_DOUBLE:
		case MMI_EVENT_VOLUME_DOWN_HIGH:
		case MMI_EVENT_VOLUME_DOWN_LOW:
			button = GNP_MMI_BUTTON_VOLDOWN;
			break;
		case MMI_EVENT_VCB_TAP:
		case MMI_EVENT_VCB_PRESS:
		case MMI_EVENT_VCB_DOUBLE:
		case MMI_EVENT_VCB_HIGH:
		case MMI_EVENT_VCB_LOW:
			button = GNP_MMI_BUTTON_VCB;
			break;
		case MMI_EVENT_APP_TAP:
		case MMI_EVENT_APP_PRESS:
		case MMI_EVENT_APP_DOUBLE:
		case MMI_EVENT_APP_HIGH:
		case MMI_EVENT_APP_LOW:
			button = GNP_MMI_BUTTON_APP;
			break;
		case MMI_EVENT_TR_FORW_TAP:
		case MMI_EVENT_TR_FORW_PRESS:
		case MMI_EVENT_TR_FORW_DOUBLE:
		case MMI_EVENT_TR_FORW_HIGH:
		case MMI_EVENT_TR_FORW_LOW:
			button = GNP_MMI_BUTTON_TR_FORW;
			break;
		case MMI_EVENT_TR_BACK_TAP:
		case MMI_EVENT_TR_BACK_PRESS:
		case MMI_EVENT_TR_BACK_DOUBLE:
		case MMI_EVENT_TR_BACK_HIGH:
		case MMI_EVENT_TR_BACK_LOW:
			button = GNP_MMI_BUTTON_TR_BACK;
			break;
		case MMI_EVENT_PLAY_TAP:
		case MMI_EVENT_PLAY_PRESS:
		case MMI_EVENT_PLAY_DOUBLE:
		case MMI_EVENT_PLAY_HIGH:
		case MMI_EVENT_PLAY_LOW:
			button = GNP_MMI_BUTTON_PLAY;
			break;
		case MMI_EVENT_MUTE_TAP:
		case MMI_EVENT_MUTE_PRESS:
		case MMI_EVENT_MUTE_DOUBLE:
		case MMI_EVENT_MUTE_HIGH:
		case MMI_EVENT_MUTE_LOW:
			button = GNP_MMI_BUTTON_MUTE;
			break;
		// PROG, HOOK_OFF and HOOK_ON each have a single TAP constant, matching their single map
		// row.
		case MMI_EVENT_PROG_TAP:
			button = GNP_MMI_BUTTON_PROG;
			break;
		case MMI_EVENT_HOOK_OFF_TAP:
			button = GNP_MMI_BUTTON_HOOK_OFF;
			break;
		case MMI_EVENT_HOOK_ON_TAP:
			button = GNP_MMI_BUTTON_HOOK_ON;
			break;
		}
		
		
		// Together with serviceConstantToEvent, this yields the button and event bytes that
		// buttonEventToServiceConstant takes as input.
		return button;
	}

}
