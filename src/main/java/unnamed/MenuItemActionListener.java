/*
 * Opens the table whose key is stored as the clicked menu item's component name, showing any
 * failure in an error box rather than letting it propagate.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

final class MenuItemActionListener
  implements ActionListener
{
  private FormDesignerPanel owner;

  MenuItemActionListener(FormDesignerPanel owner)
  {
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    JMenuItem menuItem;
    // Menu items must carry their table key as their name, and the cast requires the source to be
    // a JMenuItem.
    String tableKey = (menuItem = (JMenuItem)event.getSource()).getName();
    try {
      this.owner.openTableByKey(tableKey);
      return;
    } catch (Throwable e) {
      e.printStackTrace();
      App.showErrorBox(e);
    }
  }
}
