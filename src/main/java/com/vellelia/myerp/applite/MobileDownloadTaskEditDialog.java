/*
 * Builds a modal dialog for editing one download task: a left grid lists chosen bills by key and
 * caption, and the right side is split vertically into a field grid and an empty panel.
 * initComponent assembles everything, calling createFieldListPanel and createIDListPanel before
 * createLeftPanel; each grid-building method stores its grid in a field. The add-bill button runs
 * addBill, which opens a bill selection dialog over metadata from BillUIHelp and appends one row
 * per selected key found in that metadata. Row 0 of each grid holds texts from App.t used as
 * column headings, so data rows start at index 1.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.billform.split.JBillSplitPane;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.common.BaseBillSelectDialog;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;

public class MobileDownloadTaskEditDialog extends JCentererDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Name of the task being edited, as passed in by the list dialog's editTask.
	 */
	private String _taskName = null;
	
	/**
	 * Stores the task name before initComponent builds the dialog's contents.
	 */
	public MobileDownloadTaskEditDialog(Dialog dialog, String taskName) {
		super(dialog, App.t("Mobile download task"), true);
		_taskName = taskName;
		this.initComponent();
	}
	/**
	 * Bill grid created in createLeftPanel and appended to by addBill; null until initComponent
	 * has run.
	 */
	private BillFormGrid2 _metaKeyListTable = null;
	private BillFormGrid2 _gridFieldList = null;
	private JPanel createLeftPanel(){
		
		JPanel panelLeft = new JPanel();
		BillFormTableModel2 model = null;
		ControlGrid2 grid2 = null;
		// A single BillFormColInfo is reused for every inserted column, with only its columnType
		// changed between inserts.
		BillFormColInfo colInfo = new BillFormColInfo("", "",
				EControlType.etLABEL, null, null);
		// The NAControlGrid2 wrapper is built with all-null arguments, and only its inner grid is
		// kept.
		grid2 = new NAControlGrid2(null, null, null, null);
		model = grid2.getGrid().getModel();
		_metaKeyListTable = grid2.getGrid();
		
		
		colInfo.columnType = EControlType.etLABEL;
		// The two inserts produce columns 0 and 1, which is why the widths are then set by those
		// indexes.
		model.insertColumn(-1, colInfo);
		model.setColumnWidth(0, 100);
		
		model.insertColumn(-1, colInfo);
		model.setColumnWidth(1, 100);
		// Inserts the heading row, row 0, which the next two lines fill.
		model.insertRow(-1, true);

		model.setValueAt(App.t("单据标识"), 0, 0);
		model.setValueAt(App.t("单据名称"), 0, 1);
		
		
		// One growing column; row 1 takes the button bar at its preferred height, and row 2 gives
		// the grid all remaining height.
		FormLayout layout = new FormLayout("fill:0px:grow","fill:pref:none,fill:0px:grow");
		panelLeft.setLayout(layout);
		
		panelLeft.add(_metaKeyListTable.toHostComponent(),new CellConstraints(1,2,1,1));
		
		JPanel panelOpt = new JPanel();
		// Buttons sit in columns 2 and 4, with 4px gap columns before each, and the last column
		// grows to keep both buttons at the left.
		panelOpt.setLayout(new FormLayout("fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:0px:grow","fill:pref:none"));
		JButton btnAddBill = new JButton(App.t("添加单据"));
		btnAddBill.addActionListener(new ActionListener() {
		
		public void actionPerformed(ActionEvent e) {
			MobileDownloadTaskEditDialog.this.addBill();
		}});
		
		JButton btnDeleteBill = new JButton(App.t("删除单据"));
		btnDeleteBill.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				MobileDownloadTaskEditDialog.this.deleteBill();
			}
		});
		
		panelOpt.add(btnAddBill,new CellConstraints(2,1,1,1));
		panelOpt.add(btnDeleteBill,new CellConstraints(4,1,1,1));
		panelLeft.add(panelOpt,new CellConstraints(1,1,1,1));		
		
		return panelLeft;
	}
	private void addBill(){
		
		// The same metadata object feeds the selection dialog and the key lookup below, so every
		// chosen key is resolved against the set the user picked from.
		BillMetaData metaData = BillUIHelp.getBillMetaData();
		BaseBillSelectDialog dialog = new BaseBillSelectDialog(this,metaData);
		// getSelectedBills is read as soon as setVisible returns.
		dialog.setVisible(true);
		ArrayList<String> arrBill = dialog.getSelectedBills();
		// A null or empty selection adds no rows.
		if(arrBill != null && !arrBill.isEmpty()){
			Iterator<String> it = arrBill.iterator();
			String key = null;
			while(it.hasNext()){
				key = it.next();	
				// Keys for which MetaTables.Item gives null are skipped, and no check is made
				// against existing rows, so choosing the same bill twice adds it twice.
				BillMetaTable metaTable = metaData.MetaTables.Item(key);
				if(metaTable != null){
					// insertRow returns the new row's index, which places the table Key in column
					// 0 and the Caption in column 1.
					int newRowIndex = _metaKeyListTable.insertRow(-1,true);
					_metaKeyListTable.setCellValue(newRowIndex, 0,metaTable.Key);
					_metaKeyListTable.setCellValue(newRowIndex, 1,metaTable.Caption);
				}
			}
		}
	}
	private void deleteBill(){
		
	}
	/**
	 * Builds the field grid: a checkbox column followed by two label columns, under the same
	 * button-bar-over-grid layout as the left panel.
	 */
	private JPanel createFieldListPanel(){
		
		JPanel panelFieldList = new JPanel();
		BillFormTableModel2 model = null;
		ControlGrid2 grid2 = null;
		BillFormColInfo colInfo = new BillFormColInfo("", "",
				EControlType.etLABEL, null, null);
		grid2 = new NAControlGrid2(null, null, null, null);
		model = grid2.getGrid().getModel();
		_gridFieldList = grid2.getGrid();
		
		// The first column is a checkbox column for choosing fields.
		colInfo.columnType = EControlType.etCHECKBOX;
		model.insertColumn(-1, colInfo);
		
		colInfo.columnType = EControlType.etLABEL;
		model.insertColumn(-1, colInfo);
		
		
		model.insertColumn(-1, colInfo);
		model.insertRow(-1, true);
		
		// The heading row's cells are forced to label type so that cell (0, 0) shows heading text
		// instead of a checkbox.
		model.setCellInternalType(0, 0, EControlType.etLABEL);
		model.setCellInternalType(0, 1, EControlType.etLABEL);
		model.setCellInternalType(0, 2, EControlType.etLABEL);
		
		model.setValueAt(App.t("选择"), 0, 0);
		model.setValueAt(App.t("字段标识"), 0, 1);
		model.setValueAt(App.t("字段名称"), 0, 2);	 
		
		
		FormLayout layout = new FormLayout("fill:0px:grow","fill:pref:none,fill:0px:grow");
		panelFieldList.setLayout(layout);		
		panelFieldList.add(_gridFieldList.toHostComponent(),new CellConstraints(1,2,1,1));	
		
		
		
		JPanel panelOpt = new JPanel();
		panelOpt.setLayout(new FormLayout("fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:0px:grow","fill:pref:none"));
		JButton btnAddField = new JButton(App.t("添加字段"));
		
		JButton btnDeleteField = new JButton(App.t("删除字段"));
		panelOpt.add(btnAddField,new CellConstraints(2,1,1,1));
		panelOpt.add(btnDeleteField,new CellConstraints(4,1,1,1));
		panelFieldList.add(panelOpt,new CellConstraints(1,1,1,1));
		
		
		return panelFieldList;
	}
	
	private JPanel createIDListPanel(){
		JPanel p = new JPanel();
		
		return p;
	}
	private void initComponent(){
		
		// The right-hand panels are built first because they go into the vertical split, which in
		// turn becomes the second component of the horizontal split.
		JPanel panelFieldList = this.createFieldListPanel();
		JPanel panelIDList = this.createIDListPanel();
		
		BillSplitDistance distFirst = new BillSplitDistance(true, 220, 0);
		BillSplitDistance distSecond = new BillSplitDistance(false, 0, 1);

		// 0: vertical split
		JBillSplitPane splitPanelVert = new JBillSplitPane(0,
				distFirst,
				distSecond,
				panelFieldList,
				panelIDList
		);
		
		splitPanelVert.setDividerSpan(10);
		splitPanelVert.setResizable(true); // 可拖动
		splitPanelVert.setOneTouchExpandable(true);
		
		// The left bill panel is the first component of the horizontal split, and the vertical
		// split is its second.
		JPanel panelLeft = this.createLeftPanel();	
		BillSplitDistance dist1 = new BillSplitDistance(true, 220, 0);
		BillSplitDistance dist2 = new BillSplitDistance(false, 0, 1);

		// 1: horizontal split
		JBillSplitPane splitPanelHorz = new JBillSplitPane(1,
				dist1,
				dist2,
				panelLeft,
				splitPanelVert
		);
		
		splitPanelHorz.setDividerSpan(10);
		splitPanelHorz.setResizable(true); // 可拖动
		splitPanelHorz.setOneTouchExpandable(true);
		 

		
	 
		// Row 1 of the dialog layout gives the split pane all spare height; row 2 holds the button
		// bar at its preferred height.
		this.setSize(800,600);
		FormLayout layout = new FormLayout("fill:0px:grow","fill:0px:grow,fill:pref:none");
		
		this.setLayout(layout);
		this.add(splitPanelHorz,new CellConstraints(1,1,1,1));
		
		JPanel panelTail = new JPanel();
		// The growing first column pushes OK and Cancel to the right, into columns 2 and 4 with
		// 4px gaps, and the 4px top row separates the bar from the split pane.
		FormLayout layoutTail = new FormLayout(
				  "fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none",
				  "fill:4px:none,fill:pref:none");
		panelTail.setLayout(layoutTail);
		JButton btnOk = new JButton(App.t("确定"));
		btnOk.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				MobileDownloadTaskEditDialog.this.dispose();
			}
		});
		JButton btnCancel = new JButton(App.t("取消"));
		btnCancel.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				MobileDownloadTaskEditDialog.this.dispose();
			}
		});
		
		panelTail.add(btnOk,new CellConstraints(2,2,1,1));
		panelTail.add(btnCancel,new CellConstraints(4,2,1,1));
		this.add(panelTail,new CellConstraints(1,2,1,1));
	}
	
	 
}
