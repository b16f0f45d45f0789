package com.vellelia.myerp.skin;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Holds the skin in use. Colors come from the profile the skin was initialised with, and from the
 * look and feel where the profile has none.
 */
public class SkinManager {

	private static ISkin skin = new ProfileSkin();

	public static ISkin getSkin() {
		return skin;
	}

	private static class ProfileSkin implements ISkin {

		private SkinProfile profile = null;

		public void initWithProfile(SkinProfile profile) {
			this.profile = profile;
		}

		private Color color(String part, String key, String uiKey, Color def) {
			if (profile != null) {
				SkinItem item = profile.getSkin(part);
				if (item != null && item.getItem(key) instanceof Color) {
					return (Color) item.getItem(key);
				}
			}
			Color c = UIManager.getColor(uiKey);
			return c != null ? c : def;
		}

		public Color getPanelBackground() {
			return color("panel", "PanelBackground", "Panel.background", new Color(238, 238, 238));
		}

		public Color getTextBackground() {
			return color("text", "TextBackground", "TextField.background", Color.white);
		}

		public Color getTextDisableBackground() {
			return color("text", "TextDisableBackground", "TextField.inactiveBackground", new Color(238, 238, 238));
		}

		public Color getCheckBoxDisablebackground() {
			return color("checkbox", "DisableBackground", "CheckBox.background", new Color(238, 238, 238));
		}
	}
}
