package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IBillDocument;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.IndexFilter;
import com.vellelia.myerp.expand.FixValue;
import com.vellelia.myerp.expand.Row;
import com.vellelia.myerp.expand.TableIndexBookmarks;
import com.vellelia.myerp.om.CommonExpContext;

import java.io.Externalizable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class BillDocument extends XMLPropertyBagObject implements Externalizable, IBillDocument {
	private int m_lTableIndex = 0;
	private BillMetaLinkedTable metaTable;
	private int m_gridIndex = 0;
	private Env env;
	private String[] m_asNeedSortSQL;
	private String[] m_asLoadSortSQL;

	public void setTableStream(String sValue, int tableIndex) throws Throwable {
		if (sValue.length() == 0)
			return;

		// 第一行是字段名
		RefParameter<String> sStream = new RefParameter<String>();
		sStream.refValue = sValue;
		String sLine = sTakeLine(sStream);
		sLine = sLine.replace(" ", "");
		String[] asKeys = sLine.split("[|]", -1);
		if (asKeys.length == 0) {
			return;
		}

		BKRowSet rstNeedData = null;

		// 数据行求出RowSet
		rstNeedData = getRst(tableIndex);
		while (sStream.refValue.length() != 0) {
			// 将每个行粘贴板里面的数据值取出来
			sLine = sTakeLine(sStream);
			String[] asValues = sLine.split("[|]", -1);

			// A line starting with "Table=" ends this table's section. A bare "Table=" with
			// nothing after it does not end it.
			if (sLine.length() > 6 && sLine.subSequence(0, 6).equals("Table=")) {
				break;
			}
			// 保证字段和字段值对齐
			if (asValues.length != asKeys.length) {
				continue;
			}
			BillMetaTablePropItem table = getMetaTable().getTablePropItem(tableIndex);

			// When this returns true, no row is inserted; the cursor moves to the first existing
			// row and the pasted values are written there.
			if(this.shouldAddDtlInReset(tableIndex)) {
				rstNeedData.bkFirst();
			} else {
				rstNeedData.bkInsertRow();
			}
			if (table != null && table.getBillIDField() != null) {
				rstNeedData.bkUpdateInt(table.getBillIDField().DBColumnName, getBillID());
			}
			if (table != null && table.getBillDtlIDField() != null) {
				rstNeedData.bkUpdateInt(table.getBillDtlIDField().DBColumnName, getGenNewID().genNewID(env));
			}
			// Rows of a table with TableType 3 also get a fresh value in the "id" column, in
			// addition to any bill or detail ID field.
			if(table != null&&table.TableType==3) {
				rstNeedData.bkUpdateInt("id", getGenNewID().genNewID(env));
			}
			for (int i = 0; i < asKeys.length; i++) {
				// Columns are matched by DB column name. Header names with no matching field are
				// ignored.
				BillMetaField oFld = this.metaTable.MetaFields.GetFieldByDBColumn(asKeys[i], tableIndex);
				boolean bHasValue = false;
				Object vValue = null;
				if (oFld != null ) {
					EBillFieldType fieldType = oFld.FieldType;
					// 单据ID和明细ID字段不从粘贴的值取
					if (fieldType == EBillFieldType.ebftBillID || fieldType == EBillFieldType.ebftBillDtlID) {
					}
					else
					{
						if (oFld.CanPaste) {
							vValue = asValues[i].trim();
							bHasValue = true;
						}
						// 表头字段不取默认值
						else if (oFld.HasDefaultValue && !metaTable.HeadFields.exists(oFld.Key)) {
							vValue = oFld.DefaultValue;
							bHasValue = true;
						} else if (oFld.DefaultFormulaValue.length() > 0 && !metaTable.HeadFields.exists(oFld.Key)) {
							vValue = this.evaluate(this, oFld.DefaultFormulaValue,
									"计算 " + metaTable.Caption + "的" + oFld.Caption + "默认值");
							bHasValue = true;
						}
						if (bHasValue) {
							SetFieldValueByObject(oFld, vValue);
						}
					}
				}
			}
		}
	}

	private Object evaluate(BillDocument doc, String exp, String des) throws Throwable {
		CommonExpContext context = new CommonExpContext(doc);
		return context.evaluate(exp, des);
	}

	public void setDetailStream(boolean bReplace, String sValue) throws Throwable {
		if (sValue.length() == 0)
			return;
		// 第一行是字段名
		RefParameter<String> sStream = new RefParameter<String>();
		sStream.refValue = sValue;
		String sLine = pTakeLine(sStream);
		sLine = sLine.replace(" ", "");
		String[] asKeys = sLine.split("[|]", -1);
		if (asKeys.length == 0) {
			return;
		}
		Vector<BKBookmark> vDtlCount = null;
		// 删除指定的全部明细行
		if (bReplace) {
			vDtlCount = this.getAllBkmk(this.m_gridIndex, false, false);
			if (vDtlCount.size() > 0) {
				for (int i = 0; i < vDtlCount.size(); i++) {
					deleteDtl(this.m_lTableIndex, (BKBookmark) vDtlCount.get(i));
				}
			}
		}

		Vector<BKBookmark> avBkmk = new Vector<BKBookmark>();
		int nBkmks = 0;
		BKBookmark nNum;
		Object vValue = null;
		while (sStream.refValue.length() != 0) {
			// 将每个行粘贴板里面的数据值取出来
			sLine = pTakeLine(sStream);
			String[] asValues = sLine.split("[|]", -1);
			// Because nBkmks is never incremented, every new bookmark is inserted at index 0, so
			// avBkmk ends up in the reverse of paste order.
			if (sLine.length() > 4 && sLine.subSequence(0, 4).equals("Dtl=")) {
				break;
			}
			// 保证字段和字段值对齐
			if (asValues.length != asKeys.length) {
				continue;
			}

			// 加行
			nNum = this.addNewDtl(this.m_gridIndex);
			avBkmk.add(nBkmks, nNum);
			for (int i = 0; i < asKeys.length; i++) {
				BillMetaField oFld = (BillMetaField) this.metaTable.MetaFields.Item(asKeys[i]);
				boolean bHasValue = false;
				vValue = null;
				// Unlike setTableStream, defaults here are applied whatever the field's location.
				if (oFld.CanPaste) {
					vValue = asValues[i].trim();
					bHasValue = true;
				} else if (oFld.HasDefaultValue) {
					vValue = oFld.DefaultValue;
					bHasValue = true;
				} else if (oFld.DefaultFormulaValue.length() > 0) {
					vValue = this.evaluate(this, oFld.DefaultFormulaValue,
							"计算 " + metaTable.Caption + "的" + oFld.Caption + "默认值");
					bHasValue = true;
				}

				if (bHasValue) {
					SetFieldValueByObject(oFld, vValue);
				}
			}
		}
	}

	public Vector<BKBookmark> setDetailStreamForCopy(boolean bReplace, String sValue) throws Throwable {
		if (sValue.length() == 0)
			return null;
		// 第一行是字段名
		RefParameter<String> sStream = new RefParameter<String>();
		sStream.refValue = sValue;
		String sLine = pTakeLine(sStream);
		sLine = sLine.replace(" ", "");
		String[] asKeys = sLine.split("[|]", -1);
		if (asKeys.length == 0) {
			return null;
		}
		Vector<BKBookmark> vDtlCount = null;
		// 删除指定的全部明细行
		if (bReplace) {
			vDtlCount = this.getAllBkmk(this.m_gridIndex, false, false);
			if (vDtlCount.size() > 0) {
				for (int i = 0; i < vDtlCount.size(); i++) {
					deleteDtl(this.m_lTableIndex, (BKBookmark) vDtlCount.get(i));
				}
			}
		}

		Vector<BKBookmark> avBkmk = new Vector<BKBookmark>();
		int nBkmks = 0;
		BKBookmark nNum;
		Object vValue = null;
		while (sStream.refValue.length() != 0) {
			// 将每个行粘贴板里面的数据值取出来
			sLine = pTakeLine(sStream);
			String[] asValues = sLine.split("[|]", -1);
			if (sLine.length() > 4 && sLine.subSequence(0, 4).equals("Dtl=")) {
				break;
			}
			// 保证字段和字段值对齐
			if (asValues.length != asKeys.length) {
				continue;
			}

			// 加行
			nNum = this.addNewDtl(this.m_gridIndex);
			// Because nBkmks stays 0, each bookmark goes to the front and the returned vector
			// lists the pasted rows last-first.
			avBkmk.add(nBkmks, nNum);
			for (int i = 0; i < asKeys.length; i++) {
				BillMetaField oFld = (BillMetaField) this.metaTable.MetaFields.Item(asKeys[i]);
				boolean bHasValue = false;
				vValue = null;
				if (oFld.CanPaste) {
					vValue = asValues[i].trim();
					bHasValue = true;
				} else if (oFld.HasDefaultValue) {
					vValue = oFld.DefaultValue;
					bHasValue = true;
				} else if (oFld.DefaultFormulaValue.length() > 0) {
					vValue = this.evaluate(this, oFld.DefaultFormulaValue,
							"计算 " + metaTable.Caption + "的" + oFld.Caption + "默认值");
					bHasValue = true;
				}

				if (bHasValue) {
					SetFieldValueByObject(oFld, vValue);
				}
			}
		}
		return avBkmk;
	}

	/**
	 * Consumes only the key line and the value line. The rest of sStream is left for the caller.
	 */
	public void setHeadStream(RefParameter<String> sStream) throws Throwable {
		if (sStream.refValue.length() == 0)
			return;
		// 第一行是字段名
		String sLine = pTakeLine(sStream);
		sLine = sLine.replace(" ", "");
		// A leading "|" is dropped so that "|a|b" and "a|b" give the same keys.
		sLine = sLine.substring(0, 1).equalsIgnoreCase("|") ? sLine.substring(1) : sLine;
		String[] asKeys = sLine.split("[|]", -1);

		if (asKeys.length == 0) {
			return;
		}

		// 第二行是字段值
		sLine = pTakeLine(sStream);
		// Values are kept on one line, so "€" stands in for embedded newlines and is turned back
		// into "\n" here.
		sLine = sLine.replace("€", "\n");
		sLine = sLine.substring(0, 1).equalsIgnoreCase("|") ? sLine.substring(1) : sLine;
		String[] asValues = sLine.split("[|]", -1);

		// If the value count does not match the key count, the whole head paste is ignored.
		if (asValues.length != asKeys.length) {
			return;
		}
		BillMetaField oFld = null;
		Object vValue = null;

		for (int i = 0; i < asKeys.length; i++) {

			oFld = metaTable.MetaFields.Item(asKeys[i]);
			if(oFld.getUILocation() == EBillFieldLocation.ebflHead) {
				//只处理表头字段
				vValue = null;
				if (oFld.CanPaste) {
					vValue = asValues[i].trim();
				}
				// An empty pasted value leaves the existing field value unchanged.
				if (vValue != null && !vValue.equals("")) {
					SetFieldValueByObject(oFld, vValue);
				}
			}			
		}
	}

	// 从数据流中取出一行
	private String pTakeLine(RefParameter<String> sData) {
		String sStream = sData.getValue();
		int i = sData.refValue.indexOf("\n");
		if (i == -1) {
			sData.refValue = "";
			return sStream;
		}
		sData.refValue = sStream.substring(i + 1);
		return sStream.substring(0, i);
	}

	public BigDecimal getSumValue(String fldKey, String filter) throws Throwable {
		BillMetaField oFld = getMetaTable().MetaFields.Item(fldKey);
		BKRowSet rst = getRst(oFld.getDBLocation());
		if (null == rst || rst.bkSize() == 0)
			return BigDecimal.ZERO;

		String rstStatus = rst.getRowSetStatus();
		BigDecimal sum = BigDecimal.ZERO;

		String dbColumn = oFld.DBColumnName;

		String allFilter = "";
		BillMetaTablePropItem propTab = getMetaTable().getTablePropItemEx(oFld.getDBLocation());
		// The grid's direction filter applies only when the table has a direction field and the
		// grid is not set to all directions. It is combined with the caller's filter.
		if (propTab.hasDirectionFld()) {
			if (getMetaTable().getUIGrid(oFld.GridIndex) == null)
				allFilter = "";
			else
				allFilter = getMetaTable().getUIGrid(oFld.GridIndex).DtlDirection != EBillTransDirection.ebtdAll
						? "Direction=" + getMetaTable().getUIGrid(oFld.GridIndex).DtlDirection : "";
		}
		allFilter = UtilSQL.joinFilter(allFilter, filter);
		rst.setFilter(allFilter);
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			BigDecimal totalFieldValue = rst.bkGetBigDecimal(dbColumn);
			if(totalFieldValue.signum() == 0) {
				rst.bkNext();
				continue;
			}
			sum = sum.add(totalFieldValue);
			rst.bkNext();
		}

		// Restores the status saved before the filter and the scan.
		rst.setRowSetStatus(rstStatus);

		return sum;
	}

	/**
	 * No bounds check; lTableIndex must be within the array.
	 */
	public String GetNeedSortSQL(int lTableIndex) {
		return m_asNeedSortSQL[lTableIndex];
	}

	public void SetNeedSortSQL(int lTableIndex, String sSortSQL) {
		// Index 0 is never stored. Indexes past the array end are ignored rather than thrown.
		if (lTableIndex <= 0)
			return;
		if (this.m_asNeedSortSQL.length <= lTableIndex)
			return;

		m_asNeedSortSQL[lTableIndex] = sSortSQL;
	}

	public String GetLoadSortSQL(int lTableIndex) {
		return m_asLoadSortSQL[lTableIndex];
	}

	public void SetLoadSortSQL(int lTableIndex, String sSortSQL) {
		m_asLoadSortSQL[lTableIndex] = sSortSQL;
	}

	/**
	 * Returns one value per row, nulls included, in row order, then returns the cursor to its
	 * earlier bookmark.
	 */
	public ArrayList<Object> enumFieldValues(String fieldName) throws SQLException {
		ArrayList<Object> values = new ArrayList<Object>();
		BillMetaLinkedTable metaTable = this.getMetaTable();
		BillMetaField oFld = metaTable.MetaFields.Item(fieldName);
		int tableIndex = oFld.getDBLocation();
		BKRowSet rst = this.getRst(tableIndex);
		if (rst.bkSize() > 0) {
			BKBookmark oldBkmk = rst.getBookMark();
			int columnIndex = rst.getColumIndexByColumnName(oFld.DBColumnName);
			rst.bkFirst();
			while (!rst.bkIsAfterLast()) {
				values.add(rst.bkGetObject(columnIndex));
				rst.bkNext();
			}
			if (oldBkmk != null) {
				rst.setBookMark(oldBkmk);
			}
		}
		return values;
	}

	// 获取网格扩列的字段值
	private Object getFieldValueInExpandedGrid(BillMetaField metaFld, boolean bOriginal) throws Throwable {
		int gridIndex = metaFld.GridIndex;
		BillMetaUIGrid oUIGrid = metaTable.MetaGrids.Item(gridIndex);
		int fldTableIndex = metaFld.getDBLocation();
		if (fldTableIndex == 0 && !oUIGrid.isFixRowHasBookmark()) {
			return null;
		}
		int lVirtualTblIndex = oUIGrid.ExpandTblIndex;
		BKRowSet virtualRst = this.getRst(lVirtualTblIndex);
		if (virtualRst == null || virtualRst.bkSize() == 0) {
			return null;
		}
		// Virtual rowset columns are offset by one from the field's expanded-grid column index.
		Object result = virtualRst.bkGetObject(metaFld.getColIndexInExpandedGrid() + 1);
		// A plain cell value is returned directly. Only a TableIndexBookmarks result needs
		// resolving against the data tables.
		if (result != null && !(result instanceof TableIndexBookmarks)) {
			return result;
		}
		if (!metaFld.Expand && (!metaTable.isColumnRowTable(fldTableIndex) && !metaTable.isDimensionTable(fldTableIndex))
				|| metaFld.getMtlExPropFld() != null) {
			return result;
		}

		TableIndexBookmarks tblIdxBkmks = getTblIdxBkmks(virtualRst, oUIGrid, metaFld);
		// 如果是扩充列字段，则取实际的数据存放字段链接字段
		BillMetaField oLinkDataFld = metaFld.Expand ? metaFld.getLinkDataFld() : metaFld;
		Object ret = null;
		// With no bookmarks the loop is skipped and null is returned.
		int i = (tblIdxBkmks != null ? tblIdxBkmks.size() : 0) - 1;
		for (; i >= 0; i--) {
			// 先取字段类型的初始值，再逐条累加
			if (ret == null) {
				ret = BillHelper.ConvertValue(null, oLinkDataFld, true);
			}
			BKRowSet dataRst = this.getRst(tblIdxBkmks.getTableIndex(i));
			String sOldFilter = dataRst.getStrFilter();
			try {
				// The filter is cleared so that bookmarks of rows hidden by it can still be
				// positioned. It is restored in finally.
				dataRst.setFilter("");
				dataRst.setBookMark(tblIdxBkmks.getBookmark(i));
				Object oValue = dataRst.bkGetObject(oLinkDataFld.DBColumnName, bOriginal);
				// Numbers are summed. Item IDs keep the value from index 0, the last one visited.
				// Other types are concatenated, from the last bookmark to the first.
				if (oLinkDataFld.FieldType.isNumericType()) {
					ret = VariantConvertor.toBigDecimal(oValue).add(VariantConvertor.toBigDecimal(ret));
				} else if (oLinkDataFld.FieldType == EBillFieldType.ebftItemID) {
					ret = dataRst.bkGetObject(oLinkDataFld.DBColumnName, bOriginal);
				} else {
					ret = "" + ret + dataRst.bkGetObject(oLinkDataFld.DBColumnName, bOriginal);
				}
			} finally {
				dataRst.setFilter(sOldFilter);
			}
		}
		return ret;
	}

	private TableIndexBookmarks getTblIdxBkmks(BKRowSet virtualRst, BillMetaUIGrid metaGrid,
			BillMetaField expandDataField) throws Throwable {
		FixValue rowFixValue = ((Row) virtualRst.bkGetObject("fieldMatrixRow__")).fixValue;
		boolean isLeaf = rowFixValue.isLeafInExpandDicTree();
		// 扩列字段如果叶子节点就从虚表里面取
		if (isLeaf) {
			return (TableIndexBookmarks) virtualRst
					.bkGetObject(expandDataField.getColIndexInExpandedGrid() + 1);
		}
		// 非叶子结点：有链接数据字段时取其所在表，否则取字段本身所在表
		int tableIndex = expandDataField.getLinkDataFld() != null ? expandDataField.getLinkDataFld().getDBLocation() : expandDataField.getDBLocation();
		// Table index 0 returns null, so no fast filter is run against it.
		if(tableIndex==0) {
			return null;
		}
		FixValue colFixValue = metaGrid.getMatrixCol(expandDataField.getColIndexInExpandedGrid()).fixValue;
		IndexFilter[] filters = FixValue.getFastFilter(rowFixValue, colFixValue);
		BKRowSet rstData = this.getRst(tableIndex);
		BKBookmark[] bkmks = rstData.fastFilter(filters, null);
		if (bkmks == null) {
			return null;
		}
		TableIndexBookmarks result = new TableIndexBookmarks();
		for (BKBookmark bkmk : bkmks) {
			result.add(tableIndex, bkmk);
		}
		return result;
	}

	/**
	 * Sums dbColumnName over every data row matching the current virtual row and column colIndex.
	 * It returns zero when none match.
	 */
	public BigDecimal getExpandDataFieldValue(int gridIndex, int colIndex, int tableIndex, String dbColumnName)
			throws Throwable {
		BillMetaUIGrid metaGrid = this.getMetaTable().getUIGrid(gridIndex);
		BKRowSet virtualRst = this.getRst(metaGrid.ExpandTblIndex);
		BKRowSet dataRst = this.getRst(tableIndex);
		FixValue rowFixValue = ((Row) virtualRst.bkGetObject("fieldMatrixRow__")).fixValue;
		FixValue colFixValue = metaGrid.getMatrixCol(colIndex).fixValue;
		IndexFilter[] filters = FixValue.getFastFilter(rowFixValue, colFixValue);
		BKBookmark bkmks[] = dataRst.fastFilter(filters,
				StringUtil.join(rowFixValue.getFieldKeys(), colFixValue.getFieldKeys(), ","));
		if (bkmks == null || bkmks.length == 0) {
			return BigDecimal.ZERO;
		}

		BigDecimal result = BigDecimal.ZERO;
		String rstStatus = dataRst.getRowSetStatus();
		for (BKBookmark bkmk : bkmks) {
			dataRst.setBookMark(bkmk);
			result = result.add(dataRst.bkGetBigDecimal(dbColumnName));
		}
		dataRst.setRowSetStatus(rstStatus);
		return result;
	}
}
