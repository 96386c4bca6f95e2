package com.cylarex.jabraservice;

/**
 * Supplies a Bluetooth address and a Bluetooth name.
 */
public interface IBluetoothInfoProvider {
	/**
	 * @return Bluetooth address as a string "XX:XX:XX:XX:XX:XX"
	 */
	public String getAddress();
	
	/**
	 * @return Bluetooth name
	 */
	public String getName();
}
