/*
 * Holds global, mutable static settings for bill form appearance and automation testing. Any code
 * can read or change them, and they keep the values shown until it does.
 */
package com.vellelia.myerp.billform.common;

import java.awt.Color;

public class BillFormSkin {
	public static boolean useSkin = false;
	public static Color panelBorderColor = null;
	public static int panelBorderThickness = 1;
	public static boolean showSplitBorder = true;
	public static boolean toolBarButtonTransparent = true;
	public static String toolBarButtonimageType = ".gif";
	public static int panelScrollOffset = 0;
	public static boolean useSkinButton = false;
	public static boolean enableAutomationTest = false;
	public static int AutomationTestOffset = 10;
}
