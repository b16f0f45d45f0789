/*
 * Opens a NodeAddDialog with no owner window, bound to the form panel of the host's menu tree, and
 * makes it visible.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenEditorActionListener implements ActionListener {
  private MenuDesignPane2 host ;
  OpenEditorActionListener(unnamed.MenuDesignPane2 host) {
	this.host = host;
  }
  @Override
  public final void actionPerformed(final ActionEvent e) {
    NodeAddDialog nad = new NodeAddDialog(null, this.host.menuTree.getFormPanel());
 	nad.setVisible(true);
 	
  }
}
