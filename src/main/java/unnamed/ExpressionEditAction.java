/*
 * Opens an expression input dialog that starts from the owner dialog's condition text and the bill
 * metadata. The edited expression is written back into that text area only when the user confirms.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

final class ExpressionEditAction implements ActionListener {
		private JudgeConditionDialog owner;

		ExpressionEditAction(JudgeConditionDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				CurrentBillExpressionPara para = new CurrentBillExpressionPara(BillExpressionDialogs.getBillMetaData(), "", null, BillExpressionDialogs.getMetaResourceResolver());
				ExpressionInputDialog exprDialog = new ExpressionInputDialog(this.owner, this.owner.conditionArea.getText(), para);
				boolean accepted = exprDialog.isAffirm();
				if (accepted) {
					String expr = exprDialog.getExpression();
					this.owner.conditionArea.setText(expr);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
