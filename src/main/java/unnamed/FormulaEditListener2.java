/*
 * Opens the shared formula editor with the text of the panel's visibility editor. Only when the
 * editor reports confirmation via isAffirm is the edited formula written back with setText.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.IFormulaEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JFrame;

final class FormulaEditListener2 implements ActionListener{
	
	private BillFormPropPanel panel;
	
	FormulaEditListener2(BillFormPropPanel panel){
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		try {
			String visibility = this.panel.visibilityEditor.editor.getText();
			IFormulaEdit wfe = CommonImplements.getFormulaEditor();
			// Passes a new JFrame as owner, an empty title and the current visibility formula as
			// the starting text.
			wfe.show(new JFrame(),"",null,null,null,visibility);
			if(wfe.isAffirm()){
				visibility = wfe.getFormula();
				this.panel.visibilityEditor.setText(visibility);
			}
		} catch (IOException ex) {
			// On IOException the trace is printed, and the visibility field keeps its old text.
			ex.printStackTrace();
		}
	}

}
