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
  public final void actionPerformed(ActionEvent paramActionEvent) {
    JMenuItem localJMenuItem;
    // The menu item's component name is the command handed to the owner.
    String str = (localJMenuItem = (JMenuItem)paramActionEvent.getSource()).getName();
    try {
      this.owner.openTableByKey(str);
      return;
    } catch (Throwable localThrowable) {
      localThrowable.printStackTrace();
      App.showErrorBox(localThrowable);
    }
  }
}
