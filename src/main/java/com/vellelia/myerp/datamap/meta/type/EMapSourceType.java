/*
 * Source kinds for mapped fields, converted to and from text. parse ignores case, so "sql" and
 * "Sql" both give SQL, and returns null when nothing matches; toString writes the constant's name
 * with its declared casing, such as "Table", or "" for null.
 */
package com.vellelia.myerp.datamap.meta.type;

/**
 * 映射的字段来源类
 */
public enum EMapSourceType {
	Table, SQL, SERVICE, Other;

	public static EMapSourceType parse(String str) {
		EMapSourceType result = null;

		if (Table.name().equalsIgnoreCase(str)) {
			result = Table;
		} else if (SQL.name().equalsIgnoreCase(str)) {
			result = SQL;
		} else if (SERVICE.name().equalsIgnoreCase(str)) {
			result = SERVICE;
		} else if (Other.name().equalsIgnoreCase(str)) {
			result = Other;
		}

		return result;
	}

	public static String toString(EMapSourceType type) {
		String result = "";

		if (Table.equals(type)) {
			result = Table.name();

		} else if (SQL.equals(type)) {
			result = SQL.name();

		} else if (SERVICE.equals(type)) {
			result = SERVICE.name();

		} else if (Other.equals(type)) {
			result = Other.name();

		}
		return result;
	}
}
