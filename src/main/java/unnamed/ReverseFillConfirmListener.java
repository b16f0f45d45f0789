/*
 * Handles the confirm button of MapRelationDialog. When the dialog is editable, it commits pending
 * grid edits, then validates push rows and feed-back rows. The first error shows a message and
 * returns, leaving the dialog open. Only when every row passes are the push and feed-back mappings
 * saved, in that order, before the dialog is disposed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

// 确定按钮事件
final class ReverseFillConfirmListener implements ActionListener {
	private MapRelationDialog dialog;

	ReverseFillConfirmListener(MapRelationDialog md) {
		dialog = md;
	}

	public final void actionPerformed(ActionEvent event) {
		// Set before validation, so changed stays true even if a check below returns early.
		dialog.changed = true;
		if (dialog.editable) {
			// 结束编辑
			dialog.pushGrid.endEditing();
			dialog.feedBackGrid.endEditing();
			// 校验
			if (dialog.pushGrid.getRowCount() <= 1) {
				JOptionPane.showMessageDialog(dialog.pushGrid.toHostComponent(),
						"未设置下推字段！", "提示信息", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// 正常逻辑
			// 第1条为列头字段名称
			boolean validate = true;
			// Push rows start at index 1, so row 0 is never checked. The row number in
			// each message is the raw model index.
			for (int i = 1; i < dialog.pushGrid.getRowCount(); i++) {
				String srcExpression = "" + dialog.pushGrid.getModel().getValueAt(i, 1);
				if (srcExpression.length() == 0) {
					JOptionPane.showMessageDialog(dialog,
							"第" + i + "行的源表单字段或公式未设置.", "提示信息",
							JOptionPane.ERROR_MESSAGE);
					validate = false;
					break;
				}
				// Column 1 must name an existing source field; formulas and constants are rejected
				// here.
				if (!dialog.srcTable.MetaFields.exists(srcExpression)) {
					JOptionPane.showMessageDialog(dialog,
							"第" + i + "行的源表单字段:" + srcExpression
									+ "不存在,请删除该行,如需设置公式或常量请在图形界面操作",
							"提示信息", JOptionPane.ERROR_MESSAGE);
					validate = false;
					break;
				}
				String tgtKey = "" + dialog.pushGrid.getModel().getValueAt(i, 3);
				if (tgtKey.length() == 0) {
					JOptionPane.showMessageDialog(dialog, "第" + i + "行的目标单据字段未设置.",
							"提示信息", JOptionPane.ERROR_MESSAGE);
					validate = false;
					break;
				}
			}
			// Skips feed-back validation and saving when any push row failed.
			if(!validate) return;
			for (int i = 1; i < dialog.feedBackGrid.getRowCount(); i++) {
				String srcExpression = "" + dialog.feedBackGrid.getModel().getValueAt(i, 1);
				if (srcExpression.length() == 0) {
					JOptionPane.showMessageDialog(dialog,
							"第" + i + "行需要反填的字段没有设置.", "提示信息",
							JOptionPane.ERROR_MESSAGE);
					validate = false;
					break;
				}
				// Feed-back fields are looked up in the target table, not the source table.
				if (!dialog.tgtTable.MetaFields.exists(srcExpression)) {
					JOptionPane.showMessageDialog(dialog,
							"第" + i + "行反填源表单字段:" + srcExpression
									+ "不存在,请删除该行,如需设置公式或常量请在图形界面操作",
							"提示信息", JOptionPane.ERROR_MESSAGE);
					validate = false;
					break;
				}
				String srcFeedBackBillForm = ""
						+ dialog.feedBackGrid.getModel().getValueAt(i, 2);
				if (srcFeedBackBillForm.length() == 0) {
					JOptionPane.showMessageDialog(dialog,
							"第" + i + "行接受反填的单据没有设置.", "提示信息",
							JOptionPane.ERROR_MESSAGE);
					validate = false;
					break;
				}
				String tgtFeedBackBillKey = ""
						+ dialog.feedBackGrid.getModel().getValueAt(i, 3);
				if (tgtFeedBackBillKey.length() == 0) {
					JOptionPane.showMessageDialog(dialog,
							"第" + i + "行接受反填的字段没有设置.", "提示信息",
							JOptionPane.ERROR_MESSAGE);
					validate = false;
					break;
				}
			}
			if(!validate) return;
			// Runs only after both loops passed without error.
			MapRelationDialog.savePushMappings(dialog);
			MapRelationDialog.saveFeedBackMappings(dialog);
		} // editable
		// 关闭对话框
		dialog.dispose();
	}

}
