/*
 * Action handler that opens an expression input dialog seeded with the text of a single-line field
 * or a text pane, then writes the dialog's expression back into that same component. Each
 * constructor fills in exactly one of the two components. The dialog also gets the design
 * metadata, the key and fields of the callback's meta table, and the resource resolver. An
 * IOException is printed, and because the write-back comes last, the component then keeps its old
 * text.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

final class ExpressionEditListener implements ActionListener {

	private JTextField textField = null;
	private JTextPane textPane = null;
	private IPropertyCallBack callback = null;
	
	public ExpressionEditListener(IPropertyCallBack callback, JTextField textField){
		this.textField = textField;
		this.callback = callback;
	}
	
	public ExpressionEditListener(IPropertyCallBack callback, JTextPane textPane){
		this.callback = callback;
		this.textPane = textPane;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Does nothing when neither component was given.
		if(this.textField != null || this.textPane != null){
			try {
				BillMetaData meta = BillDesignSetting.getMetaData();

				String exp = "";
				if(textField != null){
					exp = textField.getText();
				}else{
					exp = textPane.getText();
				}

				// Builds the dialog's context from the metadata, the callback table's key and
				// field list, and the resolver.
				CurrentBillExpressionPara para = new CurrentBillExpressionPara(meta, callback.getMetaTable().Key, callback.getMetaFields(), BillDesignSetting.getResourceResolver());
				ExpressionInputDialog expDialog = new ExpressionInputDialog(
						(Frame) SwingUtilities.getAncestorOfClass(Frame.class, textField), exp, para);

				// The result goes back into whichever component the starting text came from.
				if (textField != null) {
					textField.setText(expDialog.getExpression());
				} else {
					textPane.setText(expDialog.getExpression());
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}
	}
}
