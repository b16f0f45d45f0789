/*
 * Closes the append-info dialog without building or running an append action.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisposeActionListener2 implements ActionListener
{
  private AppendInfoDialog owner;

  DisposeActionListener2(AppendInfoDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    this.owner.dispose();
  }
}
