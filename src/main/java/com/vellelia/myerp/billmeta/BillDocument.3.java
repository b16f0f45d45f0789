package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IBillDocDatacache;
import com.vellelia.myerp.common.intf.IBillDocument;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;

import java.io.Externalizable;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BillDocument extends XMLPropertyBagObject implements Externalizable, IBillDocument {
	public IBillDocDatacache dataCache = null;
	private int m_lTableIndex = 0; // 当前选中的是哪个表
	private String[] vFilter = null;
	private BKRowSet[] vRst = null;
	private ArrayList<BKRowSet> vSubRst = null;
	private BillMetaLinkedTable metaTable;
	private int[] pageCount = null;
	public ParaCollection paraDictionary = new ParaCollection();

	// 缓存表头字段值。
	private ParaCollection headValue;
	private int m_gridIndex = 0;
	private boolean m_IsSingleBill = true;
	private int billID = 0; // 当前BillID
	private Env env;

	// 存储虚拟迁移表虚拟字段和实际表字段映射关系的集合。
	// 键是TblExIdx加大写的虚拟字段Key，值是实际表的字段名。
	public HashMap<String, String> colVFld2TableFld = null;

	public BKBookmark vFindBkmk = null; // 用以标识虚拟迁移表的指针位置

	@Override
	public void WriteProperties(Document doc, Element parentNode, int version) {
		this.WriteProperties(doc, parentNode, version, false);
	}

	public String getAllTableFilter() {
		String sAllTableFilter = "";
		for (int i = 0; i < vFilter.length; i++) {
			// Slot 0 is always joined; the other slots are joined only when the ForUpdateDB flag
			// of prop item 1 is set.
			if (i == 0 || getMetaTable().PropItems.Item(1).ForUpdateDB) {
				String sFilter = VariantConvertor.toString(vFilter[i]);
				sAllTableFilter = UtilSQL.joinFilter(sAllTableFilter, sFilter);
			}
		}
		return sAllTableFilter;
	}

	public void setFilter(String s) {
		EBillTableType eTableType = getMetaTable().TableType;
		if (eTableType == EBillTableType.ebttBill || eTableType == EBillTableType.ebttReport || eTableType == EBillTableType.ebttView
				|| eTableType == EBillTableType.ebttAna || eTableType == EBillTableType.ebttMultiBill) {
			// A filter starting with "billdtlid" (case and leading blanks ignored) goes to the
			// detail slot 2, and any other filter goes to the head slot 0. A null s throws.
			if (s.toLowerCase().trim().startsWith("billdtlid"))
				setTableFilter(2, s);
			else
				setTableFilter(0, s);
		} else if (eTableType == EBillTableType.ebttHook)
			setTableFilter(2, s);
		else if (eTableType == EBillTableType.ebttDictionary)
			setTableFilter(0, s);
		else if (eTableType == EBillTableType.ebttDetail)
			setTableFilter(2, s);
	}

	/*
	 * 有的单据的两个子表都有滤过条件,所以这里分开来控制
	 */
	@Override
	public void setTableFilter(int tableIndex, String sFilter) {
		// An index past the end is ignored silently.
		if (tableIndex >= vFilter.length)
			return;
		vFilter[tableIndex] = sFilter;
		m_IsSingleBill = true;
	}

	/* 取这个单据的滤过条件 */
	public String getFilter() {
		String sFilter = null;
		if (metaTable.TableType == EBillTableType.ebttBill) {
			if (vFilter.length > 0)
				sFilter = vFilter[0];
			// A bill with no head filter falls back to slot 2, but only when that slot starts with
			// BillDtlID, in any case.
			if (sFilter == null && metaTable.GetTableCount() > 1 && vFilter.length > 2) {
				String dtIDExpression = "BillDtlID";
				if (vFilter[2] != null && vFilter[2].length() >= dtIDExpression.length()
						&& vFilter[2].substring(0, dtIDExpression.length()).equalsIgnoreCase(dtIDExpression))
					sFilter = vFilter[2];
			}
		} else if (metaTable.TableType == EBillTableType.ebttView
				|| metaTable.TableType == EBillTableType.ebttHook
				|| metaTable.TableType == EBillTableType.ebttReport
				|| metaTable.TableType == EBillTableType.ebttAna
				|| metaTable.TableType == EBillTableType.ebttMultiBill
				|| metaTable.TableType == EBillTableType.ebttDetail) {
			if (vFilter.length > 2)
				sFilter = vFilter[2];
		} else if (metaTable.TableType == EBillTableType.ebttDictionary) {
			if (vFilter.length > 1)
				sFilter = vFilter[1];
		}
		return sFilter;
	}

	public String getTableFilter(int tableIndex, boolean append) throws Throwable {
		if (append)
			return getTableFilter(tableIndex);
		else {
			// Without append the raw slot is returned, which may be null.
			if (vFilter.length < tableIndex + 1)
				return null;
			return vFilter[tableIndex];
		}
	}

	public String getTableFilter(int tableIndex) throws Throwable {
		if (vFilter.length < tableIndex + 1)
			return null;
		String sTbleFilter = vFilter[tableIndex];
		if (tableIndex == 0)
			return sTbleFilter;
		if (sTbleFilter == null)
			sTbleFilter = "";
		// This replaces every null filter slot with an empty string and keeps the change, so
		// afterwards getFilter no longer falls back to slot 2 for a bill, because that fallback
		// only runs when slot 0 is null.
		int i;
		for (i = 0; i < vFilter.length; i++) {
			if (vFilter[i] == null)
				vFilter[i] = "";
		}
		// The table's own filter is joined to the head filter, e.g. slot 1 "Qty>0" and slot 0
		// "BillID=5" give "Qty>0 And BillID=5".
		sTbleFilter += (sTbleFilter.length() > 0 && vFilter[0].length() > 0) ? " And " : "";
		sTbleFilter += vFilter[0];
		// 如果表头没有过滤条件,表体仍然有
		if (sTbleFilter.length() == 0) {
			// This runs only when both filters are empty, and it reads slots 1 to GetTableCount(),
			// so vFilter must be longer than the table count. A later matching slot overwrites an
			// earlier one.
			for (int l = 1; l <= metaTable.GetTableCount(); l++) {
				if (vFilter[l].length() > 0) {
					if (vFilter[l].toLowerCase().startsWith("BillID".toLowerCase()))
						sTbleFilter = vFilter[l];
					else if (vFilter[l].toLowerCase().startsWith("BillDtlID".toLowerCase())
							&& metaTable.TableType != EBillTableType.ebttHook)
						sTbleFilter = "BillID in ( select " + metaTable.getTableName(l) + "." + "BillID"
								+ " from " + metaTable.getTableName(l) + " where " + vFilter[l] + ")";
				}
			}
		}
		return sTbleFilter;
	}

	// 取表的索引
	public int getTableIndex() {
		return m_lTableIndex;
	}

	// 设表的索引
	public void setTableIndex(int l) {
		if (m_lTableIndex != l)
			m_lTableIndex = l;
	}

	// 根据表格索引设置表的索引
	public void setTableIndexByGridIndex(int gridIndex) {
		m_gridIndex = gridIndex;
		int tableIndex = metaTable.GetTableIndexByGridIndex(gridIndex);
		setTableIndex(tableIndex);
	}

	public void setBookmarkAndGridIndex(int gridIndex, BKBookmark bookmark) throws SQLException {
		int tableIndex = metaTable.GetTableIndexByGridIndex(gridIndex);
		setBookmark(tableIndex, bookmark);
	}

	public void setBookmark(int tableIndex, BKBookmark bookmark) throws SQLException {
		if (bookmark == null)
			return;
		// Fixed rows and subtotal rows have no row set position, so they are ignored.
		if (bookmark.isFixRow() || bookmark.isSubTotal()) {
			return;
		}
		if (getRst(tableIndex) != null) {
			// An empty row set leaves the current table index unchanged.
			if (getRst(tableIndex).bkSize() == 0)
				return;
			setTableIndex(tableIndex);
			getRst(tableIndex).setBookMark(bookmark);
		} else {
			return;
		}
	}

	public BKRowSet setRst(int ndx, BKRowSet rst) {
		// Missing default values are filled in before the row set is stored; null is stored as is
		// and empties the slot.
		if (rst != null) {
			// 如果设置的RowSet是没有默认值的，那么设置为默认值。
			if (!rst.hasDefaultValues())
				BKRowSetUtil.setDefaultValue(rst, getMetaTable(), ndx);
		}
		vRst[ndx] = rst;

		return rst;
	}

	@Override
	public BKRowSet getRst(int ndx) {
		if (ndx >= vRst.length)
			return null;
		// 如果已经有了，那么直接返回。
		if (vRst[ndx] == null) {
			BillMetaTablePropItem propItem = metaTable
					.getTablePropItem(ndx);
			// 如果是延迟加载的表，那么去数据库进行加载。
			if (propItem != null && propItem.isDelayLoad) {
				int billID = -1;
				try {
					billID = getBillID();
				} catch (Throwable e) {
					throw BKException.dealEx(e);
				}

				BKRowSet rst = BillMidLib.MBillDoc_LoadOneTableData(env, metaTable.Key, billID, ndx);
				vRst[ndx] = rst;
			}
		}
		return vRst[ndx];
	}

	/**
	 * This never loads anything and returns only what is already held.
	 */
	public BKRowSet getRstCanNull(int ndx) {
		if (ndx >= vRst.length)
			return null;
		return vRst[ndx];
	}

	public BKRowSet getRstNotNull(int ndx) {
		if (ndx >= vRst.length || vRst[ndx] == null) {
			throw new RuntimeException("数据集中不存在TableKey为" + ndx + "的数据。");
		}
		return vRst[ndx];
	}

	public BKRowSet getRst(int ndx, boolean canLoad) {
		if (ndx >= vRst.length)
			return null;
		if (vRst[ndx] == null) {
			// Load errors are logged and null is returned.
			try {
				vRst[ndx] = metaTable.adoRst(ndx);
			} catch (Throwable e) {
				DebugUtil.error(e);
			}
		}
		return vRst[ndx];
	}

	public void setSubRst(int ndx, BKRowSet rstSub) {
		// vSubRst must already hold ndx + 1 entries, or ArrayList.set throws.
		vSubRst.set(ndx, rstSub);
	}

	public BKRowSet getSubRst(int ndx) {
		if (vSubRst == null)
			return null;
		return (BKRowSet) vSubRst.get(ndx);
	}

	public void setRowCount(int nTableIndex, int nCount) {
		// Row counts live in paraDictionary, e.g. table 2 uses the key "__nRowCount_2".
		paraDictionary.set("__nRowCount_" + nTableIndex, nCount);
	}

	public int getRowCount(int nTableIndex) {
		return VarUtil.toInt(paraDictionary.get("__nRowCount_" + nTableIndex));
	}

	public int getRowCount(int nTableIndex, int lTblCount) {
		return VarUtil.toInt(paraDictionary.get("__nRowCount_" + nTableIndex));
	}

	public void setPageCount(int nTableIndex, int nCount) {
		this.pageCount[nTableIndex] = nCount;
	}

	public Integer getPageCount(int nTableIndex) {
		// An index past the end gives null.
		if (nTableIndex >= pageCount.length)
			return null;
		return this.pageCount[nTableIndex];
	}

	public void setMetaTable(BillMetaLinkedTable newMetaTable) {
		this.metaTable = newMetaTable;
	}

	public BillMetaLinkedTable getMetaTable() {
		return this.metaTable;
	}

	/**
	 * @deprecated 单据Key。
	 */
	@Deprecated
	public String getObjectKey() {
		assert (metaTable != null);
		return metaTable.Key;
	}

	@Override
	public String saveToStr() {
		return saveToStr(false);
	}

	public String saveToStr(boolean searialAlways) {
		Document xmlDoc = UtilXml.createDocument();
		Element xmlRoot = xmlDoc.createElement("PropertyBag");
		xmlDoc.appendChild(xmlRoot);
		Element xmlData = xmlDoc.createElement("BillDocument");
		xmlRoot.appendChild(xmlData);
		this.WriteProperties(xmlDoc, xmlData, 0, searialAlways);
		String content = UtilXml.node2str(xmlRoot);
		return content;
	}

	public void loadFromStr(BillMetaData parent, String content) throws Throwable {
		loadFromStr(parent, content, false);
	}

	public void loadFromStr(BillMetaData parent, String content, boolean searialAlways) throws Throwable {
		this.setParentItem(parent);
		// The text is decoded as UTF-8. Only element children of the root are read, so whitespace
		// text nodes are skipped.
		Document xmlDoc = UtilXml.XmlByte2Document(content.getBytes("utf-8"));
		Element xmlNodeXml = xmlDoc.getDocumentElement();
		NodeList xmlNodes = xmlNodeXml.getChildNodes();
		int l2 = xmlNodes.getLength();
		for (int i = 0; i < l2; i++) {
			Node node = xmlNodes.item(i);
			if (node instanceof Element) {
				Element xmlData = (Element) xmlNodes.item(i);
				this.ReadProperties(xmlDoc, xmlData, 0, searialAlways);
			}
		}
	}

	public Object GetFieldValueByKey(String sKey) throws Throwable {
		return this.GetFieldValueByKey(sKey, false);
	}

	public Object GetFieldValueByKey(String sKey, boolean bOriginal) throws Throwable {
		// 如果是虚拟迁移表，那么从虚拟迁移表里取。
		if (metaTable.TableType == EBillTableType.ebttDetailVirtual) {
			// The virtual table does not support original values.
			if (bOriginal)
				throw new BKError(12345, "", "虚拟迁移表不支持取原值,因为目前没有这样的需求.如果你现在需要,请联系开发组.");
			return this.GetFieldValueByKey_DetailVirtual(sKey);
		} else
			return this.GetFieldValueByObject(metaTable.MetaFields.Item(sKey), bOriginal);
	}

	private Object GetFieldValueByKey_DetailVirtual(String sKey) throws Throwable {
		// The virtual table sits at the index equal to the table count, just after the real
		// tables.
		BKRowSet rstV = getRst(metaTable.GetTableCount());
		Object oRet = null;
		// A trailing "@" reads from the row at vFindBkmk with the filter cleared, then restores
		// the row set status, e.g. "Qty@" reads column "Qty".
		if (StringUtil.right(sKey, 1).equalsIgnoreCase("@")) {
			sKey = StringUtil.left(sKey, sKey.length() - 1);
			String sRstStatus = rstV.getRowSetStatus();
			rstV.setFilter("");
			rstV.setBookMark(this.vFindBkmk);
			oRet = rstV.bkGetObject(sKey);
			rstV.setRowSetStatus(sRstStatus);
		} else {
			oRet = rstV.bkGetObject(sKey);
		}
		return oRet;
	}

	// 返回主数据字段的值。
	private Object pGetItemValue(BillMetaField oFld) throws Throwable {
		return dataCache.getCacheValue(this, oFld);
	}

	public Object GetFieldValueByObject(BillMetaField sFld) throws Throwable {
		return this.GetFieldValueByObject(sFld, false);
	}

	public Object GetFieldValueByObject(BillMetaField metaFld, boolean bOriginal) throws Throwable {
		if (metaFld == null)
			return null;
		int fldDBLocation = metaFld.getDBLocation();
		// Location -1 means the field has no data column.
		if (fldDBLocation == -1) {
			return null;
		}

		// 扩展表格里的字段另行取值。
		if (metaFld.GridIndex >= 0 && getMetaTable().getUIGrid(metaFld.GridIndex).isExpand()) {
			return this.getFieldValueInExpandedGrid(metaFld, bOriginal);
		}

		Object ret = null;
		BKRowSet rstNeedData = null;

		// Location 0 leaves rstNeedData null.
		if (fldDBLocation != 0) {
			rstNeedData = getRst(metaFld.getDBLocation());
		}

		BillMetaField oDBFld = metaFld;
		String sDBColumnName = oDBFld.DBColumnName;
		if (sDBColumnName != null) {
			// 如果包括.，就是迁移表。
			int lPos = sDBColumnName.indexOf(".");
			if (lPos != -1) {
				sDBColumnName = sDBColumnName.substring(lPos + 1);
			}
		}

		boolean bSingleTable = metaTable.IsSingleTable(fldDBLocation);
		if (bSingleTable) {
			if (rstNeedData == null || rstNeedData.bkSize() == 0) {
				return ret;
			}
			// A cursor outside the rows is moved to the first row before reading.
			if ((rstNeedData.bkIsAfterLast()) || (rstNeedData.bkIsBeforeFirst()))
				rstNeedData.bkFirst();

			// When the original value is null the result stays null; it does not fall back to the
			// current value.
			if (bOriginal) {
				Object original = rstNeedData.bkGetOriginalValue(sDBColumnName);
				if (original != null) {
					ret = original;
				}
			} else {
				ret = rstNeedData.bkGetObject(sDBColumnName);
			}
		} else if (oDBFld.getDBLocation() != 0) {
			if (rstNeedData == null) {
				return ret;
			}
			if (rstNeedData.bkSize() == 0) {
				// The head cache stores strings, so date fields are rebuilt with Date.valueOf when
				// the detail row set is empty.
				if (headValue.exists(metaFld.Key)) {
					if (metaFld.FieldType == EBillFieldType.ebftDate) {
						ret = Date.valueOf(headValue.get(metaFld.Key));
					} else {
						ret = headValue.get(metaFld.Key);
					}
					return ret;
				}
				return ret;
			}
			if ((rstNeedData.bkIsBeforeFirst()) || (rstNeedData.bkIsAfterLast()))
				rstNeedData.bkFirst();

			// Fields of type ebftMtlExProp are not read on this path and return null.
			if (oDBFld.FieldType != EBillFieldType.ebftMtlExProp) {
				int lGridIndex = metaFld.GridIndex;
				// For a two-span detail, span 2 reads the next row and then steps back, so the
				// cursor ends where it started.
				if (metaTable.GetDetailSpanCount(fldDBLocation) == 2 && metaFld.SpanIndex == 2) {
					rstNeedData.bkNext();
					if (bOriginal) {
						Object original = rstNeedData.bkGetOriginalValue(sDBColumnName);
						if (original != null) {
							ret = original;
						}
					} else {
						ret = rstNeedData.bkGetObject(sDBColumnName);
					}
					rstNeedData.bkPrevious();
				} else {
					if (bOriginal) {
						Object original = rstNeedData.bkGetOriginalValue(sDBColumnName);
						if (original != null) {
							ret = original;
						}
					} else {
						ret = rstNeedData.bkGetObject(sDBColumnName);
					}
				}

				// 表头字段的值缓存起来。
				if (ret != null) {
					// Only head fields (GridIndex < 0) are cached, and only the first non-null
					// value per key, so later changes do not refresh the cache.
					if (lGridIndex < 0) {
						if (!headValue.exists(metaFld.Key)) {
							headValue.put(metaFld.Key, getStringValue(ret, metaFld.FieldType));
						}
					}
				}

			}

		} else if (metaFld.getItemPropKey() != null && metaFld.getItemPropKey().length() > 0
				&& metaFld.FieldType != EBillFieldType.ebftItemID && metaFld.FieldType != EBillFieldType.ebftCluster
				&& metaFld.FieldType != EBillFieldType.ebftMultiItemID && metaFld.FieldType != EBillFieldType.ebftDynamicItemID) {
			// 主数据字段。
			if (sDBColumnName != null && sDBColumnName.length() > 0 && metaFld.CanSort) {
				rstNeedData = getRst(metaFld.getItemField().getDBLocation());
				if (rstNeedData == null) {
					return ret;
				}
				if (rstNeedData.findColumn(sDBColumnName) > 0 && rstNeedData.bkSize() > 0) {
					ret = rstNeedData.bkGetObject(sDBColumnName);
				} else {
					ret = pGetItemValue(metaFld);
				}
			} else {
				ret = pGetItemValue(metaFld);
			}
		}
		// 表头字段或表体行字段，且没有取到数据。
		else if (fldDBLocation == 0 && (metaFld.GridIndex == -1 || metaFld.getUILocation() == EBillFieldLocation.ebflUIFixRow)) {
			if (headValue.exists(metaFld.Key)) {
				ret = headValue.get(metaFld.Key);
			}
		}
		return ret;
	}

	public void SetFieldValueByKey(String sKey, Object Value) throws Throwable {
		if (metaTable.TableType == EBillTableType.ebttDetailVirtual)
			this.SetFieldValueByKey_DetailVirtual(sKey, Value);
		else
			this.SetFieldValueByObject(metaTable.MetaFields.Item(sKey), Value);
	}

	private void SetFieldValueByKey_DetailVirtual(String sKey, Object Value) throws Throwable {
		BKRowSet rstV = getRst(metaTable.GetTableCount());
		if (StringUtil.right(sKey, 1).equalsIgnoreCase("@")) {
			sKey = StringUtil.left(sKey, sKey.length() - 1);
			String sRstStatus = rstV.getRowSetStatus();
			rstV.setFilter("");
			rstV.setBookMark(vFindBkmk);
			SetFieldValueByKey_DetailVirtual_rst(rstV, sKey, Value);
			rstV.setRowSetStatus(sRstStatus);
		} else {
			SetFieldValueByKey_DetailVirtual_rst(rstV, sKey, Value);
		}
	}

	private void SetFieldValueByKey_DetailVirtual_rst(BKRowSet rstV, String sKey, Object Value) throws Throwable {
		// An unchanged value returns early, so neither the virtual row nor the source row is
		// written.
		if (CommonUtils.compare(rstV.bkGetObject(sKey), Value) == 0)
			return;
		// The virtual row is updated before the mapping check, so it keeps the new value even when
		// the error below is thrown.
		rstV.bkUpdateObject(sKey, Value);
		// 可能不存在 实际源表字段
		String sColKey = rstV.bkGetInt("TblExIdx") + sKey.toUpperCase();
		if (this.colVFld2TableFld.containsKey(sColKey)) {
			BKRowSet rstTable = getRst(rstV
					.bkGetInt("TblExIdx"));
			// The source row is found through the bookmark stored in the BkmkEx column of the
			// virtual row.
			rstTable.setBookMark(rstV.bkGetBookmark("BkmkEx"));
			rstTable.bkUpdateObject(colVFld2TableFld.get(sColKey), Value);
		} else {
			throw new BKError(12345, "", "字段" + sKey + "目前不支持赋值不赋到源表上,如果现在有这样的需求,请联系开发组.");
		}
	}

}
