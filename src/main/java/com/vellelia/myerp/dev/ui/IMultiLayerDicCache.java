/*
 * Extends IDicCache with per-row item keys and values, a next-layer key lookup, and an ID refresh
 * that can throw SQLException.
 */
package com.vellelia.myerp.dev.ui;

import java.sql.SQLException;

public interface IMultiLayerDicCache extends IDicCache {
	String getItemKey(int row);
	String getNextLayerItemKey(String itemKey);
	int getItemValue(int row);
	int refreshID(String itemKey, int itemValue) throws SQLException;
}
