/*
 * Modal dialog for bulk-importing workflows. The user picks a path, the workflows and bill
 * mappings read from it are listed in two checkbox grids, and the checked ones are imported. The
 * static methods browsePath, importWorkFlows and closeDialog take the dialog as an argument and
 * work on its package-private fields. browsePath fills workFlows and three parallel bill lists.
 * importWorkFlows reads list item i from grid row i + 1, because row 0 of each grid is a fixed
 * header.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * 
 * @description 流程批量导入或部署窗口
 */
public final class WorkFlowImportDialog extends JCentererDialog {

	JCheckBox deployAfterImport = null;
	/**
	 * This is static, so every instance shares it, and it is passed to the file chooser as the
	 * starting location.
	 */
	static String lastPath = "";
	List workFlows = null;
	/**
	 * billKeys, billCaptions and billFormKeys are parallel: item i of each describes the same bill
	 * mapping.
	 */
	List billKeys = null;
	List billCaptions = null;
	List billFormKeys = null;
	private JLabel pathLabel = null;
	JTextField pathField = null;
	private JButton browseButton = null;
	BillFormGrid2 workFlowGrid = null;
	BillFormGrid2 billMapGrid = null;

	public WorkFlowImportDialog(Frame owner) {
		super(owner, "流程批量导入", true);
		// Columns and rows 1 and 6 are 4px margins. Column 4 and row 4 grow, so the path field and
		// the tabs take any extra space.
		this.setLayout(new FormLayout("fill:4px:none,fill:pref:none,fill:4px:none,fill:0px:grow,fill:pref:none,fill:4px:none", "fill:4px:none,fill:pref:none,fill:4px:none,fill:0px:grow,fill:pref:none,fill:4px:none"));

		this.pathLabel = new JLabel("请选择路径");
		this.pathField = new JTextField();
		this.browseButton = new JButton("...");

		JTabbedPane jt = new JTabbedPane();

		this.add(pathLabel, new CellConstraints(2, 2, 1, 1));
		this.add(pathField, new CellConstraints(4, 2, 1, 1));
		this.add(browseButton, new CellConstraints(5, 2, 1, 1));
		this.add(jt, new CellConstraints(2, 4, 4, 1));

		this.initWorkFlowGrid();
		this.initBillMapGrid();

		jt.add("流程列表", workFlowGrid.toHostComponent());
		jt.add("流程单据关联列表", billMapGrid.toHostComponent());

		this.setSize(500, 400);

		browseButton.addActionListener(new WorkFlowImportBrowseListener(this));

		JPanel dialogBntPnl = new JPanel();
		dialogBntPnl.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none", "fill:4px:none,fill:pref:none,fill:4px:none"));
		deployAfterImport = new JCheckBox("导入后部署");
		JButton impToDBBnt = new JButton("导入");
		// This button is labelled 取消 and wired to the cancel listener, despite its variable name.
		JButton impToMemoryBnt = new JButton("取消");

		this.add(dialogBntPnl, new CellConstraints(2, 5, 4, 1));

		dialogBntPnl.add(deployAfterImport, new CellConstraints(1, 2, 1, 1));
		dialogBntPnl.add(impToDBBnt, new CellConstraints(2, 2, 1, 1));
		dialogBntPnl.add(impToMemoryBnt, new CellConstraints(4, 2, 1, 1));

		impToDBBnt.addActionListener(new WorkFlowImportConfirmListener(this));
		impToMemoryBnt.addActionListener(new WorkFlowImportCancelListener(this));
	}

	private void initWorkFlowGrid() {
		ControlGrid2 grid2 = (new NAControlGrid2(null, null, null, null));
		BillFormTableModel2 tablemodel = grid2.getGrid().getModel();

		// The single row inserted first becomes the fixed header. The first column is a checkbox
		// column, followed by label columns that reuse one BillFormColInfo object.
		tablemodel.insertRow(-1, true);
		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		BillFormColInfo colInfo1 = new BillFormColInfo("", "", EControlType.etCHECKBOX, null, null);
		tablemodel.insertColumn(-1, colInfo1);
		tablemodel.insertColumn(-1, colInfo);
		tablemodel.insertColumn(-1, colInfo);
		tablemodel.setFixedRowCount(1);

		this.workFlowGrid = grid2.getGrid();
		for (int col = 0; col < tablemodel.getColumnCount(); col++) {
			// Header cells without a type get the empty label type, and every header cell is
			// disabled so it cannot be edited.
			IUnitType unitType = this.workFlowGrid.getCellInternalType(0, col);
			if (unitType == null) {
				this.workFlowGrid.setCellType(0, col, tablemodel.getEmptyLabelType());
			}
			this.workFlowGrid.setCellEnabled(0, col, false);
		}
		tablemodel.setValueAt("选择", 0, 0);
		tablemodel.setValueAt("标识", 0, 1);
		tablemodel.setValueAt("名称", 0, 2);

		workFlowGrid.setColumnWidth(0, 50, false);
		workFlowGrid.setColumnWidth(1, 150, false);
		workFlowGrid.setColumnWidth(2, 150, false);
	}

	private void initBillMapGrid() {
		ControlGrid2 grid2 = (new NAControlGrid2(null, null, null, null));
		BillFormTableModel2 tablemodel = grid2.getGrid().getModel();

		// Built the same way as the workflow grid, with one more label column for the start name.
		tablemodel.insertRow(-1, true);
		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		BillFormColInfo colInfo1 = new BillFormColInfo("", "", EControlType.etCHECKBOX, null, null);
		tablemodel.insertColumn(-1, colInfo1);
		tablemodel.insertColumn(-1, colInfo);
		tablemodel.insertColumn(-1, colInfo);
		tablemodel.insertColumn(-1, colInfo);
		tablemodel.setFixedRowCount(1);

		this.billMapGrid = grid2.getGrid();
		for (int col = 0; col < tablemodel.getColumnCount(); col++) {
			IUnitType unitType = this.billMapGrid.getCellInternalType(0, col);
			if (unitType == null) {
				this.billMapGrid.setCellType(0, col, tablemodel.getEmptyLabelType());
			}
			this.billMapGrid.setCellEnabled(0, col, false);
		}
		tablemodel.setValueAt("选择", 0, 0);
		tablemodel.setValueAt("标识", 0, 1);
		tablemodel.setValueAt("名称", 0, 2);
		tablemodel.setValueAt("启动名称", 0, 3);

		billMapGrid.setColumnWidth(0, 50, false);
		billMapGrid.setColumnWidth(1, 150, false);
		billMapGrid.setColumnWidth(2, 150, false);
		billMapGrid.setColumnWidth(3, 150, false);
	}

	/**
	 * 选择路径并读取其中的流程及流程单据关联
	 */
	static void browsePath(WorkFlowImportDialog dialog) {
		String path = WorkFlowFileUtil.chooseFile(dialog, true, lastPath);
		// A null or empty path leaves the grids and lists as they were.
		if (path != null && !path.isEmpty()) {
			dialog.pathField.setText(path);
			dialog.workFlows = WorkFlowFileUtil.loadWorkFlows(path);
			// Cutting back to one row keeps the header and drops any earlier listing, so browsing
			// again replaces it.
			dialog.workFlowGrid.setRowCount(1);
			BillFormTableModel2 tablemodel = dialog.workFlowGrid.getModel();
			int size = dialog.workFlows.size();
			for (int i = 0; i < size; i++) {
				WorkFlow workFlow = (WorkFlow) dialog.workFlows.get(i);
				int row = tablemodel.insertRow(-1, true);
				// Every loaded workflow starts checked.
				tablemodel.setValueAt(true, row, 0);
				tablemodel.setValueAt(workFlow.getKey(), row, 1);
				tablemodel.setValueAt(workFlow.getCaption(), row, 2);
			}
			dialog.workFlowGrid.fireResize();

			dialog.billKeys = new ArrayList();
			dialog.billCaptions = new ArrayList();
			dialog.billFormKeys = new ArrayList();
			// The three lists are filled in place and must stay the same length for the grid loop
			// below.
			WorkFlowFileUtil.readWorkFlowMappings(path, dialog.billKeys, dialog.billCaptions, dialog.billFormKeys);
			BillFormTableModel2 billModel = dialog.billMapGrid.getModel();
			billModel.setRowCount(1);
			int billCount = dialog.billKeys.size();
			for (int i = 0; i < billCount; i++) {
				int row = billModel.insertRow(-1, true);
				billModel.setValueAt(true, row, 0);
				billModel.setValueAt(dialog.billKeys.get(i), row, 1);
				billModel.setValueAt(dialog.billCaptions.get(i), row, 2);
				billModel.setValueAt(dialog.billFormKeys.get(i), row, 3);
			}
			dialog.billMapGrid.fireResize();
		}
	}

	/**
	 * 导入选中的流程及流程单据关联，按需部署
	 */
	static void importWorkFlows(WorkFlowImportDialog dialog) {
		// Nothing happens until a browse has loaded workflows, and the dialog stays open. billKeys
		// is assigned in the same browsePath branch as workFlows.
		if (dialog.workFlows != null) {
			int size = dialog.workFlows.size();
			BillFormTableModel2 tablemodel = dialog.workFlowGrid.getModel();
			boolean deploy = dialog.deployAfterImport.isSelected();
			for (int i = 0; i < size; i++) {
				WorkFlow workFlow = (WorkFlow) dialog.workFlows.get(i);
				// Grid row i + 1 matches list item i because row 0 is the header.
				if (VariantConvertor.toBool(tablemodel.getValueAt(i + 1, 0))) {
					String key = workFlow.getKey();
					WorkFlowInfo info = WorkFlowManager.getInstance().getWorkFlowInfo(key);
					// 已存在的流程版本号加1
					int version = 1;
					if (info != null) {
						WorkFlowVersionInfo versionInfo = info.getVersionInfo();
						version = versionInfo.version + 1;
					}
					// Each imported workflow gets a fresh id, which is used both for saving and
					// for deploying.
					int id = WorkFlowAction.applyNewBPMID(App.getEnv(null));
					workFlow.setVersion(version);
					workFlow.setId(id);
					WorkFlowAction.saveWorkFlow(App.getEnv(null), workFlow);
					DesignerUtil.getResourceTreeMgr().addWorkFlow(workFlow.getKey());
					DesignerUtil.getResourceTreeMgr().reloadWorkFlowRootNode();
					// The reload runs after each save and before that workflow's optional deploy.
					WorkFlowManager.getInstance().reload();
					if (deploy) {
						WorkFlowManager.getInstance().deploy(id, workFlow.getKey());
					}
				}
			}
			BillFormTableModel2 billModel = dialog.billMapGrid.getModel();
			int billCount = dialog.billKeys.size();
			for (int i = 0; i < billCount; i++) {
				if (VariantConvertor.toBool(billModel.getValueAt(i + 1, 0))) {
					WorkFlowAction.addNewBillMap((String) dialog.billKeys.get(i), (String) dialog.billCaptions.get(i),
							(String) dialog.billFormKeys.get(i), "");
				}
			}
			// Bill maps are reloaded once, after all checked mappings are added, and only this
			// path disposes the dialog after an import.
			WorkFlowManager.getInstance().reloadBillMaps();
			dialog.dispose();
		}
	}

	static void closeDialog(WorkFlowImportDialog dialog) {
		// Closes the dialog without importing anything.
		dialog.dispose();
	}
}
