/*
 * Builds GAIA command and acknowledgement frames and writes them to a headset peer. Every overload
 * ends in the byte-payload sendGaiaCommand, which frames the data with GaiaProtocol.frame and
 * writes the bytes through BtPeer.write. Int parameters are cut to their low byte.
 * Acknowledgements put the status first and set bit 0x8000 in the command id. Notification
 * registration puts the EventId ordinal first, followed by any threshold data. Most helpers pass
 * vendor id 10.
 */
package com.cylarex.jabraservice.internal.impl;

import android.os.RemoteException;
import android.util.Log;

import com.cylarex.jabraservice.BtPeer;
import com.cylarex.jabraservice.BuildConfig;
import com.cylarex.jabraservice.GaiaProtocol;
import com.cylarex.jabraservice.internal.IGaiaCommandSender;

import java.io.IOException;

public class GaiaCommandSenderImpl implements IGaiaCommandSender {
	private final static String TAG ="GaiaCommandSenderImpl";
	@Override
	public void sendGaiaCommand(BtPeer btp,int vendor_id, int command_id, byte[] payload)
			throws RemoteException {

			// If framing throws IOException, the stack trace is printed and nothing is written;
			// the caller gets no exception.
			byte[] gaiacommand = null;
			try {
				gaiacommand = GaiaProtocol.frame(vendor_id, command_id, payload);
			} catch(IOException e) {
				e.printStackTrace();
			}

			if (gaiacommand != null) {

				btp.write(gaiacommand);
			}

	}

	@Override
	public void sendGaiaCommand(BtPeer btp,int vendor_id, int command_id, int ... param)
			throws RemoteException {
		byte[] payload = null;

		// No parameters give a null payload. Otherwise each int keeps only its low byte, so 0x1F4
		// becomes 0xF4 and -1 becomes 0xFF.
		if (param.length == 0) {
			payload = null;
		} else {
			payload = new byte[param.length];
			for (int i = 0; i < param.length; i++) {
				payload[i] = (byte) param[i];
			}
		}
		
		sendGaiaCommand(btp,vendor_id, command_id, payload);
	}

	@Override
	public void sendAcknowledgement(BtPeer btp,int vendor_id, int command_id, GaiaProtocol.Status status, int ... param)
			throws RemoteException {
		// The check matters only when a caller passes null explicitly for the varargs; in that
		// case nothing is sent.
		if (param != null) {
			byte[] payload = new byte[param.length + 1];

			for (int i = 0; i < (param.length ); i++) {
				payload[i+ 1] = (byte) param[i];
			}
			// The status is sent as its enum ordinal, so reordering GaiaProtocol.Status changes
			// the byte on the wire. For example, command 0x0302 with params 5 and 6 goes out as
			// command 0x8302 with payload status, 5, 6.
			payload[0] = (byte)status.ordinal();	// status

			// acknowledgements carry the command id with the ack bit set
			sendGaiaCommand(btp,vendor_id, 0x8000 | command_id, payload);
		}
	}

	@Override
	public void sendAcknowledgement(BtPeer btp,int command_id, GaiaProtocol.Status status, int ... param)
			throws RemoteException {
		sendAcknowledgement(btp,10,command_id, status, param);
	}
	
	@Override
	public void sendAcknowledgement(BtPeer btp,GaiaProtocol.Status status, int ... payload)
			throws RemoteException {
		// Vendor and command ids come from GaiaProtocol's static getters, so this acknowledges
		// whatever ids they return at the moment of the call.
		sendAcknowledgement(btp, GaiaProtocol.getVendorId(),GaiaProtocol.getCommandId(),status,payload);
	}
	

	
	@Override
	public void sendGaiaNopCommand(BtPeer btp) throws IOException, RemoteException {

		if (BuildConfig.LOGCAT) Log.d(TAG, "sendGaiaNopCommand()");

		sendGaiaCommand(btp,10,
				0x0700);
	}
	
	@Override
	public void sendGaiaGetBatteryLevel(BtPeer btp) throws IOException, RemoteException {

		if (BuildConfig.LOGCAT) Log.d(TAG, "sendGaiaGetBatteryLevel()");

		sendGaiaCommand(btp,10,
				0x0302);
	}
	
	@Override
	public void sendGaiaRegisterNotification(BtPeer btp,
			GaiaProtocol.EventId event, int data)
					throws IllegalArgumentException, RemoteException {
		byte[] packet;

		// Byte 0 is kept for the event ordinal, which is set after the switch. The data follows
		// big-endian: battery and user-action thresholds take two bytes, RSSI one and PIO four.
		// For example, 3500 is 0x0DAC and gives the bytes 0x0D, 0xAC.
		switch (event) {
		case BATTERY_LOW_THRESHOLD:
		case BATTERY_HIGH_THRESHOLD:
		case USER_ACTION:
			packet = new byte[1 + 2];
			packet[1] = (byte) ((data >>> 8) & 0xFF);
			packet[2] = (byte) (data & 0xFF);
			break;
		case RSSI_LOW_THRESHOLD:
		case RSSI_HIGH_THRESHOLD:
			packet = new byte[1 + 1];
			packet[1] = (byte) (data & 0xFF);
			break;
		case PIO_CHANGED:
			packet = new byte[1 + 4];
			packet[1] = (byte) ((data >>> 24) & 0xFF);
			packet[2] = (byte) ((data >>> 16) & 0xFF);
			packet[3] = (byte) ((data >>> 8) & 0xFF);
			packet[4] = (byte) (data & 0xFF);
			break;
		// These events take no data here and are rejected with IllegalArgumentException; each of
		// them is accepted by the overload without data.
		case START:
		case DEVICE_STATE_CHANGED:
		case DEBUG_MESSAGE:
		case BATTERY_CHARGED:
		case CHARGER_CONNECTION:
		case CAPSENSE_UPDATE:
		case SPEECH_RECOGNITION:
		case AV_COMMAND:
		case REMOTE_BATTERY_LEVEL:
			// Not used at this moment
			if (BuildConfig.LOGCAT) Log.d(TAG, "Notification NOT implemented yet");
			throw new IllegalArgumentException();
		default:
			throw new IllegalArgumentException();
		}

		// The ordinal is what gets sent, so reordering EventId changes the event byte on the wire.
		packet[0] = (byte) event.ordinal();
		sendGaiaCommand(btp,
				10,
				0x4001,
				packet);
	}
	
	@Override
	public void sendGaiaRegisterNotification(BtPeer btp,
			GaiaProtocol.EventId event) throws IllegalArgumentException,
			RemoteException {
		// USER_ACTION is accepted here as well as in the overload with data. Threshold, RSSI and
		// PIO events are rejected here.
		switch (event) {
		case USER_ACTION:
		case START:
		case DEVICE_STATE_CHANGED:
		case DEBUG_MESSAGE:
		case BATTERY_CHARGED:
		case CHARGER_CONNECTION:
		case CAPSENSE_UPDATE:
		case SPEECH_RECOGNITION:
		case AV_COMMAND:
		case REMOTE_BATTERY_LEVEL:
			byte[] packet = new byte[1];
			packet[0] = (byte) event.ordinal();
			sendGaiaCommand(btp,
					10,
					0x4001,
					packet);
			break;
		default:
			throw new IllegalArgumentException();
		}

	}
	
	@Override
	public void sendGaiaDeRegisterNotification(BtPeer btp,
			GaiaProtocol.EventId event) throws IllegalArgumentException,
			RemoteException {
		// Only the listed events can be deregistered. Others, such as PIO_CHANGED or
		// DEBUG_MESSAGE, throw IllegalArgumentException before anything is written.
		switch (event) {
		case RSSI_LOW_THRESHOLD:
		case RSSI_HIGH_THRESHOLD:
		case BATTERY_LOW_THRESHOLD:
		case BATTERY_HIGH_THRESHOLD:
		case USER_ACTION:
		case START:
		case BATTERY_CHARGED:
		case CHARGER_CONNECTION:
		case SPEECH_RECOGNITION:
			byte[] packet = new byte[1];
			packet[0] = (byte) event.ordinal();
			sendGaiaCommand(btp,
					10,
					0x4002,
					packet);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public void registerGaiaNotification(BtPeer btp) {
		if (BuildConfig.LOGCAT) Log.d(TAG, "sendGaiaRegisterNotification : BATTERY_LOW_LEVEL");
		// Each registration has its own try, so a rejected or failed one still lets the next one
		// run. The order is low-battery threshold 3500, then charger connection, then user action.
		try {
			sendGaiaRegisterNotification(btp,
					GaiaProtocol.EventId.BATTERY_LOW_THRESHOLD, 3500);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}


		if (BuildConfig.LOGCAT) Log.d(TAG, "sendGaiaRegisterNotification : CHARGER_CONNECTION");
		try {
			sendGaiaRegisterNotification(btp,
					GaiaProtocol.EventId.CHARGER_CONNECTION);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}

		if (BuildConfig.LOGCAT) Log.d(TAG, "sendGaiaRegisterNotification : USER_ACTION ");
		try {
			sendGaiaRegisterNotification(btp, GaiaProtocol.EventId.USER_ACTION);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}


}
