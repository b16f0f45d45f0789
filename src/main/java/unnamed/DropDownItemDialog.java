package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Edits the items of a drop-down kept as a DropValuePair2: one grid row per item, value in
 * column 0 and display text in column 1. On confirm source holds the edited pair; on cancel it
 * is null.
 */
public final class DropDownItemDialog extends JCentererDialog {

	DropValuePair2 source = null;
	HashMap rows = new HashMap();
	BillFormGrid2 grid = null;

	public DropDownItemDialog(Frame owner, DropValuePair2 pair) {
		super(owner, "下拉框项目定义", true);
		this.source = pair;
		buildContent();
	}

	private void buildContent() {
		setLayout(new FormLayout("fill:5px:none,fill:0px:grow,fill:5px:none",
				"fill:5px:none,fill:0px:grow,fill:5px:none,fill:pref:none,fill:5px:none"));
		ControlGrid2 controlGrid = new NAControlGrid2(null, null, null, null);
		BillFormTableModel2 model = controlGrid.getGrid().getModel();
		model.insertRow(-1, true);
		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
		model.insertColumn(-1, colInfo);
		model.insertColumn(-1, colInfo);
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);
		grid = controlGrid.getGrid();
		grid.setColumnWidth(0, 180, false);
		grid.setColumnWidth(1, 180, false);
		model.setCellInternalType(0, 0, EControlType.etLABEL);
		model.setCellInternalType(0, 1, EControlType.etLABEL);
		grid.setFixedRowHeadEnabled(false);
		grid.setCellValue(0, 0, "项目值");
		grid.setCellValue(0, 1, "项目名称");
		grid.setEnableEnterTraversal(false);
		if (this.source != null) {
			String[] valArr = VariantConvertor.toString(source.value).split(";");
			String[] dispArr = VariantConvertor.toString(source.display).split(";");
			for (int i = 0; i < valArr.length; i++) {
				if (!valArr[i].isEmpty()) {
					int row = model.insertRow(-1, true);
					model.setValueAt(valArr[i], row, 0);
					if (i < dispArr.length)
						model.setValueAt(dispArr[i], row, 1);
				}
			}
		}

		this.add(grid.toHostComponent(), new CellConstraints(2, 2, 1, 1));

		JPanel opePanel = new JPanel();
		opePanel.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none", "fill:pref:none,fill:5px:none"));

		JButton btnInsertRow = new JButton("插行");
		btnInsertRow.addActionListener(new TableInsertRowAction(this));
		opePanel.add(btnInsertRow, new CellConstraints(2, 1, 1, 1));

		JButton btnDeleteRow = new JButton("删行");
		btnDeleteRow.addActionListener(new TableRemoveRowAction(this));
		opePanel.add(btnDeleteRow, new CellConstraints(4, 1, 1, 1));

		JButton btnOK = new JButton("确定");
		btnOK.addActionListener(new TableRebuildItemsAction(this));
		opePanel.add(btnOK, new CellConstraints(6, 1, 1, 1));

		JButton btnCancel = new JButton("取消");
		btnCancel.addActionListener(new DialogCloseListener12(this));
		opePanel.add(btnCancel, new CellConstraints(8, 1, 1, 1));
		this.add(opePanel, new CellConstraints(2, 4, 1, 1));

		this.setSize(400, 300);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
}
