/*
 * On confirm, copies the dialog's inputs into the tab metadata and the live tab panel, then marks
 * the dialog applied, keeps a deep copy and disposes it.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaUITab;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 修改标题对话框点确定后响应
 */
final class TabOkListener implements ActionListener {

	private TabPagePropertyDialog owner;

	TabOkListener(TabPagePropertyDialog ownerDialog) {
		this.owner = ownerDialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.tabMeta.Caption = owner.captionField.getText();
		owner.tabPanel.setTabTitle(owner.tabIndex, owner.tabMeta.Caption);
		owner.tabPanel.getPanelAt(owner.tabIndex).setTitle(owner.tabMeta.Caption);
		// Triggers are replaced only when the pane returns non-null text.
		String str = owner.triggersPane.getText();
		if (str != null) {
			owner.tabMeta.Triggers = BillHelper.GetTBillFieldtriggerArrayFromStr(str);
		}
		// The radios map to the literal expressions "True" and "False"; with neither one selected,
		// the free-form expression text is stored instead.
		if (owner.visibleRadio.isSelected()) {
			owner.tabMeta.VisibleWhen = "True";
		} else if (owner.hiddenRadio.isSelected()) {
			owner.tabMeta.VisibleWhen = "False";
		} else {
			owner.tabMeta.VisibleWhen = owner.visibleWhenField.getText();
		}
		if (owner.editableRadio.isSelected()) {
			owner.tabMeta.EnabledWhen = "True";
		} else if (owner.readonlyRadio.isSelected()) {
			owner.tabMeta.EnabledWhen = "False";
		} else {
			owner.tabMeta.EnabledWhen = owner.enabledWhenField.getText();
		}
		owner.applied = true;
		// The clone is taken after every field is written, so editMeta holds the final values.
		owner.editMeta = (BillMetaUITab)owner.tabMeta.deepClone();
		owner.dispose();
	}

}
