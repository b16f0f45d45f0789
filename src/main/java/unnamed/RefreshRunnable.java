/*
 * Closes the host's tab in its Eclipse tabbed pane by passing the tab's index to the pane's
 * listener; it does nothing if no listener is set.
 */
package unnamed;

final class RefreshRunnable implements Runnable {
   private DeferredRefreshListener2 refreshListener;

   RefreshRunnable(DeferredRefreshListener2 refreshListener) {
      this.refreshListener = refreshListener;
   }

   @Override
   public final void run() {
      EclipseTabbedPane tabbedPane = this.refreshListener.host.tab.ui.getEclipseTabPane();
      if (tabbedPane.listener != null) {
         tabbedPane.listener.closeTab(tabbedPane, this.refreshListener.host.tab.ui.indexOfTab(this.refreshListener.host.tab));
      }

   }
}
