/*
 * Modal dialog that lists the workflow processes from the default WorkflowCache in a two-column
 * grid, with OK and cancel buttons. Row 0 is a fixed header. Each later row shows a process's name
 * and label and keeps its TreeNode5 as extended data in column 0. SelectRowListener handles OK and
 * DisposeDialogListener handles cancel, and each is given this dialog. selectedRow is public and
 * starts at -1, meaning no row chosen.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JButton;

final public class ProcessSelectDialog extends JCentererDialog {
	BillFormGrid2 grid = null;
	private JButton okButton;
	private JButton cancelButton;

	public int selectedRow = -1;

	public ProcessSelectDialog(Frame owner) {
		super(owner, "选择流程", true);
		BillFormColInfo columnInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		ControlGrid2 controlGrid = new NAControlGrid2(null, null, null, null);
		controlGrid.gridIndex = 1;
		BillFormTableModel2 model = controlGrid.getGrid().getModel();
		this.grid = controlGrid.getGrid();
		model.insertColumn(-1, columnInfo);
		model.insertColumn(-1, columnInfo);

		// The header row is inserted first and fixed, so process rows start at index 1.
		model.insertRow(-1, true);
		model.setFixedRowCount(1);

		model.setValueAt("流程标识", 0, 0);
		model.setValueAt("名称", 0, 1);

		model.setColumnWidth(0, 150);
		model.setColumnWidth(1, 250);

		WorkflowCache cache = WorkflowCache.getDefaultInstance();
		ArrayList processes = cache.getProcesses();
		int size = processes.size();
		for (int i = 0; i < size; i++) {
			int row = model.insertRow(-1, true);
			TreeNode5 treeNode = (TreeNode5) processes.get(i);
			model.setValueAt(treeNode.name, row, 0);
			model.setValueAt(treeNode.label, row, 1);
			model.setExtendedData(treeNode, row, 0);
		}
		this.grid.setSelectMode(1);

		// The columns are 5px margins, one growing grid column, and two 70px button columns split
		// by a 2px gap. The grid spans columns 2 to 5, and the buttons sit in columns 3 and 5.
		FormLayout layout = new FormLayout("5px,fill:0px:grow,fill:70px,2px,fill:70px,5px", "5px,fill:0px:grow,5px,20px,5px");
		this.setLayout(layout);

		CellConstraints cc = new CellConstraints(1, 1, 1, 1);

		this.add(this.grid.toHostComponent(), cc.xywh(2, 2, 4, 1));

		//第四行,上面有5个像素的空间,高度为20,固定
		okButton = new JButton("确定");
		cancelButton = new JButton("取消");

		this.add(okButton, cc.xywh(3, 4, 1, 1));
		this.add(cancelButton, cc.xywh(5, 4, 1, 1));

		okButton.addActionListener(new SelectRowListener(this));
		cancelButton.addActionListener(new DisposeDialogListener(this));

		this.setSize(400, 300);
	}
}
