/*
 * Opens the designer's formula editor on the dialog's current text, giving it the table key and
 * fields from the dialog's callback. The edited formula is copied back into the field only when
 * the editor reports that it was affirmed. An IOException is shown in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.SwingUtilities;

final class ShowFormulaListener2 implements ActionListener {

	private FormulaDialog dialog;
	
	ShowFormulaListener2(FormulaDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		try{
			// With no enclosing Frame, parent is null.
			Frame parent = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.dialog);
			this.dialog.designer.formulaEditor.show(parent, this.dialog.callBack.getMetaTable().Key, null, null, this.dialog.callBack.getMetaFields(), this.dialog.valueField.getText());
			if(this.dialog.designer.formulaEditor.isAffirm()){
				this.dialog.valueField.setText(this.dialog.designer.formulaEditor.getFormula());
			}
		}catch (IOException ee) {
			App.showErrorBox(ee);
		}
	}
	
}
