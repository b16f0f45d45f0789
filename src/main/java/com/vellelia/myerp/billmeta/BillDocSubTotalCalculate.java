/*
 * Computes grouped subtotal rows for one detail grid and stores them in the document as a separate
 * result rowset. countSubTotal picks the fields to total and the running-total (add-up) fields,
 * builds the empty result rowset with pGenSubRst, then walks the sorted detail rowset once. With a
 * grouped root it makes one pass per root group value through pCalcNoRootSubTotal; with an
 * ungrouped root it makes a single grand-total pass. pCalcSubtotal recurses one level per
 * configured subtotal, sums leaf rows into a per-field, per-level map and folds each child level
 * into its parent, and pDealRstSubData appends one row per finished group. The detail cursor is
 * shared state: each call leaves it on the last row of its group.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.om.BillOmLib.CSort;
import com.vellelia.myerp.om.BillOmLib.CSubTotals;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

public class BillDocSubTotalCalculate {

	private BillDocument m_oDoc;

	/**
	 * Set on each countSubTotal call and read by the helpers, so the helpers rely on countSubTotal
	 * having run first.
	 */
	private BillMetaLinkedTable m_oTable;

	protected BillDocSubTotalCalculate(BillDocument oDoc) {
		m_oDoc = oDoc;
	}

	protected void countSubTotal(BKRowSet rst, CSubTotals oSubTotals, CSort oSort, Integer gridIndex) throws Throwable {
		// Clearing first means an early return leaves the grid with no subtotal rowset rather than
		// a stale one.
		m_oDoc.setSubRst(gridIndex, null);
		m_oTable = m_oDoc.getMetaTable();

		BillMetaUIGrid oGrid = m_oTable.MetaGrids.Item(gridIndex);

		int lSubTotalsCount = oSubTotals.GetSubTotalCount();
		if (lSubTotalsCount == 0) {
			return;
		}
		if (m_oTable.TableType == EBillTableType.ebttHook && lSubTotalsCount <= 1
				&& (lSubTotalsCount == 1 && oSubTotals.GetRootSubTotal().getGroupField() == null)) {
			// 只有一行合计 直接改为默认合计 //TableType==ebttHook排除掉从列表TableType==View的合计切换打开的情况
			oSubTotals.GetRootSubTotal().setGroupField(null);
		}

		// The walk starts from the first row in sort order; the cursor is rewound to the physical
		// first row at the end.
		if (rst.bkSize() > 0) {
			oSort.MoveFirst(rst);
		}

		BillMetaFieldCollection oMetaFields = m_oTable.getDtlFields(gridIndex);
		String sExpandTartFldKey = oGrid.getExpandTarFldKeys();
		Integer lAddUpFldCount = 0;
		BillMetaField oFld;
		ArrayList<BillMetaField> needSumFields = new ArrayList<BillMetaField>();
		String sAddUpFldKeys = "";
		for (BillMetaField billMetaField : oMetaFields.values()) {
			oFld = billMetaField;
			if (oFld.SubTotal) {
				// indexOf is a substring test on the joined key string, so a field whose key
				// appears inside the expand target keys is also left out of the totals.
				if (sExpandTartFldKey.indexOf(oFld.Key) == -1) {
					needSumFields.add(oFld);
				}
			}
			if (oFld.IsAddUp) {
				lAddUpFldCount = lAddUpFldCount + 1;
				// Keys are joined with a leading comma, e.g. fields A and B give ",A,B", which
				// substring(1) and split below turn into ["A","B"].
				sAddUpFldKeys = sAddUpFldKeys + "," + oFld.Key;
			}
		}
		if (needSumFields.size() == 0 && lAddUpFldCount == 0) {
			return;
		}

		ArrayList<BigDecimal> adAddUpFldValue = new ArrayList<BigDecimal>();
		ArrayList<BillMetaField> aoAddUpFld = new ArrayList<BillMetaField>();
		// aoAddUpFld holds pairs: slot i is the add-up field that receives the running total and
		// slot i+1 is the field whose value is accumulated; adAddUpFldValue keeps one running
		// total per pair. For A and B the loop runs i = 0, 2, giving [A, ref(A), B, ref(B)] and
		// totals [0, 0].
		if (lAddUpFldCount > 0) {
			String[] asAddUpFld = sAddUpFldKeys.substring(1).split(",");
			for (int i = 0; i < lAddUpFldCount * 2; i = i + 2) {
				adAddUpFldValue.add(i / 2, BigDecimal.ZERO);
				// 取UIValue
				aoAddUpFld.add(i, oMetaFields.Item(asAddUpFld[i / 2]));
				// 取Value
				if (StringUtil.isBlankOrNull(aoAddUpFld.get(i).AddUpRefField)) {
					aoAddUpFld.get(i).AddUpRefField = needSumFields.get(i / 2).Key;
				}
				aoAddUpFld.add(i + 1, oMetaFields.Item(aoAddUpFld.get(i).AddUpRefField));
			}
		}

		// The result rowset is published before it is filled, so the rows appended below land in
		// the rowset the document holds.
		BKRowSet rstSD = pGenSubRst(needSumFields, oSubTotals);
		m_oDoc.setSubRst(gridIndex, rstSD);

		HashMap<Integer, HashMap<Integer, BigDecimal>> asData = new HashMap<Integer, HashMap<Integer, BigDecimal>>();

		Integer lRow = 0;
		BillMetaSubtotal oSubTotal = oSubTotals.GetRootSubTotal();
		// A grouped root splits the rows into one pass per root group value; an ungrouped root
		// gives one grand-total pass with empty group-value maps.
		if (oSubTotal.getGroupField() != null) {
			pCalcNoRootSubTotal(rst, oSort, 0, 0, needSumFields, oSubTotals, oSubTotal, rstSD,
					asData, aoAddUpFld, adAddUpFldValue);
		} else {
			HashMap<Integer, String> colFldColumn = new HashMap<Integer, String>();
			HashMap<String, Object> colFldValue = new HashMap<String, Object>();
			pCalcSubtotal(rst, oSort, 0, lRow, needSumFields, oSubTotals, oSubTotal, rstSD, asData,
					aoAddUpFld, adAddUpFldValue, null, colFldColumn, colFldValue, true);
		}

		if (m_oDoc.paraDictionary.get("BD2_LIMITEDRSTCOUNT") != null
				&& Integer.parseInt(m_oDoc.paraDictionary.get("BD2_LIMITEDRSTCOUNT")) == 500) {
			// lRow still holds 0 here, since neither call's returned row count is stored, so this
			// extra level-0 row gets row 1 and no totals.
			if (oSubTotal.getGroupField() != null && m_oTable.TableType == EBillTableType.ebttView) {
				rstSD.bkInsertRow();
				rstSD.bkUpdateObject("row", lRow + 1);
				rstSD.bkUpdateObject("level", 0);
			}
		}
		if (rst.bkSize() > 0) {
			rst.bkFirst();
		}
	}

	/**
	 * Columns are row (1), level (2), one per summed field from 3, then one per subtotal group
	 * field. Group fields follow subtotal order, skipping nulls and any field that repeats the
	 * previous subtotal's field; e.g. 2 summed fields and group fields [null, X, Y] give 6
	 * columns. Returns null if the metadata cannot be set.
	 */
	private BKRowSet pGenSubRst(ArrayList<BillMetaField> needSumFields, CSubTotals oSubTotals) {
		try {
			BKRowSet rst = new BKRowSet();
			RowSetMetaData md = new RowSetMetaDataImpl();
			ArrayList<BillMetaField> subTotalGroupFld = new ArrayList<BillMetaField>();
			BillMetaSubtotal oSubTotal = null;
			BillMetaField oFld = null;
			for (int i = 0; i < oSubTotals.GetSubTotalCount(); i++) {
				oSubTotal = oSubTotals.GetSubTotalByIndex(i);
				if (oFld != oSubTotal.getGroupField()) {
					oFld = oSubTotal.getGroupField();
					if (oFld != null) {
						subTotalGroupFld.add(oSubTotal.getGroupField());
					}
				}
			}
			int fieldCount = needSumFields.size();
			md.setColumnCount(2 + fieldCount + subTotalGroupFld.size());

			md.setColumnName(1, "row");
			md.setColumnType(1, Types.INTEGER);
			md.setColumnTypeName(1, BKRowSetUtil.GetsqlTypeName(Types.INTEGER));

			md.setColumnName(2, "level");
			md.setColumnType(2, Types.INTEGER);
			md.setColumnTypeName(2, BKRowSetUtil.GetsqlTypeName(Types.INTEGER));

			for (int i = 0; i < fieldCount; i++) {
				oFld = needSumFields.get(i);

				oFld.GenerateADOField(md, i + 3);
			}

			for (int i = 0; i < subTotalGroupFld.size(); i++) {
				oFld = subTotalGroupFld.get(i);

				oFld.GenerateADOField(md, 3 + fieldCount + i);
			}
			rst.setMetaData(md);
			rst.setReadOnly(false);
			return rst;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each pass starts a level-0 subtotal for the current row's root group value, with fresh maps
	 * that put the root column at group index 0. pCalcSubtotal stops with the cursor on the
	 * group's last row, so MoveNext lands on the next group's first row. The returned row number
	 * carries across passes, so subtotal row numbers keep rising.
	 */
	private void pCalcNoRootSubTotal(BKRowSet rst, CSort oSort, Integer lLevel, Integer lRow,
			ArrayList<BillMetaField> needSumFields, CSubTotals oSubTotals,
			BillMetaSubtotal oSubTotal, BKRowSet rstSub,
			HashMap<Integer, HashMap<Integer, BigDecimal>> acData,
			ArrayList<BillMetaField> aoAddUpFld, ArrayList<BigDecimal> adAddUpFldValue)
			throws Throwable {
		BillMetaField oGroupField = oSubTotal.getGroupField();
		String sFldColumn = oGroupField.DBColumnName;
		while (!rst.bkIsAfterLast() && rst.bkSize() > 0) {// 避免在子合计里面移动指针
			Object vGroupValue = m_oDoc.GetFieldValueByObject(oGroupField);
			// Null group values become "" so they compare equal to one another and pDealRstSubData
			// writes them as -1.
			if (vGroupValue == null) {
				vGroupValue = "";
			}
			HashMap<Integer, String> colFldColumn = new HashMap<Integer, String>();
			HashMap<String, Object> colFldValue = new HashMap<String, Object>();

			colFldColumn.put(0, sFldColumn);
			colFldValue.put(sFldColumn, vGroupValue);

			lRow = pCalcSubtotal(rst, oSort, 0, lRow, needSumFields, oSubTotals, oSubTotal, rstSub,
					acData, aoAddUpFld, adAddUpFldValue, vGroupValue, colFldColumn, colFldValue,
					false);

			if (!oSort.EOF(rst)) {
				oSort.MoveNext(rst);
			}
		}
	}

	/*
	 * 
	 * @param rst 明细数据
	 * @param oSort
	 * @param lLevel 合计的层级
	 * @param lRow 合计表的序号
	 * @param needSumFields 主表需要合计的字段集合
	 * @param oSubTotals 主表合计配置行集合
	 * @param oSubTotal 主表合计配置行
	 * @param rstSub 合计本表
	 * @param acData 当合计有多层时，记录每层的合计数
	 * @param aoAddUpFld 主表中有累加的字段集合，如：需求日/累计需求量
	 * @param adAddUpFldValue 累计值
	 * @param vGroupFldValue 合计分组字段值
	 * @param colFldColumn 缓存分组字段的记录列号/数据库表实际字段名称
	 * @throws Throwable
	 */
	private Integer pCalcSubtotal(BKRowSet rst, CSort oSort, Integer lLevel, Integer lRow,
			ArrayList<BillMetaField> needSumFields, CSubTotals oSubTotals,
			BillMetaSubtotal oSubTotal, BKRowSet rstSub,
			HashMap<Integer, HashMap<Integer, BigDecimal>> acData,
			ArrayList<BillMetaField> aoAddUpFld, ArrayList<BigDecimal> adAddUpFldValue,
			Object vGroupFldValue, HashMap<Integer, String> colFldColumn,
			HashMap<String, Object> colFldValue, boolean bHasRoot) throws Throwable {
		// acData maps a summed field's index to a map of level to total; resetting this level to
		// zero on entry lets sibling groups at the same level reuse the maps.
		int fieldCount = needSumFields.size();
		// 合计各种字段在该层的合计 Map的Key排序相互之间绝对对应
		for (int i = 0; i < fieldCount; i++) {
			HashMap<Integer, BigDecimal> levelValue = acData.get(i);
			if (levelValue == null) {
				levelValue = new HashMap<Integer, BigDecimal>();
			}
			levelValue.put(lLevel, BigDecimal.ZERO);
			acData.put(i, levelValue);
		}
		BillMetaFieldCollection oMetaFlds = m_oTable.MetaFields;
		// The row number before this group's first row is counted, used when the subtotal is
		// placed above its group.
		int lFirstRow = lRow;
		BillMetaField oGroupFld = null;

		// 用于判断移动的下一行数据是否是同一合计组，是否需要记录
		int bkmk = 0;

		// 检查Cursor指向的记录是否满足CSubTotal指定的条件
		int lGrpCount = 0;
		if (rst.bkSize() > 0) {
			// Bookmark of the row this call starts on; a group mismatch on that row is not treated
			// as a boundary, so each call takes at least its starting row.
			bkmk = rst.getBookMark().getI();
		}

		boolean rstSubPending = false;
		try {
			while (!oSort.EOF(rst)) {
				rstSubPending = false;
				lRow = lRow + 1;
				lGrpCount = 0;
				// 验证该行记录符不符合当前合计的合计分组
				while (lGrpCount < lLevel + 1) {
					// The row must match the recorded value of every group field from level 0 down
					// to this level; e.g. at level 1 both the root and the level-1 group columns
					// are compared.
					oGroupFld = oSubTotals.GetSubTotalByIndex(lGrpCount).getGroupField();

					if (oGroupFld != null) {
						Object v = m_oDoc.GetFieldValueByObject(oGroupFld);
						if (v == null) {
							v = "";
						}
						if (colFldValue.get(oGroupFld.DBColumnName) != null) {
							if (!colFldValue.get(oGroupFld.DBColumnName).toString().trim()
									.equals("" + v)) {
								// 不符合合计的组条件（当前行不属于当前合计组），合计结束，回到上一行数据
								if (rst.getBookMark().getI() != bkmk) {
									// Stepping back leaves the cursor on this group's last row, so
									// the caller's MoveNext resumes at the boundary row; the
									// uncounted row number is given back.
									lRow = lRow - 1;
									oSort.MovePrevious(rst);
									rstSubPending = true;
								}
								break;
							}
						}
					}
					lGrpCount = lGrpCount + 1;
				}
				if (rstSubPending) {
					break;
				}
				// 判断是否有下级合计
				BillMetaSubtotal oSubTotalNext = oSubTotals.GetNextSubTotal(oSubTotal);
				if (oSubTotalNext != null) {
					oGroupFld = oSubTotalNext.getGroupField();
					if (oGroupFld == null) {
						String errDes = "";
						if (StringUtil.isBlankOrNull(oSubTotalNext.GroupFieldKeys)) {
							errDes = "小计行没有配置分组字段!";
						} else// 可能不会出现
						{
							errDes = "小计行配置的分组字段不存在!";
						}
						throw new BKError(errDes);
					}
					// The child group's value comes from the current row; after the loop lGrpCount
					// equals lLevel+1, so a new column is recorded at the child's level index.
					String sFldColumn = oGroupFld.DBColumnName;
					Object v = m_oDoc.GetFieldValueByObject(oGroupFld) == null ? "" : m_oDoc
							.GetFieldValueByObject(oGroupFld);

					if (colFldValue.get(sFldColumn) != null) {
						colFldValue.remove(sFldColumn);
						colFldValue.put(sFldColumn, v.toString().trim());
					} else {
						colFldColumn.put(lGrpCount, sFldColumn);
						colFldValue.put(sFldColumn, v.toString().trim());
					}

					lRow = lRow - 1;// 进入下级合计，减一，使下级合计行号正确

					lRow = pCalcSubtotal(rst, oSort, lLevel + 1, lRow, needSumFields, oSubTotals,
							oSubTotalNext, rstSub, acData, aoAddUpFld, adAddUpFldValue, v,
							colFldColumn, colFldValue, bHasRoot);

					// Once the child returns, its level total is added into this level, so child
					// groups totalling 5 and 7 leave 12 here.
					for (int i = 0; i < fieldCount; i++) {
						acData.get(i).put(lLevel,
								acData.get(i).get(lLevel).add(acData.get(i).get(lLevel + 1)));
					}
				} else {

					// 合计各种值
					for (int i = 0; i < fieldCount; i++) {
						Object vData = null;
						BillMetaField oFld = needSumFields.get(i);
						// pIsAdd decides whether this row contributes; when it does not, zero is
						// added instead.
						if (pIsAdd(oFld, rst)) {
							vData = m_oDoc.GetFieldValueByObject(oFld);
						} else {
							vData = BigDecimal.ZERO;
						}
						if (vData != null) {
							acData.get(i).put(lLevel,
									acData.get(i).get(lLevel).add(VarUtil.toBigDecimal(vData)));
						}
					}

					// 累计行累计当前值
					for (int i = 0; i < aoAddUpFld.size(); i = i + 2) {
						// Running totals are never reset between groups, so reference values 5, 3
						// and 2 on three rows set the add-up field to 5, 8 and 10; the field is
						// written even on rows that do not add.
						if (pIsAdd(aoAddUpFld.get(i), rst)) {
							BigDecimal vRet = VariantConvertor.toBigDecimal(m_oDoc
									.GetFieldValueByObject(aoAddUpFld.get(i + 1)));
							adAddUpFldValue.set(i / 2, adAddUpFldValue.get(i / 2).add(vRet));
						}
						m_oDoc.SetFieldValueByObject(aoAddUpFld.get(i), adAddUpFldValue.get(i / 2)); // Set累计值
					}

					// With a span count of 2 each record takes two rows, so the second row is
					// stepped over.
					if (m_oTable.GetDetailSpanCount(m_oDoc.getTableIndex()) == 2) {
						oSort.MoveNext(rst);
					}
				}
				if (!oSort.EOF(rst)) {
					oSort.MoveNext(rst);
				}
			}

			// 回写合计表
			pDealRstSubData(rstSub, oSubTotal, lFirstRow, lRow, lLevel, fieldCount, acData,
					vGroupFldValue);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lRow;
	}

	/**
	 * Appends one subtotal row. The row column is lFirstRow when GroupUp is set and the last
	 * counted row otherwise; e.g. entered with 0 and three detail rows, it is 0 or 3. An
	 * empty-string group value is stored as -1, and errors go through BKException.dealEx.
	 */
	private void pDealRstSubData(BKRowSet rstSub, BillMetaSubtotal oSubTotal, Integer lFirstRow,
			Integer lRow, Integer lLevel, Integer lFlds,
			HashMap<Integer, HashMap<Integer, BigDecimal>> acData, Object vGroupFldValue) {
		try {
			rstSub.bkInsertRow();
			rstSub.bkUpdateObject("row", oSubTotal.GroupUp ? lFirstRow : lRow);
			rstSub.bkUpdateObject("level", lLevel);
			// 合计字段
			for (int i = 0; i < lFlds; i++) {
				rstSub.bkUpdateObject(i + 3, acData.get(i).get(lLevel));
			}
			// 分组字段
			BillMetaField oFld = oSubTotal.getGroupField();
			if (oFld != null) {
				if (vGroupFldValue instanceof String) {
					rstSub.bkUpdateObject(oFld.DBColumnName, vGroupFldValue.equals("") ? -1
							: vGroupFldValue);
				} else {
					rstSub.bkUpdateObject(oFld.DBColumnName, vGroupFldValue);
				}
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Non-view tables count every row. In a view one bill may span several rows, so a field counts
	 * when the bill's own metadata puts it on the data row, or when this row's BillID differs from
	 * the previous row's (0 before the first row). For example, BillIDs 7, 7, 8 count a header
	 * field on rows 1 and 3 only. An unknown field or an error gives false.
	 */
	private Boolean pIsAdd(BillMetaField field, BKRowSet rst) {
		try {
			if (m_oTable.TableType != EBillTableType.ebttView) {
				return true;
			} else// 从视图进入
			{
				int lPreBillID = 0;
				// Stepping back and then forward returns the cursor to the row being totalled.
				rst.bkPrevious();
				if (!rst.bkIsBeforeFirst()) {
					lPreBillID = rst.bkGetInt("BillID");
				}
				rst.bkNext();
				// 判断如果是表体字段则累计，否则按照Billid是否连续决定累计
				try {
					BillMetaField fieldInBill;
					fieldInBill = m_oTable.getMetaTable().MetaFields.Item(field.Key);
					if (fieldInBill != null) {
						return (fieldInBill.getUILocation() == EBillFieldLocation.ebflUIDataRow || lPreBillID != rst
								.bkGetInt("BillID"));
					}
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
}
