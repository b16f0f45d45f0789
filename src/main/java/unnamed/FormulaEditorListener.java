package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.audit.EWorkFlowPerperty;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * Opens the formula dialog for the operate-time field. The result is written back only when the
 * dialog was affirmed.
 */
final class FormulaEditorListener implements ActionListener {
	private StatusRecordSettingDialog this0;

	FormulaEditorListener(StatusRecordSettingDialog dialog) {
		this0 = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		try {
			// keeps the IOException handler below acceptable to the compiler
			if(false) {
				throw (IOException)null;
			}
			// The dialog is shown over the window that contains this settings dialog.
			Window window = DesignerUtil.getWindowOf(this0);
			this0.controller.formulaEditor.show(window, this0.itemModel.getMetaTable().Key, this0.itemModel.getMetaTable(), EWorkFlowPerperty.optTimeField, this0.itemModel.getMetaFields(), this0.operateTimeFieldInput.getText());
			if(this0.controller.formulaEditor.isAffirm()) {
				this0.operateTimeFieldInput.setText(this0.controller.formulaEditor.getFormula());
			}
		} catch (Exception e) {
			App.showErrorBox(e);
		}
	}
}
