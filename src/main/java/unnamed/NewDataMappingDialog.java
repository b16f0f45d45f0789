/*
 * Dialog of fixed size 400 by 300, centered on screen, that hosts a DataMapWizardPane.
 */
package unnamed;

import com.vellelia.myerp.dialog.CustomDialog2;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

public final  class NewDataMappingDialog  extends CustomDialog2 {
	public DataMapWizardPane mappingPanel;
	
	public NewDataMappingDialog(Window owner, Dialog.ModalityType modalityType) {
		super(owner, modalityType);
		this.setTitle("新增数据映射");
		
		mappingPanel = new DataMapWizardPane();
		this.setContentPanel(mappingPanel);
		
		this.setSize(400, 300);
		
		this.putToCenterScreen(this);
		
		this.setResizable(false);
	}

	@Override
	public final void okButtonActionPerformed(ActionEvent e) {
		// apply runs only after validateInput succeeds. If either one returns false, the dialog
		// stays open and the superclass OK handling is skipped.
		if (mappingPanel.validateInput() && mappingPanel.apply())  {
			super.okButtonActionPerformed(e);
			this.setVisible(false);
		}	
	}
	
	/**
	 * 点击取消关闭窗口
	 */
	@Override
	public final void cancelButtonActionPerformed(ActionEvent e) {
		super.cancelButtonActionPerformed(e);
		// The dialog is hidden, not disposed, after the superclass handles the cancel.
		this.setVisible(false);
	}
	
}
