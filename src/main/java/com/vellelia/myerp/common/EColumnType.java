/*
 * Classifies grid columns as fixed, data or subtotal, stored as codes 0 to 2 with Chinese captions
 * used for display and for parsing.
 */
package com.vellelia.myerp.common;

public class EColumnType extends AbstractEnum{
	private static final long serialVersionUID = 1L;

	private EColumnType() {
	}
	
	private EColumnType(int v) {
		set(v);
	}

	@Override
	public String toString() {
		if(this == etFIXCOLUMN) {
			return "固定列";
		}
		else if (this == etDATACOLUMN) {
			return "数据列";
		}
		else if (this == etSUBTOTALCOLUMN) {
			return "汇总列";
		}
		else {
			throw new RuntimeException("未知列类型:" + value);
		}
	}
	
	/**
	 * Returns the instance whose caption toString would give. Any other text throws
	 * RuntimeException quoting it, and a null v throws NullPointerException.
	 */
	public static EColumnType parse(String v) {
		if (v.equalsIgnoreCase("固定列")) {
			return etFIXCOLUMN;
		}
		else if (v.equalsIgnoreCase("数据列")) {
			return etDATACOLUMN;
		}
		else if (v.equalsIgnoreCase("汇总列")) {
			return etSUBTOTALCOLUMN;
		}
		else {
			throw new RuntimeException("未知列类型:" + v);
		}
	}
	
	/**
	 * Turns a stored code back into its instance; codes other than 0, 1 and 2 throw.
	 */
	public static EColumnType getObject(int v){
		switch(v)
		{
		case etConstFixColumn:
			return etFIXCOLUMN;
		case etConstDataColumn:
			return etDATACOLUMN;
		case etConstSubTotalColumn:
			return etSUBTOTALCOLUMN;
		default:
			throw new RuntimeException("未知列类型:"+v);
		}
	}
	
	public static final int etConstFixColumn = 0;
	public static final EColumnType etFIXCOLUMN = new EColumnType(etConstFixColumn);
	
	public static final int etConstDataColumn = 1;
	public static final EColumnType etDATACOLUMN = new EColumnType(etConstDataColumn);
	
	public static final int etConstSubTotalColumn = 2;
	public static final EColumnType etSUBTOTALCOLUMN = new EColumnType(etConstSubTotalColumn);
	
	/**
	 * Kept after the three instances so they are initialised before the array reads them; each
	 * index matches its code.
	 */
	public final static EColumnType ColumnTypes[] =
	{
		etFIXCOLUMN,etDATACOLUMN,etSUBTOTALCOLUMN
	};
	
}
