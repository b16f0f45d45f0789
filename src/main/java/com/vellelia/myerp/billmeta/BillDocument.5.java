package com.vellelia.myerp.billmeta;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.intf.IBillDocument;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.IndexFilter;
import com.vellelia.myerp.datamap.maptree.MapData;

import java.io.Externalizable;
import java.util.ArrayList;
import java.util.HashMap;

public class BillDocument extends XMLPropertyBagObject implements Externalizable, IBillDocument
{

	/**
	 * Indexed from 1 by table index; every loop here runs 1..GetTableCount(), so slot 0 is never
	 * read.
	 */
	private BKRowSet vRst[] = null;

	private ArrayList<BKRowSet> vSubRst = null;

	private BillMetaLinkedTable metaTable;

	public int LockNum;

	public int DtlLockNum;

	public HashMap<Integer, Integer> LockNumMap = new HashMap<Integer, Integer>();

	private ParaCollection headValue;

	public boolean ToUpdateStatus = false;

	private String m_sLeftBillKeys;

	private String m_sRightBillKeys;

	private String m_sLeftBillKeysFilters;

	private String m_sRightBillKeysFilters;

	public BKRowSet rstMapData;

	public BKRowSet rstMapTree;

	private MapData mapRelationData = null;

	public BKRowSet rstGridTblBkmks;

	public BKRowSet rstMapFixedFld;

	private Boolean isNewBill = null;
	private int billID = 0;
	private Env env;
	private String m_SaveAgain;
	private Integer m_ExcuteNum;
	private Boolean m_SqlUpdate = true;
	private boolean m_ReverseValue = false;

	/**
	 * 执行新添数据，这里调用前需要肯定数据已经调入到内存
	 * 
	 * @param tableIndex
	 * @throws Throwable
	 */
	private BKBookmark insertRow(int tableIndex) throws Throwable
	{
		// Adds DetailSpanCount rows for one logical detail line, or one row when the table has no
		// property item.
		BKRowSet rst = this.getRst(tableIndex);

		BillMetaTablePropItem table = this.getMetaTable().getTablePropItem(tableIndex);
		// 先插入行
		int lDBRowNum = (table != null) ? table.DetailSpanCount : 1;
		for (int i = 1; i <= lDBRowNum; i++)
		{
			rst.bkInsertRow();
			// 设置单据ID、单据细表ID
			if (table != null && table.getBillIDField() != null)
				rst.bkUpdateInt(table.getBillIDField().DBColumnName, this.getBillID());
			if (table != null && table.getBillDtlIDField() != null)
				rst.bkUpdateInt(table.getBillDtlIDField().DBColumnName, getGenNewID().genNewID(env));
			if (table != null && table.TableType == 3)
				rst.bkUpdateInt("id", getGenNewID().genNewID(env));
		}
		// For a two-row span, the row the cursor is on after the loop is marked In and the row
		// before it Out. The cursor is left on the Out row, so that row alone gets Version_Number
		// and its bookmark is returned.
		if (lDBRowNum == 2)
		{
			rst.bkUpdateInt("Direction", EBillTransDirection.ebtdIn.get());
			rst.bkPrevious();
			rst.bkUpdateInt("Direction", EBillTransDirection.ebtdOut.get());
		}

		// 这里版本号默认从0开始
		if (rst.existColumn("Version_Number"))
			rst.bkUpdateInt("Version_Number", 0);

		return rst.getBookMark();
	}

	/* 抛出异常的方法 */
	private void pSetDtlValue(BillMetaField oFld, BKRowSet rstNeedData, Object value) throws Throwable
	{
		// 多值字段因为会采用“，”或者" "分隔，所以需要对于这种情况进行特殊处理，将字符串设置为object参数
		value = dealMultiDictValue(oFld, value);
		// 先判断跨行数
		if (metaTable.GetDetailSpanCount(oFld.getDBLocation()) == 2)
		{
			switch (oFld.SpanIndex)
			{
			case 0: // 出入类方向
				// 出入两条都设置，这里要判断一下行数
				if (rstNeedData.bkSize() > 1)
				{
					// A sort may separate the paired rows. It is cleared so bkNext/bkPrevious
					// reach the partner row, then sort and cursor are restored.
					String sSort = rstNeedData.bkGetSort();
					BKBookmark curBkmk = rstNeedData.getBookMark();
					if (sSort != null && !sSort.isEmpty())
					{
						rstNeedData.bkSort("");
						rstNeedData.setBookMark(curBkmk);
					}

					// Writes the partner row first, then returns to the current row and writes it,
					// so the cursor ends where it started.
					rstNeedData.bkNext();
					this.setRSTValue(rstNeedData, oFld.DBColumnName, value, oFld.DecScale, oFld.FieldType);
					rstNeedData.bkPrevious();
					this.setRSTValue(rstNeedData, oFld.DBColumnName, value, oFld.DecScale, oFld.FieldType);

					if (sSort != null && !sSort.isEmpty())
					{
						rstNeedData.bkSort(sSort);
						rstNeedData.setBookMark(curBkmk);
					}

				}
				else
				{
					// With one row only that row is written; an empty rowset is left untouched.
					if (rstNeedData.bkSize() > 0)
						this.setRSTValue(rstNeedData, oFld.DBColumnName, value, oFld.DecScale, oFld.FieldType);
				}
				break;
			case 1: // 仓库
				this.setRSTValue(rstNeedData, oFld.DBColumnName, value, oFld.DecScale, oFld.FieldType);
				break;
			// Only the partner row is written; the cursor steps back to the current row
			// afterwards.
			case 2: // 货位
				// 货位可能设置两个，放入和放出，所以默认为出
				rstNeedData.bkNext();
				this.setRSTValue(rstNeedData, oFld.DBColumnName, value, oFld.DecScale, oFld.FieldType);
				rstNeedData.bkPrevious();
				break;
			default:
				break;
			}

		}
		else
		{
			// Writes only when the cursor is on a row.
			if (!rstNeedData.bkIsAfterLast() && !rstNeedData.bkIsBeforeFirst())
				this.setRSTValue(rstNeedData, oFld.DBColumnName, value, oFld.DecScale, oFld.FieldType);
		}
	}

	public void updateStatus()
	{
		for (int l = 1; l <= metaTable.GetTableCount(); l++)
		{
			if (vRst[l] != null)
			{
				// A failed table is logged and skipped so the remaining tables are still flushed.
				try
				{
					vRst[l].bkUpdateBatch();
				}
				catch (Throwable e)
				{
					DebugUtil.error(e);
				}
			}
		}
		this.ToUpdateStatus = false;
		this.isNewBill = null;
	}

	@Override
	public String toString()
	{
		return saveToStr();
	}

	/**
	 * 删除表中行
	 * 
	 * @param tblIndex
	 * @param vBkmk
	 * @throws Throwable
	 */
	public boolean deleteDtl(Integer tblIndex, BKBookmark vBkmk) throws Throwable
	{
		BKRowSet rstDtl = this.getRst(tblIndex);
		// Mapping data is removed before the empty check, so it is cleaned even when the detail
		// rowset is empty.
		deleteMap(vBkmk, tblIndex);
		if (rstDtl.bkSize() == 0)
			return false;

		if (!vBkmk.isFixRow())
		{
			int primaryID = getPrimaryID(tblIndex, vBkmk);
			deleteMapRelation(tblIndex, primaryID);
		}
		BKBookmark vOldBkmk;
		// 记录现在的行指针
		if (rstDtl.bkIsAfterLast())
			vOldBkmk = vBkmk;
		else
			vOldBkmk = rstDtl.getBookMark();

		int lDBRowNum = this.metaTable.GetDetailSpanCount(tblIndex);
		// 定位到要删除的数据行
		rstDtl.setBookMark(vBkmk);

		int gridIndex = this.metaTable.GetGridIndexByTableIndex(tblIndex);
		// Deletes the span's rows as consecutive rows starting at vBkmk.
		for (int i = 1; i <= lDBRowNum; i++)
		{
			if (this.metaTable.BeExpanded && this.metaTable.getUIGrid(gridIndex).isExpand())
			{
				this.pDealVirTualRstDataForDelDtl(gridIndex, rstDtl);
			}
			rstDtl.bkDeleteRow();
			rstDtl.bkNext();
		}

		// 恢复行指针
		if (!vBkmk.equals(vOldBkmk))
			rstDtl.setBookMark(vOldBkmk);
		else
		{
			if (rstDtl.bkSize() > 0)
				rstDtl.bkFirst();
		}
		return true;
	}

	private void deleteMap(BKBookmark vBkmk, int nTableIndex) throws Throwable
	{
		// 固定行不处理；否则删除该细表行的对照数据，并在rstMapFixedFld中删除不再被关联的数据
		if (vBkmk.isFixRow())
			return;

		if (rstMapData == null)
			return;
		if (rstMapData.bkSize() == 0)
			return;

		String oldFilter = rstMapData.getStrFilter();
		try
		{
			int primaryID = getPrimaryID(nTableIndex, vBkmk);

			// 记下要删除的行指针
			String sFilter = "TgtBillDtlID=" + primaryID + " and " + "TableIndex" + "=" + nTableIndex;
			rstMapData.setFilter(sFilter);
			// Bookmarks are collected first and the caller's filter is restored before deleting,
			// so deletions do not move a filtered cursor.
			ArrayList<BKBookmark> avBkmk = new ArrayList<BKBookmark>();
			while (!rstMapData.bkIsAfterLast())
			{
				avBkmk.add(rstMapData.getBookMark());
				rstMapData.bkNext();
			}
			rstMapData.setFilter(oldFilter);
			for (int i = 0; i < avBkmk.size(); i++)
			{
				rstMapData.setBookMark(avBkmk.get(i));
				String sEdgeKey = rstMapData.bkGetString("EdgeKey");
				int nSrcDtlID = rstMapData.bkGetInt("BillDtlID");

				rstMapData.bkDeleteRow();
				// 判断是否要在rstMapFixedFld删除细表字段，主要需要考虑关联到同一固定数据行多次的情况
				sFilter = "EdgeKey='" + sEdgeKey + "' and " + "BillDtlID" + "=" + nSrcDtlID;
				rstMapData.setFilter(sFilter);
				// Fixed-field rows go only when no mapping row is left for the same EdgeKey and
				// source detail ID; rstMapFixedFld is left with an empty filter, not its earlier
				// one.
				if (rstMapData.bkSize() == 0 && this.rstMapFixedFld != null)
				{
					sFilter = "EdgeKey='" + sEdgeKey + "' and " + "SrcBillDtlID" + "=" + nSrcDtlID;
					rstMapFixedFld.setFilter(sFilter);
					while (!rstMapFixedFld.bkIsAfterLast())
					{
						rstMapFixedFld.bkDeleteRow();
						rstMapFixedFld.bkNext();
					}
					rstMapFixedFld.setFilter("");
				}
			}
		}
		finally
		{
			rstMapData.setFilter(oldFilter);
		}
	}

	/**
	 * 获取汇总SubTotal
	 * 
	 * @param gridIndex
	 */
	public Integer getSubtotalLevel(int gridIndex) throws Throwable
	{
		BKRowSet rstSD = this.getSubRst(gridIndex);
		if (rstSD == null)
			return null;
		if (rstSD.bkIsAfterLast() || (rstSD.bkIsBeforeFirst()))
			return null;
		// Example: stored level 0 returns 1. Null when there is no subtotal rowset or no current
		// row.
		return ((Integer) rstSD.bkGetObject("level")).intValue() + 1;
	}

	/**
	 * 设置Subtotal当前行
	 * 
	 * @param gridIndex
	 * @param lBkmk
	 */
	public void setSubtotalBkmk(int gridIndex, BKBookmark lBkmk)
	{
		BKRowSet rstSD = this.getSubRst(gridIndex);
		rstSD.setBookMark(lBkmk);
	}

	/**
	 * 获取Subtotal中当前行中的字段值
	 * 
	 * @param oFld
	 */
	public Object getSubTotalFieldValue(BillMetaField oFld) throws Throwable
	{
		BKRowSet rstSD = this.getSubRst(oFld.GridIndex);
		if (rstSD == null)
			return null;
		if (rstSD.bkIsAfterLast() || rstSD.bkIsBeforeFirst())
			return null;
		return rstSD.bkGetObject(oFld.DBColumnName);
	}

	/**
	 * 添加新的SubTotal节点
	 * 
	 * @param gridIndex
	 * @param lLevel
	 *            节点级别
	 * @param oGroupFld
	 *            相应的分组字段
	 * @param vGroupFldValue
	 *            详细数据表中的分组字段值
	 */
	public BKBookmark addNewSubTotal(int gridIndex, Integer lLevel, BillMetaField oGroupFld, Object vGroupFldValue, Env env)
			throws Throwable
	{
		BKRowSet rstSD = this.getSubRst(gridIndex);
		if (rstSD == null)
			throw new RuntimeException("这个表格没有汇总数据");
		// Nodes are kept in row, then level order; the scan below depends on it.
		rstSD.bkSort("row,level");

		// 定位应该插入的行，寻找合适的行位置
		int nPreRow = 0;
		Object vPreValue = null;
		if (rstSD.bkSize() > 0)
		{
			rstSD.bkBeforeFirst();
			nPreRow = 0;
			vPreValue = null;
			while (rstSD.bkNext())
			{
				// Comparison ignores case; vGroupFldValue must not be null. A row with a null
				// group value counts as not greater and becomes the predecessor.
				if ((rstSD.bkGetObject(oGroupFld.DBColumnName) != null)
						&& (rstSD.bkGetObject(oGroupFld.DBColumnName).toString().compareToIgnoreCase(vGroupFldValue.toString()) > 0))
				{
					if (rstSD.bkNext()) // 先后移一个索引
					{
						rstSD.bkUpdateInt("Row", rstSD.bkGetInt("Row") + 1);
						rstSD.bkNext();
					}
					break;
				}
				else
				{
					nPreRow = rstSD.bkGetInt("Row");
					vPreValue = rstSD.bkGetObject(oGroupFld.DBColumnName);
				}
			}
		}
		// 插入一个新的空行
		rstSD.bkInsertRow();
		rstSD.bkUpdateObject(oGroupFld.DBColumnName, vGroupFldValue);
		rstSD.bkUpdateInt("Level", lLevel);

		// 设置插入的节点位置
		BKRowSet rst = this.getRst(((BillMetaUIGrid) this.getMetaTable().MetaGrids.Item(gridIndex)).TableIndex, true);
		String oldFilter = rst.getStrFilter();
		try
		{
			// The new node's Row is the predecessor's Row plus the detail rows holding the
			// predecessor's group value. Example: nPreRow 4 with 3 such rows gives 7.
			if (vPreValue != null)
			{
				rst.setFilter(BillCommon.getFldFilter(this.getMetaTable(), oGroupFld.Key, vPreValue, env));
				rstSD.bkUpdateInt("Row", nPreRow + rst.bkSize());
			}
			else
			{
				rstSD.bkUpdateInt("Row", nPreRow);
			}
		}
		finally
		{
			rst.setFilter(oldFilter);
		}
		return rstSD.getBookMark();
	}

	public void clearData()
	{

		// 单据ID清空
		this.billID = 0;
		// Without metadata only map, header and lock state are reset; LockNumMap is renewed only
		// here.
		if (metaTable == null)
		{
			this.rstMapData = null;
			this.rstMapTree = null;
			this.mapRelationData = null;
			this.headValue = new ParaCollection();
			this.rstMapFixedFld = null;
			this.LockNum = 0;
			this.DtlLockNum = 0;
			this.LockNumMap = new HashMap<Integer, Integer>();
			return;
		}

		int tableCount = this.metaTable.GetTableCount();
		BillMetaTablePropItem tablePropItem = null;
		for (int l = 1; l <= tableCount; l++)
		{
			tablePropItem = this.metaTable.PropItems.Item(l);

			// A table survives only if it does not update the database, the bill is unUpdateDB and
			// the table is not reloaded every time.
			if (tablePropItem.ForUpdateDB || !this.isUnUpdateDB() || tablePropItem.LoadDataEveryTime)
				vRst[l] = null;
		}
		this.rstMapData = null;
		this.rstMapTree = null;
		this.mapRelationData = null;
		this.headValue = new ParaCollection();
		this.rstMapFixedFld = null;
		int lFrom = 0;
		// 主数据时跳过首个表格
		if (metaTable.TableType == EBillTableType.ebttDictionary)
			lFrom = 1;
		int gridCount = this.metaTable.GetGridCount();
		boolean bUpdateDB = false, bLoadDataEveryTime = false;
		for (int l = lFrom; l < gridCount; l++)
		{
			int nTableIndex = this.metaTable.GetTableIndexByGridIndex(l);
			if (1 <= nTableIndex && nTableIndex <= tableCount)
			{
				bUpdateDB = this.metaTable.PropItems.Item(nTableIndex).ForUpdateDB;
				bLoadDataEveryTime = this.metaTable.PropItems.Item(nTableIndex).LoadDataEveryTime;
			}
			else
				bUpdateDB = true;
			if (bUpdateDB || !this.isUnUpdateDB() || bLoadDataEveryTime)
				vSubRst.set(l, null);
		}
		this.LockNum = 0;
		this.DtlLockNum = 0;
		isNewBill = null;
	}

	/**
	 * 保存自动保存后的标识串
	 * 
	 * @param sSaveAgain
	 */
	public void setSaveAgain(String sSaveAgain)
	{
		m_SaveAgain = sSaveAgain;
	}

	/**
	 * 获取自动保存后的标识串
	 */
	public String getSaveAgain()
	{
		return m_SaveAgain;
	}

	public void setExcuteNum(Integer ExcuteNum)
	{
		m_ExcuteNum = ExcuteNum;
	}

	public Integer getExcuteNum()
	{
		return m_ExcuteNum;
	}

	public Boolean getSqlUpdate()
	{
		return m_SqlUpdate;
	}

	public void setSqlUpdate(Boolean bSqlUpdate)
	{
		m_SqlUpdate = bSqlUpdate;
	}

	/**
	 * 获取当前行是否关联明细
	 * 
	 * @param vBkmk
	 * @param nTblIndex
	 *            表索引
	 * @return true 关联、 false=未关联
	 * @throws Throwable
	 */
	public boolean isMapDtl(BKBookmark vBkmk, Integer nTblIndex) throws Throwable
	{

		if (rstMapData == null)
			return false;
		// A null bookmark counts as not mapped.
		if (vBkmk != null)
		{
			// 查看对照关系表，查找当前行在其中是否关联到数据
			int primaryID = getPrimaryID(nTblIndex, vBkmk);

			BKBookmark[] bkmks = rstMapData.fastFilter(new IndexFilter[]
			{ new IndexFilter("TgtBillDtlID", Integer.valueOf(primaryID)), new IndexFilter("TableIndex", nTblIndex) }, null);
			if (bkmks != null && bkmks.length > 0)
				return true;
		}
		return false;
	}

	/***
	 * N-N 关系表
	 * 
	 * @param vBkmk
	 * @param nTblIndex
	 * @throws Throwable
	 */
	public boolean isMapDtl_N(BKBookmark vBkmk, Integer nTblIndex) throws Throwable
	{

		if (mapRelationData == null || mapRelationData.size() == 0)
		{
			return false;
		}
		if (vBkmk != null)
		{
			int primaryID = getPrimaryID(nTblIndex, vBkmk);
			if (mapRelationData.containsPriamryID(primaryID))
			{
				return true;
			}

		}
		return false;
	}

	/**
	 * 每列的BKBookmark与GridBookmark进行同步
	 */
	private void pSyncGridTblBkmks()
	{
		if (this.rstGridTblBkmks == null)
			return;

		BKBookmark lNewBkmk = null;
		BKRowSet rst;

		try
		{
			for (int lTable = 1; lTable <= metaTable.GetTableCount(); lTable++)
			{
				lNewBkmk = BKBookmark.valueOf(0);

				rst = this.vRst[lTable];
				if (rst == null)
					continue;
				// The rowset's status is saved and restored around the unfiltered walk.
				String sRstBack = rst.getRowSetStatus();
				rst.setFilter("");
				if (rst.bkSize() > 0)
					rst.bkFirst();
				while (!rst.bkIsAfterLast())
				{
					lNewBkmk = lNewBkmk.getNextBookmark();
					if (lNewBkmk != rst.getBookMark())
					{
						rstGridTblBkmks.setFilter("TableIndex" + "=" + lTable + " and "
								+ "TableBookmark" + "=" + rst.getBookMark());
						if (rstGridTblBkmks.bkSize() == 1)
						{
							rstGridTblBkmks.bkUpdateObject("TableNewBookmark", lNewBkmk);
						}
						else
						{
							rstGridTblBkmks.bkInsertRow();
							rstGridTblBkmks.bkUpdateObject("GridBookmark", rst.getBookMark());
							rstGridTblBkmks.bkUpdateObject("TableIndex", lTable);
							rstGridTblBkmks.bkUpdateObject("TableBookmark", lNewBkmk);

						}

					}
					rst.bkNext();
				}
				rst.setRowSetStatus(sRstBack);

			}
			// TableNewBookmark写回TableBookmark，再将TableNewBookmark改成0
			rstGridTblBkmks.setFilter("");
			if (rstGridTblBkmks.bkSize() > 0)
			{
				rstGridTblBkmks.bkFirst();
				while (!rstGridTblBkmks.bkIsAfterLast())
				{
					if (rstGridTblBkmks.bkGetInt("TableNewBookmark") != 0)
					{
						rstGridTblBkmks.bkUpdateObject("TableBookmark", rstGridTblBkmks
								.bkGetInt("TableNewBookmark"));
						rstGridTblBkmks.bkUpdateObject("TableNewBookmark", 0);
					}
					rstGridTblBkmks.bkNext();
				}
			}
		}
		catch (Throwable e)
		{
			DebugUtil.error(e);
		}
	}

	/**
	 * Returns the previous value so a caller can restore it.
	 */
	public boolean setReverseValue(Boolean bReverseValue)
	{
		boolean result = m_ReverseValue;
		m_ReverseValue = bReverseValue;
		return result;
	}

	public Boolean getReverseValue()
	{
		return this.m_ReverseValue;
	}

	public String getLeftBillKeys()
	{
		return m_sLeftBillKeys;
	}

	public void setLeftBillKeys(String sLeftBillKeys)
	{
		m_sLeftBillKeys = sLeftBillKeys;
	}

	public String getRightBillKeys()
	{
		return m_sRightBillKeys;
	}

	public void setRightBillKeys(String sRightBillKeys)
	{
		m_sRightBillKeys = sRightBillKeys;
	}

	public String getLeftBillKeysFilters()
	{
		return m_sLeftBillKeysFilters;
	}

	public void setLeftBillKeysFilters(String RHS)
	{
		m_sLeftBillKeysFilters = RHS;
	}

	public String getRightBillKeysFilters()
	{
		return m_sRightBillKeysFilters;
	}

	public void setRightBillKeysFilters(String RHS)
	{
		m_sRightBillKeysFilters = RHS;
	}

	public BKRowSet rstHead()
	{
		// When table 1 is not written to the database, the header is table 2; a single-table form
		// then has no header.
		if (metaTable.PropItems.Item(1).ForUpdateDB)
		{
			return vRst[1];
		}
		else
		{
			if (metaTable.GetTableCount() > 1)
			{
				return vRst[2];
			}
			else
			{
				// 主数据表单
				return null;
			}
		}
	}

	public BKRowSet rstData()
	{
		// Detail data is the table after the header table, or table 1 for a single-table form.
		if (metaTable.GetTableCount() > 1)
		{
			if (!metaTable.PropItems.Item(1).ForUpdateDB)
			{
				if (metaTable.GetTableCount() > 2)
					return vRst[3];
				else
					return vRst[2];
			}
			else
				return vRst[2];
		}
		else
			return vRst[1];
	}
}
