package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.globalformula.DicFieldFilterWhereClause;
import com.vellelia.myerp.billui.globalformula.GlobalFormulaContext;
import com.vellelia.myerp.billui.mod.ModCommon;
import com.vellelia.myerp.billui.mod.ModUITrigger;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.itemservice.IDictionary;
import java.math.BigDecimal;
import java.util.BitSet;
import java.util.Vector;

public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {

	private CellStatusManager cellStatusManager = null;

	private int billID = -1;

	GlobalFormulaContext globalFormulaContext;

	private int[] cellLocation = null;// 单元格的位置（行，列）

	protected BillViewer billViewer;

	protected BillForm billForm;

	public boolean mbLoading = false;

	private int mlActiveGrid = 0;

	private boolean mbLineEdit;

	public boolean BillModified = false;

	private DicFieldFilterWhereClause dicFieldFilterWhereClause;

	/**
	 * One bit per grid index, set when that grid has been loaded.
	 */
	public BitSet isGridLoadData = new BitSet();

	// 提交单元格的值：检查、写入业务数据、执行触发器和全局公式
	private void pCommitCellData_(int gridIndex, int rowIndex, BillMetaField metaFld, Object vUIValue,
			boolean bRunTrigger, boolean bRowProcess, boolean addNewForLastRow) throws Throwable {
		boolean bCheck = false;
		if (bRunTrigger) {
			bCheck = cellStatusManager.checkCellImmediately(gridIndex, rowIndex, metaFld, vUIValue);
		} else {
			bCheck = cellStatusManager.checkCell(gridIndex, rowIndex, metaFld, vUIValue);
		}

		boolean bUI2Doc = pUIValue2DocValue(metaFld, vUIValue, gridIndex, rowIndex);

		// Filters and where clauses are only marked here and applied after triggers and formulas
		// have run, so they see every value those steps set.
		dicFieldFilterWhereClause.setDicFilterNeedReCalc(metaFld, rowIndex);
		dicFieldFilterWhereClause.setDicWhereClauseNeedReCalc(metaFld, rowIndex);
		if (bCheck && !mbLoading) {
			// 执行全局公式
			boolean hasGlobalFormula = !billViewer.getGlobalFormulaManager().isEmpty();

			// A null context means this commit is the outermost one; nested commits started by
			// triggers add their changes to the same context, so only the outermost call
			// calculates global formulas once for the whole chain.
			boolean isOuterTrigger = globalFormulaContext == null;
			// 是否由外部触发
			try {
				if (hasGlobalFormula) {
					if (isOuterTrigger)
						globalFormulaContext = new GlobalFormulaContext(billViewer.getGlobalFormulaManager());

					// 由插件键a触发公式b，会跳过依赖项关键字分析中键a对关键字b的搜索，所以此处加上。
					globalFormulaContext.addValueChange(
							billViewer.getGlobalFormulaManager().getDependItemManager().getFieldAtRowItem(metaFld, rowIndex));
				}

				if (bRunTrigger) {
					ModUITrigger.ProcessUIFldTriggers(billViewer, metaFld);
					if (billViewer.expandBill != null) {
						// The expand bill counts rows one lower than the grid, e.g. grid row 3
						// becomes matrix row 2.
						int rowIndexMatrix = rowIndex - 1;
						billViewer.expandBill.changeDimensionValue(metaFld, rowIndexMatrix);
					}
				}

				if (isOuterTrigger && hasGlobalFormula) {
					billViewer.getGlobalFormulaManager().calcGlobalFormulas(globalFormulaContext);
				}
			} finally {
				// Reset in finally so that a throwing trigger does not leave a stale context,
				// which would make the next commit look nested and skip formula calculation.
				if (isOuterTrigger)
					globalFormulaContext = null;
			}
		}
		dicFieldFilterWhereClause.checkReCalcWhereClauseAndUpdate(metaFld, rowIndex);
		dicFieldFilterWhereClause.checkReCalcFilterAndUpdate(metaFld, rowIndex);

		if (metaFld.getDBLocation() > 0 && bUI2Doc) {
			this.BillModified = true;

			BillMetaLinkedTable metaTable = billViewer.getMetaTable();
			if (metaTable.TableType != EBillTableType.ebttHook && !this.isReadOnly()) {
				if (metaFld.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
					// 标志当前正在操作数据行
					this.mbLineEdit = true;
					if (addNewForLastRow)
						addNewRow(gridIndex, rowIndex);
					this.mbLineEdit = false;
				} else if (metaTable.isColumnRowFieldInAppendNewFixLine(metaFld)) {
					addNewFixRow(gridIndex, rowIndex);
				}
			}
		}

		if (metaFld.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
			if (bRowProcess && !this.isReadOnly()) {
				this.processRow();
			}
		}
	}

	public void calcAllGlobalFormula() throws Throwable {
		// 计算当前上下文中的全局公式
		if (null != globalFormulaContext) {
			billViewer.getGlobalFormulaManager().calcGlobalFormulas(globalFormulaContext);
		}
	}

	private void setDocValue(BillMetaField metaFld, Object vUIValue) throws Throwable {
		BillDocument billDoc = this.getBillDoc();
		if (metaFld.FieldType == EBillFieldType.ebftItemID) {
			IDictionary dic = billViewer.getDictionary(metaFld);
			vUIValue = dic.getValue(VariantConvertor.toInt(vUIValue));
		}
		billDoc.SetFieldValueByObject(metaFld, vUIValue);
	}

	// 处理界面变化对业务项数据的影响。
	private boolean pUIValue2DocValue(BillMetaField metaFld, Object vUIValue, int activeGrid, int activeRow)
			throws Throwable {
		getBillDoc();
		BillMetaLinkedTable metaTable = getMetaTable();
		boolean pUIValue2DocValue = false;
		// Fields outside data rows are written straight to the document, except fixed rows in a
		// grid whose fixed rows carry bookmarks; those go through the row bookmark like data rows.
		if (metaFld.getUILocation() != EBillFieldLocation.ebflUIDataRow
				&& !(metaFld.getUILocation() == EBillFieldLocation.ebflUIFixRow
						&& billViewer.getMetaTable().getUIGrid(metaFld.GridIndex).isFixRowHasBookmark())) {
			setDocValue(metaFld, vUIValue);
			getBillViewer().setDynamicItemFld_ItemKey(metaFld.Key);

			pUIValue2DocValue = true;
		} else {
			BKBookmark bkmk = getRowBookMark(activeGrid, activeRow);
			// A bookmark with a positive index means the row already exists in the data set.
			if (bkmk != null && bkmk.getI() > 0) {
				// Select fields are not written to the document but still count as changed.
				if (metaFld.FieldType != EBillFieldType.ebftSelect) {
					if (!metaTable.getUIGrid(activeGrid).isExpand()) {
						setDocValue(metaFld, vUIValue);
						billViewer.setDynamicItemFld_ItemKey(metaFld.Key);
					} else {
						pUpdateExpandFld(metaFld, vUIValue, activeGrid, activeRow);
					}
				}
				pUIValue2DocValue = true;
			} else {
				// From here the row has no record yet; one is created only when the value differs
				// from the default.
				boolean bEqualDefault = false;
				// With DBLocation 0 no row is created and the method returns false.
				if (metaFld.getDBLocation() != 0) {
					if (bkmk == null && billViewer.getUIExp().FldHasDefaultValue(metaFld)) {// bookmark为空的时候，取表达式中默认值进行比较
						GridAndRows gridAndRow = setActiveGridAndRow(activeGrid, activeRow);
						// The default expression is evaluated with the target grid and row made
						// active, then the previous active grid and rows are restored.
						bEqualDefault = vUIValue.equals(billViewer.getUIExp().FldDefaultValue((metaFld)));
						restoreActiveGridAndRows(gridAndRow);
					} else if (bkmk == null) {
						Object nullValue = BillHelper.ConvertValue(null, metaFld);
						bEqualDefault = CommonUtils.compare(nullValue, vUIValue, false, false) == 0;
					}
					// 表格有展开目标字段时，非展开字段不产生新行
					if (((BillMetaUIGrid) metaTable.MetaGrids.Item(activeGrid)).getExpandTarFlds() != null
							&& ((BillMetaUIGrid) metaTable.MetaGrids.Item(activeGrid)).getExpandTarFlds().size() > 0
							&& !metaFld.Expand) {
						// In a grid with expand target fields, only expand fields may create a new
						// row.
						bEqualDefault = true;
					}
					if (!bEqualDefault) {
						if (metaTable.BeExpanded && metaTable.getUIGrid(activeGrid).isExpand()) {
							pUpdateExpandGridLine(activeGrid, activeRow, metaFld, vUIValue);
						} else {
							pUpdateGridLine(activeGrid, activeRow);
						}
						pUIValue2DocValue = true;
					}
				}
			}

		}
		if (pUIValue2DocValue) {
			if (metaFld.getDBLocation() > 0) {
				// 判断是否要执行客户端更新服务
				BillMetaTablePropItem propItem = metaTable.PropItems.Item(metaFld.getDBLocation());
				if (!propItem.RetrieveFromMid) {
					if (propItem.UpdateService != null && !propItem.UpdateService.isEmpty()) {
						billViewer.evaluate(propItem.UpdateService, "执行客户端的更新服务");
					}
				}
			}
			BillDocument doc = getBillDoc();
			BKRowSet rstMapData = doc.rstMapData;
			BKRowSet rstMapTree = doc.rstMapTree;
			if (doc.isMapFocusFld(metaFld.Key)) {
				BKBookmark vBkmk;
				// An empty row set uses bookmark 1.
				if (doc.getRst(metaFld.getDBLocation()).bkSize() == 0) {
					vBkmk = BKBookmark.valueOf(1);
				} else {
					vBkmk = doc.getRst(metaFld.getDBLocation()).getBookMark();
				}
				if (rstMapData == null) {
					return pUIValue2DocValue;
				}
				if (rstMapData != null && rstMapData.bkSize() > 0 && doc.isMapDtl(vBkmk, metaFld.getDBLocation())) {
					boolean isAssimilation = ModCommon.getIsAssimilation(
							BillUIHelp.getBillMetaData().MetaEdgeCollection, rstMapData, rstMapTree, vBkmk,
							metaFld.getDBLocation());
					BigDecimal value = VarUtil.toBigDecimal(vUIValue);
					// Non-assimilated map entries get the value with its sign flipped, e.g. 100 is
					// stored as -100.
					if (!isAssimilation) {
						value = value.negate();
					}
					doc.updateMapData(value, vBkmk, metaFld.getDBLocation());
				}
			}
		}

		return pUIValue2DocValue;
	}

	private void pUpdateGridLine(int gridIndex, int rowIndex) throws Throwable {
		BillDocument billDoc = billViewer.getBillDoc();
		BillMetaLinkedTable oTbl = billDoc.getMetaTable();

		BillFormRow2 row = this.getRow(gridIndex, rowIndex);
		if (row == null) {
			return;
		}
		BKBookmark bookMark = row.bookmark;
		if (bookMark == null) {
			// A row without a bookmark gets a new detail record and is marked loaded, so it is not
			// loaded again.
			bookMark = billDoc.addNewDtl(gridIndex);// 增加到数据集中
			row.setDataLoaded(true);
			if (bookMark != null) {
				this.setRowBookMark(gridIndex, rowIndex, bookMark);// 保存到界面对象中

				// 先判断是否存在单据ID&单据分录ID 字段
				int tableIndex = oTbl.GetTableIndexByGridIndex(gridIndex);
				if (tableIndex > 0) {
					BillMetaTablePropItem tablePropItem = oTbl.getTablePropItem(tableIndex);
					BillMetaField billIDField = tablePropItem.getBillIDField();// 单据ID
					if (billIDField != null && billIDField.GridIndex == gridIndex) {
						// The bill ID and detail ID are copied from the document only into cells
						// that are still 0; the bill ID change event is not fired while loading.
						if (VarUtil.toInt(this.getValue(billIDField, rowIndex)) == 0) {
							int billID = VarUtil.toInt(billDoc.GetFieldValueByObject(billIDField));
							setValue(gridIndex, rowIndex, billIDField, false, false, false, billID);
							if (!mbLoading) {
								billViewer.fireUIValueChanged(billIDField.Key, rowIndex, 0, billID);
							}
						}
					}
					BillMetaField billDtlIDField = tablePropItem.getBillDtlIDField();// 单据分录ID
					if (billDtlIDField != null && billDtlIDField.GridIndex == gridIndex) {
						if (VarUtil.toInt(this.getValue(billDtlIDField, rowIndex)) == 0) {
							int billDtlID = VarUtil.toInt(billDoc.GetFieldValueByObject(billDtlIDField));
							setValue(gridIndex, rowIndex, billDtlIDField, false, false, false, billDtlID);
							billViewer.fireUIValueChanged(billDtlIDField.Key, rowIndex, 0, billDtlID);
						}
					}
				}
			}
		} else {
			// A row that has a bookmark but is not loaded yet is shown first, then its bookmark is
			// read again.
			if (!row.isDataLoaded()) {
				this.showDtlLineByRow(gridIndex, null, rowIndex);
				bookMark = this.getRowBookMark(gridIndex, rowIndex);
			}
			// The document is positioned on this row before pSaveCell writes to it.
			billDoc.setBookmarkAndGridIndex(gridIndex, bookMark);
		}

		// Datafld
		for (BillMetaField oFld : oTbl.getDtlFields(gridIndex).values()) {
			if (oFld.getItemField() == null && oFld.getMtlExPropFld() == null) {
				if (oTbl.TableType != EBillTableType.ebttView
						|| !oTbl.getMetaTable().MetaFields.exists(oFld.Key)
						|| oTbl.getMetaTable().MetaFields.Item(oFld.Key).getUILocation() != EBillFieldLocation.ebflHead) { // 视图中的表头字段跳过
					this.pSaveCell(oFld, gridIndex, rowIndex);

					if (oFld.getItemPropFlds() != null) {
						for (BillMetaField oItemFld : oFld.getItemPropFlds().values()) {
							if (oItemFld.getMtlExSubPropFlds() == null) {
								this.pSaveCell(oItemFld, gridIndex, rowIndex);
							} else {
								for (BillMetaField oSubFld : oItemFld.getMtlExSubPropFlds().values()) {
									this.pSaveCell(oSubFld, gridIndex, rowIndex);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the cell value at the document's current position, so the caller must position the
	 * document first.
	 */
	private void pSaveCell(BillMetaField oFld, int nGrid, int nRow) throws Throwable {
		Object v = getCellData(nGrid, nRow, oFld);
		billViewer.getBillDoc().SetFieldValueByObject(oFld, v);
		billViewer.setDynamicItemFld_ItemKey(oFld.Key);
	}

	private void pResetItemCells(int idxGrid, int lRow, BillMetaField metaFld, Object itemIDValue, boolean bSetDocValue)
			throws Throwable {
		int itemID = -1;

		BillMetaUIGridCell oGridCell1 = (BillMetaUIGridCell) metaFld.ControlObj;
		if (oGridCell1.CellType == EGridColType.eGCT_MULTIDICTIONARY) {
			// A multi-dictionary value carries several infos; the first one is the item ID.
			String[] infos = BillUIHelp.getItemInfos(itemIDValue);
			itemID = VarUtil.toInt(infos[0]);
		} else {
			itemID = VarUtil.toInt(BillHelper.ConvertValue(itemIDValue, metaFld));
		}

		IDictionary oDic = billViewer.getDictionary(metaFld);

		boolean b = oDic.existsItem(itemID);
		// When the item ID is not in the dictionary, combo cells are cleared and not refilled.
		boolean bClear = !b;
		// 先清空相关单元格的值
		for (BillMetaField oSubFld : metaFld.getItemPropFlds().values()) {
			if (oSubFld.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
				if (oSubFld.FieldType == EBillFieldType.ebftMtlExProp) {
					// Material extra property cells are only emptied; they get no combo handling.
					this.setCellData(idxGrid, lRow, oSubFld, "");
					for (BillMetaField oExpFld : oSubFld.getMtlExSubPropFlds().values()) {
					}
					continue;
				}
				int lCol = this.pGetGridCol(oSubFld);
				BillMetaUIGridCell oGridCell = (BillMetaUIGridCell) oSubFld.ControlObj;
				if (oGridCell.CellType == EGridColType.eGCT_COMBOLIST) {
					billForm.clearCmb(idxGrid, lRow, lCol);
					if (!bClear) {
						Object o = oDic.getCtlValue(itemID, oSubFld.getItemPropKey());
						if (o instanceof Object[]) {
							Object vRet[] = (Object[]) o;
							// IDs and names are parallel arrays; each ID is paired with the name
							// at the same index.
							Integer vRetID[] = (Integer[]) vRet[0];
							Object vRetName[] = (Object[]) vRet[1];
							if (vRetID != null && vRetName != null) {
								for (int i = 0; i < vRetID.length; i++) {
									billForm.appendCmbItem(idxGrid, lRow, lCol, (String) vRetName[i],
											vRetID[i].toString(), this.getExpEvaluate(), true);
								}
								Object vDefaultValue = oDic.getFieldDefValue(itemID, oSubFld.getItemPropKey());

								// With bSetDocValue the default goes through setValue into the
								// document; otherwise only the cell is changed.
								if (bSetDocValue) {
									this.setValue(oSubFld.Key, false, false, true, vDefaultValue);
								} else {
									this.setCellData(idxGrid, lRow, oSubFld, vDefaultValue);
								}
							}
						}
					}
				}
			}
		}
	}

	public void loadGrid4RowSet(int nGridIndex, BKRowSet rst) throws Throwable {
		BillMetaUIGrid metaGrid = billViewer.getBillDoc().getMetaTable().MetaGrids.Item(nGridIndex);
		BillFormGrid2 grid = billForm.getGrid(nGridIndex);
		// Page info is set even when rst is null.
		if (metaGrid.isMultiPages()) {
			billForm.setPageInfo(nGridIndex, grid.getPageCount4NoTbl(), grid.getRowCount4NoTbl());
		}
		Vector<BKBookmark> vaBkmk = new Vector<BKBookmark>();
		// A null row set returns before the grid gets a row set or any rows.
		if (rst == null)
			return;
		// The loop leaves rst positioned after the last record.
		rst.bkFirst();
		int count = rst.bkSize();
		if (count > 0) {
			vaBkmk = new Vector<BKBookmark>();
			while (!rst.bkIsAfterLast()) {
				vaBkmk.add(rst.getBookMark());
				rst.bkNext();
			}
		}

		vaBkmk = billViewer.getBillDoc().processFixRowBkmk(metaGrid.rows, vaBkmk);
		grid.setGridRowSet(rst);
		if ("_ModDicTree_AddNew".equals(this.getBillViewer().getTag())) {
			pFillBkmk(vaBkmk, nGridIndex, true);
		} else {
			pFillBkmk(vaBkmk, nGridIndex, false);
		}

		billForm.setEnableNeedDataEvent(mlActiveGrid, true);

	}

	public void gridRefresh(boolean bShowLine) throws Throwable {
		this.gridRefresh(bShowLine, false);
	}

	public void gridRefresh(boolean bShowLine, boolean showAllLine) throws Throwable {
		this.gridRefresh(mlActiveGrid, bShowLine, showAllLine);
	}
	
	/**
	 * Loads a grid only once; later calls do nothing until the bit is cleared.
	 */
	public void ensureGridLoadData(int gridIndex) throws Throwable {
		if (!isGridLoadData.get(gridIndex)) {
			this.gridRefresh(gridIndex, false, false);
		}
	}

	private void gridRefresh(int gridIndex, boolean bShowLine, boolean showAllLine) throws Throwable {
		GridAndRows oldGridAndRows = getActiveGridAndRows();

		// A negative index falls back to grid 0, which is made active.
		if (gridIndex < 0) {
			this.activeGrid(0);
			gridIndex = 0;
		}

		boolean oldGridIsLoad = isGridLoadData.get(gridIndex);

		// Cell statuses and dictionary filters are cleared only when the grid was loaded before.
		if (oldGridIsLoad) {
			this.getCellStatusManager().clearGrid(gridIndex);
			this.dicFieldFilterWhereClause.clearFilterWhereClause(gridIndex);
		}

		// Marked before loading, so any call made during the load sees the grid as loaded.
		isGridLoadData.set(gridIndex, true);

		BillMetaLinkedTable metaTable = billViewer.getMetaTable();
		if (metaTable.TableType == EBillTableType.ebttMultiReport) {
			this.activeGrid(gridIndex);
			this.loadMultiReportGrid();
		} else {
			this.loadNormalGrid(gridIndex, bShowLine, showAllLine);
		}

		// 表格首次加载时设置其可用性与可见性
		if (!oldGridIsLoad && !this.isWillSetUIStatus()) {
			this.pSetGridEnableAndVisible(gridIndex, null);
			ensureAddNewRow(gridIndex);
		}

		// Loading may change the active grid and rows; the caller's state is restored.
		this.restoreActiveGridAndRows(oldGridAndRows);
	}

	private void loadNormalGrid(int gridIndex, boolean bShowLine, boolean showAllLine) throws Throwable {

		// The need-data event stays off while rows are rebuilt and is turned back on at the end.
		billForm.setEnableNeedDataEvent(gridIndex, false);
		billForm.gridEndEdit(gridIndex);

		// 根据单据体所有记录构建行
		BillDocument billDoc = this.billViewer.getBillDoc();
		BillMetaLinkedTable metaTable = billDoc.getMetaTable();
		billDoc.setTableIndex(metaTable.GetTableIndexByGridIndex(gridIndex));
		Vector<BKBookmark> vaBkmk = billViewer.getAllBookmark(gridIndex, this.isReadOnly(), true);
		// Views with a table key fill bill IDs next to the bookmarks.
		if (metaTable.TableType == EBillTableType.ebttView && metaTable.MetaTableKey != null
				&& metaTable.MetaTableKey.length() > 0) {
			Vector<Integer> alID = billDoc.getBillID4View(billViewer.GetGridSort(gridIndex));
			alID = pProcessFixRowBkmk(((BillMetaUIGrid) metaTable.MetaGrids.Item(gridIndex)).rows, alID);
			pFillBkmkAndID(vaBkmk, alID, gridIndex, billDoc.getTableIndex());
		} else {
			// 表格中显示数据行或者固定行
			pFillBkmk(vaBkmk, gridIndex, showAllLine);
		}

		if (metaTable.TableType == EBillTableType.ebttDictionary) {
		}

		if (metaTable.TableType == EBillTableType.ebttBill) {
		}
		// 重置表格的全局公式
		billViewer.getGlobalFormulaManager().resetGridGlobalFormulas(gridIndex);
		billForm.setEnableNeedDataEvent(gridIndex, true);
	}

	public void setCellLocation(int rowIndex, int colIndex) {
		// A new array each time; the getter returns it as is and gives null until a location is
		// set.
		this.cellLocation = new int[2];
		this.cellLocation[0] = rowIndex;
		this.cellLocation[1] = colIndex;
	}

	public int[] getCellLocation() {
		return this.cellLocation;
	}
}
