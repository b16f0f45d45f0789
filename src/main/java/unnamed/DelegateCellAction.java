/*
 * Forwards each action event unchanged to the form panel of the host's menu tree, which decides
 * what the event does.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DelegateCellAction implements ActionListener {
  private MenuDesignPane2 host ;
  DelegateCellAction(unnamed.MenuDesignPane2 host) {
	this.host = host;
  }
  @Override
  public final void actionPerformed(final ActionEvent e) {
    this.host.menuTree.getFormPanel().actionPerformed(e);
  }
}
