/*
 * Property editor that edits an expression string through ExpressionInputDialog. setContext must
 * run first: it reads the property value and keeps a copy as the starting text. showDialog opens
 * the dialog on that copy, stores the confirmed expression, and sets OK or CANCEL in the inherited
 * returnValue. getValue and isModifiy then report the result.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * 表达式属性编辑器
 */
public final class ExpressionEditor2 extends PropertyEditorBase {

	// 运行对话框的父控件
	private Window owner;

	// 属性值
	private String expression;

	private String originalExpression;

	private boolean modified = false;

	/**
	 * The owner is kept here rather than passed to the base class, and it must be a Frame because
	 * showDialog casts it.
	 */
	public ExpressionEditor2(Window owner, Dialog.ModalityType modality) {
		super(null, modality);
		this.owner = owner;
	}

	public final void setContext(GraphModel m, DiagramElement e, PropertyHolder holder, Property p) {
		super.setContext(m, e, holder, p);
		expression = (String) p.value;
		originalExpression = new String(expression);
	}

	public final Object getValue() {
		return expression;
	}

	public final int showDialog() {
		try {
			CurrentBillExpressionPara para = new CurrentBillExpressionPara(BillExpressionDialogs.getBillMetaData(), "",
					null, BillExpressionDialogs.getMetaResourceResolver());
			ExpressionInputDialog dialog = new ExpressionInputDialog((Frame) owner, originalExpression, para);
			putToCenterScreen(dialog);
			boolean affirm = dialog.isAffirm();
			if (affirm) {
				expression = dialog.getExpression();
				returnValue = JOptionPane.OK_OPTION;
				modified = true;
			} else {
				returnValue = JOptionPane.CANCEL_OPTION;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	public final boolean isModifiy() {
		return modified;

	}

}
