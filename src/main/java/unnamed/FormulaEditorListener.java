/*
 * Action handler that opens the controller's formula editor on the owner dialog's table metadata
 * and fields, seeded with the operate-time field text. It writes the edited formula back only when
 * the user confirms. Any exception raised while showing the editor is reported through
 * App.showErrorBox.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.audit.EWorkFlowPerperty;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

final class FormulaEditorListener implements ActionListener {
	private StatusRecordSettingDialog owner;

	FormulaEditorListener(StatusRecordSettingDialog dialog) {
		owner = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		try {
			// keeps the IOException handler below acceptable to the compiler
			if(false) {
				throw (IOException)null;
			}
			// The editor is parented to whichever window contains the dialog.
			Window window = DesignerUtil.getWindowOf(owner);
			owner.controller.formulaEditor.show(window, owner.itemModel.getMetaTable().Key, owner.itemModel.getMetaTable(), EWorkFlowPerperty.optTimeField, owner.itemModel.getMetaFields(), owner.operateTimeFieldInput.getText());
			// On cancel the input text is left as it was.
			if(owner.controller.formulaEditor.isAffirm()) {
				owner.operateTimeFieldInput.setText(owner.controller.formulaEditor.getFormula());
			}
		} catch (Exception e) {
			App.showErrorBox(e);
		}
	}
}
