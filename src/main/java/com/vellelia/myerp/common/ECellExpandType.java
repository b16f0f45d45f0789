/*
 * Represents the three sources a cell can expand from as single instances with codes 0 to 2,
 * converting between instance, Chinese caption and code.
 */
package com.vellelia.myerp.common;

public class ECellExpandType extends AbstractEnum {
	private static final long serialVersionUID = 1L;

	private ECellExpandType() {
	}

	/**
	 * Stores the code through the inherited set method; because the constructor is private, the
	 * three static fields are the only instances.
	 */
	private ECellExpandType(int v) {
		set(v);
	}

	@Override
	public String toString() {

		if (this == etDict) {
			return "来源于字典";
		} else if (this == etData) {
			return "来源于数据";
		} else if (this == etQuery) {
			return "来源于查询";
		} else {
			throw new RuntimeException("未知类型:" + value);
		}
	}

	/**
	 * Accepts exactly the captions that toString returns, so parse(t.toString()) gives back t; a
	 * null v throws NullPointerException.
	 */
	public static ECellExpandType parse(String v) {
		if (v.equalsIgnoreCase("来源于字典")) {
			return etDict;
		} else if (v.equalsIgnoreCase("来源于数据")) {
			return etData;
		} else if (v.equalsIgnoreCase("来源于查询")) {
			return etQuery;
		} else {
			throw new RuntimeException("未知类型" + v);
		}
	}

	public static ECellExpandType getObject(int v) {
		switch (v) {
		case etConstDict:
			return etDict;
		case etConstData:
			return etData;
		case etConstQuery:
			return etQuery;
		default:
			throw new RuntimeException("未知类型" + v);
		}
	}

	public static final int etConstDict = 0;
	public static final ECellExpandType etDict = new ECellExpandType(
			etConstDict);

	public static final int etConstData = 1;
	public static final ECellExpandType etData = new ECellExpandType(
			etConstData);

	public static final int etConstQuery = 2;
	public static final ECellExpandType etQuery = new ECellExpandType(
			etConstQuery);

	/**
	 * Static fields initialise in textual order, so this must stay below the instances or it would
	 * hold nulls; index i holds the instance with code i.
	 */
	public final static ECellExpandType GroupTypes[] = { etDict, etData, etQuery };

}
