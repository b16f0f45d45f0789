/*
 * Builds a modal bill-selection dialog that lists the key and caption of every bill, balance,
 * detail or period-sum table from the bill metadata in a two-column grid. The constructor prepares
 * the grid's header row and fills the grid through loadBillTables. It then lays out a title label,
 * the grid, a separator and a confirm/cancel button panel. Both button listeners are handed this
 * dialog itself.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public final class BillSelectDialog4 extends JCentererDialog {
	Boolean enabled = true;
	BillFormGrid2 grid = null;
	String selectedKey = "";

	public BillSelectDialog4(Frame owner) {
		super(owner, "单据选择", true);
		// Three columns put 10px margins around a growing middle column; the rows hold, in order,
		// a 20px title, the growing grid, the separator and a 38px button strip, with fixed gaps
		// between them.
		this.setLayout(new FormLayout("fill:10px:none,fill:pref:grow,fill:10px:none,","fill:10px:none,fill:20px:none,fill:8px:none,fill:pref:grow,fill:8px:none,fill:pref:none,fill:38px:none"));
		ControlGrid2 controlGrid = new NAControlGrid2(null,null,null,null);
		BillFormTableModel2 tableModel = controlGrid.getGrid().getModel();
		// One row and two label columns are created; setFixedRowCount(1) turns that single row
		// into the header, so data rows start at index 1.
		tableModel.insertRow(-1, true);
		BillFormColInfo colInfo = new BillFormColInfo("","",EControlType.etLABEL,null,null);
		tableModel.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etLABEL;
		tableModel.insertColumn(-1, colInfo);
		tableModel.setFixedRowCount(1);
		tableModel.setFixedColumnCount(0);
		
		grid = controlGrid.getGrid();
		
		grid.setColumnWidth(0,160,false);
		grid.setColumnWidth(1,180,false);
		
		// The header cells are labels, and the values written into row 0 are the column titles for
		// bill key and bill name.
		grid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		grid.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		
		grid.setCellValue(0, 0, "单据标识");
		grid.setCellValue(0, 1, "单据名称");
		
		grid.setSelectMode(1);
		grid.setEnableEnterTraversal(false);
		this.loadBillTables();
		
		this.add(new JLabel("单据列表"), new CellConstraints(2,2,1,1));
		this.add(grid.toHostComponent(), new CellConstraints(2,4,1,1));
		this.add(new JSeparator(),new CellConstraints(2,6,1,1));
			
		JPanel panel = new JPanel();
		panel.setLayout(new FormLayout("fill:pref:grow,fill:83px:none,fill:6px:none,fill:83px:none","fill:10px:none,fill:20px:none,fill:10px:none"));

		JButton btnConfirm = new JButton("确认(O)");
		btnConfirm.addActionListener(new ConfirmSelectionListener(this));
		panel.add(btnConfirm, new CellConstraints(2,2,1,1));

		JButton btnCancel = new JButton("取消(C)");
		btnCancel.addActionListener(new CancelDialogListener(this));
		panel.add(btnCancel, new CellConstraints(4,2,1,1));
		
		this.add(panel, new CellConstraints(2,7,1,1));
		
		this.setSize(400,480);
		this.setResizable(false);
	}
	/**
	 * Appends one grid row per table of the four accepted types, in the collection's iteration
	 * order; other types are skipped, and with none accepted only the header row remains.
	 */
	private void loadBillTables(){
		BillMetaData bill = BillUIHelp.getBillMetaData();
		BillMetaTableCollection tables = bill.MetaTables;
		for (Iterator it = tables.iterator(); it.hasNext();) {
			BillMetaTable table = (BillMetaTable) it.next();
			if( (table.TableType == EBillTableType.ebttBill) || 					
					(table.TableType == EBillTableType.ebttBalance) || 
					(table.TableType == EBillTableType.ebttDetail) || 
					(table.TableType == EBillTableType.ebttPeriodSum)  ){
				// The index returned by insertRow is the row that gets filled, with the key in
				// column 0 and the caption in column 1.
				int row =  grid.insertRow(-1, true);
				grid.setCellValue(row, 0, table.getKey());
				grid.setCellValue(row, 1, table.Caption);
			}
		}
	}
}
