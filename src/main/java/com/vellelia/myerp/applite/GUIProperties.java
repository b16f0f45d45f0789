package com.vellelia.myerp.applite;

import javax.swing.UIManager;

/**
 * The look and feel and theme chosen for the client.
 */
public class GUIProperties {

	private String lookAndFeel = UIManager.getSystemLookAndFeelClassName();

	private String theme = "Default";

	public String getLookAndFeel() {
		return lookAndFeel;
	}

	public void setLookAndFeel(String lookAndFeel) {
		this.lookAndFeel = lookAndFeel;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public boolean isAcrylLook() {
		return "com.jtattoo.plaf.acryl.AcrylLookAndFeel".equals(lookAndFeel);
	}

	public boolean isAeroLook() {
		return "com.jtattoo.plaf.aero.AeroLookAndFeel".equals(lookAndFeel);
	}

	public boolean isBernsteinLook() {
		return "com.jtattoo.plaf.bernstein.BernsteinLookAndFeel".equals(lookAndFeel);
	}

	public boolean isFastLook() {
		return "com.jtattoo.plaf.fast.FastLookAndFeel".equals(lookAndFeel);
	}

	public boolean isMcWinLook() {
		return "com.jtattoo.plaf.mcwin.McWinLookAndFeel".equals(lookAndFeel);
	}

	public boolean isSmartLook() {
		return "com.jtattoo.plaf.smart.SmartLookAndFeel".equals(lookAndFeel);
	}

	/**
	 * The look and feel class for the UIProperties setting: a class name is taken as it is, a
	 * JTattoo theme name such as "Aero" gives that theme's class, and an empty setting gives the
	 * system look and feel.
	 */
	public static String parse(String value) {
		if (value == null || value.trim().isEmpty()) {
			return UIManager.getSystemLookAndFeelClassName();
		}
		String v = value.trim();
		if (v.indexOf('.') >= 0) {
			return v;
		}
		String[] names = { "Acryl", "Aero", "Bernstein", "Fast", "McWin", "Smart" };
		for (String name : names) {
			if (name.equalsIgnoreCase(v)) {
				return "com.jtattoo.plaf." + name.toLowerCase() + "." + name + "LookAndFeel";
			}
		}
		return UIManager.getSystemLookAndFeelClassName();
	}
}
