/*
 * Fixed set of fourteen Chinese named font sizes, each pairing a display label with a point value.
 * values() lists them from largest to smallest. toString gives the label, and equality compares
 * only the points.
 */
package com.vellelia.myerp.billform.tool.richtexteditor;

public final class FontSize {
	private static FontSize SIZE_56 = new FontSize("初号", 56);
	private static FontSize SIZE_48 = new FontSize("小初", 48);
	private static FontSize SIZE_34 = new FontSize("一号", 34);
	private static FontSize SIZE_32 = new FontSize("小一", 32);
	private static FontSize SIZE_29 = new FontSize("二号", 29);
	private static FontSize SIZE_24 = new FontSize("小二", 24);
	private static FontSize SIZE_21 = new FontSize("三号", 21);
	private static FontSize SIZE_20 = new FontSize("小三", 20);
	private static FontSize SIZE_18 = new FontSize("四号", 18);
	private static FontSize SIZE_16 = new FontSize("小四", 16);
	private static FontSize SIZE_14 = new FontSize("五号", 14);
	private static FontSize SIZE_12 = new FontSize("小五", 12);
	private static FontSize SIZE_10 = new FontSize("六号", 10);
	private static FontSize SIZE_8 = new FontSize("小六", 8);
	private String label = "";
	private int points = 0;

	public static FontSize[] values() {
		FontSize[] result;
		// A new array is built on each call, so a caller can reorder or change it without
		// affecting the constants.
		result = new FontSize[] { SIZE_56, SIZE_48, SIZE_34, SIZE_32, SIZE_29, SIZE_24, SIZE_21, SIZE_20, SIZE_18, SIZE_16, SIZE_14, SIZE_12, SIZE_10, SIZE_8 };
		return result;
	}
	public FontSize(String label2, int points2) {
		this.label = label2;
		this.points = points2;
	}
	@Override
	public final String toString() {
		// Components that display items through toString, such as a combo box, show the Chinese
		// label here.
		return label;
	}
	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof FontSize) {
			FontSize fs = (FontSize) obj;
			// Two sizes with the same points are equal even if their labels differ.
			if (fs.points == points) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
