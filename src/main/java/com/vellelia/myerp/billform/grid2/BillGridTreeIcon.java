/*
 * Holds six small tree-node icons built from embedded image bytes and hands them out by a numeric
 * state code. One shared instance is created when the class loads. Its constructor wraps each
 * static byte array in a NamedImageIcon with the format name "gif". getIcon maps codes 1 to 6 onto
 * those objects and stamps each with a fixed description string as it returns it. Callers get the
 * same icon objects every time, so any change made to one is seen by every user of that state.
 */
package com.vellelia.myerp.billform.grid2;

import javax.swing.Icon;

import unnamed.NamedImageIcon;

/**
	树图标类
*/
public class BillGridTreeIcon {

	// 根节点图标
	private static byte[] rootIconData = new byte[] { 71, 73, 70, 56, 57, 97,
			16, 0, 16, 0, -94, 0, 0, 0, 0, 0, -1, -1, -1, -1, 0, 0, -64, -64,
			-64, -128, -128, -128, -1, -1, -1, 0, 0, 0, 0, 0, 0, 33, -7, 4, 1,
			0, 0, 5, 0, 44, 0, 0, 0, 0, 16, 0, 16, 0, 0, 3, 51, 88, -70, -36,
			-2, 112, 1, 16, 37, 16, -126, -62, -119, -69, 110, 92, -25, 57,
			-64, 112, -119, -40, -89, 92, 38, -102, -87, 5, 123, -66, -60, 35,
			79, 4, 49, 108, -126, -87, -101, 48, 73, -122, 48, -87, -60, -118,
			-58, -92, 114, -71, 72, 0, 0, 59 };

	// 分支节点图标
	private static byte[] branchIconData = new byte[] { 71, 73, 70, 56, 57, 97,
			16, 0, 16, 0, -94, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, 0, -64, -64,
			-64, -128, -128, -128, -1, -1, -1, 0, 0, 0, 0, 0, 0, 33, -7, 4, 1,
			0, 0, 5, 0, 44, 0, 0, 0, 0, 16, 0, 16, 0, 0, 3, 59, 88, -70, -36,
			75, 16, 58, 70, -122, -80, -125, -52, 82, -81, -49, -111, -60, 5,
			100, 105, -110, 4, 48, 126, -84, -107, -114, 88, 123, -67, 68, 32,
			-57, 116, 16, -17, -77, 90, -33, -98, 28, 111, -105, 3, -70, 124,
			-95, 100, 72, 85, 0, 56, -97, 80, -24, 102, 74, 117, 36, 0, 0, 59 };

	// 初始状态
	private static byte[] initIconData = new byte[] { 71, 73, 70, 56, 57, 97,
			16, 0, 16, 0, -94, 0, 0, 0, 0, 0, -1, -1, -1, -1, 0, 0, -64, -64,
			-64, -128, -128, -128, -1, -1, -1, 0, 0, 0, 0, 0, 0, 33, -7, 4, 1,
			0, 0, 5, 0, 44, 0, 0, 0, 0, 16, 0, 16, 0, 0, 3, 49, 88, 5, -36, -83,
			80, -127, 64, 43, 24, 32, -54, 106, 7, -42, 19, 23, 92, 94, 6, -123,
			-100, 99, 110, 98, 26, -95, -19, -8, -58, -42, 76, -53, -25, -115,
			-77, -12, -70, -24, 62, 88, 43, 8, -76, -11, 94, -86, -92, 34, 1, 0,
			59 };

	// 未使用的图标
	private static byte[] forUseIconData = new byte[] { 71, 73, 70, 56, 57,
			97, 16, 0, 16, 0, -77, 0, 0, -1, -1, -1, -1, -1, 0, -1, 0, -1, -1,
			0, 0, 0, -1, -1, 0, -1, 0, 0, 0, -1, 0, 0, 0, 0, -128, 0, -64, -64,
			-64, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 33,
			-7, 4, 1, 0, 0, 10, 0, 44, 0, 0, 0, 0, 16, 0, 16, 0, 0, 4, 62, 80,
			-87, 67, 107, -107, 88, 30, -64, -5, 73, 71, -90, 117, 94, 2, -118,
			27, 9, 124, 102, -120, -91, -92, -27, -114, 106, -100, -63, 42, -78,
			-34, 53, -96, -17, -81, -38, 15, 72, 27, 14, 103, 19, 14, 66, 55,
			36, 38, -107, 75, 91, -80, -45, 116, -30, 106, -56, -85, 42, 43,
			-21, 74, 34, 0, 59 };

	// 使用中的图标
	private static byte[] inUseIconData = new byte[] { 71, 73, 70, 56, 57, 97,
			16, 0, 16, 0, -94, 0, 0, 0, 0, 0, -1, -1, -1, -1, 0, 0, -64, -64,
			-64, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 33, -7, 4, 1, 0, 0, 4,
			0, 44, 0, 0, 0, 0, 16, 0, 16, 0, 0, 3, 59, 72, 4, -36, -83, 80,
			-127, 64, 43, 24, 32, -54, 106, 7, -42, 19, 23, 92, 94, 6, -123,
			-100, 99, 110, 98, 26, -95, -94, 48, -66, 109, 32, -49, 103, 123,
			-29, -20, -66, -81, 11, -118, 64, -74, -29, 5, -123, 67, 87, -82,
			82, 52, -62, 90, -64, -89, 40, -86, -86, 42, 18, 0, 59 };

	/**
	 * Image data for state 6 in getIcon, in the same form as the arrays above.
	 */
	private static byte[] deleteIconData = new byte[] { 71, 73, 70, 56, 57,
			97, 16, 0, 16, 0, -94, 0, 0, 0, 0, 0, -1, -1, -1, -1, 0, 0, -64,
			-64, -64, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 33, -7, 4, 1, 0,
			0, 4, 0, 44, 0, 0, 0, 0, 16, 0, 16, 0, 0, 3, 62, 72, 4, -36, -83,
			80, -127, 64, 43, 24, 32, -54, 106, 7, -42, 19, 23, 92, 94, 6, -123,
			-100, 99, 110, 98, 26, -95, -127, 32, -72, 39, 37, -37, -13, -8,
			-30, -68, 94, -25, -73, -104, 111, 3, 4, 14, 23, -67, -32, 10, 25,
			43, 82, -106, -80, -32, 115, -41, -78, -68, 84, 88, 69, 2, 0, 59 };

	/**
	 * Each call builds its own six icon objects, while getInstance returns the set built at class
	 * load.
	 */
	public BillGridTreeIcon() {
		rootIcon = new NamedImageIcon(rootIconData, "gif");
		branchIcon = new NamedImageIcon(branchIconData, "gif");
		initIcon = new NamedImageIcon(initIconData, "gif");
		forUseIcon = new NamedImageIcon(forUseIconData, "gif");
		inUseIcon = new NamedImageIcon(inUseIconData, "gif");
		deleteIcon = new NamedImageIcon(deleteIconData, "gif");
	}

	/**
	 * These null initializers run before the constructor body, wherever they sit in the source, so
	 * the constructor's assignments are what remain.
	 */
	private NamedImageIcon rootIcon = null;
	private NamedImageIcon branchIcon = null;
	private NamedImageIcon initIcon = null;
	private NamedImageIcon forUseIcon = null;
	private NamedImageIcon inUseIcon = null;
	private NamedImageIcon deleteIcon = null;

	/**
	 * Returns the cached icon for states 1 to 6 and null for any other code; for example, 0 or 7
	 * match no case and leave icon null. The description is written onto the shared object on each
	 * call, always the same string for a given state, so repeated lookups leave it unchanged.
	 */
	public Icon getIcon(int state) {
		Icon icon = null;
		NamedImageIcon namedImgIcon = null;
		switch (state) {
		case 1:
			icon = namedImgIcon = this.rootIcon;
			namedImgIcon.description = "x-root-icon";
			break;
		case 2:
			icon = namedImgIcon = this.branchIcon;
			namedImgIcon.description = "x-branch-icon";
			break;
		case 3:
			icon = namedImgIcon = this.initIcon;
			namedImgIcon.description = "x-init-icon";
			break;
		case 4:
			icon = namedImgIcon = this.forUseIcon;
			namedImgIcon.description = "x-foruse-icon";
			break;
		case 5:
			icon = namedImgIcon = this.inUseIcon;
			namedImgIcon.description = "x-inuse-icon";
			break;
		case 6:
			icon = namedImgIcon = this.deleteIcon;
			namedImgIcon.description = "x-delete-icon";
			break;
		}
		return icon;
	}

	/**
	 * Must stay after the static byte arrays: static initializers run in source order, so moving
	 * this line above them would make the constructor wrap null arrays.
	 */
	private static BillGridTreeIcon instance = new BillGridTreeIcon();

	/**
	 * Returns the instance built during class initialization, which the JVM completes before any
	 * caller can reach this method.
	 */
	public static BillGridTreeIcon getInstance() {
		return instance;
	}
}
