/*
 * A non-floating toolbar with three buttons that edit the index list of the table behind an
 * IndexPanel. Insert opens a modal IndexEditDialog on that table, delete removes the selected row,
 * and the third button hands off to IndexPanel.editSelectedIndex. After a confirmed insert or a
 * delete, the panel reloads its indexes and its owner is marked modified.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.vellelia.myerp.core.App;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

final class DetailToolBar extends BaseDesignToolBar implements ActionListener {
  private JButton insertButton;
  private JButton deleteButton;
  private JButton configButton;
  private IndexPanel designer;

  public DetailToolBar(IndexPanel indexPanel) {
    super("normal", false);
    this.designer = indexPanel;
    setRollover(true);
    // Each button is added to the toolbar as it is created, so the display order is insert,
    // delete, config.
    this.insertButton = createButton("insert_detail", "创建");
    this.deleteButton = createButton("delete", "删除");
    this.configButton = createButton("config_design", "修改");
    setFloatable(false);
  }

  private JButton createButton(String iconName, String text) {
    JButton button = new JButton();
    button.setText(text);
    // The visible text is the raw label, while the tooltip goes through App.t.
    button.setToolTipText(App.t(text));
    button.setHorizontalTextPosition(SwingConstants.RIGHT);
    button.setMargin(new Insets(0, 0, 0, 0));
    button.setIcon(DesignerImageBroker.getImage(iconName));
    button.addActionListener(this);
    button.setOpaque(false);
    add(button);
    return button;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    IndexPanel panel;
    if (event.getSource() == this.insertButton) {
      panel = this.designer;
      IndexEditDialog dialog = new IndexEditDialog(SwingUtilities.getWindowAncestor(panel), Dialog.ModalityType.APPLICATION_MODAL);

      // The dialog is set to mode 0 before loading fields. Only a showDialog result of 0 reloads
      // the panel and marks it modified; any other result leaves the list untouched.
      dialog.setMode(0);
      dialog.loadFields(panel.owner.table);
      if (dialog.showDialog() == 0) {
        panel.reloadIndexes();
        panel.owner.modified = true;
      }
    } else if (event.getSource() == this.deleteButton) {
      panel = this.designer;
      // The selected table row is used directly as the position in the index list. A value of -1
      // means no row is selected, and the code only shows a prompt.
      int i = panel.indexTable.getSelectedRow();
      if (i != -1) {
        panel.owner.table.getIndexList().remove(i);
        panel.reloadIndexes();
        panel.owner.modified = true;
      } else {
        JOptionPane.showMessageDialog(null, "请选择要删除的行");
      }
    } else if (event.getSource() == this.configButton)
      IndexPanel.editSelectedIndex(this.designer);
  }
}
