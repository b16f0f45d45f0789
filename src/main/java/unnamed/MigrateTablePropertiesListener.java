/*
 * Handles the action that edits migration properties of the selected table: it opens
 * TransferTableDialog for the table named by the selected item's text and, if the dialog reports
 * changes, marks the editor modified and applies them as a TableMetaEditCmd through the command
 * manager.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.core.App;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class MigrateTablePropertiesListener implements ActionListener {

  private TableRelationDesignPanel editor;

  MigrateTablePropertiesListener(TableRelationDesignPanel panel) {
    this.editor = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    try {
      DrawableItem element = editor.selectedElement;
      // Unlike the canvas-based lookup used elsewhere, the owner frame here is found from the
      // editor panel itself.
      Frame ownerFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.editor);
      BillMetaTable tableMeta = editor.metaData.getMetaTable(element.getText());
      TransferTableDialog dialog = new TransferTableDialog(ownerFrame, "迁移表属性", editor.metaData, tableMeta);
      dialog.setVisible(true);
      // Nothing is marked modified or recorded unless the dialog set its dirty flag.
      if (dialog.dirty) {
        editor.modified = true;
        BillTableInfo helper = dialog.helper;
        TableMetaEditCmd cmd = new TableMetaEditCmd(editor.metaData, helper, this.editor.canvas, element.getText());
        editor.commandManager.doCommand(cmd, editor);
      }
    } catch (Throwable e) {
      // Errors are both printed and shown to the user in an error box.
      e.printStackTrace();
      App.showErrorBox(e);
    }
  }
}
