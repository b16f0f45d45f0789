package unnamed;

import javax.swing.JComponent;

/**
 * Removes the host of a finished in-place edit on the Swing thread, when the edit was stopped from
 * another thread in the new designer.
 */
final class RepaintTask implements Runnable {
   private LiteGridPanel panel;
   private JComponent oldHost;

   RepaintTask(LiteGridPanel panel, JComponent oldHost) {
      this.panel = panel;
      this.oldHost = oldHost;
   }

   @Override
   public final void run() {
      this.panel.uninstallComponent(this.oldHost);
   }
}
