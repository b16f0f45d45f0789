/*
 * Data-source contract used by the mapping code: open row accessors, filter a section's rows, find
 * rows by primary value, evaluate formulas and create the provider for a target form.
 */
package com.vellelia.myerp.datamap.dataaccess;

import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.exp.ParseException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.SectionMapper;

public abstract interface IMapDataProvider {
	/**
	 * In the bill document provider, a source-side call may append a default row so that the index
	 * exists.
	 */
	public abstract IMapDataRowAccess getRowAccess(int tableIndex,
			int rowIndex, boolean isForTarget, String relationKey)
			throws SQLException;

	public abstract void filterDataRows(SectionMapper section,
			String condition, boolean testFieldExist) throws ParseException,
			SQLException;

	public abstract IMapDataProvider createTargetProvider(MapData mapData,
			String targetKey);

	public abstract Object getDataProvider();

	/**
	 * The bill document provider returns null when the section has no primary info.
	 */
	public abstract ArrayList findRowIndexsByPrimaryValue(
			SectionMapper section, HashMap mapValues,
			int tableIndex) throws SQLException;

	public abstract String getKey();

	public abstract int getBillID();

	public abstract EBillTableType getTableType();

	/**
	 * The four filter clear and backup hooks are empty in the bill document provider.
	 */
	public abstract void clearProviderFilter(SectionMapper section);

	public abstract void clearAllGridFilter(int tableIndex);

	public abstract void backUpFilter(SectionMapper section);

	public abstract void backUpAllFilter();

	public abstract void getRowAccessByCondition(int tableIndex,
			String condition, List rowList, String relationKey)
			throws ParseException, SQLException;

	public abstract ITreeFieldController getTreeFieldController();

	public abstract ITreeDataCreator getTreeDataCreator();

	/**
	 * The bill document provider returns the current row count plus one.
	 */
	public abstract int getMaxTgtRowIndex(int tableIndex) throws SQLException;

	public abstract Object evaluate(String formula, String defaultValue);

	public abstract void setMapStatus(boolean status);

	public abstract boolean isSingleTable(int tableIndex);

	public abstract MapData loadMapData(String targetFormKey, Env env);
}
