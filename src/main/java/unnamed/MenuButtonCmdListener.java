/*
 * Sends a design command button's action to the report panel's bridge, along with that button's
 * command ID.
 */
package unnamed;

import com.vellelia.myerp.report.JDesignCmdButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MenuButtonCmdListener implements ActionListener

{
  private ReportManagerPanel owner;

  MenuButtonCmdListener(ReportManagerPanel owner)
  {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e)
  {
    // A source that is not a JDesignCmdButton makes this cast throw ClassCastException.
    JDesignCmdButton cmd = (JDesignCmdButton)e.getSource();
    this.owner.rpBridge.doCmd(cmd, cmd.getCmdID());
  }
}
