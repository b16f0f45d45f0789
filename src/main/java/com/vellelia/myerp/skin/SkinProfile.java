package com.vellelia.myerp.skin;

import java.util.HashMap;

/**
 * The skin settings read at login, one SkinItem per skin part. init makes a new empty profile.
 */
public class SkinProfile {

	private static SkinProfile instance = null;

	private HashMap<String, SkinItem> skins = new HashMap<String, SkinItem>();

	public static void init() {
		instance = new SkinProfile();
	}

	/**
	 * The current profile, made on first use when init has not run.
	 */
	public static SkinProfile getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	/**
	 * The item of the named part, added empty when it does not exist yet.
	 */
	public SkinItem ensureSkin(String name) {
		SkinItem item = skins.get(name);
		if (item == null) {
			item = new SkinItem();
			skins.put(name, item);
		}
		return item;
	}

	public SkinItem getSkin(String name) {
		return skins.get(name);
	}
}
