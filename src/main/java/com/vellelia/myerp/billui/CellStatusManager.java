/*
 * Checks bill cells and grid rows against their check rules, either at once or deferred. While a
 * window opened by openDelay is active, checkCell and processRow only record the grid, row, field
 * and value in two nested caches. closeDelay later replays them through checkRowErrors and
 * checkCellValue, moving the form's active grid row to each cached position and restoring it
 * afterwards. checkCellValue first runs a quantity limit check for mapped fields, then the field's
 * own check rule, and writes the resulting text to the head, detail row, fixed row or global error
 * area. The caches persist across calls and are reset by closeDelay and clear, or for one grid by
 * clearGrid.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaEdgeCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.mod.ModCommon;
import com.vellelia.myerp.billui.mod.ModUITrigger;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.Ref;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import unnamed.MapHolder;
import unnamed.MapHolder2;

public class CellStatusManager
{
	/**
	 * Deferred cell checks, keyed by grid index, then row, then BillMetaField, each holding the
	 * last value passed for that cell; null until the first checkCell inside a delay window.
	 */
	private MapHolder2	cellValues	= null;

	/**
	 * Deferred row checks as a set of row numbers per grid index, so a row marked several times is
	 * checked once.
	 */
	private MapHolder	rowMarks	= null;
	/**
	 * True from openDelay until closeDelay or clear; processRow and checkCell cache instead of
	 * checking while it is set.
	 */
	private boolean		delayOpened	= false;
	/**
	 * True only while closeDelay replays the caches, which makes openDelay refuse to open a new
	 * window during the replay.
	 */
	private boolean		delayClosing	= false;

	/**
	 * Returns true only when no window is open and no replay is running; a nested call gets false
	 * and leaves the open window unchanged.
	 */
	public boolean openDelay() throws Throwable
	{
		if (!delayClosing && !delayOpened)
		{
			delayOpened = true;
			return true;
		}
		return false;
	}

	/**
	 * delayOpened is cleared before the replay, so any check triggered while replaying runs at
	 * once instead of being cached again; rows are replayed before cells.
	 */
	public void closeDelay() throws Throwable
	{
		if (delayOpened)
		{
			delayOpened = false;
			if (!delayClosing)
			{
				delayClosing = true;

				// row value
				if (rowMarks != null)
				{
					// Iterates a copy of the grid keys so a grid removed from the map during the
					// loop does not break iteration; the containsKey test then skips it.
					Iterator ite = new ArrayList(rowMarks.map.keySet()).iterator();
					while (ite.hasNext())
					{
						int gridIdx = (Integer) ite.next();
						Iterator rowIte = rowMarks.map.containsKey(gridIdx)
								? ((HashSet) rowMarks.map.get(gridIdx)).iterator() : null;
						if (rowIte != null)
						{
							// The caller's active grid and rows are saved before stepping through
							// the marked rows and put back afterwards.
							GridAndRows gar = billUIForm.getActiveGridAndRows();
							while (rowIte.hasNext())
							{
								int row = (Integer) rowIte.next();
								billUIForm.setActiveGridRow(gridIdx, row);
								checkRowErrors(gridIdx, row);
							}
							billUIForm.restoreActiveGridAndRows(gar);
						}
					}
				}

				// cell value
				applyCachedCells();

				// Both caches are dropped only after both replays, and delayClosing is reset last
				// so openDelay stays blocked until then.
				cellValues = null;
				rowMarks = null;
				delayClosing = false;
			}
		}
	}

	/**
	 * Replays each cached value through checkCellValue, grid by grid and row by row, with the
	 * active grid row set to the cell's position; returns at once when nothing was cached.
	 */
	private void applyCachedCells()
	{
		if (cellValues == null)
		{
			return;
		}

		Iterator gridIteri = new ArrayList(cellValues.map.keySet()).iterator();
		if (gridIteri == null)
		{
			return;
		}

		while (gridIteri.hasNext())
		{
			int gridIdx = (Integer) gridIteri.next();
			Iterator rowIte = cellValues.map.containsKey(gridIdx)
					? ((HashMap) cellValues.map.get(gridIdx)).keySet().iterator() : null;
			if (rowIte != null)
			{
				GridAndRows gar = billUIForm.getActiveGridAndRows();
				while (rowIte.hasNext())
				{
					int row = (Integer) rowIte.next();
					HashMap rowMap;
					// The grid and row lookups are repeated per row, so a grid removed while
					// earlier cells were checked yields a null iterator and is skipped.
					Iterator metaFieldIte = cellValues.map.containsKey(gridIdx)
							&& (rowMap = (HashMap) cellValues.map.get(gridIdx)).containsKey(row)
							? ((HashMap) rowMap.get(row)).entrySet().iterator() : null;
					if (metaFieldIte != null)
					{
						billUIForm.setActiveGridRow(gridIdx, row);
						while (metaFieldIte.hasNext())
						{
							Map.Entry entry = (Map.Entry) metaFieldIte.next();
							checkCellValue(gridIdx, row, (BillMetaField) entry.getKey(), entry.getValue());
						}
					}
				}
				billUIForm.restoreActiveGridAndRows(gar);
			}
		}
	}

	private BillUIForm	billUIForm;
	private BillViewer	billViewer;

	/**
	 * The viewer is taken from the form here; setBillViewer can replace it later.
	 */
	public CellStatusManager(BillUIForm billUIForm)
	{
		this.billUIForm = billUIForm;
		this.billViewer = billUIForm.getBillViewer();
	}

	public void setBillViewer(BillViewer viewer)
	{
		this.billViewer = viewer;
	}

	/**
	 * Inside a delay window the row is recorded for closeDelay and true is returned without
	 * checking; otherwise checkRowErrors runs now and its result is returned.
	 */
	public boolean processRow(int gridIdx, int row) throws Throwable
	{
		if (delayOpened)
		{
			if (rowMarks == null)
			{
				rowMarks = new MapHolder();
			}

			if (!rowMarks.map.containsKey(gridIdx))
			{
				rowMarks.map.put(gridIdx, new HashSet());
			}
			HashSet rows = (HashSet) rowMarks.map.get(gridIdx);
			if (!rows.contains(row))
			{
				rows.add(row);
			}
			return true;
		}
		else
		{
			return checkRowErrors(gridIdx, row);
		}
	}

	/**
	 * Keeps deferred row numbers aligned after a grid row is deleted: the deleted row is dropped
	 * and every later row shifts down by one. Example: marks {2, 5, 7} with row 5 removed become
	 * {2, 6}. Only acts inside a delay window.
	 */
	public void removeRow(int gridIndex, int row)
	{
		if (delayOpened && rowMarks != null)
		{
			HashSet rows = rowMarks.map.containsKey(gridIndex) ? (HashSet) rowMarks.map.get(gridIndex) : null;
			if (rows != null)
			{
				int size = rows.size();
				Iterator ite = rows.iterator();
				// New values are built in an array first because the set cannot be rewritten while
				// it is iterated; -1 marks the deleted row.
				int[] newRows = new int[size];
				int idx = 0;
				while (ite.hasNext())
				{
					int v1 = (Integer) ite.next();
					if (v1 == row)
					{
						newRows[idx++] = -1;
					}
					else if (v1 > row)
					{
						newRows[idx++] = v1 - 1;
					}
					else
					{
						newRows[idx++] = v1;
					}
				}
				rows.clear();
				for (int i = 0; i < size; i++)
				{
					int tempInt = newRows[i];
					if (tempInt != -1)
					{
						rows.add(tempInt);
					}
				}
			}
		}
	}

	/**
	 * Evaluates the grid's row check rules in order and stops at the first one returning non-empty
	 * text, writes that text (or empty text) as the row error, then runs the grid's row triggers
	 * and refreshes cell enable states. Returns true when a message was set, and also when the row
	 * has no bookmark or the check is skipped.
	 */
	private boolean checkRowErrors(int gridIdx, int row)
	{
		try
		{
			GridAndRows gar = billUIForm.setActiveGridAndRow(gridIdx, row);
			boolean setErr = true;
			BKBookmark bookmark = billUIForm.getRowBookMark(gridIdx, row);
			if (bookmark == null)
				return true;

			// Only row 0 can be skipped, and only when its bookmark is a subtotal or fixed row;
			// every other row is checked.
			boolean needCheck = (row != 0) || (!(bookmark.isSubTotal() || bookmark.isFixRow()));
			if (needCheck)
			{
				ArrayList aryList = new ArrayList();
				String errorInfo = "";
				BillMetaUIGrid billMetaGrid = billViewer.getMetaTable().getUIGrid(gridIdx);
				int temp = billMetaGrid.getCheckRules(aryList);
				for (int i = 0; i < temp; i++)
				{
					errorInfo = billViewer.getUIExp().evalCheckRule(billMetaGrid, EControlProperty.checkRule, (String) aryList.get(i));
					if (errorInfo.length() > 0)
					{
						break;
					}
				}

				// Column -1 places the message on the row as a whole rather than on one cell.
				BillFormHelp.SetCtlDtlError(billUIForm.getBillForm(), gridIdx, row, -1, errorInfo, 0);

				setErr = (errorInfo.length() > 0);

				if (bookmark != null)
				{
					ModUITrigger.processUIRowTriggers(this.billViewer, this.billViewer.getBillDoc().getMetaTable().MetaGrids.Item(gridIdx));
				}

				billUIForm.pSetCellEnable(gridIdx, row, null);
			}
			billUIForm.restoreActiveGridAndRows(gar);
			return setErr;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Takes one field's cached value out of the pending cells and checks it now, so closeDelay
	 * will not check it again; nothing happens when no value is cached for that grid, row and
	 * field. The grid comes from the field's own GridIndex.
	 */
	public final void removeCachedCell(int row, final BillMetaField metaField)
	{
		final int gridIdx = metaField.GridIndex;
		Object value = null;
		if (this.cellValues != null)
		{
			Ref ref = new Ref();
			boolean exist;
			HashMap rowMap;
			HashMap fieldMap;
			if (this.cellValues.map.containsKey(gridIdx)
					&& (rowMap = (HashMap) this.cellValues.map.get(gridIdx)).containsKey(row)
					&& (fieldMap = (HashMap) rowMap.get(row)).containsKey(metaField))
			{
				ref.refValue = fieldMap.get(metaField);
				fieldMap.remove(metaField);
				exist = true;
			}
			else
			{
				exist = false;
			}
			if (exist)
			{
				value = ref.refValue;
				checkCellValue(gridIdx, row, metaField, value);
			}
		}
	}

	/**
	 * Checks the value now even inside a delay window, first discarding any cached value for the
	 * same cell so the replay does not check it again with an older value.
	 */
	public boolean checkCellImmediately(final int gridIdx, final int row, final BillMetaField metaField,
			Object colValue) throws Throwable
	{
		if (this.cellValues != null)
		{
			HashMap rowMap;
			HashMap fieldMap;
			if (this.cellValues.map.containsKey(gridIdx)
					&& (rowMap = (HashMap) this.cellValues.map.get(gridIdx)).containsKey(row)
					&& (fieldMap = (HashMap) rowMap.get(row)).containsKey(metaField))
			{
				fieldMap.remove(metaField);
			}
		}

		return checkCellValue(gridIdx, row, metaField, colValue);
	}

	/**
	 * Inside a delay window the value is cached, replacing any earlier one for the same cell so
	 * only the last value is checked at closeDelay, and true is returned; otherwise the value is
	 * checked now.
	 */
	public boolean checkCell(final int gridIdx, final int row, final BillMetaField metaField, Object colValue)
			throws Throwable
	{
		if (delayOpened)
		{
			if (cellValues == null)
			{
				cellValues = new MapHolder2();
			}

			if (!cellValues.map.containsKey(gridIdx))
			{
				cellValues.map.put(gridIdx, new HashMap());
			}
			HashMap rowMap = (HashMap) cellValues.map.get(gridIdx);
			if (!rowMap.containsKey(row))
			{
				rowMap.put(row, new HashMap());
			}
			((HashMap) rowMap.get(row)).put(metaField, colValue);
			return true;
		}
		else
		{
			return checkCellValue(gridIdx, row, metaField, colValue);
		}
	}

	/**
	 * Builds one error message for the value, first from the mapped quantity limit check and, only
	 * if that gave none, from the field's check rule, then writes it according to the field's UI
	 * location and returns true when the message is empty.
	 */
	private boolean checkCellValue(final int gridIdx, final int row, final BillMetaField metaField, Object colValue)
	{
		try
		{
			BKBookmark bookMark;
			RefParameter strErr = new RefParameter("");

			EBillTableType tableType = billViewer.getBillDoc().getMetaTable().TableType;
			// On a read-only form, a field with a database location (getDBLocation >= 0) is
			// accepted without checks unless the table type is ebttHook or ebttMultiBill.
			if (billUIForm.isReadOnly() && metaField.getDBLocation() >= 0 && tableType != EBillTableType.ebttHook && tableType != EBillTableType.ebttMultiBill)
			{
				return true;
			}

			bookMark = null;
			// 如果为数据区字段，获得当前行的bookMark
			if (metaField.getUILocation() == EBillFieldLocation.ebflUIDataRow)
			{
				BillFormRow2 currentRow = billUIForm.getRow(gridIdx, row);
				if (currentRow == null)
					bookMark = null;
				else
					bookMark = currentRow.bookmark;

				if (bookMark != null)
				{
					// A row whose data is not loaded is shown via showDtlLineByRow before
					// checkMapFld reads it.
					if (!currentRow.isDataLoaded())
					{
						billUIForm.showDtlLineByRow(gridIdx, null, row);
					}

					if (billViewer.getBillDoc().MapCanPushValueDic == null)
					{
						strErr.refValue = this.billViewer.getBillDoc().checkMapFld(metaField, colValue, bookMark);
					}
				}
			}
			else
			{
				if (tableType != EBillTableType.ebttDictionary)
				{
					// Fields outside the data rows use bookmark 1 unless the table is a
					// dictionary, where the bookmark stays null.
					bookMark = BKBookmark.valueOf(1);
					billViewer.getBillDoc();
				}
			}

			// 映射字段的超量下推检查
			if (strErr.isEmpty() && this.billViewer.getBillDoc().isMapFocusFld(metaField.Key)
					&& this.billViewer.getBillDoc().isMapDtl(bookMark, metaField.getDBLocation()))
			{
				RefParameter tempBool = new RefParameter();
				tempBool.refValue = false;
				BillDocument billDoc = this.billViewer.getBillDoc();
				BKRowSet rstMapData = billDoc.rstMapData;
				BKRowSet rstMapTree = billDoc.rstMapTree;
				ArrayList canChangeFlags = new ArrayList();
				ArrayList amountFldKeys = new ArrayList();

				RefParameter isSkipOverLimit = new RefParameter();
				int dbLocation = metaField.getDBLocation();
				this.collectEdgeInfo(billDoc, rstMapData, bookMark, dbLocation,
						amountFldKeys, canChangeFlags, isSkipOverLimit);

				// The limit check needs a non-empty amount field key at LNG_IDX_AMOUNT;
				// collectEdgeInfo leaves the list empty when several mapping rows match, so the
				// check is then skipped.
				if (amountFldKeys.size() != 0 && ((String) amountFldKeys.get(DataConstant.LNG_IDX_AMOUNT)).length() != 0)
				{
					BillMetaEdgeCollection edges = BillUIHelp.getBillMetaData().MetaEdgeCollection;
					boolean IsEqual = ModCommon.getIsAssimilation(edges,
							rstMapData, rstMapTree, bookMark, dbLocation);
					// 当前单据要求下推量
					BigDecimal NeedNum = null;
					// 当前单据可下推量
					BigDecimal MapCanNum = null;

					RefParameter getNeedNum = new RefParameter();
					RefParameter getMapCanNum = new RefParameter();
					ModCommon.getCanPush(edges, this.billViewer.getBillDoc(),
							bookMark, dbLocation, getNeedNum, getMapCanNum);

					NeedNum = (BigDecimal) getNeedNum.getValue();
					MapCanNum = (BigDecimal) getMapCanNum.getValue();

					BigDecimal curVal = null;
					BillMetaField fld = this.billViewer.getBillDoc().getMetaTable().MetaFields
							.Item(((String) amountFldKeys.get(DataConstant.LNG_IDX_AMOUNT)));

					if (fld.getUILocation() == EBillFieldLocation.ebflUIDataRow)
					{
						curVal = VariantConvertor.toBigDecimal(billUIForm.getCellData(gridIdx, row, fld));
					}
					else
					{
						curVal = VariantConvertor.toBigDecimal(billUIForm.getValue(fld));
					}

					// When getIsAssimilation returns false the current amount's sign is flipped
					// before isOver compares it with the needed and pushable quantities.
					if (!IsEqual)
					{
						curVal = curVal.negate();
					}
					// The limit is not enforced when any matching edge's CanBeOverFormula
					// evaluated true.
					if (!((Boolean) isSkipOverLimit.getValue()))
					{
						if (ModCommon.isOver(NeedNum, MapCanNum, curVal))
						{
							tempBool.refValue = true;
							strErr.refValue = "\u4e0d\u80fd\u8d85\u91cf\u4e0b\u63a8";
						}
					}
				}
			}

			String sRule;
			BillForm billForm = billUIForm.getBillForm();

			// The check rule is considered only when no message exists yet and the field is
			// outside the data rows, its column is visible, or globalFormulaPropertyAsERP is set.
			if (strErr.isEmpty()
					&& (metaField.getParentMetaData().globalFormulaPropertyAsERP
							|| metaField.getUILocation() != EBillFieldLocation.ebflUIDataRow
							|| billForm.getColumnVisible(gridIdx, billForm.getColumnIndexByKey(gridIdx, metaField.Key))))
			{
				// 是否执行校验条件
				boolean bevalCheckRule = true;

				// 仅对可见且可用的单元格执行校验
				if (metaField.getParentMetaData().checkRuleOnlyVisibleEnable)
				{
					// Fields without a grid use form-level visibility and enable with row -1; grid
					// fields use the cell's visibility and enable at this row.
					if (metaField.GridIndex < 0)
					{
						bevalCheckRule = billUIForm.getFieldVisible(metaField) && billUIForm.getFieldEnable(metaField, -1);
					}
					else
					{
						bevalCheckRule = billForm.getCellVisible(gridIdx, row, billUIForm.pGetGridCol(metaField))
								&& billUIForm.getFieldEnable(metaField, row);
					}
					if (bevalCheckRule)
					{
						bevalCheckRule = isFieldPanelVisible(metaField, billUIForm.billForm);
					}
				}

				if (bevalCheckRule
						&& (sRule = metaField.CheckRule) != null && sRule.length() > 0)
				{
					// 将colValue代替当前Cell的有效值参加表达式计算
					Object tempVal = billUIForm.mvCurValue;
					this.billUIForm.mvCurValue = colValue;
					// The viewer's active position moves to the checked cell for the evaluation
					// and is restored right after, with mvCurValue restored last, so the form's
					// state is unchanged after the call.
					GridAndRows orgRows = this.billViewer.setActiveGridAndRow(gridIdx, row);
					strErr.refValue = this.billViewer.getUIExp().evalCheckRule(metaField, EControlProperty.checkRule,
							sRule);
					this.billViewer.restoreActiveGridAndRows(orgRows);
					this.billUIForm.mvCurValue = tempVal;
				}
			}
			if (!strErr.isEmpty())
			{
				DebugUtil.debug(">BillUIForm.Checkcell() key=" + metaField.Key + ", setErr=" + (String) strErr.getValue());
			}

			// 设置错误信息
			if (metaField.getUILocation() == EBillFieldLocation.ebflHead)
			{
				BillFormHelp.SetCtlHeadError(billForm, metaField.Key, (String) strErr.getValue(),
						metaField.CheckRuleType);
			}
			else if (metaField.getUILocation() == EBillFieldLocation.ebflUIDataRow)
			{
				int gridCol = this.billUIForm.pGetGridCol(metaField);
				BillFormHelp.SetCtlDtlError(billForm, gridIdx, row, gridCol,
						(String) strErr.getValue(), metaField.CheckRuleType);
			}
			else if (metaField.getUILocation() == EBillFieldLocation.ebflUIFixRow)
			{
				int gridCol = this.billUIForm.pGetGridCol(metaField);
				int aRow = row;
				if (!billViewer.getMetaTable().BeExpanded)
				{// 固定行
					// A fixed cell row below zero counts from the bottom, e.g. -1 in a 10-row grid
					// gives row 9.
					int fixCellRow = billViewer.getMetaTable().getUIGrid(metaField.GridIndex).getFixCellRow(metaField);
					if (fixCellRow >= 0)
					{
						aRow = fixCellRow;
					}
					else
					{
						aRow = billForm.getGridRowCount(gridIdx) + fixCellRow;
					}
				}
				else
				{
					// For an expanded table the viewer's active row is used instead of the row
					// argument.
					aRow = this.billViewer.getActiveRow();
				}
				BillFormHelp.SetCtlDtlError(billForm, gridIdx, aRow, gridCol, (String) strErr.getValue(),
						metaField.CheckRuleType);
			}
			else
			{
				// Other locations receive the text even when it is empty; the global list only
				// receives non-empty messages.
				String varErr = (String) strErr.getValue();
				if ((varErr != null) && !varErr.isEmpty())
				{
					billForm.addGlobalErrInformation(metaField.Key, varErr);
				}
			}

			if ((strErr.getValue() != null) && (((String) strErr.getValue()).length() != 0))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Walks from the panel owning the field's head control or grid up through parent panels and
	 * returns false as soon as one is hidden; a non-head field without a grid index counts as not
	 * visible.
	 */
	private static boolean isFieldPanelVisible(BillMetaField metaField, BillForm billForm)
	{
		IBillFormPanel panel = null;

		if (metaField.getUILocation() == EBillFieldLocation.ebflHead)
		{
			panel = billForm.getHeadCtrl(metaField.Key).getOwnerPanel();
		}
		else
		{
			int gridIdx = metaField.GridIndex;
			if (gridIdx < 0)
			{
				return false;
			}

			panel = billForm.getGridControl(gridIdx).getOwnerPanel();
		}

		while (panel != null)
		{
			if (!panel.isPanelVisible())
			{
				return false;
			}

			panel = panel.getParentPanel();
		}

		return true;
	}

	/**
	 * Filters the mapping rowset to rows for this target detail id and table index and reads their
	 * edge settings into the out arguments. With one matching row the lists get that edge's amount
	 * keys and change flags; with more, each distinct edge key is visited, the skip flag becomes
	 * true if any edge's formula is true, and both lists end empty.
	 */
	private void collectEdgeInfo(BillDocument billDoc, BKRowSet pRstData, BKBookmark btm, int tableIndex,
			ArrayList pAryAmountKeys, ArrayList pAryCanChanges, RefParameter pIsSkipOverLimit)
	{
		try
		{
			ArrayList tempCanChanges = new ArrayList();
			ArrayList mvFieldKeys = new ArrayList();
			ArrayList tempKeys = new ArrayList();

			// The rowset's status is saved before filtering and set back at the end, so callers
			// see the rowset as before.
			String bkmStr = pRstData.getRowSetStatus();
			int billId = billDoc.getPrimaryID(tableIndex, btm);

			pRstData.setFilter("TgtBillDtlID=" + billId + " and " + "TableIndex" + "=" + tableIndex);

			BillMetaEdge edge;
			String key;

			ArrayList isAssimilaties = new ArrayList();

			if (pRstData.bkSize() > 0)
			{
				pRstData.bkFirst();

				edge = BillUIHelp.getBillMetaData().MetaEdgeCollection.Item(pRstData.bkGetString("EdgeKey"));
				edge.getFieldKeys(mvFieldKeys, pAryAmountKeys);
				edge.getFieldCanBeChange(pAryCanChanges);

				String src = BillUIHelp.getBillMetaData().MetaTables.Item(edge.SrcBillKey).Caption;
				String tgt = BillUIHelp.getBillMetaData().MetaTables.Item(edge.TgtBillKey).Caption;

				pIsSkipOverLimit.refValue = this.billViewer.getUIExp().evaluateBoolean(edge.CanBeOverFormula, "\u8ba1\u7b97" + src + "\u4e0b\u63a8 " + tgt + "\u662f\u5426\u53ef\u8d85\u91cf\u4e0b\u63a8");

				if (pRstData.bkSize() > 1)
				{
					HashMap map = new HashMap();
					while (pRstData.bkNext())
					{
						key = pRstData.bkGetString("EdgeKey");
						if (!map.containsKey(key))
						{
							map.put(key, key);

							edge = BillUIHelp.getBillMetaData().MetaEdgeCollection.Item(key);
							src = BillUIHelp.getBillMetaData().MetaTables.Item(edge.SrcBillKey).Caption;
							tgt = BillUIHelp.getBillMetaData().MetaTables.Item(edge.TgtBillKey).Caption;

							int count = edge.getFieldKeys(mvFieldKeys, tempKeys);
							edge.getFieldCanBeChange(tempCanChanges);

							for (int i = 0; i < count; i++)
							{
								if (isAssimilaties.size() <= i)
								{
									isAssimilaties.add(i, tempCanChanges.get(i));
								}
								else
								{
									isAssimilaties.set(i, (Boolean) isAssimilaties.get(i) && (Boolean) tempCanChanges.get(i));
								}
							}
							// The skip flag is OR-ed across edges, so one edge allowing the excess
							// is enough.
							pIsSkipOverLimit.refValue = (Boolean) pIsSkipOverLimit.getValue() || this.billViewer.getUIExp().evaluateBoolean(edge.CanBeOverFormula, "\u8ba1\u7b97" + src + "\u4e0b\u63a8 " + tgt + "\u662f\u5426\u53ef\u8d85\u91cf\u4e0b\u63a8");
						}
					}

					pAryAmountKeys.clear();
					pAryCanChanges.clear();
				}
			}

			pRstData.setRowSetStatus(bkmStr);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Drops both caches for one grid, so none of its cells or rows are replayed at closeDelay.
	 */
	public void clearGrid(int gridIdx)
	{
		if (this.cellValues != null)
		{
			this.cellValues.map.remove(gridIdx);
		}

		if (this.rowMarks != null)
		{
			this.rowMarks.map.remove(gridIdx);
		}
	}

	/**
	 * Discards all pending checks without running them and ends any open delay window.
	 */
	public void clear()
	{
		this.cellValues = null;
		this.rowMarks = null;
		this.delayOpened = false;
		this.delayClosing = false;
	}

	// 不包装地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
