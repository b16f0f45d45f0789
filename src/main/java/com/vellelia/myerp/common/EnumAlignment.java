/*
 * Holds one alignment value that serves both axes and turns it into Swing or AWT alignment
 * constants, besides converting to and from names and int codes. LEFTORTOP means left on the
 * horizontal axis and top on the vertical one, so the same instance can feed both
 * getSwingHorizontalAlignment and getSwingVerticalAlignment.
 */
package com.vellelia.myerp.common;

/**
 * 对齐方式
 * 
 */
public class EnumAlignment extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public static final int CONST_LEFTORTOP = 0;
	public static final EnumAlignment eaLEFTORTOP = new EnumAlignment(CONST_LEFTORTOP);

	public static final int CONST_CENTER = 1;
	public static final EnumAlignment eaCENTER = new EnumAlignment(CONST_CENTER);

	public static final int CONST_RIGHTORBOTTOM = 2;
	public static final EnumAlignment eaRIGHTORBOTTOM = new EnumAlignment(CONST_RIGHTORBOTTOM);

	private EnumAlignment() {
	}

	private EnumAlignment(int v) {
		set(v);
	}

	public String toString() {
		if (this == eaLEFTORTOP)
			return "LEFTORTOP";
		else if (this == eaCENTER)
			return "CENTER";
		else if (this == eaRIGHTORBOTTOM)
			return "RIGHTORBOTTOM";
		else
			throw new RuntimeException("未知类型" + this.value);
	}

	public int getSwingHorizontalAlignment() {
		if (this == eaLEFTORTOP)
			return javax.swing.SwingConstants.LEFT;
		else if (this == eaCENTER)
			return javax.swing.SwingConstants.CENTER;
		else if (this == eaRIGHTORBOTTOM)
			return javax.swing.SwingConstants.RIGHT;
		else
			throw new RuntimeException("未知类型" + this.value);
	}

	public int getSwingVerticalAlignment() {
		if (this == eaLEFTORTOP)
			return javax.swing.SwingConstants.TOP;
		else if (this == eaCENTER)
			return javax.swing.SwingConstants.CENTER;
		else if (this == eaRIGHTORBOTTOM)
			return javax.swing.SwingConstants.BOTTOM;
		else
			throw new RuntimeException("未知类型" + this.value);
	}

	/**
	 * Returns java.awt.Component's float alignment fractions, 0.0f, 0.5f and 1.0f, rather than the
	 * int SwingConstants that the two methods above return.
	 */
	public float getComponentHorizontalAlignment() {
		if (this == eaLEFTORTOP)
			return java.awt.Component.LEFT_ALIGNMENT;
		else if (this == eaCENTER)
			return java.awt.Component.CENTER_ALIGNMENT;
		else if (this == eaRIGHTORBOTTOM)
			return java.awt.Component.RIGHT_ALIGNMENT;
		else
			throw new RuntimeException("未知类型" + this.value);
	}

	public static EnumAlignment parse(String str) {
		// The literal is the receiver, so a null str matches nothing and ends in the
		// RuntimeException rather than a NullPointerException.
		if ("LEFTORTOP".equalsIgnoreCase(str))
			return eaLEFTORTOP;
		else if ("CENTER".equalsIgnoreCase(str))
			return eaCENTER;
		else if ("RIGHTORBOTTOM".equalsIgnoreCase(str))
			return eaRIGHTORBOTTOM;
		else
			throw new RuntimeException("未知类型" + str);
	}

	/**
	 * 根据常量,获得枚举对象
	 * 
	 * @param eat
	 * @return
	 */
	public static EnumAlignment getObject(int eat) {
		// Codes 0 to 2 are the ones the constants were built with; any other code throws.
		switch (eat) {
		case CONST_LEFTORTOP:
			return eaLEFTORTOP;
		case CONST_CENTER:
			return eaCENTER;
		case CONST_RIGHTORBOTTOM:
			return eaRIGHTORBOTTOM;
		default:
			throw new RuntimeException("未知类型" + eat);
		}
	}

}
