/*
 * Holds layout settings as string entries; DefaultMDIMainLayout reads LeftMenuPaneWidth,
 * splitLineWidth and ShowDefaultLogo from it.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

public class MDILayoutProfile {

	public HashMapKeyIgnoreCase<String> mapProfile = new HashMapKeyIgnoreCase<String>();

	public MDILayoutProfile() {
	}

	public void addProfile(String key, String value) {
		mapProfile.put(key, value);
	}

	public boolean containtsKey(String key) {
		return mapProfile.containsKey(key);
	}

	public String getProfile(String key) {
		return mapProfile.get(key);
	}

}
