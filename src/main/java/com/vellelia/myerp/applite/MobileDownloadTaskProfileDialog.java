/*
 * Asks for a task name in a single text field inside a modal dialog with OK and Cancel. OK copies
 * the field text into _taskName and closes the dialog only when that text is non-empty; Cancel
 * closes without touching _taskName. The caller reads getTaskName afterwards: null means OK was
 * never pressed, while an empty string means OK was pressed on a blank field and the dialog was
 * then cancelled.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MobileDownloadTaskProfileDialog extends JCentererDialog {
	 
	private static final long serialVersionUID = 1L;

	public MobileDownloadTaskProfileDialog(Dialog dialog ) {
		super(dialog, App.t("任务属性"), true);
		this.initComponent();
	}
	
	private JTextField _textFieldTaskName = null;
	private void initComponent(){
		
		
		JPanel panelHead = new JPanel();
		// The label takes its preferred width and the text field a fixed 200px.
		panelHead.setLayout(new FormLayout("fill:pref:none,fill:200px:none","fill:pref:none"));
		panelHead.add(new JLabel(App.t("任务名称")),new CellConstraints(1,1,1,1));
		_textFieldTaskName = new JTextField();
		panelHead.add(_textFieldTaskName,new CellConstraints(2,1,1,1));
		
		JPanel panelTail = new JPanel();
		// Buttons sit in columns 2 and 4 with 4px gaps between them, and the 4px rows add space
		// above and below.
		panelTail.setLayout(new FormLayout("fill:0px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none","fill:4px:none,fill:pref:none,fill:4px:none"));
		JButton btnOk = new JButton(App.t("确定"));
		btnOk.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				MobileDownloadTaskProfileDialog.this.btnOk();
			}
		});
		JButton btnCancel = new JButton(App.t("取消"));
		btnCancel.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				MobileDownloadTaskProfileDialog.this.btnCancel();
			}
		});
		
		panelTail.add(btnOk,new CellConstraints(2,2,1,1));
		panelTail.add(btnCancel,new CellConstraints(4,2,1,1));
		 
		this.setLayout(new FormLayout("fill:0px:grow","fill:0px:grow,fill:pref:none"));
		this.add(panelHead,new CellConstraints(1,1,1,1));
		this.add(panelTail,new CellConstraints(1,2,1,1));
		this.setSize(300,200);
	}
	
	private String _taskName = null;
	public String getTaskName(){
		return _taskName;
	}
	private void btnOk(){
		_taskName = _textFieldTaskName.getText();
		// On blank text the dialog stays open, but _taskName is already "" rather than null.
		if(!_taskName.isEmpty()){
			this.dispose();
		}
	}
	
	private void btnCancel(){
		this.dispose();
	}
}
