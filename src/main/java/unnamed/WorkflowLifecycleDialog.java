/*
 * Modal dialog that shows every deployed version of one workflow and lets the user pick one
 * lifecycle change for the current version. The constructor builds a 7-column grid with a fixed
 * header row, loads the versions from the workflow service, and enables only the checkbox that
 * fits the current version's state. Ticking a checkbox shows its description and marks the target
 * state column of the current row in red. OK turns the first ticked box into a result code, which
 * the caller reads with getResult after the dialog closes.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * 流程生命周期管理对话框。
 */
public final class WorkflowLifecycleDialog extends JDialog implements ActionListener {
	/**
	 * Identifies which version row is marked as current; rows whose WorkFlowID matches get the
	 * "(当前)" suffix.
	 */
	private int workflowId = -1;
	private String workflowKey = null;
	/**
	 * Set by loadWorkflowVersions from the current version's row, and stays -1 if that row is not
	 * found or loading fails, which leaves every checkbox disabled.
	 */
	private int workflowState = -1;
	/**
	 * Stays -1 when no version matches workflowId; setPendingState writes to this row.
	 */
	private int currentRow = -1; // 当前流程所在行序号

	private JButton okButton = null;
	private JButton cancelButton = null;
	private BillFormGrid2 grid = null;
	private JTextArea descriptionArea = null;
	private JCheckBox deployCheckBox = null;
	private JCheckBox cancelDeployCheckBox = null;
	private JCheckBox suspendCheckBox = null;
	private JCheckBox deleteCheckBox = null;
	// 结果：-2 未操作，1 部署，2 取消部署，3 停用，-1 删除
	private int result = -2;
	private String billKey;

	private static String deployDescription = "     当前流程状态为“预部署”，用于项目开发、测试阶段使用,在此阶段流程可以自由修改（某些修改有可能造成历史数据无法使用，请注意此副作用）。\n     “部署上线”，用于项目正式启用阶段，在此阶段只有部分属性可以修改，修改流程结构与增删节点被禁止，以保证部署后所有流程实例都可以正常运行（部署过程是不可逆的）。";
	private static String cancelDeployDescription = "    将已部署的流程取消部署，当前流程不会产生新的实例，但是未完成的实例仍然可以使用。";
	private static String suspendDescription = "    停用与取消类似，区别在于流程被停用后，未完成的实例也无法使用了。";
	private static String deleteDescription = "    流程的定义以及所有实例的执行信息都会被删除。";

	public WorkflowLifecycleDialog(int workflowId, String workflowKey,String billKeyStr ) {
		super((Frame) null, "流程生命周期管理", true);
		setResizable(false);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the fixed 600x500 dialog; on a 1920x1080 screen it is placed at (660, 290).
		setLocation((screenSize.width - 600) / 2, (screenSize.height - 500) / 2);
		setSize(600, 500);

		this.workflowId = workflowId;
		this.workflowKey = workflowKey;
		this.billKey=billKeyStr;
		// 初始化版本表格
		ControlGrid2 grid = new NAControlGrid2(null, null, null, null);
		BillFormTableModel2 tabModel = grid.getGrid().getModel();
		this.grid = grid.getGrid();
		BillFormColInfo info = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		tabModel.insertColumn(-1, info);
		tabModel.insertColumn(-1, info);
		tabModel.insertColumn(-1, info);
		tabModel.insertColumn(-1, info);
		tabModel.insertColumn(-1, info);
		tabModel.insertColumn(-1, info);
		// The same info object is reused, so columns 0 to 5 are inserted as labels before the type
		// changes, and only column 6 is inserted as a button column.
		info.columnType = EControlType.etBUTTON;
		tabModel.insertColumn(-1, info);
		// Row 0 becomes the fixed header; its seven cells are forced to labels so the header texts
		// stay plain text.
		tabModel.insertRow(-1, true);
		tabModel.setFixedRowCount(1);
		for (int i = 0; i < 7; i++) {
			tabModel.setCellInternalType(0, i, EControlType.etLABEL);
		}
		tabModel.setValueAt(App.t("版本号"), 0, 0);
		tabModel.setValueAt(App.t("新增"), 0, 1);
		tabModel.setValueAt(App.t("预部署"), 0, 2);
		tabModel.setValueAt(App.t("部署"), 0, 3);
		tabModel.setValueAt(App.t("取消"), 0, 4);
		tabModel.setValueAt(App.t("停用"), 0, 5);
		tabModel.setValueAt(App.t("删除实例数据"), 0, 6);

		tabModel.setColumnWidth(0, 50);
		tabModel.setColumnWidth(1, 80);
		tabModel.setColumnWidth(2, 80);
		tabModel.setColumnWidth(3, 80);
		tabModel.setColumnWidth(4, 80);
		tabModel.setColumnWidth(5, 80);
		tabModel.setColumnWidth(6, 85);
		// 加载流程版本状态
		try {
			// A failed load only shows a message, so the dialog still opens, with an empty version
			// list and all checkboxes disabled.
			this.loadWorkflowVersions();
		} catch (Throwable e) {
			JOptionPane.showMessageDialog(null, "流程信息加载失败！");
			e.printStackTrace();
		}
		// 初始化其他GUI
		this.deployCheckBox = new JCheckBox("部署上线");
		this.cancelDeployCheckBox = new JCheckBox("取消部署");
		this.suspendCheckBox = new JCheckBox("流程停用");
		this.deleteCheckBox = new JCheckBox("删除流程定义");
		this.deployCheckBox.addActionListener(this);
		this.cancelDeployCheckBox.addActionListener(this);
		this.suspendCheckBox.addActionListener(this);
		this.deleteCheckBox.addActionListener(this);
		this.descriptionArea = new JTextArea();
		this.descriptionArea.setLineWrap(true);
		this.descriptionArea.setEditable(false);
		this.okButton = new JButton("确定");
		this.cancelButton = new JButton("取消");
		this.okButton.addActionListener(this);
		this.cancelButton.addActionListener(this);
		// 整体Layout
		FormLayout layout = new FormLayout(
				"10px:grow,100px,10px,100px,10px,100px,10px,100px,10px,100px,10px:grow",
				"10px,20px,10px,fill:130px,10px,fill:100px:grow,10px,20px,fill:10px:none");
		this.setLayout(layout);
		this.add(this.deployCheckBox, new CellConstraints(2, 2, 1, 1));
		this.add(this.cancelDeployCheckBox, new CellConstraints(4, 2, 1, 1));
		this.add(this.suspendCheckBox, new CellConstraints(6, 2, 1, 1));
		this.add(this.deleteCheckBox, new CellConstraints(8, 2, 1, 1));
		this.add(this.descriptionArea, new CellConstraints(2, 4, 9, 1));
		// Columns 2 to 10 of the layout are the five 100px columns and the gaps between them, so
		// the description and grid span the width between the growing margins.
		this.add(this.grid.toHostComponent(), new CellConstraints(2, 6, 9, 1));
		this.add(this.okButton, new CellConstraints(8, 8, 1, 1));
		this.add(this.cancelButton, new CellConstraints(10, 8, 1, 1));
		// 禁用无效的CheckBox
		this.deployCheckBox.setEnabled(this.workflowState == 4);
		this.cancelDeployCheckBox.setEnabled(this.workflowState == 1);
		this.suspendCheckBox.setEnabled(this.workflowState == 2);
		this.deleteCheckBox.setEnabled(this.workflowState == 3);
	}

	@SuppressWarnings("unchecked")
	private void loadWorkflowVersions() throws Throwable {
		BillFormTableModel2 tabModel = this.grid.getModel();
		WorkflowDocument doc = new WorkflowDocument();
		doc.setCmdID(WorkflowDocument.queryWorkflowDeployByKeyCmd);
		doc.addData(3, this.workflowKey);
		doc.addData(3, this.billKey);
		// The service is queried with the workflow key and bill key, each added as data type 3;
		// row set 0 holds one row per version.
		doc = BKMWorkflowRequest.invokeService(doc, App.getEnv(null));
		BKRowSet r = doc.getRowSet(0);
		// Columns 5 and 6 are left enabled, so only the version and first four state columns are
		// locked.
		tabModel.setColumnEnabled(0, false);
		tabModel.setColumnEnabled(1, false);
		tabModel.setColumnEnabled(2, false);
		tabModel.setColumnEnabled(3, false);
		tabModel.setColumnEnabled(4, false);
		if (r.bkSize() > 0) {
			r.bkFirst();
			while (!r.bkIsAfterLast()) {
				int id = r.bkGetInt("WorkFlowID");
				int version = r.bkGetInt("VersionID");
				int state = r.bkGetInt("WorkflowState");
				// Inserting at -1 appends, so versions appear in the order the row set returns
				// them, below the header.
				int row = tabModel.insertRow(-1, true);
				if (id == this.workflowId) {
					tabModel.setValueAt(version + "(当前)", row, 0);
					this.workflowState = state;
					this.currentRow = row;
				} else {
					tabModel.setValueAt(version, row, 0);
				}
				// The raw state code is kept as extended data on the version cell, while the
				// display only marks the matching state column.
				tabModel.setExtendedData(state, row, 0);
				// For example, state 4 maps to column 2 (预部署), so "当前状态" goes there; an unknown
				// state gives -1.
				tabModel.setValueAt("当前状态", row, this.stateColumn(state));
				// 新增、预部署、停用状态的版本可删除实例数据
				if ((state == 0) || (state == 4) || (state == 3)) {
					tabModel.setValueAt("删除", row, 6);
				} else {
					// States 1 and 2 (deployed, cancelled) get no delete text and a read-only
					// button cell.
					tabModel.setCellEditable(row, 6, false);
				}
				r.bkNext();
			}
		}
	}

	// 流程状态对应的表格列：0 新增，4 预部署，1 部署，2 取消，3 停用
	private static int stateColumn(int workflowState) {
		// The result is a column index used by both loadWorkflowVersions and setPendingState; -1
		// means no column, which the delete result code (-1) also hits.
		if (workflowState == 0)
			return 1;
		else if (workflowState == 4)
			return 2;
		else if (workflowState == 1)
			return 3;
		else if (workflowState == 2)
			return 4;
		else if (workflowState == 3)
			return 5;
		return -1;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.okButton) {
			// Several boxes can be ticked at once; the first one in this order decides the result.
			if (this.deployCheckBox.isSelected()) {
				this.result = 1;
			} else if (this.cancelDeployCheckBox.isSelected()) {

				// Any cached entry whose value equals this workflow key counts as a bill still
				// linked to it, and its key is collected for the message.
				HashMap tempBillMaps = WorkflowCache.getDefaultInstance().getMetas();
				ArrayList<String> billFields = new ArrayList<String>();
				for (LabelledText text : (Collection<LabelledText>) tempBillMaps.values()) {
					String value = text.value;
					if(value.equals(this.workflowKey)) {
						String key = text.key;
						billFields.add(key);
					}

				}
				boolean bool = true;
				if (billFields.size()>0 ) {
						String message = "当前流程仍有下列单据与其关联，请先删除关联关系才能进行取消部署：";
						for (String key : billFields) {
							message += "“"+key+"”";
						}
						JOptionPane.showMessageDialog(this,message );
						bool = false;
				}
				if(bool) {
					this.result = 2;
				}else {
					// Returning here keeps the dialog open with the result unchanged, so the user
					// can untick or cancel.
					return ;
				}
			} else if ((this.suspendCheckBox.isSelected())) {
				this.result = 3;
			} else if (this.deleteCheckBox.isSelected()) {
				this.result = -1;
			}
			// The dialog also closes when no box is ticked, in which case result stays -2.
			this.setVisible(false);
		} else if (e.getSource() == this.cancelButton) {
			this.setVisible(false);
		} else if (e.getSource() == this.deployCheckBox) {
			this.showDescription(this.deployCheckBox, 1, deployDescription);
		} else if (e.getSource() == this.cancelDeployCheckBox) {
			this.showDescription(this.cancelDeployCheckBox, 2, cancelDeployDescription);
		} else if (e.getSource() == this.suspendCheckBox) {
			this.showDescription(this.suspendCheckBox, 3, suspendDescription);
		} else if (e.getSource() == this.deleteCheckBox) {
			this.showDescription(this.deleteCheckBox, -1, deleteDescription);
		}
	}

	/**
	 * Unticking calls setPendingState with empty strings, which clears both the description and
	 * the red marker text.
	 */
	private void showDescription(JCheckBox box, int state, String description) {
		if (box.isSelected()) {
			this.setPendingState(state, "修改后状态", description);
		} else {
			this.setPendingState(state, "", "");
		}
	}

	private void setPendingState(int pendingState, String pendingStateString, String description) {
		this.descriptionArea.setText(description);
		int column = this.stateColumn(pendingState);
		// For the delete action the column is -1, so only the description changes and the grid is
		// left as it is.
		if (column < 0)
			return;
		// The foreground stays red after the text is cleared; it only shows again when new text is
		// written to that cell.
		this.grid.getModel().setValueAt(pendingStateString, this.currentRow, column);
		this.grid.getModel().setCellForeColor(this.currentRow, column, Color.red);
		this.grid.redraw();
	}

	/**
	 * The code is -2 when nothing was done, then 1 deploy, 2 cancel deploy, 3 suspend, -1 delete;
	 * it is only meaningful after the modal dialog has closed.
	 */
	public final int getResult() {
		return this.result;
	}
}
