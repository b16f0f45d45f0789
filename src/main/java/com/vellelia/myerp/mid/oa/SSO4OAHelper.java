/*
 * Holds one process-wide map from random UUID tickets to uppercased user codes; getTicket issues a
 * ticket and getUserCode redeems it, both synchronized on the single instance.
 */
package com.vellelia.myerp.mid.oa;

import java.util.HashMap;
import java.util.UUID;

public class SSO4OAHelper {
	private static SSO4OAHelper helper = new SSO4OAHelper();
	private HashMap<String, String> map = new HashMap<>();

	private SSO4OAHelper() {
	}

	public static SSO4OAHelper getInstance() {
		return helper;
	}

	public synchronized String getTicket(String sUserCode) {
		String uuid = UUID.randomUUID().toString();
		this.map.put(uuid, sUserCode.toUpperCase());
		return uuid;
	}

	// A ticket can be redeemed only once.
	public synchronized String getUserCode(String sTicket) {
		// An unknown ticket yields "" rather than null.
		String sUserCode = "";
		if (this.map.containsKey(sTicket)) {
			sUserCode = this.map.get(sTicket);
			this.map.remove(sTicket);
		}

		return sUserCode;
	}
}
