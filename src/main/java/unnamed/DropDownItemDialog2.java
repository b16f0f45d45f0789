/*
 * Modal dialog for defining drop-down items as value and name pairs in a two-column grid. The
 * constructor stores the given DropValuePair and builds the grid, whose fixed first row holds the
 * headings. It then adds one row for each non-empty value split from the pair's
 * semicolon-separated values and display strings. Four buttons below pass the dialog itself to
 * separate listener objects for inserting rows, deleting rows, confirming and closing.
 */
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

public final class DropDownItemDialog2 extends JCentererDialog {
	
	/**
	 * Pair being edited; when it is null the grid shows only the heading row.
	 */
	DropValuePair items = null;
	HashMap itemMap = new HashMap();
	/**
	 * Assigned in buildContent, so it stays null until the constructor has run that method.
	 */
	BillFormGrid2 grid = null;

	public DropDownItemDialog2(Frame owner, DropValuePair pair) {
		super(owner, "下拉框项目定义", true);
		this.items = pair;
		buildContent();
	}

	private void buildContent() {
		
		// Columns and rows are 5px margins around one growing cell that holds the grid; the fourth
		// row, sized to its content, holds the button panel.
		setLayout(new FormLayout("fill:5px:none,fill:0px:grow,fill:5px:none",
				"fill:5px:none,fill:0px:grow,fill:5px:none,fill:pref:none,fill:5px:none"));
		ControlGrid2 controlGrid = new NAControlGrid2(null, null, null, null);
		BillFormTableModel2 model = controlGrid.getGrid().getModel();
		// Row 0 is inserted first and then fixed, so it stays as the heading row above the data
		// rows added later.
		model.insertRow(-1, true);
		// The same column info object is inserted for both text-box columns.
		BillFormColInfo colInfo = new BillFormColInfo("","",EControlType.etTEXTBOX,null,null);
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
		if (this.items != null){
			String values = VariantConvertor.toString(items.values);
			String displays = VariantConvertor.toString(items.displays);
			// Values and display names are matched by position. Example: values "1;2;;3" with
			// displays "A;B" give rows 1/A and 2/B, skip the empty third value, and leave 3
			// without a name because the displays have run out.
			String[] valArr = values.split(";");
			String[] dispArr = displays.split(";");
			for (int i =0;i < valArr.length;i++){
			 
				if (!valArr[i].isEmpty()) {
					int row = model.insertRow(-1, true);
					model.setValueAt(valArr[i], row, 0);
					if (i < dispArr.length)
						model.setValueAt(dispArr[i], row, 1);
				}
			}
			
		}
		
		this.add(grid.toHostComponent(), new CellConstraints(2,2,1,1));
				
		JPanel opePanel = new JPanel();
		// The first column grows to push the four buttons to the right edge, and each button is
		// followed by a 5px gap.
		opePanel.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none","fill:pref:none,fill:5px:none"));

		JButton btnInsertRow = new JButton("插行");
		btnInsertRow.addActionListener(new InsertRowListener3(this));
		opePanel.add(btnInsertRow,new CellConstraints(2,1,1,1));
		
		JButton btnDeleteRow = new JButton("删行");
		btnDeleteRow.addActionListener(new DeleteRowAction3(this));
		opePanel.add(btnDeleteRow,new CellConstraints(4,1,1,1));
		
		JButton btnOK = new JButton("确定");
		btnOK.addActionListener(new ConfirmRowsAction(this));
		opePanel.add(btnOK,new CellConstraints(6,1,1,1));
		
		JButton btnCancel = new JButton("取消");
		btnCancel.addActionListener(new DialogCloseAction(this));		
		opePanel.add(btnCancel,new CellConstraints(8,1,1,1));
		this.add(opePanel,new CellConstraints(2,4,1,1));
		
		this.setSize(400, 300);
		
		// Closing the dialog through the window's close button disposes it rather than only hiding
		// it.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

	}

}
