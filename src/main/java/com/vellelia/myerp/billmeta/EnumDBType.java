/*
 * Enumerates seven database kinds as shared instances over ints 0 to 6. parse turns a stored int
 * into an instance, and toString gives a display name.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EnumDBType extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	private EnumDBType(int aValue) {
		this.set(aValue);
	}

	public static final int edbtDB2_V = 0;

	public static final int edbtOracle_V = 1;

	public static final int edbtSQLServer_V = 2;

	public static final int edbtMySQL_V = 3;

	public static final int edbtDerby_V = 4;

	public static final int edbtSybase_V = 5;

	public static final int edbtHSQL_V = 6;

	public static final EnumDBType edbtDB2 = new EnumDBType(edbtDB2_V);

	public static final EnumDBType edbtOracle = new EnumDBType(edbtOracle_V);

	public static final EnumDBType edbtSQLServer = new EnumDBType(edbtSQLServer_V);

	public static final EnumDBType edbtMySQL = new EnumDBType(edbtMySQL_V);
	
	public static final EnumDBType edbtDerby = new EnumDBType(edbtDerby_V);
	
	public static final EnumDBType edbtSybase = new EnumDBType(edbtSybase_V);



	public static final EnumDBType edbtHSQL = new EnumDBType(edbtHSQL_V);
	
	/**
	 * Switches on the value, starting from an empty string, so a value with no case returns that
	 * empty string.
	 */
	public String toString() {
		String sReturn = "";
		switch (this.get()) {
		case edbtDB2_V:
			sReturn = "DB2"; 
			break;
		case edbtOracle_V:
			sReturn = "Oracle"; 
			break;
		case edbtSQLServer_V:
			sReturn = "SQLServer"; 
			break;
		case edbtMySQL_V:
			sReturn = "MySQL"; 
			break;
		case edbtSybase_V:
			sReturn = "Sybase"; 
			break;
		case edbtHSQL_V:
			sReturn = "HSQL"; 
			break;
		}

		return sReturn;
	}

	/**
	 * Takes a boxed Integer, which the switch unboxes, so a null argument throws
	 * NullPointerException. An int outside 0 to 6 returns null instead of throwing, unlike the
	 * other lookups in this package, so callers must check the result.
	 */
	public static EnumDBType parse(Integer type) {
		switch (type) {
		case edbtDB2_V:
			return edbtDB2;
		case edbtOracle_V:
			return edbtOracle;
		case edbtSQLServer_V:
			return edbtSQLServer;
		case edbtMySQL_V:
			return edbtMySQL;
		case edbtDerby_V:
			return edbtDerby;
		case edbtSybase_V:
			return edbtSybase;
		case edbtHSQL_V:
			return edbtHSQL;
		default:
			return null;
		}
	}
}
