package com.vellelia.myerp.billui;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUICheckBox;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridColumn;
import com.vellelia.myerp.billmeta.BillMetaUIGridColumns;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EFieldRightType;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.globalformula.GlobalFormulaContext;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.expand.Cell;
import com.vellelia.myerp.expand.FieldMatrix;
import com.vellelia.myerp.expand.Row;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

@SuppressWarnings("rawtypes")
public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {
	
	// 脚本使用的全局公式上下文
	GlobalFormulaContext globalFormulaContext;
	
	protected BillViewer billViewer;
	protected BillForm billForm;
	
	// 标志指定表格的数据是否已经加载
	public BitSet isGridLoadData = new BitSet();
	
	// 设置某个表格的可见和可编辑属性
	@SuppressWarnings("unchecked")
	private void pSetGridEnableAndVisible(int i, HashMap<String, Boolean> expEvalCache) throws Throwable {
		// Grids whose load bit is not set are skipped entirely, so their visibility and
		// editability stay as they were until data is loaded and this runs again.
		if (!this.isGridLoadData.get(i)) { // 只处理已加载数据的表格
			return;
		} // if

		// One cache is shared by the grid, every column and the cell pass, so an expression used
		// in several places is evaluated once per call.
		if (expEvalCache == null) {
			expEvalCache = new HashMap<String, Boolean>();
		} // if

		BillMetaLinkedTable oLinkTbl = this.billViewer.getMetaTable();

		// 如果可能，设置可见性规则，读取权限信息
		Env env = App.getEnv(this.billViewer);
		BillUIHelp.getBillMetaData();
		boolean mergeRoleRights = BillUIHelp.getBillMetaData().MergeRoleRights;
		MetaRight metaRight = App.getMetaRight(env, mergeRoleRights);

		// 获取界面表达式上下文
		BillUIExp uiExp = this.billViewer.getUIExp();

		HashMapKeyIgnoreCase<Integer> mapEnableFields = this.billViewer.getExternalWorkflowEnableFields();
		HashMapKeyIgnoreCase<Integer> mapNotVisibleFields = this.billViewer
				.getExternalWorkflowNotVisibleFields();
		// The external workflow field lists only take effect when at least one unregistered work
		// item is attached.
		boolean workItemAttached = this.billViewer.getNoregWorkItemCount() > 0;

		BillMetaUIGrid metaGrid = oLinkTbl.MetaGrids.Item(i);

		// 首先处理表格自身的可见属性
		boolean bVisible = uiExp.evaluateBoolean(metaGrid.VisibleWhen, "计算 表格的可见属性", expEvalCache);
		this.billForm.setGridVisible(i, bVisible);
		// A hidden grid returns here, so its editability, column states and cell settings are left
		// as they were.
		if (bVisible == false) {
			return;
		} // if

		boolean bEnable;
		BillFormGrid2 grid = this.billForm.getGrid(i);
		BillFormTableModel2 model = grid.getModel();

		// 设置表格的可编辑性属性，只根据表达式进行设置
		bEnable = uiExp.evaluateBoolean(metaGrid.EnabledWhen, "计算表格的可编辑性", expEvalCache);
		grid.setEditable(bEnable);

		// 处理表格列的可见性
		Object columnMeta = null;
		int gridColCount = model.getColumnCount();
		BillMetaUIGridColumns cols = metaGrid.MetaUIGridColumns;
		for (int colIndex = 0; colIndex < gridColCount; colIndex++) {
			columnMeta = model.getColumnMetaData(colIndex);
			// Columns without field metadata keep their current visible and enabled state.
			if (columnMeta == null) {
				continue;
			} // if
			BillMetaField oFld = (BillMetaField) columnMeta;

			bVisible = uiExp.evalFldVisibleWhen(oFld, expEvalCache);

			// 表格每一列在界面编辑的时候可以被隐藏
			BillMetaUIGridColumn gridColumn = cols.Item(colIndex);
			if (gridColumn != null) {
				bVisible = bVisible && !gridColumn.Hidden;
			} // if

			// 继续处理存在权限的逻辑
			if (bVisible) {
				bVisible = this.isFieldVisible(oFld, metaRight, workItemAttached, mapNotVisibleFields,
						mergeRoleRights);
			} // if

			model.setColumnVisible(colIndex, bVisible);

			// 继续判断列的可编辑属性
			if (bVisible) {
				bEnable = uiExp.evalFldEnableWhen(oFld, expEvalCache);

				// 权限继续判断
				if (bEnable) {
					bEnable = this.isFieldEnable(oFld, metaRight, workItemAttached, mapEnableFields,
							mergeRoleRights);
				} // if

				model.setColumnEnabled(colIndex, bEnable);
			} else {
				// A hidden column is always made non-editable, whatever its enable expression
				// says.
				model.setColumnEnabled(colIndex, false);
			} // if
		} // for

		if (metaGrid.GridTreeField != null) { // 树型表格
		} // if

		// 处理表格里面单元格设置
		setCellEnableMatrix(i);

		grid.redraw();

	}
	
	private boolean isFieldVisible(BillMetaField oFld, MetaRight metaRight, boolean workItemAttached,
			HashMapKeyIgnoreCase<Integer> mapNotVisibleFields, boolean mergeRoleRights) {
		boolean bVisible = true;

		Env env = App.getEnv(this.billViewer);
		String metaTableKey = this.getMetaKey();
		String panelKey = oFld.getPanelKey();
		// The panel right is checked before the field right; either one can hide the field.
		bVisible = CRights.hasPanelRight(env, metaRight, metaTableKey, panelKey, this.billViewer,
				EFieldRightType.eVisibleWhen, mergeRoleRights, env.getRoleID());
		if (bVisible) {
			bVisible = CRights.hasFieldRight(env, metaRight, metaTableKey, oFld.Key, this.billViewer,
					EFieldRightType.eVisibleWhen, mergeRoleRights, env.getRoleID());
		} // if

		// An expanded field also needs the right on its linked data field.
		if (bVisible && oFld.Expand) {
			bVisible = CRights.hasFieldRight(env, metaRight, metaTableKey,
					oFld.getLinkDataFld().Key, this.billViewer, EFieldRightType.eVisibleWhen,
					mergeRoleRights, env.getRoleID());
		} // if

		// Select fields are never restricted by the external workflow list.
		if (oFld.FieldType != EBillFieldType.ebftSelect && bVisible && workItemAttached) {
			bVisible = this.checkExternalWorkflowVisibleFieldUsable(mapNotVisibleFields, oFld);
		} // if
		return bVisible;
	}
	
	private boolean isFieldEnable(BillMetaField oFld, MetaRight metaRight, boolean workItemAttached,
			HashMapKeyIgnoreCase<Integer> mapEnableFields, boolean mergeRoleRights) throws Throwable {
		boolean bEnable = true;

		Env env = App.getEnv(this.billViewer);
		String metaTableKey = this.getMetaKey();
		String panelKey = oFld.getPanelKey();
		bEnable = CRights.hasPanelRight(env, metaRight, metaTableKey, panelKey, this.billViewer,
				EFieldRightType.eEnabledWhen, mergeRoleRights, env.getRoleID());
		if (bEnable) {
			bEnable = CRights.hasFieldRight(env, metaRight, metaTableKey, oFld.Key, this.billViewer,
					EFieldRightType.eEnabledWhen, mergeRoleRights, env.getRoleID());
		} // if

		if (bEnable && oFld.Expand) {
			bEnable = CRights.hasFieldRight(env, metaRight, metaTableKey, oFld.getLinkDataFld().Key,
					this.billViewer, EFieldRightType.eEnabledWhen, mergeRoleRights, env.getRoleID());
		} // if

		// 表头字段若为映射固定字段，则设置不可编辑
		if (bEnable && oFld.GridIndex < 0) {
			EBillTableType tableType = this.getMetaTable().TableType;
			if (tableType != EBillTableType.ebttDictionary && tableType != EBillTableType.ebttReport) {
				// 表头
				bEnable = !this.getBillDoc().isMapFixedFld(oFld) && !this.getBillDoc().isMapFixedFld_NewMap(oFld);
			} // if
		} // if

		if (oFld.FieldType != EBillFieldType.ebftSelect && bEnable && workItemAttached) {
			bEnable = this.checkExternalWorkflowEnableFieldUsable(mapEnableFields, oFld, workItemAttached);
		} // if
		return bEnable;
	}
	
	// 设置固定行单元格的可编辑性
	@SuppressWarnings("unchecked")
	private void setCellEnableMatrix(int gridIndex) throws Throwable {
		BillMetaUIGrid metaGrid = this.billViewer.getMetaTable().getUIGrid(gridIndex);
		if (metaGrid.isFixRowHasBookmark() == false) {
			return;
		} // if

		FieldMatrix matrix = this.billViewer.getMatrix(gridIndex);

		BillUIExp uiExp = this.billViewer.getUIExp();
		BillForm bfui = this.billForm;
		GridAndRows old = this.getActiveGridAndRows();

		// 处理之
		int rowCount = matrix.getRowCount();
		int colCount = matrix.getColCount();
		// The active grid and row are switched so each CellEnabledWhen is evaluated against its
		// own row. Grid rows are one greater than matrix rows, so matrix row 0 is grid row 1.
		this.billViewer.setActiveGrid(gridIndex);
		Row row = null;
		BillMetaField field = null;
		Cell cell = null;
		BillMetaUIGridCell uiCell = null;
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			row = matrix.getRow(rowIndex);
			this.billViewer.setActiveRow(rowIndex + 1);
			for (int colIndex = 0; colIndex < colCount; colIndex++) {
				cell = row.get(colIndex);
				if (cell == null) {
					continue;
				} // if
				field = cell.getField();
				if (field == null) {
					continue;
				} // if

				// This cast assumes every field in the matrix has a BillMetaUIGridCell as its
				// control object.
				uiCell = (BillMetaUIGridCell) field.ControlObj;
				String cellEnabledWhen = uiCell.CellEnabledWhen;
				if (StringUtil.isBlankOrNull(cellEnabledWhen)) {
					continue;
				} // if

				boolean b = uiExp.evaluateBoolean(field, EControlProperty.epCellEnabledWhen,
						cellEnabledWhen, "计算单元格的可编辑");
				this.setFieldEnable(field, gridIndex, (rowIndex + 1), colIndex, b);
			} // for
		} // for

		// This puts back the grid and row that were active before the loop.
		this.restoreActiveGridAndRows(old);
	}

	// 设置Tab面板的可见性
	public void pSetTabEnableVisible(BillMetaData metaData, BillMetaLinkedTable metaTable,
			BillMetaUIPanel rootPanel) throws Throwable {
		Stack<BillMetaUIPanel> stackPanel = new Stack<BillMetaUIPanel>();
		stackPanel.push(rootPanel);

		BillMetaUIPanel metaPanel = null;
		// This is a depth-first walk with an explicit stack. Only panels of visible tabs are
		// pushed, so controls under a hidden tab are never evaluated. For split panels the second
		// child is popped first.
		while (!stackPanel.isEmpty()) {
			metaPanel = stackPanel.pop();

			if (metaPanel.Tabs != null) { // 处理所有的选项卡
				for (BillMetaUITab oSubTab : metaPanel.Tabs.values()) {
					if (oSubTab == null) {
						continue;
					} // if

					if (this.pSetTabPanelVisible(metaData, metaTable, oSubTab)) {
						stackPanel.push(oSubTab.Panel);
					} // if
				} // for
			} else { // 处理左右两边的面板
				if (metaPanel.FirstSonPanel != null) {
					stackPanel.push(metaPanel.FirstSonPanel);
				} // if

				if (metaPanel.SecondSonPanel != null) {
					stackPanel.push(metaPanel.SecondSonPanel);
				} // if
			} // if
		} // while
	}

	// 计算Tab的可见性
	private boolean pSetTabPanelVisible(BillMetaData metaData, BillMetaLinkedTable metaTable,
			BillMetaUITab oTab) throws Throwable {
		boolean visible = true;

		String panelKey = oTab.Panel.Key;
		IBillFormPanel formPanel = this.billForm.getPanelContainer().getPanel(panelKey);

		Env env = App.getEnv(this.billViewer);
		MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);
		visible = CRights.hasPanelRight(env, metaRight, metaTable.Key, panelKey, this.billViewer,
				EFieldRightType.eVisibleWhen, metaData.MergeRoleRights, env.getRoleID());
		if (visible) {
			String visibleWhen = oTab.VisibleWhen;
			// A null VisibleWhen keeps the result of the right check. A literal "true" or "false",
			// in any case, is used directly without the expression engine.
			if (visibleWhen != null) {
				if (visibleWhen.equalsIgnoreCase("true")) {
					visible = true;
				} // if

				if (visibleWhen.equalsIgnoreCase("false")) {
					visible = false;
				} // if

				if (!visibleWhen.equalsIgnoreCase("true") && !visibleWhen.equalsIgnoreCase("false")) {
					visible = this.billViewer.getUIExp().evaluateBoolean(oTab,
							EControlProperty.epVisibleWhen, oTab.VisibleWhen, "计算TabVisibleWhen", null);
				} // if
			} // if
		} // if

		// Only when setPanelVisible returns true is the change passed on and the parent tab panel
		// laid out again.
		if (formPanel.setPanelVisible(visible)) {
			this.changePanelVisible(panelKey);
			formPanel.getParentPanel().layoutTabPanel();
		} // if

		return visible;
	}

	// 标记所有可见面板里面包含的表格
	private void markGridInVisiblePanel(BillForm billForm) {
		IBillFormPanel panel = billForm.getPanelContainer().getMainPanel();
		markGridInVisiblePanel(panel);
	}

	private void markGridInVisiblePanel(IBillFormPanel panel) {
		if (panel == null) {
			return;
		}

		// Split panes recurse into both sides. A tab panel only descends into its selected tab.
		// Anything else is treated as a lite pane, and each grid in it is marked active.
		if (panel.first() != null) {
			// splitpane
			markGridInVisiblePanel(panel.first());
			markGridInVisiblePanel(panel.second());
		} // if
		else if (panel instanceof BillFormTabPanel) {
			// tabpanel
			if (panel.getTabCount() > 0) {
				BillFormTabPanel tabsPanel = (BillFormTabPanel) panel;
				int selectedIndex = tabsPanel.getSelectedIndex();
				IBillFormPanel tabPanel = panel.getPanelAt(selectedIndex);
				markGridInVisiblePanel(tabPanel);
			}
		} // if
		else {
			// litepane
			BillFormLitePane litePane = (BillFormLitePane) panel.panel();
			for (Iterator<IBillFormControl> it = litePane.getModel().iterator(); it.hasNext();) {
				IBillFormControl control = it.next();
				if (control instanceof ControlGrid2) {
					ControlGrid2 grid = (ControlGrid2) control;
					int gridIndex = grid.getGridIndex();
					this.getHandle().activeGridInPanel(gridIndex);
				} // if
			} // for
		} // if
	}

	protected boolean getFieldRight(String sBillKey, String sFieldKey, BillDocument oBillDoc,
			EFieldRightType eFRT) throws Throwable {

		BillUIExp expCtx = this.billViewer.getUIExp();
		String sMetaKey = null;
		String sRightFormula = null;

		sMetaKey = expCtx.evaluateString("GetBillTypeString()", null);
		// Right key format: bill key "B", bill type "T" and field "F" give "B|T,F"; with an empty
		// bill type it is "B,F".
		if (StringUtil.len(sMetaKey) > 0) {
			sMetaKey = sBillKey + "|" + sMetaKey + "," + sFieldKey;
		} else {
			sMetaKey = sBillKey + "," + sFieldKey;
		}

		Env env = App.getEnv(this.billViewer);
		BillMetaData metaData = BillUIHelp.getBillMetaData();
		MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);

		if (metaRight.moFields_visible.containsKey(sMetaKey)) {
			sRightFormula = metaRight.moFields_visible.get(sMetaKey).getVisibleWhen();
		}

		// The enable formula replaces the visible formula only when a visible formula was found.
		// With no formula the field is allowed.
		if (!StringUtil.isBlankOrNull(sRightFormula) && metaRight.moFields_enable.containsKey(sMetaKey)) {
			sRightFormula = metaRight.moFields_enable.get(sMetaKey).getEnableWhen();
		}

		if (!StringUtil.isBlankOrNull(sRightFormula)) {
			return expCtx.evaluateBoolean(sRightFormula,
					"计算 BillKey为" + sBillKey + "的" + sFieldKey + "字段权限");
		}

		return true;
	}
	
	public Object getValue(String sKey) throws Throwable {
		BillMetaField metaFld = this.getMetaTable().MetaFields.Item(sKey);
		if (metaFld != null) {
			return this.getValue(metaFld);
		} // if

		// An unknown field key gives null rather than an error.
		return null;

	}
	
	public Object getUIValue(int gridIndex, int rowIndex, BillMetaField metaFld) throws Throwable {
		EBillFieldLocation location = metaFld.getUILocation();
		Object v = null;

		if (location == EBillFieldLocation.ebflHead || location == EBillFieldLocation.ebflNone) { // 控件中

			// 读取控件里面的数据
			String fldKey = metaFld.Key;
			if (this.billForm == null || this.billForm.existsHead(fldKey)) { 
				v = this.billForm.getValue(fldKey);
			} else {
				return getBillDoc().GetFieldValueByObject(metaFld);
			}
			
			// Checkbox values are mapped from the control's Boolean to the configured TrueValue or
			// FalseValue.
			if (metaFld.ControlType == EControlType.etCHECKBOX) {
				BillMetaUICheckBox metaUICheckBox = (BillMetaUICheckBox) metaFld.ControlObj;
				v = ((Boolean) v).booleanValue() ? metaUICheckBox.TrueValue : metaUICheckBox.FalseValue;
			} // if
		} // if
		else if (location == EBillFieldLocation.ebflUIFixRow) { // 如果在固定行
			// 根据行、列返回单元格的真值
			int lGrid = gridIndex;
			int lCol = this.pGetGridCol(metaFld);
			int lRow = this.billViewer.getMetaTable().getUIGrid(lGrid).getFixCellRow(metaFld);
			// A negative fixed row counts from the end: with 10 grid rows, -1 gives row 9.
			if (lRow < 0) { // 小于0时, 用表格行数加上行号
				lRow = this.billForm.getGridRowCount(lGrid) + lRow;
			} // if
			v = this.billForm.getCellValue(lGrid, lRow, lCol);
		} // if
		else if (location == EBillFieldLocation.ebflUIGroupRow) { // 分组行
			// 根据行、列返回单元格的值
			int lCol = this.pGetGridCol(metaFld);
			v = this.billForm.getCellValue(gridIndex, rowIndex, lCol);
		} // if
		else if (location == EBillFieldLocation.ebflUIDataRow) { // 数据行
			// 根据行、列返回单元格的值
			// 如果没有表格的行号，返回值为空！
			if (gridIndex != -1 && rowIndex != -1) {
				BillFormGrid2 grid = this.billForm.getGrid(gridIndex);
				BillFormRow2 row = this.getRow(gridIndex, rowIndex);
				if (row != null && row.isNeedLoadData()) {
					this.showDtlLineByRow(gridIndex, null, rowIndex);
				}
				int columnIndex = this.pGetGridCol(metaFld);
				Object oExtendedData = grid.getExtendedData(rowIndex, columnIndex);
				// 检查是否为动态字段
				BillMetaField oExtendedField = null;
				// A per-cell dynamic field takes precedence over the column's own field.
				if (oExtendedData != null && oExtendedData instanceof BillMetaField) {
					oExtendedField = (BillMetaField) oExtendedData;
				} // if

				if (oExtendedField != null) {
					return this.getCellData(gridIndex, rowIndex, columnIndex, oExtendedField);
				} // if

				return this.getCellData(gridIndex, rowIndex, metaFld);
			} // if
			return v;
		} // if
		else if (location == null) {
			// 返回表单文件的值
			return this.getBillDoc().GetFieldValueByObject(metaFld);
		} // if
		// Only control, fixed-row and group-row values go through ConvertValue. Data-row and
		// document values are returned as they are.
		return BillHelper.ConvertValue(v, metaFld);
	}
	
	/**
	 * Unlike getValue, this reads from the given grid and row without forcing grid data to load or
	 * the field to be shown; only the row is loaded if needed.
	 */
	public Object getUIValue(int gridIndex, int rowIndex, int colIndex) throws Throwable {
		BillFormRow2 row = getRow(gridIndex, rowIndex);
		// 行数据未加载时先加载
		if (!row.isDataLoaded()) {
			showDtlLineByRow(gridIndex, null, rowIndex);
		}
		return this.billForm.getCellValue(gridIndex, rowIndex, colIndex);
	}
	
	public Object getValue(BillMetaField metaFld) throws Throwable {
		// This reads from the currently active row of the field's grid.
		return this.getValue(metaFld, this.getActiveRow(metaFld.GridIndex));
	}

	public Object getValue(BillMetaField metaFld, int rowIndex) throws Throwable {
		if (metaFld == null) {
			throw new BKError(12345, "", "字段没有配置");
		} // if
		
		//----------- 脚本使用--------------------
		if (globalFormulaContext != null) {
			// The field and row are reported to the script's global formula context before the
			// value is read.
			this.billViewer.getGlobalFormulaManager().calcLocation(globalFormulaContext, metaFld, rowIndex);
		} // if
		//----------- 脚本使用--------------------

		EBillFieldLocation location = metaFld.getUILocation();
		Object v = null;

		if (location == EBillFieldLocation.ebflHead || location == EBillFieldLocation.ebflNone) { // 控件中

			// 读取控件里面的数据
			String fldKey = metaFld.Key;
			// Head fields that have no control on the form are read from the bill document.
			if (this.billForm != null && !this.billForm.existsHead(fldKey)) {
				return getBillDoc().GetFieldValueByObject(metaFld);
			}
			// Row -1 asks for a head field to be made shown, since it has no grid row.
			this.ensureFieldIsShow(metaFld, -1);
			v = this.billForm.getValue(fldKey);
			if (metaFld.ControlType == EControlType.etCHECKBOX) {
				BillMetaUICheckBox metaUICheckBox = (BillMetaUICheckBox) metaFld.ControlObj;
				v = ((Boolean) v).booleanValue() ? metaUICheckBox.TrueValue : metaUICheckBox.FalseValue;
			} // if
		} // if
		else if (location == EBillFieldLocation.ebflUIFixRow) { // 如果在固定行
			// 根据行、列返回单元格的真值
			int lGrid = metaFld.GridIndex;
			this.ensureGridLoadData(lGrid);
			int lCol = this.pGetGridCol(metaFld);
			// 对于展开的字段，可能指向展开区域的字段，否则，依然返回单元格字段的值
			BillMetaUIGrid grid = this.billViewer.getMetaTable().getUIGrid(lGrid);
			int lRow = 0;
			// When fixed rows are bookmarked, a field in an expand row follows the caller's row,
			// as long as that row is above zero. Otherwise the configured fixed cell row is used.
			if (grid.isFixRowHasBookmark() && this.isFieldInExpandRow(metaFld) && rowIndex > 0) {
				lRow = rowIndex;
			} else {
				lRow = grid.getFixCellRow(metaFld);
				if (lRow < 0) {
					lRow = this.billForm.getGridRowCount(lGrid) + lRow;
				} // if
			} // if

			this.ensureFieldIsShow(metaFld, lRow);
			v = this.billForm.getCellValue(lGrid, lRow, lCol);
		} // if
		else if (location == EBillFieldLocation.ebflUIGroupRow) { // 分组行
			// 根据行、列返回单元格的值
			int gridIndex = metaFld.GridIndex;
			this.ensureGridLoadData(gridIndex);
			int lCol = this.pGetGridCol(metaFld);
			this.ensureFieldIsShow(metaFld, rowIndex);
			v = this.billForm.getCellValue(gridIndex, rowIndex, lCol);
		} // if
		else if (location == EBillFieldLocation.ebflUIDataRow) { // 数据行
			// 根据行、列返回单元格的值
			// 如果没有表格的行号，返回值为空！
			int gridIndex = this.getGridIndex(metaFld);
			if (gridIndex != -1 && rowIndex != -1) {
				// Grid data is loaded on demand before any cell is read.
				this.ensureGridLoadData(gridIndex);
				BillFormGrid2 grid = this.billForm.getGrid(gridIndex);
				BillFormRow2 row = getRow(gridIndex, rowIndex);
				if (row != null && row.isNeedLoadData()) {
					this.showDtlLineByRow(gridIndex, null, rowIndex);
				}
				int columnIndex = this.pGetGridCol(metaFld);
				Object oExtendedData = grid.getExtendedData(rowIndex, columnIndex);
				// 检查是否为动态字段
				BillMetaField oExtendedField = null;
				if (oExtendedData != null && oExtendedData instanceof BillMetaField) {
					oExtendedField = (BillMetaField) oExtendedData;
				} // if

				this.ensureFieldIsShow(metaFld, rowIndex);
				if (oExtendedField != null) {
					return this.getCellData(gridIndex, rowIndex, columnIndex, oExtendedField);
				} // if

				return this.getCellData(gridIndex, rowIndex, metaFld);
			} // if
			return v;
		} // if
		else if (location == null) {
			// 返回表单文件的值
			return this.getBillDoc().GetFieldValueByObject(metaFld);
		} // if
		return BillHelper.ConvertValue(v, metaFld);
	}
}
