/*
 * Two layout directions, vertical (code 0) and horizontal (code 1), kept as shared instances, with
 * conversions between codes, names and instances.
 */
package com.vellelia.myerp.common;

/**
 * 组件样式
 */
public class EnumDirectionStyle extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	// 垂直排布
	public static final int CONST_VERTICAL = 0;

	public static final EnumDirectionStyle edsVERTICAL = new EnumDirectionStyle(CONST_VERTICAL);

	// 水平排布
	public static final int CONST_HORIZONTAL = 1;

	public static final EnumDirectionStyle edsHORIZONTAL = new EnumDirectionStyle(CONST_HORIZONTAL);

	private EnumDirectionStyle() {

	}

	private EnumDirectionStyle(int v) {
		set(v);
	}

	public static EnumDirectionStyle getObject(int eds) {
		switch (eds) {
		case CONST_VERTICAL:
			return edsVERTICAL;
		case CONST_HORIZONTAL:
			return edsHORIZONTAL;
		default:
			throw new RuntimeException("未知类型" + eds);
		}
	}

	public String toString() {
		// Switches on the stored value field instead of comparing identities as the other enums
		// do; a value outside 0 and 1 throws.
		switch (this.value) {
		case CONST_VERTICAL:
			return "VERTICAL";
		case CONST_HORIZONTAL:
			return "HORIZONTAL";
		default:
			throw new RuntimeException("未知类型" + this.value);
		}
	}

	public static EnumDirectionStyle parse(String str) {
		// As in EnumAlignment, the literal is the receiver, so a null str ends in the
		// RuntimeException.
		if ("HORIZONTAL".equalsIgnoreCase(str))
			return edsHORIZONTAL;
		else if ("VERTICAL".equalsIgnoreCase(str))
			return edsVERTICAL;
		else
			throw new RuntimeException("未知类型" + str);
	}
}
