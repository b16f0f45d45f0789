/*
 * Passes tab events from an EclipseTabbedPane to the design pane resolved from that tab's
 * component, and passes size changes to PerspectiveManager. closeTab logs and shows failures in an
 * error box, while selectTab lets exceptions propagate.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.IDesignChildPane;
import com.vellelia.myerp.uicontroldesign.docking.ITabbedPaneListener;

import java.awt.Component;

final class TabListener implements ITabbedPaneListener {
   /**
    * The factory is not kept.
    */
   TabListener(DockingComponentFactory factory) {
   }

   public final void closeTab(EclipseTabbedPane tabbedPane, int index) {
      Component component = tabbedPane.getComponentAt(index);
      IDesignChildPane pane = DesignPaneResolver.resolvePane(component);

      // A failing onClose is reported to the user instead of breaking the tab control's event
      // handling.
      try {
         pane.onClose();
      } catch (Throwable e) {
         e.printStackTrace();
         App.showErrorBox(e);
      }

   }

   public final void selectTab(EclipseTabbedPane tabbedPane, int index) {
      Component component = tabbedPane.getComponentAt(index);
      IDesignChildPane pane = DesignPaneResolver.resolvePane(component);
      pane.onActivate();
   }

   public final void maximize(EclipseTabbedPane tabbedPane) {
      // Maximizing activates the pane, passing true.
      PerspectiveManager.instance.activateTabbedPane(tabbedPane, true);
   }

   public final void max2Restore(EclipseTabbedPane tabbedPane) {
      PerspectiveManager.instance.restoreTabbedPane(tabbedPane);
   }

   public final void minimize(EclipseTabbedPane tabbedPane) {
      PerspectiveManager.instance.maximizeTabbedPane(tabbedPane);
   }

   public final void min2Restore(EclipseTabbedPane tabbedPane) {
      // Unlike the other size actions, this one goes through a static method, not the instance.
      PerspectiveManager.minimizeTabbedPane(tabbedPane);
   }
}
