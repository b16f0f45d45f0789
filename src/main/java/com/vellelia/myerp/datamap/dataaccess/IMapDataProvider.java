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

/**
 * One side of a data mapping, either source or target, wrapping the data holder that
 * getDataProvider returns.
 */
public abstract interface IMapDataProvider {
	/**
	 * In the bill-document implementation the boolean marks target-side access; source-side calls
	 * may append a row so the index exists.
	 */
	public abstract IMapDataRowAccess getRowAccess(int paramInt,
			int paramInt1, boolean paramBoolean, String paramString)
			throws SQLException;

	public abstract void filterDataRows(SectionMapper paramSectionMapper,
			String paramString, boolean paramBoolean) throws ParseException,
			SQLException;

	public abstract IMapDataProvider createTargetProvider(MapData paramMapData,
			String paramString);

	public abstract Object getDataProvider();

	/**
	 * Returns null when the section has no primary info, otherwise the indexes of matching rows
	 * already selected, as Integers.
	 */
	public abstract ArrayList findRowIndexsByPrimaryValue(
			SectionMapper paramSectionMapper, HashMap paramHashMap,
			int paramInt) throws SQLException;

	public abstract String getKey();

	public abstract int getBillID();

	public abstract EBillTableType getTableType();

	public abstract void clearProviderFilter(SectionMapper paramSectionMapper);

	public abstract void clearAllGridFilter(int paramInt);

	public abstract void backUpFilter(SectionMapper paramSectionMapper);

	public abstract void backUpAllFilter();

	public abstract void getRowAccessByCondition(int paramInt,
			String paramString1, List paramList, String paramString2)
			throws ParseException, SQLException;

	public abstract ITreeFieldController getTreeFieldController();

	public abstract ITreeDataCreator getTreeDataCreator();

	/**
	 * Index that the next appended row of the table would take.
	 */
	public abstract int getMaxTgtRowIndex(int paramInt) throws SQLException;

	public abstract Object evaluate(String paramString1, String paramString2);

	public abstract void setMapStatus(boolean paramBoolean);

	public abstract boolean isSingleTable(int paramInt);

	/**
	 * Returns the provider's own map data, created if absent and merged with loaded data.
	 */
	public abstract MapData loadMapData(String paramString, Env paramEnv);
}
