/*
 * Shows a modal task list over a frame: a two-column grid of task name and creation time, under a
 * bar of four buttons. New opens MobileDownloadTaskProfileDialog and appends the name it returns
 * as a new row, Edit opens MobileDownloadTaskEditDialog for the selected row's name, and Close
 * disposes the dialog. createPanel builds the grid into _taskListTable, which addTask and editTask
 * read and write, so it must run first; the constructor ensures this through initComponent.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class MobileDownloadTaskListDialog extends JCentererDialog {
	private static final long serialVersionUID = 1L;

	public MobileDownloadTaskListDialog(Frame frame) {
		super(frame,App.t("移动设备下载任务管理"), true);
		this.initComponent();
	}
	
	private void initComponent(){
		 
		
		JPanel panel = this.createPanel();
		this.setContentPane(panel);
		this.setSize(600,500);
	}
	/**
	 * Task grid; row 0 holds the column captions, so tasks occupy rows 1 and up.
	 */
	private BillFormGrid2 _taskListTable = null;
	private JPanel createPanel(){
		JPanel panel = new JPanel();
		
		BillFormTableModel2 model = null;
		ControlGrid2 grid2 = null;
		BillFormColInfo colInfo = new BillFormColInfo("", "",
				EControlType.etLABEL, null, null);
		grid2 = new NAControlGrid2(null, null, null, null);
		model = grid2.getGrid().getModel();
		_taskListTable = grid2.getGrid();
		
		colInfo.columnType = EControlType.etLABEL;
		model.insertColumn(-1, colInfo);
		model.setColumnWidth(0, 250);
		
		// The second column is typed as date-time; addTask fills only column 0 of each new row.
		colInfo.columnType = EControlType.etDATETIME;
		model.insertColumn(-1, colInfo);
		
		
		model.insertRow(-1, true);

		model.setValueAt(App.t("任务名称"), 0, 0);
		model.setValueAt(App.t("创建时间"), 0, 1);
		
		JButton btnNewTask = new JButton(App.t("新增"));
		btnNewTask.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				MobileDownloadTaskListDialog.this.addTask();
			}
		});
		JButton btnEditTask = new JButton(App.t("编辑"));
		btnEditTask.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				MobileDownloadTaskListDialog.this.editTask();;
			}
		});
		JButton btnDeleteTask = new JButton(App.t("删除"));
		JButton btnClose = new JButton(App.t("关闭"));
		btnClose.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				MobileDownloadTaskListDialog.this.dispose();
			}
		});
		
		
		
		JPanel panelOpt = new JPanel();
		// The four buttons take the even columns 2, 4, 6 and 8, each preceded by a 4px gap column,
		// and the last column grows to keep them at the left.
		panelOpt.setLayout(new FormLayout("fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:0px:grow","fill:pref:none"));
		panelOpt.add(btnNewTask,new CellConstraints(2,1,1,1));
		panelOpt.add(btnEditTask,new CellConstraints(4,1,1,1));
		panelOpt.add(btnDeleteTask,new CellConstraints(6,1,1,1));
		panelOpt.add(btnClose,new CellConstraints(8,1,1,1));
		
		// Rows are a 4px gap, the button bar, another 4px gap, and then the grid, which takes all
		// remaining height.
		FormLayout layout = new FormLayout("fill:0px:grow","fill:4px:none,fill:pref:none,fill:4px:none,fill:0px:grow");
		panel.setLayout(layout);
		
		panel.add(panelOpt,new CellConstraints(1,2,1,1));
		panel.add(_taskListTable.toHostComponent(),new CellConstraints(1,4,1,1));
		
		return panel;
	}
	
	private void addTask(){
		MobileDownloadTaskProfileDialog dialog = new MobileDownloadTaskProfileDialog(this);
		dialog.setVisible(true);
		String taskName = dialog.getTaskName();
		// getTaskName is null if OK was never pressed and empty if OK was pressed on a blank field
		// before Cancel, so both checks are needed to skip adding a row.
		if(taskName != null && !taskName.isEmpty()){
			int newRowIndex = _taskListTable.insertRow(-1,true);
			_taskListTable.setCellValue(newRowIndex, 0, taskName);
		}
	}
	
	private void editTask(){
		// A negative index for no selection and index 0 for the caption row both fail the test
		// below.
		int selectedRowIndex = _taskListTable.getSelectedRow(); 
		// row 0 holds the column captions
		if(selectedRowIndex > 0){
			// Column 0 values come from addTask's task names, so the cast expects a String.
			String taskName = (String)_taskListTable.getModel().getValueAt(selectedRowIndex, 0);
			MobileDownloadTaskEditDialog dialog = new MobileDownloadTaskEditDialog(this, taskName);
			dialog.setVisible(true);
		}	
	}
	
	 
	
	
}
