/*
 * Decides whether a Bluetooth device belongs to the family the code looks for. It returns true
 * when the start of the device's address is one of the listed prefixes, or when its name starts
 * with the fixed word checked below regardless of case; a null device gives false.
 */
package com.cylarex.jabraservice;

import java.util.Arrays;
import java.util.List;

public class Utils {
    public static boolean isJabraDevice(IBluetoothInfoProvider device) {
        boolean jabra = false;

        if (device != null) {
            final List<String> jabra_ouis = Arrays.asList("50:C9:71", "00:1D:82", "00:13:17", "50:1A:A5",
                    "1C:48:F9", "00:07:A4", "00:1A:45", "00:16:8F", "00:23:78", "74:5C:4B");

            // length of an OUI prefix, used to cut the first three components of the address
            int oui_size = jabra_ouis.get(0).length();

            String address = device.getAddress();
            String name = device.getName();

            boolean ouiMatch = false;
            boolean nameMatch = false;

            if (address != null) {
                // The comparison is case-sensitive, and it needs an address at least oui_size (8)
                // characters long; for example "00:1D:82:AA:BB:CC" is cut to "00:1D:82".
                String oui = address.substring(0, oui_size);
                ouiMatch = jabra_ouis.contains(oui);
            }
            if (name != null) {
                nameMatch = name.toLowerCase().startsWith("jabra");
            }
            // Either test is enough on its own, so a device with a null address can still match by
            // name.
            jabra = ouiMatch || nameMatch;
        }

        return jabra;
    }
}
