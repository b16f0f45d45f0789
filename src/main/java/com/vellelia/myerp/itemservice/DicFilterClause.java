/*
 * Declares a filter condition on dictionary items: operator codes 1 to 7, an SQL form, and two
 * in-memory checks of an item ID, one also taking a value and a field name.
 */
package com.vellelia.myerp.itemservice;

/**
 * 条件
 */
public interface DicFilterClause {
	final static int GE = 1/* '>=' */;
	final static int EQ = 2/* '=' */;
	final static int LE = 3/* '<=' */;
	final static int GT = 4/* '>' */;
	final static int NE = 5/* '<>' */;
	final static int LT = 6/* '<' */;
	final static int LIKE = 7/* 'LIKE' */;

	boolean toBoolean(IDictionary dic, int id);

	/**
	 * 取得SQL表达式
	 */
	String getSQLFilter();

	boolean toBoolean(com.vellelia.myerp.itemservice.IDictionary dic, int id, java.lang.Object value, String fieldName);

}
