/*
 * Models how a cell is grouped or expanded (by row, by column, or neither) as five single
 * instances with codes 0 to 4. toString and parse convert to and from Chinese captions, and
 * getObject converts from the stored code.
 */
package com.vellelia.myerp.common;

public class ECellGroupExpand extends AbstractEnum {
	private static final long serialVersionUID = 1L;

	private ECellGroupExpand() {
	}

	private ECellGroupExpand(int v) {
		set(v);
	}

	@Override
	public String toString() {
		if (this == etNoGroup) {
			return "无定义";
		} else if (this == etRowGroup) {
			return "行分组";
		} else if (this == etColumnGroup) {
			return "列分组";
		} else if (this == etRowExpand) {
			return "行扩展";
		} else if (this == etColumnExpand) {
			return "列扩展";
		} else {
			throw new RuntimeException("未知分组类型:" + value);
		}
	}

	/**
	 * The inverse of toString. Ignoring case changes nothing for these captions. Unmatched text
	 * throws RuntimeException and a null v throws NullPointerException.
	 */
	public static ECellGroupExpand parse(String v) {
		if (v.equalsIgnoreCase("无定义")) {
			return etNoGroup;
		} else if (v.equalsIgnoreCase("行分组")) {
			return etRowGroup;
		} else if (v.equalsIgnoreCase("列分组")) {
			return etColumnGroup;
		} else if (v.equalsIgnoreCase("行扩展")) {
			return etRowExpand;
		} else if (v.equalsIgnoreCase("列扩展")) {
			return etColumnExpand;
		} else {
			throw new RuntimeException("未知分组类型" + v);
		}
	}

	/**
	 * Any code outside 0 to 4 throws RuntimeException with the code appended.
	 */
	public static ECellGroupExpand getObject(int v) {
		switch (v) {
		case etConstNoGroup:
			return etNoGroup;
		case etConstRowGroup:
			return etRowGroup;
		case etConstColumnGroup:
			return etColumnGroup;
		case etConstRowExpand:
			return etRowExpand;
		case etConstColumnExpand:
			return etColumnExpand;
		default:
			throw new RuntimeException("未知分组类型" + v);
		}
	}

	/**
	 * etNoGroup takes 0, so a code of zero means neither grouping nor expansion.
	 */
	public static final int etConstNoGroup = 0;
	public static final ECellGroupExpand etNoGroup = new ECellGroupExpand(
			etConstNoGroup);

	public static final int etConstRowGroup = 1;
	public static final ECellGroupExpand etRowGroup = new ECellGroupExpand(
			etConstRowGroup);

	public static final int etConstColumnGroup = 2;
	public static final ECellGroupExpand etColumnGroup = new ECellGroupExpand(
			etConstColumnGroup);

	public static final int etConstRowExpand = 3;
	public static final ECellGroupExpand etRowExpand = new ECellGroupExpand(
			etConstRowExpand);

	public static final int etConstColumnExpand = 4;
	public static final ECellGroupExpand etColumnExpand = new ECellGroupExpand(
			etConstColumnExpand);

	/**
	 * Listed in code order, so GroupTypes[v] equals getObject(v) for v from 0 to 4; it must stay
	 * below the instances or it would be filled with nulls.
	 */
	public final static ECellGroupExpand GroupTypes[] = { etNoGroup, etRowGroup, etColumnGroup, etRowExpand,
			etColumnExpand };
}
