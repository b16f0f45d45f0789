/*
 * Confirms the dictionary select dialog: it requires a tree selection, copies the selected item's
 * id into selectedOperatorID, then sets confirmed and hides the dialog.
 */
package unnamed;

import com.vellelia.myerp.billform.diccombo.DicTreeItem;
import com.vellelia.myerp.billform.diccombo.DicTreeSelectionModel;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.uiclient.oldui.BaseDicSelectDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

//确认
public final class DicSelectOkListener implements ActionListener {

	private BaseDicSelectDialog dialog;

	public DicSelectOkListener(BaseDicSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		{
			DicTreeSelectionModel model = (DicTreeSelectionModel) this.dialog.dicTree
					.getSelectionModel();
			// With nothing selected, an error is shown and the dialog stays open with confirmed
			// left untouched.
			if (model.getSelectionCount() == 0) {
				// 请选择操作员
				JOptionPane.showMessageDialog(null, App
						.translate("请选择操作员"), App.translate("错误"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			TreePath path = model.getSelectionPath();
			// Only the last node of the first selection path is used, even when several are
			// selected, and that node must be a DicTreeItem.
			DicTreeItem lastPath = (DicTreeItem) path.getLastPathComponent();
			this.dialog.selectedOperatorID = lastPath.id;
		}
		this.dialog.confirmed = true;
		this.dialog.setVisible(false);
	}
}
