/*
 * Forwards a toolbar click to the owner's form model. The event source must be a CommandButton,
 * and its command id is passed to handleMenuCommand.
 */
package unnamed;

final class CmdEventListener implements java.awt.event.ActionListener
  {
    private DesignToolBarPanel2 owner;

    CmdEventListener(DesignToolBarPanel2 owner)
    {
      this.owner = owner;
    }

    public final void actionPerformed(java.awt.event.ActionEvent event)
    {
      CommandButton btn = (CommandButton)event.getSource();
      this.owner.formModel.handleMenuCommand(btn.getCmdID());
    }
  }
