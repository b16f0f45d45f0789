/*
 * Swing action that activates its owner's pane. It then takes in-place editing away from whichever
 * other panel the shared panel listener reports as active. Last, it calls ensureLite on the
 * control manager's current control, if there is one.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.intf.IPanelListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ControlActivateAction extends AbstractAction {
   private PaneInputDelegate owner;

   public ControlActivateAction(PaneInputDelegate owner) {
      super();
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      PaneInputDelegate host = this.owner;
      host.pane.activate2();
      IPanelListener panelListener = host.pane.getPanelListener();
      IBillFormPanel ownPanel = host.pane.getBillFormPanel();
      IBillFormPanel activePanel = panelListener.getActivePanel();
      // The pane's own panel is skipped, so activating a pane that is already active does not
      // deactivate it.
      if (activePanel != null && activePanel != ownPanel) {
         activePanel.deactivateInplace(null, true, false, null);
      }

      IControlMgr controlMgr = host.pane.getControlMgr();
      IBillFormControl currentControl = controlMgr.getCurrentControl();
      if (currentControl != null) {
         currentControl.ensureLite();
      }

   }
}
