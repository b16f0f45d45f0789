/*
 * Dialog that links a bill form to a deployed workflow, in add or edit mode. The left grid lists
 * bill tables from the bill metadata, and can also list multi-style forms and dictionaries; it
 * leaves out any table the workflow cache already has meta for. The right grid lists the workflows
 * deployed for billKey. When a grid's select cell changes, onGridCellChanged copies that row's key
 * into billField or flowField. The search buttons jump to the next row whose first column contains
 * the typed text, and confirm will not proceed while either key is empty.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.common.WorkflowState;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * 编辑表单与流程关系的对话框
 */
public final class BillFlowRelationDialog extends AbstractOkCancelDialog {

	/**
	 * These hold the chosen bill key, workflow key and start name; confirm checks only the first
	 * two for emptiness.
	 */
	public JTextField billField;
	public JTextField flowField;
	public JTextField flowNameField;
	/**
	 * The bill grid is built in initComponents and the flow grid in loadWorkflows. Both use select
	 * mode 1 and a fixed header row 0.
	 */
	private BillFormGrid2 billGrid = null;
	private BillFormGrid2 flowGrid = null;
	private JCheckBox multiFormCheckBox = null;
	private JCheckBox dictCheckBox = null;
	private JButton billSearchButton = null;
	private JButton flowSearchButton = null;

	// 编辑记录时设为true
	private boolean editing = false;

	/**
	 * This key is passed to WorkFlowAction.queryDeployWorkflow to choose which deployed workflows
	 * fill the flow grid.
	 */
	private String billKey;

	/**
	 * 新增模式
	 */
	public BillFlowRelationDialog(String billKey) {
		super("新增单据流程关联");
		this.billKey = billKey;
		this.initComponents();
	}

	/**
	 * 编辑模式
	 */
	public BillFlowRelationDialog(String relatedBillKey, String workflowKey, String flowTitle, String billKey) {
		super("编辑单据流程关联");
		this.billKey = billKey;
		this.initComponents();
		// This is set only after initComponents has run. The bill side is then locked here:
		// billField is read-only and both filter boxes and the bill grid are disabled, so only the
		// workflow and the start name can still change.
		this.editing = true;
		this.billField.setText(relatedBillKey);
		this.flowField.setText(workflowKey);
		this.flowNameField.setText(flowTitle);
		this.billField.setEditable(false);
		this.multiFormCheckBox.setEnabled(false);
		this.dictCheckBox.setEnabled(false);
		this.billGrid.setEnabled(false);
	}

	private void initComponents() {
		// The layout has twelve column specs and eleven row specs. CellConstraints below take a
		// 1-based column, row, width and height, so the bill grid at (2,6,3,1) spans columns 2 to
		// 4 in row 6, the row that grows vertically.
		this.setLayout(new FormLayout(
				"20px:grow,80px,260px,20px,20px,80px,90px,80px,10px,60px,20px,20px:grow",
				"20px,20px,6px,20px,6px,fill:10px:grow,6px,20px,6px,20px,20px"));

		billField = new JTextField();
		billField.setEnabled(!editing);
		flowField = new JTextField();
		flowNameField = new JTextField();
		// Both check boxes must exist before loadBillTables reads their state further down.
		multiFormCheckBox = new JCheckBox("显示多样式表单");
		multiFormCheckBox.setBackground(null);
		dictCheckBox = new JCheckBox("显示字典");
		dictCheckBox.setBackground(null);

		billSearchButton = new JButton(DesignerImageBroker.loadImage("search", true));
		flowSearchButton = new JButton(DesignerImageBroker.loadImage("search", true));
		billSearchButton.addActionListener(this);
		billSearchButton.setEnabled(!editing);
		flowSearchButton.addActionListener(this);

		BillUnitDblClickAdapter billAdapter = new BillUnitDblClickAdapter(this);
		// The grid is built around billAdapter, which holds this dialog. Its model then gets three
		// columns: key, caption, and a select button in column 2.
		ControlGrid2 controlGrid = new NAControlGrid2(null, null, billAdapter, null);
		BillFormTableModel2 model = controlGrid.getGrid().getModel();
		this.billGrid = controlGrid.getGrid();
		this.billGrid.setSelectMode(1);

		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
		model.insertColumn(-1, colInfo);
		model.insertColumn(-1, colInfo);

		colInfo.columnType = EControlType.etBUTTON;
		model.insertColumn(-1, colInfo);

		// Row 0 is a fixed header with label cells and data rows start at row 1; loadBillTables
		// relies on this when it trims the grid with setRowCount(1).
		model.insertRow(-1, true);
		model.setFixedRowCount(1);
		model.setCellInternalType(0, 0, EControlType.etLABEL);
		model.setCellInternalType(0, 1, EControlType.etLABEL);
		model.setCellInternalType(0, 2, EControlType.etLABEL);

		model.setValueAt(App.t("表单标识"), 0, 0);
		model.setValueAt(App.t("表单名称"), 0, 1);
		model.setValueAt(App.t("选择"), 0, 2);

		// The key and caption columns are disabled, which leaves the button column as the only
		// enabled one.
		model.setColumnEnabled(0, false);
		model.setColumnEnabled(1, false);

		this.loadBillTables();
		// loadWorkflows also creates flowGrid, so it must run before flowGrid is added to the
		// layout below.
		this.loadWorkflows();

		this.multiFormCheckBox.addActionListener(this);
		this.dictCheckBox.addActionListener(this);

		//控件布局
		this.add(new JLabel("关联表单"), new CellConstraints(2, 2, 1, 1));
		this.add(this.billField, new CellConstraints(3, 2, 1, 1));
		this.add(this.billSearchButton, new CellConstraints(4, 2, 1, 1));
		this.add(new JLabel("关联流程"), new CellConstraints(6, 2, 1, 1));
		this.add(this.flowField, new CellConstraints(7, 2, 4, 1));
		this.add(this.flowSearchButton, new CellConstraints(11, 2, 1, 1));
		this.add(new JLabel("流程启动名称"), new CellConstraints(2, 4, 1, 1));
		this.add(this.flowNameField, new CellConstraints(3, 4, 2, 1));
		this.add(this.billGrid.toHostComponent(), new CellConstraints(2, 6, 3, 1));
		this.add(this.flowGrid.toHostComponent(), new CellConstraints(6, 6, 6, 1));
		this.add(this.dictCheckBox, new CellConstraints(2, 8, 1, 1));
		this.add(this.multiFormCheckBox, new CellConstraints(3, 8, 1, 1));
		this.add(this.okButton, new CellConstraints(8, 10, 1, 1));
		this.add(this.cancelButton, new CellConstraints(10, 10, 2, 1));
	}

	/**
	 * Rebuilds the bill grid from scratch. It trims the grid to the header row and appends the
	 * bill tables. It then appends the multi-style forms if that box is ticked and the
	 * dictionaries if that box is ticked, sorting each group by key with case ignored. It runs at
	 * startup and again whenever either box is toggled.
	 */
	private void loadBillTables() {
		BillFormTableModel2 model = this.billGrid.getModel();
		model.setRowCount(1);
		BillMetaData metaData = BillUIHelp.getBillMetaData();
		// With neither box ticked, every row is a bill, so no prefix is shown. Otherwise bill rows
		// get a [单据] prefix, so that key SO shows as [单据]SO.
		boolean excludeBill = this.multiFormCheckBox.isSelected() == false && this.dictCheckBox.isSelected() == false;
		ArrayList<String> tableKeys = new ArrayList<String>();
		for (BillMetaTable table : metaData.MetaTables.values()) {
			if (table.TableType == EBillTableType.ebttBill) {
				tableKeys.add(table.Key);
			}
		}
		WorkflowUtil2.sortIgnoreCase(tableKeys);
		for (String tableKey : tableKeys) {
			this.addBillRow(model, tableKey, excludeBill ? "" : "[单据]");
		}
		if (this.multiFormCheckBox.isSelected()) {
			tableKeys.clear();
			for (BillMetaTable table : metaData.MetaTables.values()) {
				if (table.TableType == EBillTableType.ebttMultiBill) {
					tableKeys.add(table.Key);
				}
			}
			WorkflowUtil2.sortIgnoreCase(tableKeys);
			for (String tableKey : tableKeys) {
				this.addBillRow(model, tableKey, "[多样式表单]");
			}
		}
		if (this.dictCheckBox.isSelected()) {
			tableKeys.clear();
			for (BillMetaTable table : metaData.MetaTables.values()) {
				if (table.TableType == EBillTableType.ebttDictionary) {
					tableKeys.add(table.Key);
				}
			}
			WorkflowUtil2.sortIgnoreCase(tableKeys);
			for (String tableKey : tableKeys) {
				this.addBillRow(model, tableKey, "[字典]");
			}
		}
		this.billGrid.autoFitColumnWidth();
		// The select column gets a fixed width after auto-fit has sized the other columns.
		model.setColumnWidth(2, 50);
	}

	/**
	 * Appends one row unless the workflow cache already has meta for the key. The raw key goes
	 * into the extended data of column 0, so onGridCellChanged copies it without the display
	 * prefix. Column 1 shows the table caption from the bill metadata.
	 */
	private static void addBillRow(BillFormTableModel2 model, String tableKey, String prefix) {
		WorkflowCache workflowCache = WorkflowCache.getDefaultInstance();

		// 单据已被关联，则不再允许选中
		if (workflowCache.getMeta(tableKey) != null) {
			return;
		}

		BillMetaData metaData = BillUIHelp.getBillMetaData();
		int row = model.insertRow(-1, true);
		model.setExtendedData(tableKey, row, 0);
		model.setValueAt(prefix + tableKey, row, 0);
		model.setValueAt(metaData.MetaTables.Item(tableKey).Caption, row, 1);
		model.setValueAt("选择", row, 2);
	}

	/**
	 * Column 2 is treated as the bill grid's select column and column 3 as the flow grid's, since
	 * the bill grid has three columns and the flow grid four. In edit mode a bill selection is
	 * ignored, which keeps the bill key fixed.
	 */
	protected final void onGridCellChanged(int row, int column) {
		if (column == 2) {
			if (this.editing == false) {
				this.billField.setText(this.billGrid.getExtendedData(row, 0).toString());
			}
		} else if (column == 3) {
			this.flowField.setText(this.flowGrid.getCellValue(row, 0).toString());
		}
	}

	/**
	 * Builds the flow grid and fills it with four columns: key, name with version, state caption,
	 * and a select button in column 3.
	 */
	private void loadWorkflows() {
		BillUnitClickAdapter clickAdapter = new BillUnitClickAdapter(this);
		ControlGrid2 controlGrid = new NAControlGrid2(null, null, clickAdapter, null);
		BillFormTableModel2 model = controlGrid.getGrid().getModel();
		this.flowGrid = controlGrid.getGrid();
		this.flowGrid.setSelectMode(1);

		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
		model.insertColumn(-1, colInfo);
		model.insertColumn(-1, colInfo);
		model.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etBUTTON;
		model.insertColumn(-1, colInfo);

		model.insertRow(-1, true);
		model.setFixedRowCount(1);
		model.setCellInternalType(0, 0, EControlType.etLABEL);
		model.setCellInternalType(0, 1, EControlType.etLABEL);
		model.setCellInternalType(0, 2, EControlType.etLABEL);

		model.setValueAt(App.t("标识"), 0, 0);
		model.setValueAt(App.t("名称"), 0, 1);
		model.setValueAt(App.t("状态"), 0, 2);
		model.setValueAt(App.t("选择"), 0, 3);

		model.setColumnEnabled(0, false);
		model.setColumnEnabled(1, false);
		model.setColumnEnabled(2, false);
		this.flowGrid.autoFitColumnWidth();
		// After auto-fit the first three columns get minimum widths of 100, 100 and 40, so a key
		// column auto-fitted to 70 becomes 100. The select column is fixed at 50.
		model.setColumnWidth(0, Math.max(100, model.getColumnWidth(0)));
		model.setColumnWidth(1, Math.max(100, model.getColumnWidth(1)));
		model.setColumnWidth(2, Math.max(40, model.getColumnWidth(2)));
		model.setColumnWidth(3, 50);

		// 加载表单部署后的流程列表
		BKRowSet mRowSet = WorkFlowAction.queryDeployWorkflow(this.billKey);
		try {
			if (mRowSet != null && mRowSet.bkSize() > 0) {
				mRowSet.bkFirst();
				while (!mRowSet.bkIsAfterLast()) {
					int row = model.insertRow(-1, true);
					model.setValueAt(mRowSet.bkGetString("WorkflowKey"), row, 0);
					// Name and version are shown together; name Leave with VersionID 3 becomes
					// Leave(版本3).
					model.setValueAt(mRowSet.bkGetString("WorkFlowName") + "(版本" + mRowSet.bkGetInt("VersionID") + ")", row, 1);
					model.setValueAt(WorkflowState.getStateCaption(mRowSet.bkGetInt("WorkflowState")), row, 2);
					model.setValueAt("选择", row, 3);
					mRowSet.bkNext();
				}
				mRowSet.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// On a read failure, any rows already added are dropped and only the header is kept.
			model.setRowCount(1);
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Events go to the superclass first; the branches below handle only this dialog's own
		// sources.
		super.actionPerformed(e);

		// Toggling either filter box rebuilds the bill list with the groups now selected.
		if (e.getSource() == this.multiFormCheckBox || e.getSource() == this.dictCheckBox) {
			this.loadBillTables();
		} else if (e.getSource() == this.billSearchButton) {
			// In edit mode the bill search does nothing, matching the locked bill side.
			if (this.editing == true) {
				return;
			}
			String searchText = this.billField.getText();
			if (searchText == null || searchText.length() == 0) {
				return;
			}
			int i, searchIndex;
			String text;
			// 先向下查找，再向上查找
			BillFormTableModel2 model = this.billGrid.getModel();
			// The search starts after the selected row, and if the last row is selected it starts
			// again at row 0. Matching is by substring on column 0, which for bills includes any
			// display prefix.
			searchIndex = this.billGrid.getSelectedRow();
			if (searchIndex == this.billGrid.getRowCount() - 1) {
				searchIndex = -1;
			}
			for (i = searchIndex + 1; i < this.billGrid.getRowCount(); i++) {
				text = (String) model.getValueAt(i, 0);
				if (text.contains(searchText)) {
					this.billGrid.setSelectedRow(i, true, true);
					return;
				}
			}
			// The second pass covers the rows before the selection only when the selected index is
			// above 1. With row 5 selected and no match below it, rows 0 to 4 are checked.
			if (searchIndex > 1) {
				for (i = 0; i < searchIndex; i++) {
					text = (String) model.getValueAt(i, 0);
					if (text.contains(searchText)) {
						this.billGrid.setSelectedRow(i, true, true);
						return;
					}
				}
			}
		} else if (e.getSource() == this.flowSearchButton) {
			String searchText = this.flowField.getText();
			if (searchText == null || searchText.length() == 0) {
				return;
			}
			int i, searchIndex;
			String text;
			// 先向下查找，再向上查找
			BillFormTableModel2 model = this.flowGrid.getModel();
			// This is the same two-pass search as for bills, matching on the workflow key column.
			searchIndex = this.flowGrid.getSelectedRow();
			if (searchIndex == this.flowGrid.getRowCount() - 1) {
				searchIndex = -1;
			}
			for (i = searchIndex + 1; i < this.flowGrid.getRowCount(); i++) {
				text = (String) model.getValueAt(i, 0);
				if (text.contains(searchText)) {
					this.flowGrid.setSelectedRow(i, true, true);
					return;
				}
			}
			if (searchIndex > 1) {
				for (i = 0; i < searchIndex; i++) {
					text = (String) model.getValueAt(i, 0);
					if (text.contains(searchText)) {
						this.flowGrid.setSelectedRow(i, true, true);
						return;
					}
				}
			}
		}
	}

	@Override
	public final void confirm() {
		// Both keys must be non-empty. A failed check shows a message and returns without calling
		// the superclass confirm.
		if (this.billField.getText() == null || this.billField.getText().length() == 0) {
			JOptionPane.showMessageDialog(this, "单据不能为空！");
			return;
		}
		if (this.flowField.getText() == null || this.flowField.getText().length() == 0) {
			JOptionPane.showMessageDialog(this, "流程不能为空！");
			return;
		}

		super.confirm();
	}

	@Override
	public final int getDialogWidth() {
		// The dialog has a fixed size of 800 by 600.
		return 800;
	}

	@Override
	public final int getDialogHeight() {
		return 600;
	}
}
