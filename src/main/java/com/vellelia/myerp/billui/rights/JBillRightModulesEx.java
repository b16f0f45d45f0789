/*
 * Lets a role-rights editor record "exclusion" rights next to the base rights a role gets from its
 * sub-roles, kept in two separate data sets. pLoadRightsByRoleID fills `_rightDataSet` from the
 * sub-role rights and `_rightDataSetEx` from the role's own exclusion tables. createOptSetList,
 * createFldModel and createFldList then show both sets side by side: the base columns are
 * read-only, and only the exclusion columns can be edited. The two listeners keep each grid's
 * header row (row 0) in step with its data rows, and fillOptListData and fillFieldListData copy
 * the grid state back into `_rightDataSetEx`. toRowSet then turns that set into row sets, and
 * saveRowSet stores them for the role.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billform.diccombo.DicTreeEventListener;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.UnitDecorator;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StrListKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.sql.RowSetMetaData;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Reuses the base rights panel but gives its grids extra exclusion columns and routes every edit
 * into `_rightDataSetEx` instead of the inherited data set.
 */
public class JBillRightModulesEx extends JBillRightModules {

	private static final long serialVersionUID = 1L;

	/**
	 * Visible-exclusion column of the field grid. The grid's layout is 0 caption, 1 base visible,
	 * 2 visible exclusion, 3 hidden key, 4 base editable, 5 editable exclusion, 6 hidden key.
	 */
	protected static final int VIS_COLUMN_EX = 2;
	/**
	 * Editable-exclusion column of the field grid. Checking it in a row clears that row's
	 * visible-exclusion cell.
	 */
	protected static final int EDT_COLUMN_EX = 5;
	/**
	 * Exclusion column of the operation grid, whose layout is 0 hidden operation key, 1 base
	 * right, 2 exclusion. It shares the value 2 with VIS_COLUMN_EX, but the two constants index
	 * different grids.
	 */
	protected static final int HAS_OPT_COLUMN_EX = 2;

	/**
	 * Exclusion rights per role. Listener edits, tree checks and the fill methods write here,
	 * while `_rightDataSet` holds the base rights, which are only read.
	 */
	protected RightDataSet _rightDataSetEx = createRightDateSet();

	public JBillRightModulesEx(UnitDecorator decorator) {
		super(decorator);
	}

	/**
	 * Builds the split pane, both grids and the tab pane, registers the grid listeners, and loads
	 * the login role's rights last, once every grid exists.
	 */
	@Override
	protected void init() {
		this.rightTree.setAutoscrolls(true);
		splitPaneMain.setDividerSize(9);
		splitPaneMain.setLeftComponent(null);
		splitPaneMain.setRightComponent(null);
		splitPaneMain.setOneTouchExpandable(true);
		splitPaneMain.setContinuousLayout(true);
		mainPanel.setLayout(new BorderLayout());

		// operation info
		BillFormColInfo colOptInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, EBillFieldType.ebftVarchar, null);

		// The same column-info object is changed and inserted again, so the insert order alone
		// gives the types: text key, base checkbox, exclusion checkbox.
		modelOptList.insertColumn(-1, colOptInfo);
		colOptInfo.columnType = EControlType.etCHECKBOX;
		modelOptList.insertColumn(-1, colOptInfo);
		colOptInfo.columnType = EControlType.etCHECKBOX;
		modelOptList.insertColumn(-1, colOptInfo);

		// Width 0 hides the operation key column. fillOptListData still reads that column to learn
		// which operation each row stands for.
		modelOptList.setColumnWidth(0, 0);
		modelOptList.setColumnWidth(1, 180);
		modelOptList.setColumnWidth(2, 90);

		// Disabling columns 0 and 1 leaves the exclusion checkbox as the only editable cell in an
		// operation row.
		modelOptList.setColumnEnabled(0, false);
		modelOptList.setColumnEnabled(1, false);

		this.gridOptList.getGrid().setSelectMode(1);
		this.gridOptList.getGrid().setAlterColor(false);

		// field info
		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, EBillFieldType.ebftVarchar, null);
		// Seven inserts give label, checkbox, checkbox, label, checkbox, checkbox, label, matching
		// the field-grid layout documented at VIS_COLUMN_EX.
		modelFieldList.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etCHECKBOX;
		modelFieldList.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etCHECKBOX;
		modelFieldList.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etLABEL;
		modelFieldList.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etCHECKBOX;
		modelFieldList.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etCHECKBOX;
		modelFieldList.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etLABEL;
		modelFieldList.insertColumn(-1, colInfo);

		modelFieldList.setColumnWidth(0, 180);

		gridFieldList.getGrid().setSelectMode(1);

		// A single grow cell holds the tab pane, with one tab for the operation grid and one for
		// the field grid.
		ywsetPanel.setLayout(new FormLayout("fill:1px:grow", "fill:1px:grow"));
		JTabbedPane tabPane = new JTabbedPane();
		tabPane.add("操作权限", gridOptList.toComponent());
		tabPane.add("字段权限", gridFieldList.toComponent());
		ywsetPanel.add(tabPane, new CellConstraints(1, 1, 1, 1));
		gridFieldList.getGrid().setAlterColor(false);

		this.setLayout(new BorderLayout());
		this.add(splitPaneMain, BorderLayout.CENTER);

		gridFieldList.getGrid().createBorder();
		gridOptList.getGrid().createBorder();

		// The registered listener objects come from createFieldGridDataListener and
		// createOptGridDataListener, which this class overrides to return the exclusion-aware
		// listeners.
		modelFieldList.addDataListener(gridDataListener);
		modelOptList.addDataListener(optGridDataListener);

		pLoadRightsByLoginRoleID();
	}

	/**
	 * Keeps the operation grid's header row and data rows consistent in the exclusion column, and
	 * mirrors an all-rows state into the all-operations flag of the current meta key.
	 */
	class OptRightListenerEx extends OptGridDataListener {
		@Override
		public void fireCellDataChanged(int rowIndex, int columnIndex) {
			// Edits are ignored while the panel is disabled in default mode, so a read-only view
			// cannot change the exclusion data.
			if (isDefaultMode() && !enabled)
				return;

			// The flag is cleared while this code writes cells itself, so those writes do not
			// re-enter the linking logic.
			if (!handleDataChanged)
				return;

			// Column 1 shows base rights, which this editor never changes.
			if (columnIndex == 1)
				return;

			if (columnIndex == HAS_OPT_COLUMN_EX) {
				// A data row changed, so the header is recomputed: it ends checked only if every
				// data row is checked. For example, rows 1–3 holding true, false, true stop at row
				// 2 with exRight false, so the header is cleared and allOpt(false) runs.
				if (rowIndex != 0) {
					int rowCount = modelOptList.getRowCount();
					boolean exRight = true;
					for (int i = 1; i < rowCount; i++) {
						// Each exclusion cell must hold a Boolean, because the value is cast and
						// unboxed directly.
						boolean selected = (Boolean) modelOptList.getValueAt(i, columnIndex);
						if (selected)
							continue;

						exRight = false;
						break;
					}

					// The header write is made with handling off, so it is not read as a header
					// toggle that would overwrite every data row.
					handleDataChanged = false;
					modelOptList.setValueAt(exRight, 0, columnIndex);
					allOpt(exRight);
					handleDataChanged = true;
					gridOptList.getGrid().redraw();
					return;
				}

				// The header itself changed, so its value is copied down to every data row in the
				// exclusion column.
				boolean selected = (Boolean) modelOptList.getValueAt(rowIndex, columnIndex);
				int rowCount = modelOptList.getRowCount();
				for (int i = 1; i < rowCount; i++) {
					modelOptList.setValueAt(selected, i, columnIndex);
				}
				gridOptList.getGrid().redraw();
			}
		}

		@Override
		public void allOpt(boolean allSelect) {
			// With true, adds the option key "-1" to the current meta key's exclusion entry; this
			// is the same key fillOptListData adds when the header is checked. With false, clears
			// the entry's all-operations flag. A missing entry is created first in both cases.
			TableKeyItem tableKeyItem = RightTree.getTableKey(currRightPath);
			String metaKey = tableKeyItem.getMetaKey();
			RoleRightData roleRightData = _rightDataSetEx.getRoleRightData(currRoleID, true);
			OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
			if (allSelect) {
				if (optRightDataSet.exists(metaKey))
					optRightDataSet.getOptRightData(metaKey).addOpt("-1");
				else
					optRightDataSet.addOptRightData(metaKey).addOpt("-1");
			} else {
				if (optRightDataSet.exists(metaKey))
					optRightDataSet.getOptRightData(metaKey).setAllOpt(false);
				else
					optRightDataSet.addOptRightData(metaKey).setAllOpt(false);
			}
		}
	}

	/**
	 * Links the field grid's two exclusion columns between the header and the data rows, and keeps
	 * visible exclusion and editable exclusion from both being set on one row through a data-row
	 * edit.
	 */
	class FieldRightListenerEx extends FieldGridDataListener {

		@Override
		public void fireCellDataChanged(int rowIndex, int columnIndex) {
			if (isDefaultMode() && !enabled)
				return;

			if (!handleDataChanged)
				return;

			// Columns 1 and 4 hold base rights, which stay read-only.
			if (columnIndex == 1 || columnIndex == 4)
				return;

			// 第2,5列需要联动
			if (!(columnIndex == VIS_COLUMN_EX || columnIndex == EDT_COLUMN_EX))
				return;

			if (rowIndex != 0) { 
				// 第1行不联动,其余行
				boolean selected = (Boolean) modelFieldList.getValueAt(rowIndex, columnIndex);
				// An editable exclusion overrides a visible exclusion on the same row. Checking
				// column 5 in row 3 sets column 2 of row 3 to false.
				if (columnIndex == EDT_COLUMN_EX && selected)
					modelFieldList.setValueAt(false, rowIndex, VIS_COLUMN_EX);

				int rowCount = modelFieldList.getRowCount();
				boolean fullSelect = true;
				for (int i = 1; i < rowCount; i++) { 
					// 第1行不联动,其余行都勾选了,第一行也应该勾选
					selected = (Boolean) modelFieldList.getValueAt(i, columnIndex);
					if (selected)
						continue;

					fullSelect = false;
					break;
				}

				// Only the header cell is written with handling off. The recomputed value follows
				// the same all-rows rule as the operation grid.
				handleDataChanged = false;
				modelFieldList.setValueAt(fullSelect, 0, columnIndex);
				handleDataChanged = true;
				gridFieldList.getGrid().redraw();
				return;
			}

			// 第1行切换时,同步其余行
			handleDataChanged = false;
			// Handling stays off for the whole bulk update, so the many row writes in
			// doAllSelectEx do not each recompute the header.
			doAllSelectEx(rowIndex, columnIndex);
			handleDataChanged = true;
		}
	}

	/**
	 * Supplies the exclusion-aware field listener in place of the base one.
	 */
	@Override
	protected FieldGridDataListener createFieldGridDataListener() {
		return new FieldRightListenerEx();
	}

	/**
	 * Supplies the exclusion-aware operation listener in place of the base one.
	 */
	@Override
	protected OptGridDataListener createOptGridDataListener() {
		return new OptRightListenerEx();
	}

	/**
	 * Always throws BKError 12345, so switching the rights direction is not available in the
	 * exclusion editor.
	 */
	@Override
	public void rightModeChange() throws Throwable {
		throw new BKError(12345, "rightModeChange", "排除设置不支持方向设置");
	}

	/**
	 * Always throws the same BKError, so loading rights by path is not reachable in this editor.
	 */
	@Override
	protected void pLoadMetaRightsByPath(TreePath treePath) {
		throw new BKError(12345, "rightModeChange", "排除设置不支持方向设置");
	}

	/**
	 * Base rights are read from rows whose role is one of the SUBROLEIDs listed for rID in
	 * GP_ROLEROLE. Exclusion rights are read straight from the exclusion tables for rID itself.
	 * Both results are then converted into their data sets. Any failure is rethrown through
	 * BKException.dealEx.
	 */
	@Override
	protected void pLoadRightsByRoleID(int rID) {
		try {
			currMetaRight = CRights.loadMetaRight(this.getEnv(), rID, "(META_NR_ROLE in (select SUBROLEID from GP_ROLEROLE where ROLEID=" + rID + "))");
			currDBRights = CRights.loadDBRight(this.getEnv(), rID, "(USERID in (select SUBROLEID from GP_ROLEROLE where ROLEID=" + rID + "))");

			// 加载排除基础权限
			String sql = "select distinct " + "META_KEY, META_TYPE, META_NR_ROLE, 1 as USED  from SCM_METARIGHTSEX where 1=1 and META_NR_ROLE=" + rID;

			// Each exclusion row carries a constant USED value of 1, the same way as the base
			// queries shape their rows.
			exMetaRights = BKMSysBase.SysDBQuery_DBQuery(sql, false, true, 0, this.getEnv());

			sql = "select distinct " + "ITEMID, USERID, RIGHTSVALUE, ITEMKEY, 1 as USED  from SCM_DBRIGHTSEX where 1=1 and USERID=" + rID;

			exDBRights = BKMSysBase.SysDBQuery_DBQuery(sql, false, true, 0, this.getEnv());

			// The base data set is filled first and the exclusion set second. The two sets are
			// independent, so neither conversion reads the other.
			_rightDataSet.toObject(currMetaRight, currDBRights);
			_rightDataSetEx.toObject(exMetaRights, exDBRights);
			_oldRightDataSet = null;
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	protected void pResetDictTree() {
		try {
			RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, false);
			DicRightData dicRightData = null;
			if (roleRightData != null)
				dicRightData = roleRightData.dicRightDataSet.getDicData(currDictKey);

			if (sjsetTree != null)
				sjsetTree.updateDicTreeRight(dicRightData, this.curItemKeyHasNoNeedPrev());

			RoleRightData roleRightDataEx = _rightDataSetEx.getRoleRightData(currRoleID, false);
			dicRightData = null;
			if (roleRightDataEx != null)
				dicRightData = roleRightDataEx.dicRightDataSet.getDicData(currDictKey);

			if (sjsetTree != null)
				((RightDicTreePaneEx) sjsetTree).updateDicTreeRightEx(dicRightData, this.curItemKeyHasNoNeedPrev());

		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	public void checkItem(TreePath treePath) {
		if (treePath == null) {
			return;
		}

		RightTreeNode currNode = (RightTreeNode) treePath.getLastPathComponent();

		RoleRightData roleRightDataEx = _rightDataSetEx.getRoleRightData(currRoleID, true);
		OperationRightDataSet optRightDataEx = roleRightDataEx.optRightDataSet;
		if (currNode.isExclude()) {
			checkOptByItemEx(currNode);
		} else {
			String billKey = getBillKey(treePath);
			if (billKey == null)
				return;
			// Both branches clear the subtree. The existence check only decides whether the
			// bill-key entry must be removed first.
			if (optRightDataEx.exists(billKey)) {
				optRightDataEx.removeOptRightData(billKey);
				cancelOptByItemEx(currNode);
			} else {
				cancelOptByItemEx(currNode);
			}
		}

		try {
			createOptSetList(treePath);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
		this.updateUI();
	}

	@Override
	public boolean hasRightMenuEx(DefaultMutableTreeNode node, String tableKey, String caption) {
		if (currRoleID == -1 || !isDefaultMode()) {
			return true;
		}

		PathStrItem pathItem = getPathStr(node, tableKey, caption);
		RoleRightData roleRightData = _rightDataSetEx.getRoleRightData(currRoleID, false);
		MenuRightData menuRightData = null;
		if (roleRightData != null)
			menuRightData = roleRightData.menuRightDataSet.getMenuRightData(pathItem.subSysCode);

		if (menuRightData == null)
			return false;

		return menuRightData.exists(pathItem.path);
	}

	/**
	 * For a view key, derives the underlying bill key by cutting at the last "VIEW", ignoring
	 * case. For example, "SaleOrderView" gives "SaleOrder", and a billTypeID of 2 turns that into
	 * "SaleOrder|2". It then makes sure an exclusion entry exists for that key and clears its
	 * all-operations flag.
	 */
	private void hasBillOptEx(TableKeyItem tableKeyItem) {
		String metaKey = tableKeyItem.getMetaKey();
		String billKey = metaKey.substring(0, metaKey.toUpperCase().lastIndexOf("VIEW"));
		BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(billKey);
		if (metaTable == null)
			return;

		BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
		if (oTbl == null)
			return;

		// The meta table is looked up before the bill type is appended, so the lookup uses the
		// plain bill key.
		if (!tableKeyItem.billTypeID.isEmpty())
			billKey = billKey + "|" + tableKeyItem.billTypeID;

		RoleRightData roleRightData = _rightDataSetEx.getRoleRightData(currRoleID, true);
		OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
		OperationRightData optRightData = null;
		if (optRightDataSet.exists(billKey))
			optRightData = optRightDataSet.getOptRightData(billKey);
		else
			optRightData = optRightDataSet.addOptRightData(billKey);

		if (optRightData != null)
			optRightData.setAllOpt(false);
	}

	/**
	 * Walks the tree recursively. Nodes with a blank tableKey are only grouping nodes, so the walk
	 * passes through them. For a table node, the exclusion entry for its meta key is removed
	 * before its children are visited. The walk stops below any node whose meta table or linked
	 * table is missing.
	 */
	private void cancelOptByItemEx(RightTreeNode currNode) {

		String tableKey = currNode.tableKey;
		if (StringUtil.isBlankOrNull(tableKey)) {
			for (int i = 0; i < currNode.getChildCount(); i++) {
				RightTreeNode childNode = (RightTreeNode) currNode.getChildAt(i);
				cancelOptByItemEx(childNode);
			}
		} else {
			TableKeyItem tableKeyItem = RightTree.getTableKey(currNode);
			String metaKey = tableKeyItem.getMetaKey();
			BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.tableKey);
			if (metaTable == null)
				return;

			BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
			if (oTbl == null)
				return;

			// 删除操作权限
			RoleRightData roleRightData = _rightDataSetEx.getRoleRightData(currRoleID, true);

			if (roleRightData != null) {
				OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
				if (optRightDataSet.exists(metaKey)) {
					optRightDataSet.removeOptRightData(metaKey);
				}
			}

			for (int i = 0; i < currNode.getChildCount(); i++) {
				RightTreeNode childNode = (RightTreeNode) currNode.getChildAt(i);
				cancelOptByItemEx(childNode);
			}
		}

	}

	/**
	 * Nodes with a blank tableKey are only passed through. A table node gets an exclusion entry
	 * whose all-operations flag follows the node's isExclude state. The recursion does not
	 * continue below a table node.
	 */
	private void checkOptByItemEx(RightTreeNode currNode) {
		String tableKey = currNode.tableKey;
		if (StringUtil.isBlankOrNull(tableKey)) {
			for (int i = 0; i < currNode.getChildCount(); i++) {
				RightTreeNode childNode = (RightTreeNode) currNode.getChildAt(i);
				checkOptByItemEx(childNode);
			}
		} else {
			TableKeyItem tableKeyItem = RightTree.getTableKey(currNode);
			String metaKey = tableKeyItem.getMetaKey();
			BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.tableKey);
			if (metaTable == null)
				return;
			BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
			if (oTbl == null)
				return;

			EBillTableType tblType = metaTable.TableType;
			// Views also get an entry for their underlying bill, through hasBillOptEx.
			if (tblType == EBillTableType.ebttView)
				hasBillOptEx(tableKeyItem);

			RoleRightData roleRightDataEx = _rightDataSetEx.getRoleRightData(currRoleID, true);
			OperationRightDataSet optRightDataSet = roleRightDataEx.optRightDataSet;
			OperationRightData optRightData = null;
			if (optRightDataSet.exists(metaKey))
				optRightData = optRightDataSet.getOptRightData(metaKey);
			else
				optRightData = optRightDataSet.addOptRightData(metaKey);

			if (optRightData != null) {
				if (currNode.isExclude())
					optRightData.setAllOpt(true);
				else
					optRightData.setAllOpt(false);
			}
		}
	}

	@Override
	protected void resetModel() {
		modelOptList.setRowColumnCount(1, 3);
		modelFieldList.setRowColumnCount(1, 7);
		gridFieldList.getGrid().fireResize();
		gridOptList.getGrid().fireResize();
	}

	@Override
	protected void createFldModel() {
		TableKeyItem tableKeyItem = RightTree.getTableKey(currRightPath);
		if (tableKeyItem == null)
			return;
		gridFieldList.reset();
		BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.tableKey);
		if (metaTable == null) {
			gridFieldList.getGrid().fireResize();
			return;
		}
		modelFieldList.setRowColumnCount(1, 7);
		modelFieldList.setFixedRowCount(1);
		modelFieldList.setCellInternalType(0, 0, EControlType.etLABEL);
		modelFieldList.setCellInternalType(0, 1, EControlType.etCHECKBOX);
		modelFieldList.setCellInternalType(0, 2, EControlType.etCHECKBOX);
		modelFieldList.setCellInternalType(0, 3, EControlType.etLABEL);
		modelFieldList.setCellInternalType(0, 4, EControlType.etCHECKBOX);
		modelFieldList.setCellInternalType(0, 5, EControlType.etCHECKBOX);
		modelFieldList.setCellInternalType(0, 6, EControlType.etLABEL);
		modelFieldList.setValueAt("字段", 0, 0);
		modelFieldList.setCaptionAt("(组)可见", 0, 1);
		modelFieldList.setCaptionAt("可见排除", 0, 2);
		modelFieldList.setCaptionAt("(组)可编辑", 0, 4);
		modelFieldList.setCaptionAt("可编辑排除", 0, 5);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void createFldList() throws Throwable {
		// Sorts the linked table's fields and fetches the base entry and the exclusion entry for
		// the meta key. Either entry may be null and is passed on as it is. Any edit still open is
		// ended first, so its value is committed before the rows are rebuilt.
		TableKeyItem tableKeyItem = RightTree.getTableKey(currRightPath);
		if (tableKeyItem == null)
			return;
		BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.tableKey);
		if (metaTable == null)
			return;
		BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
		ArrayList<BillMetaField> colFields = getTableFields(oTbl);

		if (oTbl == null)
			return;

		if (colFields.size() > 0) {

			String metaKey = tableKeyItem.getMetaKey();
			Collections.sort(colFields, fldComparator);
			RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);
			OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
			OperationRightData optRightData = optRightDataSet.getOptRightData(metaKey);

			RoleRightData roleRightDataEx = _rightDataSetEx.getRoleRightData(currRoleID, true);
			OperationRightDataSet optRightDataSetEx = roleRightDataEx.optRightDataSet;
			OperationRightData optRightDataEx = optRightDataSetEx.getOptRightData(metaKey);

			gridFieldList.endEdit(true, false, null);
			addFieldToTable(colFields, modelFieldList, optRightData, optRightDataEx);
		}
	}

	/**
	 * Appends one row per field; label fields and grid label cells get no row. For each field row
	 * it sets the base and exclusion checkboxes, then sets the header tags and hides the key
	 * columns. Change handling is off for the whole fill, so these writes do not run the linking
	 * logic.
	 */
	private void addFieldToTable(ArrayList<BillMetaField> colFields, BillFormTableModel2 model, OperationRightData checker, OperationRightData checkerEx) {
		TableKeyItem tableKeyItem = RightTree.getTableKey(currRightPath);
		String tableMetaKey = tableKeyItem.getMetaKey();

		final Iterator<BillMetaField> iterator = colFields.iterator();
		gridDataListener.setHandleDataChanged(false);
		int rowIndex = 0;
		while (iterator.hasNext()) {
			final BillMetaField fld = iterator.next();
			if (fld.ControlType == EControlType.etGRID) {
				final BillMetaUIGridCell cell = (BillMetaUIGridCell) fld.ControlObj;
				if (cell.CellType == EGridColType.eGCT_LABEL)
					continue;
			} else if (fld.ControlType == EControlType.etLABEL)
				continue;

			rowIndex = model.insertRow(-1, -1, true);
			model.setValueAt(fld.Caption + "(" + fld.getKey() + ")", rowIndex, 0);

			// When the inherited save flag is set, a row gets only its caption and its checkbox
			// cells are left unfilled.
			if (save)
				continue;
			// 权限基础数据加载
			boolean hasVisRight = false;
			boolean hasEdtRight = false;
			// A field counts as visible unless the base entry lists it. If "Price" is in the
			// entry's visible list, hasVisRight is false. A missing entry therefore means every
			// field is visible.
			if (checker == null || checker.existsVisibleField(fld.getKey()) == false)
				hasVisRight = true;

			// Editable follows the same "not listed" rule, but curItemKeyHasNoNeedFieldPrev must
			// also return true.
			boolean noneed = this.curItemKeyHasNoNeedFieldPrev(tableMetaKey, fld.Key, 0);
			if (checker == null || checker.existsEnableField(fld.getKey()) == false)
				if (noneed)
					hasEdtRight = true;

			model.setValueAt(hasVisRight, rowIndex, 1);
			// The field key goes into the hidden columns 3 and 6. fillFieldListData reads column 3
			// back to learn which field a row stands for.
			model.setValueAt(fld.Key, rowIndex, 3);
			model.setValueAt(hasEdtRight, rowIndex, 4);
			model.setValueAt(fld.Key, rowIndex, 6);
			// An exclusion cell can be edited only where the base right is granted, because there
			// is nothing to exclude otherwise.
			model.setCellEditable(rowIndex, VIS_COLUMN_EX, hasVisRight);
			model.setCellEditable(rowIndex, EDT_COLUMN_EX, hasEdtRight);
			
			// 加载排除权限
			boolean hasVisRightEx = false;
			boolean hasEdtRightEx = false;
			// Unlike base rights, an exclusion holds only for fields the exclusion entry lists.
			if (checkerEx != null && checkerEx.existsVisibleField(fld.getKey()) == true)
				hasVisRightEx = true;
			if (checkerEx != null && checkerEx.existsEnableField(fld.getKey()) == true)
				hasEdtRightEx = true;
			model.setValueAt(hasVisRightEx, rowIndex, VIS_COLUMN_EX);
			model.setValueAt(hasEdtRightEx, rowIndex, EDT_COLUMN_EX);
		}
		// Header tags are set for all four checkbox columns, after the data rows exist.
		setAllTag(1, model);
		setAllTag(4, model);
		setAllTag(VIS_COLUMN_EX, model);
		setAllTag(EDT_COLUMN_EX, model);
		model.setColumnVisible(3, false);
		model.setColumnVisible(6, false);
		gridDataListener.setHandleDataChanged(true);
		gridFieldList.getGrid().fireResize();
	}

	@Override
	protected RightTree createRightTree(JBillRightModules modules) {
		return new RightTreeEx(this, _rightDataSet);
	}

	/**
	 * Every dictionary-tree event is ignored; this panel reads the dictionary tree only through
	 * the explicit update calls.
	 */
	private DicTreeEventListener listenerEx = new DicTreeEventListener() {
		@Override
		public void fireDataCommit() {
		};

		@Override
		public void fireTreePathChanged(TreePath treePath) {
		};

		@Override
		public void fireTreePathDoublePressed(TreePath treePath) {
		};

		@Override
		public void fireTreePathPressed(TreePath treePath) {
		};

		@Override
		public void multiValueChanged() {
		};
	};

	/**
	 * Row sets for the exclusion tables. They are filled in pLoadRightsByRoleID, created in
	 * toRowSet when missing, emptied in removeRowSet and stored in saveRowSet.
	 */
	private BKRowSet exMetaRights;
	private BKRowSet exDBRights;


	@Override
	protected RightDicTreePane createDicTree() {
		return new RightDicTreePaneEx(dict, listenerEx);
	}

	/**
	 * Copies the header's state in an exclusion column down to the rows. It proceeds only when the
	 * cell has no unit type or its type enum value is 3. Checking the editable-exclusion header
	 * also clears the visible-exclusion column in every row, header included. Unchecking clears
	 * only the data rows of the toggled column.
	 */
	private void doAllSelectEx(int rowIndex, int columnIndex) {

		IUnitType type = modelFieldList.getCellInternalUnitType(rowIndex, columnIndex);
		if (type != null && type.getTypeEnumValue() != 3) {
			return;
		}

		boolean selected = (Boolean) modelFieldList.getValueAt(rowIndex, columnIndex);
		if (selected) {
			for (int i = 1; i < modelFieldList.getRowCount(); i++)
				modelFieldList.setValueAt(true, i, columnIndex);

			if (columnIndex == EDT_COLUMN_EX) {
				for (int i = 0; i < modelFieldList.getRowCount(); i++)
					modelFieldList.setValueAt(false, i, VIS_COLUMN_EX);
			}

		} else if (!selected) {
			for (int i = 1; i < modelFieldList.getRowCount(); i++) {
				modelFieldList.setValueAt(false, i, columnIndex);
			}
		}

		gridFieldList.getGrid().redraw();
	}

	@Override
	protected void createOptSetList(TreePath treePath) throws Throwable {
		gridOptList.endEdit(true, false, null);
		modelOptList.setRowColumnCount(1, 3);
		modelOptList.setFixedRowCount(1);

		if (treePath == null) {
			return;
		}

		TableKeyItem tableKeyItem = RightTree.getTableKey(treePath);
		if (tableKeyItem == null)
			return;
		BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKeyItem.tableKey);
		if (metaTable == null) {
			gridOptList.getGrid().fireResize();
			return;
		}

		BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
		if (oTbl == null) {
			gridOptList.getGrid().fireResize();
			return;
		}
		int newRow = 1;
		modelOptList.setCaptionAt("操作权限", 0, 1);
		modelOptList.setCaptionAt("操作权限排除", 0, HAS_OPT_COLUMN_EX);
		RightSetConfig rightSetConfig = RightSetConfig.getInstance();
		StrListKeyIgnoreCase<String> keyCheckList = new StrListKeyIgnoreCase<String>();
		optGridDataListener.setHandleDataChanged(false);

		RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, true);
		RoleRightData roleRightDataEx = _rightDataSetEx.getRoleRightData(currRoleID, true);
		if (roleRightData != null) {
			String metaKey = tableKeyItem.getMetaKey();
			OperationRightDataSet optRightDataSet = roleRightData.optRightDataSet;
			OperationRightData optRightData = optRightDataSet.getOptRightData(metaKey);

			OperationRightDataSet optRightDataSetEx = roleRightDataEx.optRightDataSet;
			OperationRightData optRightDataEx = optRightDataSetEx.getOptRightData(metaKey);
			// An all-operations flag on either entry marks every row, without looking up single
			// operation keys.
			boolean allopt = false;
			if (optRightData != null && optRightData.isAllOpt()) {
				allopt = true;
			}
			boolean alloptEx = false;
			if (optRightDataEx != null && optRightDataEx.isAllOpt()) {
				alloptEx = true;
			}
			if ((oTbl != null) && (oTbl.MetaWorkFlow != null))
				for (BillMetaWorkFlowItem oItem : oTbl.MetaWorkFlow.values()) {
					BillMetaUIOpt opt = oTbl.getUIOpt(oItem.OptKey);

					if (opt == null)
						continue;

					if (rightSetConfig.existsOpt(opt.Key))
						continue;

					if (keyCheckList.contains(opt.Key))
						continue;
					keyCheckList.add(opt.Key);

					if (!curItemKeyHasNoNeedOptPrev(metaKey, opt.Key)) {
						continue;
					}
					// 基础权限加载
					boolean hasRight = false;
					if (allopt)
						hasRight = true;
					else
						hasRight = optRightData != null && optRightData.exists(opt.getKey());
					// 排除权限加载
					boolean exRight = false;
					if (alloptEx)
						exRight = true;
					else
						exRight = optRightDataEx != null && optRightDataEx.exists(opt.getKey());

					newRow = modelOptList.insertRow(-1, -1, true);
					modelOptList.setValueAt(opt.Key, newRow, 0);
					modelOptList.setCaptionAt(opt.Caption + "(" + opt.Key + ")", newRow, 1);
					modelOptList.setValueAt(hasRight, newRow, 1);
					modelOptList.setValueAt(exRight, newRow, HAS_OPT_COLUMN_EX);

					// Only these workflow rows tie the exclusion cell's editability to the base
					// right.
					modelOptList.setCellEditable(newRow, HAS_OPT_COLUMN_EX, hasRight);

					// A reservable operation gets a second row whose key ends in "-R". An
					// operation "Audit" yields the rows "Audit" and "Audit-R", each looked up
					// separately in both entries.
					if (opt.CanBeReserve) {
						// 基础权限加载
						if (allopt)
							hasRight = true;
						else
							hasRight = optRightData != null && optRightData.exists(opt.getKey() + "-R");
						// 排除权限加载
						if (alloptEx)
							exRight = true;
						else
							exRight = optRightDataEx != null && optRightDataEx.exists(opt.getKey() + "-R");

						newRow = modelOptList.insertRow(-1, -1, true);
						modelOptList.setValueAt(oItem.OptKey + "-R", newRow, 0);
						modelOptList.setCaptionAt("" + opt.ReserveCaption + "(" + opt.getKey() + "-R" + ")", newRow, 1);
						modelOptList.setValueAt(hasRight, newRow, 1);
						modelOptList.setValueAt(exRight, newRow, HAS_OPT_COLUMN_EX);
					}

				}
			if (oTbl != null) {
				for (String optKey : oTbl.getUIOptKeys()) {

					BillMetaUIOpt opt = oTbl.getUIOpt(optKey);

					if (opt == null)
						continue;

					if (rightSetConfig.existsOpt(opt.Key))
						continue;

					if (keyCheckList.contains(opt.Key))
						continue;
					keyCheckList.add(opt.Key);
					if (!curItemKeyHasNoNeedOptPrev(metaKey, opt.Key))
						continue;
					// 基础权限加载
					boolean hasRight = false;
					if (allopt)
						hasRight = true;
					else

						hasRight = optRightData != null && optRightData.exists(opt.getKey());

					// 排除权限加载
					boolean exRight = false;
					if (alloptEx)
						exRight = true;
					else
						exRight = optRightDataEx != null && optRightDataEx.exists(opt.getKey());

					newRow = modelOptList.insertRow(-1, -1, true);
					modelOptList.setValueAt(opt.getKey(), newRow, 0);
					modelOptList.setCaptionAt(opt.Caption + "(" + opt.getKey() + ")", newRow, 1);
					modelOptList.setValueAt(hasRight, newRow, 1);
					modelOptList.setValueAt(exRight, newRow, HAS_OPT_COLUMN_EX);
				}
			}
		}
		// Header tags are set only after all rows are present and before change handling is
		// switched back on.
		setAllTag(1, modelOptList);
		setAllTag(HAS_OPT_COLUMN_EX, modelOptList);
		optGridDataListener.setHandleDataChanged(true);
		gridOptList.getGrid().fireResize();
	}

	@Override
	public void fillMenuData(int roleID) {
		RoleRightData rightData = _rightDataSet.getRoleRightData(roleID, true);
		rightTree.fillMenuData(rightData);

		RoleRightData rightDataEx = _rightDataSetEx.getRoleRightData(roleID, true);
		((RightTreeEx) rightTree).updateMetaRightEx(rightDataEx);
	}

	@Override
	protected void fillOptListData() throws Throwable {
		if (currRightPath == null)
			return;

		OperationRightDataSet optRightData = this._rightDataSetEx.getRoleRightData(currRoleID, true).optRightDataSet;
		//第三列为自己选中数据
		Object v = modelOptList.getValueAt(0, HAS_OPT_COLUMN_EX);
		if (v == null)
			return;

		boolean allSelected = (Boolean) v;
		String[] tableMetaKeys = getBillKeys(currRightPath);
		for (String tableMetaKey : tableMetaKeys) {
			// The old entry is removed first, so operations unchecked since the last fill do not
			// survive.
			optRightData.removeOptRightData(tableMetaKey);
			//权限组排除时，push-->"-1"排除	
			if (allSelected && hasOptByRoleID(tableMetaKey)) {
				if (optRightData.exists(tableMetaKey))
					optRightData.getOptRightData(tableMetaKey).addOpt("-1");
				else
					optRightData.addOptRightData(tableMetaKey).addOpt("-1");
			} else {
				for (int i = 1; i < modelOptList.getRowCount(); i++) {
					String sOptKey = "" + modelOptList.getValueAt(i, 0);
					boolean selected = (Boolean) modelOptList.getValueAt(i, HAS_OPT_COLUMN_EX);
					if (selected) {
						if (optRightData.exists(tableMetaKey))
							optRightData.getOptRightData(tableMetaKey).addOpt(sOptKey);
						else
							optRightData.addOptRightData(tableMetaKey).addOpt(sOptKey);
					}
				}
			}
		}
	}

	@Override
	protected void fillFieldListData() throws Throwable {
		if (currRightPath == null)
			return;

		TableKeyItem tableKeyItem = RightTree.getTableKey(currRightPath);
		String tableMetaKey = tableKeyItem.getMetaKey();
		OperationRightDataSet optRightDataSetEx = this._rightDataSetEx.getRoleRightData(currRoleID, true).optRightDataSet;
		OperationRightData optRightData = optRightDataSetEx.getOptRightData(tableMetaKey);
		if (optRightData == null) {
			optRightData = optRightDataSetEx.addOptRightData(tableMetaKey);
		}
		optRightData.removeField();

		// add new field
		for (int i = 1; i < modelFieldList.getRowCount(); i++) {
			String key = modelFieldList.getCaptionAt(i, 3);
			boolean selected = (Boolean) modelFieldList.getValueAt(i, VIS_COLUMN_EX);
			if (selected) {
				optRightData.addVisibleField(key);
			}
			selected = (Boolean) modelFieldList.getValueAt(i, EDT_COLUMN_EX);
			if (selected)
				optRightData.addEnableField(key);
		}
	}

	@Override
	public void rightSelectAll(int roleID) {

		RightTreeNode ywqxRoot = rightTree.getYwqxRoot();
		RightTreeNode sjqxRoot = rightTree.getSjqxRoot();
		RightTreeNode kzqxRoot = rightTree.getKzqxRoot();
		try {
			this.rightTree.selectAll(ywqxRoot);
			this.rightTree.selectExtendAll(kzqxRoot);
			// Only the base header cells are checked here; the exclusion headers are left as they
			// are.
			if (this.modelOptList.getRowCount() > 0)
				this.modelOptList.setValueAt(true, 0, 1);
			if (this.modelFieldList.getRowCount() > 0)
				this.modelFieldList.setValueAt(true, 0, 4);

			this.checkOptByItem(ywqxRoot);
			this.checkOptByItemEx(ywqxRoot);
			this.fieldSelectAll(ywqxRoot);
			this.fieldSelectAllEx(ywqxRoot);
			this.dicSelectAll(sjqxRoot);
			this.dicSelectAllEx(sjqxRoot);

			// 字典权限显示
			RoleRightData roleRightData = _rightDataSet.getRoleRightData(currRoleID, false);
			DicRightData dicRightData = null;
			if (this.currDictKey != null) {
				if (roleRightData != null)
					dicRightData = roleRightData.dicRightDataSet.getDicData(currDictKey);

				if (sjsetTree != null)
					sjsetTree.updateDicTreeRight(dicRightData, true);
			}

			// 字典排除权限显示
			RoleRightData roleRightDataEx = _rightDataSetEx.getRoleRightData(currRoleID, false);
			dicRightData = null;
			if (this.currDictKey != null) {
				if (roleRightDataEx != null)
					dicRightData = roleRightDataEx.dicRightDataSet.getDicData(currDictKey);

				if (sjsetTree != null)
					((RightDicTreePaneEx) sjsetTree).updateDicTreeRightEx(dicRightData, true);
			}
		} catch (Throwable e1) {
			DebugUtil.error(e1);
		}
	}
	
	/**
	 * Empties the field-exclusion lists of every table node reached through grouping nodes,
	 * creating entries where they are missing. The recursion does not continue below a table node.
	 */
	private void fieldSelectAllEx(RightTreeNode currNode) {
		String tableKey = currNode.tableKey;
		if (StringUtil.isBlankOrNull(tableKey)) {
			for (int i = 0; i < currNode.getChildCount(); i++) {
				RightTreeNode childNode = (RightTreeNode) currNode.getChildAt(i);
				fieldSelectAllEx(childNode);
			}
		} else {
			TableKeyItem tableKeyItem = RightTree.getTableKey(currNode);
			String metaKey = tableKeyItem.getMetaKey();
			RoleRightData roleRightDataEx = _rightDataSetEx.getRoleRightData(currRoleID, true);
			OperationRightDataSet optRightDataSet = roleRightDataEx.optRightDataSet;
			OperationRightData optRightData = null;
			if (!optRightDataSet.exists(metaKey))
				optRightData = optRightDataSet.addOptRightData(metaKey);
			else
				optRightData = optRightDataSet.getOptRightData(metaKey);

			optRightData.removeField();
		}
	}

	/**
	 * For each table node reached through grouping nodes, the node's tableKey is used as the
	 * dictionary key. That exclusion dictionary entry is set to all-rights and created if missing.
	 */
	private void dicSelectAllEx(RightTreeNode currNode) {
		String tableKey = currNode.tableKey;
		if (StringUtil.isBlankOrNull(tableKey)) {
			for (int i = 0; i < currNode.getChildCount(); i++) {
				RightTreeNode childNode = (RightTreeNode) currNode.getChildAt(i);
				dicSelectAllEx(childNode);
			}
		} else {
			RoleRightData rightData = _rightDataSetEx.getRoleRightData(currRoleID, true);
			DicRightData dicData = rightData.dicRightDataSet.getDicData(tableKey);
			if (dicData == null) {
				dicData = rightData.dicRightDataSet.addDicData(tableKey);
				dicData.setAllRight(true);
			} else {
				dicData.setAllRight(true);
			}
		}
	}

	@Override
	protected void removeRowSet() {
		// After the base cleanup, every row of both exclusion row sets is deleted by walking from
		// first to after-last, and the batch is then sent. Exceptions are printed, not rethrown.
		try {
			super.removeRowSet();
			// 删除RowSet
			if (exMetaRights != null) {
				exMetaRights.bkFirst();
				while (!exMetaRights.bkIsAfterLast()) {
					exMetaRights.bkDeleteRow();
					exMetaRights.bkNext();
				}
				exMetaRights.bkUpdateBatch();
			}

			if (exDBRights != null) {
				exDBRights.bkFirst();
				while (!exDBRights.bkIsAfterLast()) {
					exDBRights.bkDeleteRow();
					exDBRights.bkNext();
				}
				exDBRights.bkUpdateBatch();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void updateDictData(String tableKey) {
		RoleRightData rightData = _rightDataSet.getRoleRightData(currRoleID, true);
		if (rightData != null) {
			DicRightData dicData = rightData.dicRightDataSet.getDicData(tableKey);
			if (dicData == null)
				dicData = rightData.dicRightDataSet.addDicData(tableKey);
			if (sjsetTree != null)
				sjsetTree.fillDicRightData(dicData);
		}

		// 字典排除权限转换
		RoleRightData rightDataEx = _rightDataSetEx.getRoleRightData(currRoleID, true);
		if (rightDataEx != null) {
			DicRightData dicDataEx = rightDataEx.dicRightDataSet.getDicData(tableKey);
			if (dicDataEx == null) {
				dicDataEx = rightDataEx.dicRightDataSet.addDicData(tableKey);
			}
			if (sjsetTree != null)
				((RightDicTreePaneEx) sjsetTree).fillDicRightDataEx(dicDataEx);
		}
	}

	@Override
	protected void toRowSet() throws Throwable {
		if (currMetaRight != null && currDBRights != null) {
			if (exMetaRights == null) {
				exMetaRights = new BKRowSet();
				exMetaRights.setMetaData((RowSetMetaData) currMetaRight.getMetaData());
			}

			if (exDBRights == null) {
				exDBRights = new BKRowSet();
				exDBRights.setMetaData((RowSetMetaData) currDBRights.getMetaData());
			}
			exDBRights.setFilter("RightsValue=0");// 设置0才保存

			// The exclusion data set is written into the row sets after the filter is applied.
			_rightDataSetEx.toRowSet(exMetaRights, exDBRights);
		}
	}

	@Override
	protected void saveRowSet(int roleID) throws Throwable {
		if (roleID > 0 && exMetaRights != null && exDBRights != null) {
			CRights.saveRoleRightsEx(roleID, exMetaRights, exDBRights, this.getEnv());
		}
	}

	@Override
	public void setEnabled(boolean _enabled) {
		rightTree.setEnabled(_enabled);
		if (sjsetTree != null)
			sjsetTree.setEnabled(_enabled, this.curItemKeyHasNoNeedPrev());

		modelFieldList.setEditable(_enabled);
		modelOptList.setEditable(_enabled);

		modelFieldList.setColumnEnabled(1, false);
		modelFieldList.setColumnEnabled(4, false);
		modelOptList.setColumnEnabled(1, false);
		enabled = _enabled;
	}
}
