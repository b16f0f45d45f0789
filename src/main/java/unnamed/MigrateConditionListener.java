/*
 * Handles the action that edits a status-migration condition for the selected item in a
 * table-relation design panel. It resolves the table from the item's text (for a connector, from
 * its target end), finds the bill management entry by the first field of the connector's text, and
 * shows BillMetaStatusMigrateDialog for it. A confirmed choice is applied as a StatusChangeCmd
 * through the editor's command manager.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.WrapperMetaLinkedTable;
import com.vellelia.myerp.billmeta.WrapperMetaTable;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class MigrateConditionListener implements ActionListener {

  private TableRelationDesignPanel editor;

  MigrateConditionListener(TableRelationDesignPanel panel) {
    this.editor = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    try {
      DrawableItem item = editor.selectedElement;
      String tabKey = "";
      String caption = null;
      // Kind 1 is handled as a connector; any other kind uses the item's own text as the table
      // caption and leaves the key empty.
      if (item.getKind() == 1) {
        // 选中项为连线时：表取连线的目标端，单据关键字取连线文本
        ConnectorEdge edge = (ConnectorEdge) item;
        caption = edge.getTarget().getText();
        tabKey = edge.getText();
      } else {
        caption = item.getText();
      }
      // The dialog's owner frame is looked up from the canvas component.
      Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.editor.canvas);
      WrapperMetaTable table = editor.metaData.getWrapperMetaTable(caption);
      WrapperMetaLinkedTable linkedTable = null;
      if (table != null) {
        linkedTable = table.getLinkedTableEx2();
      }
      // Reduces the key to its first field via FirstFieldUtil before the lookup by Item.
      tabKey = FirstFieldUtil.firstFieldOfText(tabKey);
      // With no matching table or no linked table, the action ends silently without opening a
      // dialog.
      if (linkedTable != null) {
        BillMetaBillMgtCollection mgtMetas = linkedTable.getMetaBillMgtCollection();
        BillMetaBillMgt billMgtMeta = mgtMetas.Item(tabKey);
        BillMetaStatusMigrateDialog dialog = new BillMetaStatusMigrateDialog(frame, "迁移条件设置", editor.metaData, billMgtMeta);
        dialog.setVisible(true);
        // Only a confirmed dialog produces a command, so cancelling leaves the metadata unchanged.
        if (dialog.confirmed) {
          StatusChangeCmd cmd = new StatusChangeCmd(billMgtMeta, dialog.selectedKey);
          editor.commandManager.doCommand(cmd, editor);
        }
      }
    } catch (Throwable e) {
      // Any failure, including a null selection, is only printed to the error stream and the
      // action ends.
      e.printStackTrace();
    }
  }
}
