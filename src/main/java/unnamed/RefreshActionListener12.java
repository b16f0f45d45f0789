/*
 * On any action, asks the owning designer panel to refresh its data source. Any Throwable is
 * printed and shown in an error box, so it does not escape to the event thread.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener12
  implements ActionListener
{
  private FormDesignerPanel owner;

  RefreshActionListener12(FormDesignerPanel owner)
  {
    this.owner = owner;
  }
  @Override
  public final void actionPerformed(ActionEvent e) {
    try {
      this.owner.refreshDataSource();
    }
    catch (Throwable ex) {
      ex.printStackTrace();
      App.showErrorBox(ex);
    }
  }
}
