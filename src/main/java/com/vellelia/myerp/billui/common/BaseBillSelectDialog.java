/*
 * Modal dialog that lists the bill and dictionary tables of a BillMetaData in a three-column grid
 * (checkbox, key, caption) and reports which table keys the user checked. The constructor calls
 * __init, which builds the grid and its header row, adds one row per matching table, then lays out
 * the title label, grid, separator and OK/Cancel buttons. OK walks the data rows, collects the
 * checked keys into _arrBillKey and disposes the dialog. Cancel sets _selected to false and
 * disposes. Callers read isSelected and getSelectedBills once the dialog has closed.
 */
package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.billform.BillFormUIElementFactory;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class BaseBillSelectDialog extends JCentererDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts true and only Cancel sets it false; OK sets it true again.
	 */
	private Boolean _selected = true;
	private BillFormGrid2 _billListGrid = null;

	/**
	 * Column layout of the bill grid: 0 holds the checkbox, 1 the table key and 2 the caption. Row
	 * 0 is the header.
	 */
	private static final int SELECT_COLUMN = 0;
	private static final int LOCATION_COLUMN = 1;
	private static final int NAME_COLUMN = 2;

	/**
	 * Stays null until OK finds at least one checked row, so getSelectedBills returns null after
	 * Cancel or when nothing is checked.
	 */
	private ArrayList<String> _arrBillKey = null;
	private BillMetaData _metaData = null;

	public BaseBillSelectDialog(Dialog dialog, BillMetaData metaData) {
		super(dialog, "单据选择", true);
		_metaData = metaData;
		__init();
	}

	public BaseBillSelectDialog(Frame frame, BillMetaData metaData) {
		super(frame, "单据选择", true);
		_metaData = metaData;
		__init();
	}

	private void __init() {
		// Columns are a 10px margin, growing content and a 10px margin. Rows put the title label
		// at 2, the grid at 4, the separator at 6 and the button panel at 7.
		LayoutManager layout = new FormLayout(
				"fill:10px:none,fill:pref:grow,fill:10px:none,",
				"fill:10px:none,fill:20px:none,fill:8px:none,fill:pref:grow,fill:8px:none,fill:pref:none,fill:38px:none");
		this.setLayout(layout);

		// The grid must exist before loadBillList fills it and before it is added to the layout.
		this.createBillListGrid();
		this.loadBillList();

		this.add(new JLabel("单据列表"), new CellConstraints(2, 2, 1, 1));
		this.add(_billListGrid.toHostComponent(), new CellConstraints(2, 4, 1,
				1));

		this.add(new JSeparator(), new CellConstraints(2, 6, 1, 1));
		this.add(this.getButtonPanel(), new CellConstraints(2, 7, 1, 1));

		this.setSize(500, 480);
		this.setResizable(false);
	}

	private void createBillListGrid() {
		BillFormTableModel2 model = null;
		ControlGrid2 grid2 = null;
		BillFormUIElementFactory factory = BillFormFactory.getInstance();

		grid2 = factory.newControlGrid(null, null, null, null, false);
		model = grid2.getGrid().getModel();
		// This first row becomes the header row; setFixedRowCount(1) fixes it and its cells are
		// labelled below.
		model.insertRow(-1, true);
		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etCHECKBOX, null, null);
		model.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etLABEL;
		model.insertColumn(-1, colInfo);

		colInfo.columnType = EControlType.etLABEL;
		model.insertColumn(-1, colInfo);

		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);
		_billListGrid = grid2.getGrid();
		_billListGrid.setColumnWidth(LOCATION_COLUMN, 160, false);
		_billListGrid.setColumnWidth(NAME_COLUMN, 180, false);

		// The header cells of the key and name columns are set to label type so their titles show
		// as text.
		_billListGrid.setCellType(0, LOCATION_COLUMN, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true,
				false));
		_billListGrid.setCellType(0, NAME_COLUMN, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true,
				false));
		_billListGrid.setCellValue(0, LOCATION_COLUMN, "单据标识");
		_billListGrid.setCellValue(0, NAME_COLUMN, "单据名称");

		_billListGrid.setSelectMode(1);
		_billListGrid.setEnableEnterTraversal(false);
	}

	private void loadBillList() {
		BillMetaTableCollection metaTables = _metaData.MetaTables;
		Iterator<BillMetaTable> itTable = metaTables.iterator();
		BillMetaTable metaTable = null;
		int rowIndex = 0;
		while (itTable.hasNext()) {
			metaTable = itTable.next();
			// Only bill and dictionary tables get a row; other table types in the collection are
			// skipped.
			if (metaTable.TableType == EBillTableType.ebttBill
					|| metaTable.TableType == EBillTableType.ebttDictionary) {
				// insertRow returns the new row's index, and the cell values are written to that
				// row.
				rowIndex = _billListGrid.insertRow(-1, true);
				_billListGrid.setCellValue(rowIndex, LOCATION_COLUMN, metaTable
						.getKey());
				_billListGrid.setCellValue(rowIndex, NAME_COLUMN,
						metaTable.Caption);
			}
		}
	}

	private JPanel getButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FormLayout(
				"fill:pref:grow,fill:83px:none,fill:6px:none,fill:83px:none",
				"fill:10px:none,fill:20px:none,fill:10px:none"));
		buttonPanel.add(this.getOKBtn(), new CellConstraints(2, 2, 1, 1));
		buttonPanel.add(this.getCancelBtn(), new CellConstraints(4, 2, 1, 1));
		return buttonPanel;
	}

	private JButton getOKBtn() {
		JButton okBtn = new JButton("确认(O)");
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_selected = true;
				// 收集所有勾选行的单据标识
				int rowCount = _billListGrid.getRowCount();
				BillFormTableModel2 model = _billListGrid.getModel();
				// Starts at 1 to skip the header row. VariantConvertor.toBool turns the checkbox
				// cell value into a boolean.
				for (int i = 1; i < rowCount; i++) {
					if (VariantConvertor.toBool(model.getValueAt(i, SELECT_COLUMN))){
						String key = (String) model.getValueAt(i,
								LOCATION_COLUMN);
						if (_arrBillKey == null) {
							_arrBillKey = new ArrayList<String>();
						}
						_arrBillKey.add(key);
					}
				}
				dispose();
			}
		});
		return okBtn;
	}

	private JButton getCancelBtn() {
		JButton cancelBtn = new JButton("取消(C)");
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_selected = false;
				dispose();
			}
		});
		return cancelBtn;
	}

	public Boolean isSelected() {
		return _selected;
	}

	/**
	 * Keys follow grid row order, which is the iteration order of MetaTables.
	 */
	public ArrayList<String> getSelectedBills() {
		return _arrBillKey;
	}
}
