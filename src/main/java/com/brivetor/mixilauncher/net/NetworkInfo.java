package com.brivetor.mixilauncher.net;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * The box's own network identity, sent with every request as mac_id.
 */
public class NetworkInfo {

	/**
	 * The hardware address of eth0, else of wlan0, else of the first interface that has one, as
	 * "aa:bb:cc:dd:ee:ff"; "" when none has one.
	 */
	public static String getMACAddress() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (String name : new String[] { "eth0", "wlan0", null }) {
				for (NetworkInterface networkInterface : interfaces) {
					byte[] mac = networkInterface.getHardwareAddress();
					if (mac == null || mac.length == 0 || (name != null && !name.equals(networkInterface.getName()))) {
						continue;
					}
					StringBuilder address = new StringBuilder();
					for (byte b : mac) {
						if (address.length() > 0) {
							address.append(':');
						}
						address.append(String.format("%02x", b & 0xff));
					}
					return address.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
