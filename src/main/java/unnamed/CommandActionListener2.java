/*
 * Forwards a button click to the panel's designer by passing the command ID of the source button.
 * The event source must be a CommandButton or the cast throws ClassCastException.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CommandActionListener2 implements ActionListener
{
  private DesignToolPanel dispatcher;
  
  CommandActionListener2(DesignToolPanel panel)
  {
    this.dispatcher = panel;
  }
  
  /**
   *  事件响应.
   */
  @Override
  public final void actionPerformed(ActionEvent evt)
  {
    CommandButton button = (CommandButton)evt.getSource();
    this.dispatcher.designer.handleAction(button.getCmdID());
  }
}
