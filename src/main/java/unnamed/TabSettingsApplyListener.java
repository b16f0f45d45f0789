/*
 * Applies the tab property dialog's edits to the tab metadata and updates the tab's title on
 * screen. It then stores a deep copy of the metadata in the dialog and closes it.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaUITab;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TabSettingsApplyListener implements ActionListener {
   private TabPropertyDialog owner;

   TabSettingsApplyListener(TabPropertyDialog owner) {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent event) {
      // The caption goes to the metadata, the tab strip title and the panel title, so all three
      // show the same text.
      this.owner.tabMeta.Caption = this.owner.captionField.getText();
      this.owner.tabPanel.setTabTitle(this.owner.tabIndex, this.owner.tabMeta.Caption);
      this.owner.tabPanel.getPanelAt(this.owner.tabIndex).setTitle(this.owner.tabMeta.Caption);
      String triggersText;
      // Triggers are parsed only when the pane returns non-null text; otherwise the existing
      // triggers are kept.
      if ((triggersText = this.owner.triggersPane.getText()) != null) {
         this.owner.tabMeta.Triggers = BillHelper.GetTBillFieldtriggerArrayFromStr(triggersText);
      }

      // The first two radio buttons store the constant strings "True" and "False"; otherwise the
      // free-text expression is used. For example, choosing hidden sets VisibleWhen to "False".
      if (this.owner.visibleRadio.isSelected()) {
         this.owner.tabMeta.VisibleWhen = "True";
      } else if (this.owner.hiddenRadio.isSelected()) {
         this.owner.tabMeta.VisibleWhen = "False";
      } else {
         this.owner.tabMeta.VisibleWhen = this.owner.visibleWhenField.getText();
      }

      if (this.owner.editableRadio.isSelected()) {
         this.owner.tabMeta.EnabledWhen = "True";
      } else if (this.owner.readOnlyRadio.isSelected()) {
         this.owner.tabMeta.EnabledWhen = "False";
      } else {
         this.owner.tabMeta.EnabledWhen = this.owner.enabledWhenField.getText();
      }

      // The applied flag and the deep copy are set before dispose. The copy keeps editedMeta
      // separate from any later change to tabMeta.
      this.owner.applied = true;
      this.owner.editedMeta = (BillMetaUITab)this.owner.tabMeta.deepClone();
      this.owner.dispose();
   }
}
