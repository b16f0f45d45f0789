package unnamed;

final class RefreshRunnable implements Runnable {
   private DeferredRefreshListener2 refreshListener;

   RefreshRunnable(DeferredRefreshListener2 refreshListener) {
      this.refreshListener = refreshListener;
   }

   @Override
   public final void run() {
      EclipseTabbedPane tabbedPane = TabComponent.getTabbedPane(this.refreshListener.owner.tabComponent);
      // The tab is closed only through the pane's listener; with no listener set it stays open.
      if (tabbedPane.listener != null) {
         tabbedPane.listener.closeTab(tabbedPane, this.refreshListener.owner.tabComponent.ui.indexOfTab(this.refreshListener.owner.tabComponent));
      }

   }
}
