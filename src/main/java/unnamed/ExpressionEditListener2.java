/*
 * Opens an expression input dialog seeded with the grid pane's current visibility expression and
 * writes the result back into the pane. The nearest ancestor Window serves as the dialog's owner.
 * The expression parameters come from the design-time metadata and resource resolver.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.SwingUtilities;

final class ExpressionEditListener2 implements ActionListener {
	private BillGridPropPane owner;

	ExpressionEditListener2(BillGridPropPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			HostTextPanel host = this.owner.visibleExprField;
			String expression = host.editor.getText();
			// Null if the pane is not yet inside a window.
			Window window = (Window) SwingUtilities.getAncestorOfClass(Window.class, this.owner);
			
			CurrentBillExpressionPara billPara = new CurrentBillExpressionPara(BillDesignSetting.getMetaData(), "", null, BillDesignSetting.getResourceResolver());
			ExpressionInputDialog dialog = new ExpressionInputDialog(window, expression, billPara);
			boolean affirm = dialog.isAffirm();
			// Only a confirmed dialog replaces the text; cancelling leaves the existing
			// expression.
			if (affirm) {
				String newExpression = dialog.getExpression();
				this.owner.visibleExprField.setText(newExpression);
			}
		} catch (IOException ex) {
			// On IOException the expression field is left unchanged.
			ex.printStackTrace();
		}
	}
}
