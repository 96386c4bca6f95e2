package com.cylarex.jabraservice.internal.impl;

import com.cylarex.jabraservice.internal.IMmiButtonEventConverter;

import java.util.HashMap;

public class MmiButtonEventConverterImpl implements IMmiButtonEventConverter {
	// Key: button byte followed by event byte, each as decimal text
	static final HashMap<String, Integer> buttonEvent = new HashMap<String, Integer>() {
		{
			put(Byte.toString((byte) 0) + Byte.toString((byte) 0), 0);
			put(Byte.toString((byte) 0) + Byte.toString((byte) 1), 1);
			put(Byte.toString((byte) 0) + Byte.toString((byte) 2), 2);
			put(Byte.toString((byte) 0) + Byte.toString((byte) 3), 50);
			put(Byte.toString((byte) 0) + Byte.toString((byte) 4), 51);
			put(Byte.toString((byte) 1) + Byte.toString((byte) 0), 3);
			put(Byte.toString((byte) 1) + Byte.toString((byte) 1), 4);
			put(Byte.toString((byte) 1) + Byte.toString((byte) 2), 5);
			put(Byte.toString((byte) 1) + Byte.toString((byte) 3), 52);
			put(Byte.toString((byte) 1) + Byte.toString((byte) 4), 53);
			put(Byte.toString((byte) 2) + Byte.toString((byte) 0), 6);
			put(Byte.toString((byte) 2) + Byte.toString((byte) 1), 7);
			put(Byte.toString((byte) 2) + Byte.toString((byte) 2), 8);
			put(Byte.toString((byte) 2) + Byte.toString((byte) 3), 54);
			put(Byte.toString((byte) 2) + Byte.toString((byte) 4), 55);
			put(Byte.toString((byte) 3) + Byte.toString((byte) 0), 9);
			put(Byte.toString((byte) 3) + Byte.toString((byte) 1), 10);
			put(Byte.toString((byte) 3) + Byte.toString((byte) 2), 11);
			put(Byte.toString((byte) 3) + Byte.toString((byte) 3), 56);
			put(Byte.toString((byte) 3) + Byte.toString((byte) 4), 57);
			put(Byte.toString((byte) 4) + Byte.toString((byte) 0), 12);
			put(Byte.toString((byte) 4) + Byte.toString((byte) 1), 13);
			put(Byte.toString((byte) 4) + Byte.toString((byte) 2), 14);
			put(Byte.toString((byte) 4) + Byte.toString((byte) 3), 58);
			put(Byte.toString((byte) 4) + Byte.toString((byte) 4), 59);
			put(Byte.toString((byte) 5) + Byte.toString((byte) 0), 15);
			put(Byte.toString((byte) 5) + Byte.toString((byte) 1), 16);
			put(Byte.toString((byte) 5) + Byte.toString((byte) 2), 17);
			put(Byte.toString((byte) 5) + Byte.toString((byte) 3), 60);
			put(Byte.toString((byte) 5) + Byte.toString((byte) 4), 61);
			put(Byte.toString((byte) 6) + Byte.toString((byte) 0), 18);
			put(Byte.toString((byte) 6) + Byte.toString((byte) 1), 19);
			put(Byte.toString((byte) 6) + Byte.toString((byte) 2), 20);
			put(Byte.toString((byte) 6) + Byte.toString((byte) 3), 62);
			put(Byte.toString((byte) 6) + Byte.toString((byte) 4), 63);
			put(Byte.toString((byte) 7) + Byte.toString((byte) 0), 21);
			put(Byte.toString((byte) 7) + Byte.toString((byte) 1), 22);
			put(Byte.toString((byte) 7) + Byte.toString((byte) 2), 23);
			put(Byte.toString((byte) 7) + Byte.toString((byte) 3), 64);
			put(Byte.toString((byte) 7) + Byte.toString((byte) 4), 65);
			put(Byte.toString((byte) 8) + Byte.toString((byte) 0), 24);
			put(Byte.toString((byte) 8) + Byte.toString((byte) 1), 25);
			put(Byte.toString((byte) 8) + Byte.toString((byte) 2), 26);
			put(Byte.toString((byte) 8) + Byte.toString((byte) 3), 66);
			put(Byte.toString((byte) 8) + Byte.toString((byte) 4), 67);
			put(Byte.toString((byte) 14) + Byte.toString((byte) 0), 70);
			put(Byte.toString((byte) 9) + Byte.toString((byte) 0), 71);
			put(Byte.toString((byte) 10) + Byte.toString((byte) 0), 72);
			//default is undefined
			put(Byte.toString((byte) -1) + Byte.toString((byte) -1), 255);
		}
	};
	
	@Override
	public Integer buttonEventToServiceConstant(byte button, byte event) {
		return buttonEvent.get(Byte.toString(button) + Byte.toString(event));
	}

	@Override
	public byte serviceConstantToEvent(byte serviceConstantKey) {
		byte event = 0;
		switch (serviceConstantKey) {
		case -1:
			event = -1;
			break;
		case 1:
		case 4:
		case 7:
		case 10:
		case 13:
		case 16:
		case 19:
		case 22:
		case 25:
			event = 1;
			break;
		case 2:
		case 5:
		case 8:
		case 11:
		case 14:
		case 17:
		case 20:
		case 23:
		case 26:
			event = 2;
			break;
		case 50:
		case 52:
		case 54:
		case 56:
		case 58:
		case 60:
		case 62:
		case 64:
		case 66:
			event = 3;
			break;
		case 51:
		case 53:
		case 55:
		case 57:
		case 59:
		case 61:
		case 63:
		case 65:
		case 67:
			event = 4;
			break;
		}
		return event;
	}

	@Override
	public byte serviceConstantToButton(byte serviceConstantKey) {
		byte button = 0;
		
		switch (serviceConstantKey) {
		case -1:
			button = -1;
			break;
		case 3:
		case 4:
		case 5:
		case 52:
		case 53:
			button = 1;
			break;
		case 6:
		case 7:
		case 8:
		case 54:
		case 55:
			button = 2;
			break;
		case 9:
		case 10:
		case 11:
		case 56:
		case 57:
			button = 3;
			break;
		case 12:
		case 13:
		case 14:
		case 58:
		case 59:
			button = 4;
			break;
		case 15:
		case 16:
		case 17:
		case 60:
		case 61:
			button = 5;
			break;
		case 18:
		case 19:
		case 20:
		case 62:
		case 63:
			button = 6;
			break;
		case 21:
		case 22:
		case 23:
		case 64:
		case 65:
			button = 7;
			break;
		case 24:
		case 25:
		case 26:
		case 66:
		case 67:
			button = 8;
			break;
		case 70:
			button = 14;
			break;
		case 71:
			button = 9;
			break;
		case 72:
			button = 10;
			break;
		}
		
		
		return button;
	}

}
