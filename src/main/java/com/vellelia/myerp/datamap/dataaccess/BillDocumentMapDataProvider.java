/*
 * Adapts a BillDocument to IMapDataProvider so mapping code can filter its row sets, open row
 * accessors, evaluate expressions and create a provider for a fresh target document. Expressions
 * go to the IMapExpEval given to the constructor, called with no row index while the loops here
 * step the row set cursor. createTargetProvider requires that evaluator to be a
 * MapDocumentExpEval. The filter backup and clear hooks and setMapStatus do nothing here. Checked
 * exceptions from document calls are rethrown unwrapped through sneakyThrow.
 */
package com.vellelia.myerp.datamap.dataaccess;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.common.GridTreeFieldController;
import com.vellelia.myerp.datamap.common.MapDataLoader;
import com.vellelia.myerp.datamap.exp.IMapExpEval;
import com.vellelia.myerp.datamap.exp.MapDocumentExpEval;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.exp.ParseException;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.RowSetDataAccess;
import unnamed.SectionMapper;
import unnamed.TreeDataBuilder;

public class BillDocumentMapDataProvider implements IMapDataProvider {
	private BillDocument document = null;
	private BillDocument targetDocument = null;
	private IMapExpEval expEval = null;

	public BillDocumentMapDataProvider(BillDocument document,
			IMapExpEval expEval) {
		this.document = document;
		this.expEval = expEval;
	}

	public IMapDataProvider createTargetProvider(
			com.vellelia.myerp.datamap.maptree.MapData mapData, String targetKey) {
		try {
			BillDocument targetDoc = new BillDocument(this.document.getEnv(),
					BillUIHelp.getMetaTable(targetKey));

			targetDoc.reset();

			this.targetDocument = targetDoc;
			this.targetDocument.setMapData(mapData);

			// Throws ClassCastException unless this provider's evaluator is a MapDocumentExpEval;
			// its billContext is reused by an evaluator bound to the new target document.
			MapDocumentExpEval me = (MapDocumentExpEval) this.expEval;
			IMapExpEval targetExpEval = new MapDocumentExpEval(
					me.billContext, this.targetDocument);
			return new BillDocumentMapDataProvider(targetDoc, targetExpEval);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public void filterDataRows(SectionMapper section, String filterExp,
			boolean isReserve) throws ParseException, SQLException {
		// Rebuilds rowValues from scratch: each 1-based row that passes the filter, or every row
		// when the filter is null or empty, is added with value zero. The cursor is moved back to
		// the first row at the end.
		section.rowValues.clear();
		int tableIndex = section.pipeSection.getSrcTableIndex();
		BKRowSet rst = this.document.getRst(tableIndex);
		rst.bkFirst();
		for (int i = 1; i <= rst.bkSize(); i++) {
			if ((filterExp == null)
					|| (filterExp.length() == 0)
					|| (this.expEval.evaluateBoolean(filterExp, ""))) {
				section.addRowValue(i, BigDecimal.ZERO);
			}
			rst.bkNext();
		}
		rst.bkFirst();
	}

	public Object getDataProvider() {
		return this.document;
	}

	public IMapDataRowAccess getRowAccess(int tableIndex, int rowIndex,
			boolean isForTarget, String rawExpValue) throws SQLException {
		try {
			// Source-side only: a single table always maps to row 1, getting a default row if it
			// is empty; otherwise an index past the end appends one default row, e.g. 3 rows and
			// rowIndex 4 adds row 4.
			if (!isForTarget) {
				BKRowSet rst = this.document.getRst(tableIndex);
				int rowCount = rst.bkSize();
				if (this.document.getMetaTable().IsSingleTable(tableIndex)) {
					if (rowCount == 0) {
						this.document.addNewRowWithDefaultValue(tableIndex);
					}
					rowIndex = 1;
				} else if (rowIndex > rowCount) {
					this.document.addNewRowWithDefaultValue(tableIndex);
				}
			}
			return RowSetDataAccess.create(this.document, tableIndex, rowIndex,
					this.expEval, rawExpValue);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public ArrayList findRowIndexsByPrimaryValue(SectionMapper section,
			HashMap mapValues, int tableIndex) throws SQLException {
		DataMapPrimaryInfo primaryKeyInfo = section.primaryInfo;
		// Null here means no primary info, unlike an empty list, which means no row matched.
		if (primaryKeyInfo == null) {
			return null;
		}

		int srcTableIndex = section.pipeSection.getSrcTableIndex();
		BKRowSet rst = this.document.getRst(srcTableIndex);
		// The row set status is saved here and restored before returning, so the filter below is
		// temporary.
		String tmpFillter = rst.getRowSetStatus();
		rst.bkFirst();

		String filterExp = "";
		String fName = "";
		// With primary column "oid" and mapValues {2=15}, tableIndex 2 gives the filter "oid=15";
		// with no entry the filter compares against -9999, and without a primary it is empty.
		if (primaryKeyInfo.hasPrimary()) {
			BillMetaField primaryColumn = primaryKeyInfo.getTgtPrimaryField();
			if (mapValues.containsKey(tableIndex)) {
				fName = primaryColumn.DBColumnName;
				filterExp = fName
						+ "="
						+ mapValues.get(tableIndex);
			} else {
				filterExp = primaryColumn.DBColumnName + "=-9999";
			}
		}

		rst.setFilter(filterExp);
		rst.bkFirst();

		ArrayList rowIndexs = new ArrayList();
		for (int i = 0; i < rst.bkSize(); i++) {
			int rowIndex = rst.getBookMark().getI();
			// Keeps only rows that filterDataRows put into rowValues, using each bookmark's row
			// index.
			if (section.rowValues.containsKey(rowIndex)) {
				rowIndexs.add(Integer.valueOf(rowIndex));
			}
			rst.bkNext();
		}
		rst.setRowSetStatus(tmpFillter);
		return rowIndexs;
	}

	public String getKey() {
		return this.document.getMetaKey();
	}

	public int getBillID() {
		try {
			return this.document.getBillID();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public EBillTableType getTableType() {
		return this.document.getMetaTable().TableType;
	}

	public void clearProviderFilter(SectionMapper section) {
	}

	public void backUpFilter(SectionMapper section) {
	}

	public void getRowAccessByCondition(int tgtTableIndex, String condExp,
			List rowList, String rawExpValue) throws ParseException,
			SQLException {
		BKRowSet rst = this.document.getRst(tgtTableIndex);
		String tmpFillter = rst.getRowSetStatus();
		rst.bkFirst();
		// Each passing row gets its own 1-based RowSetDataAccess appended to the caller's list.
		for (int i = 1; i <= rst.bkSize(); i++) {
			if ((condExp == null)
					|| (condExp.length() == 0)
					|| (this.expEval.evaluateBoolean(condExp, ""))) {
				rowList.add(new RowSetDataAccess(this.document, tgtTableIndex,
						i, this.expEval, rawExpValue));
			}
			rst.bkNext();
		}
		rst.setRowSetStatus(tmpFillter);
	}

	public void clearAllGridFilter(int tgtTableIndex) {
	}

	public void backUpAllFilter() {
	}

	public ITreeFieldController getTreeFieldController() {
		return new GridTreeFieldController(this.document.getMetaTable());
	}

	public ITreeDataCreator getTreeDataCreator() {
		return new TreeDataBuilder(this.document);
	}

	public int getMaxTgtRowIndex(int tgtTableIndex) throws SQLException {
		BKRowSet rst = this.document.getRst(tgtTableIndex);
		// The index a newly appended row would take, e.g. 5 rows gives 6.
		return rst.bkSize() + 1;
	}

	public Object evaluate(String oriFormula, String dftVal) {
		return this.expEval.evaluate(oriFormula, dftVal);
	}

	public void setMapStatus(boolean bStatus) {
	}

	public boolean isSingleTable(int tableIndex) {
		return this.document.getMetaTable().IsSingleTable(tableIndex);
	}

	public MapData loadMapData(String billKey, Env env) {
		try {
			MapData mapData = this.document.getMapData();
			if (mapData == null) {
				mapData = new MapData();
				this.document.setMapData(mapData);
			}
			MapData billMapData = null;
			// With isReLoad true the loader also stores the reloaded data on the document,
			// replacing the object held in mapData. The merge still goes into the local mapData,
			// which is returned. Bill-type tables merge a null.
			if (this.document.getMetaTable().TableType != EBillTableType.ebttBill) {
				billMapData = MapDataLoader.getMapData(this.document, true,
						false);
			}

			MapData.mergeMapData(mapData, billMapData);

			return mapData;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows any throwable, checked or not, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
