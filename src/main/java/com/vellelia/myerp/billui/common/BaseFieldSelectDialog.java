/*
 * Modal dialog that shows the fields of a BillMetaLinkedTable in a four-column grid: checkbox,
 * table label, field key and caption. initComponent first groups the fields by their database
 * location into TableItem slots. It then writes one row per field, group by group in location
 * order 1..tableCount, and attaches each BillMetaField to its row. Finally it lays out the grid
 * above a panel holding OK and Cancel buttons.
 */
package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.billform.BillFormUIElementFactory;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;

public class BaseFieldSelectDialog extends JCentererDialog {

	private static final long serialVersionUID = 1L;
	private BillMetaLinkedTable _metaTable = null;

	public BaseFieldSelectDialog(Dialog dialog, BillMetaLinkedTable metaTable) {
		super(dialog, App.t("字段选择"), true);
		_metaTable = metaTable;
		initComponent();
	}

	public BaseFieldSelectDialog(Frame frame, BillMetaLinkedTable metaTable) {
		super(frame, App.t("字段选择"), true);
		_metaTable = metaTable;
		initComponent();
	}

	private BillFormGrid2 _fieldList = null;

	/**
	 * Collects the fields that share one database location.
	 */
	private class TableItem {
		public ArrayList<BillMetaField> arrField = new ArrayList<BillMetaField>();
	}

	private void initComponent() {
		BillFormTableModel2 model = null;
		ControlGrid2 grid2 = null;

		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etCHECKBOX, null,null);
		BillFormUIElementFactory factory = BillFormFactory.getInstance();
		grid2 = factory.newControlGrid(null, null, null, null, false);
		_fieldList = grid2.getGrid();

		model = grid2.getGrid().getModel();
		model.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etLABEL;
		model.insertColumn(-1, colInfo);
		model.insertColumn(-1, colInfo);
		model.insertColumn(-1, colInfo);
		model.insertRow(-1, true);
		// Row 0 is the header, so its first cell is a label instead of a checkbox.
		model.setCellInternalType(0, 0, EControlType.etLABEL);
		
		// 按数据库表位置缓存字段
		int tableCount = _metaTable.GetTableCount();
		// The array is sized tableCount + 1 so that DB locations 1..tableCount index it directly.
		// Slot 0 stays unused, and a location above tableCount would throw
		// ArrayIndexOutOfBoundsException.
		TableItem[] vTableItem = new TableItem[tableCount + 1];		
		Iterator<BillMetaField> it = _metaTable.MetaFields.iterator();
		BillMetaField metaField = null;
		int dbLocation = -1;
		while (it.hasNext()) {
			metaField = it.next();
			dbLocation = metaField.getDBLocation();
			// Fields with a location of 0 or below are left out of the list.
			if (dbLocation > 0) {
				TableItem item = vTableItem[dbLocation];
				if (item == null) {
					item = new TableItem();
					vTableItem[dbLocation] = item;
				}
				item.arrField.add(metaField);
			}
		}

		int rowIndex = -1;
		TableItem item = null;
		for (int i = 1; i <= tableCount; ++i) {
			item = vTableItem[i];
			if (item != null && item.arrField.isEmpty() == false) {
				Iterator<BillMetaField> itField = item.arrField.iterator();
				int count = 0;
				while (itField.hasNext()) {
					metaField = itField.next();
					rowIndex = model.insertRow(-1, true);
					// Only the first row of each group gets the table label in column 1. For
					// example, the first field at location 2 gets the label built from i = 2, and
					// the later fields in that group leave the cell blank.
					if (count == 0) {
						model.setValueAt("第" + i + "张表", rowIndex, 1);
					}
					model.setValueAt(metaField.Key, rowIndex, 2);
					model.setValueAt(metaField.Caption, rowIndex, 3);
					// The BillMetaField itself is attached to the row's checkbox cell, so the row
					// maps back to its field.
					model.setExtendedData(metaField, rowIndex, 0);
					count++;
				}
			}
		}

		JPanel panelTail = new JPanel();
		panelTail.setLayout(new FormLayout(
				"fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none",
				"fill:4px:none,fill:pref:none,fill:4px:none"));
		JButton btnOk = new JButton(App.t("确定"));
		JButton btnCancel = new JButton(App.t("取消"));
		panelTail.add(btnOk, new CellConstraints(2, 2, 1, 1));
		panelTail.add(btnCancel, new CellConstraints(4, 2, 1, 1));
		// One growing column; the grid row grows and the button panel row takes its preferred
		// height.
		FormLayout layout = new FormLayout("fill:0px:grow",
				"fill:0px:grow,fill:pref:none");
		this.setLayout(layout);

		add(_fieldList.toHostComponent(), new CellConstraints(1, 1, 1, 1));
		add(panelTail, new CellConstraints(1, 2, 1, 1));

		setSize(500, 400);

	}
}
