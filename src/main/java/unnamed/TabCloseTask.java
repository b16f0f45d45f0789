/*
 * Closes the handler's tab through the tabbed pane's listener. The tab index is looked up when the
 * task runs, and nothing happens if no listener is set.
 */
package unnamed;

final class TabCloseTask implements Runnable {
    private TabMouseHandler2 handler;

    TabCloseTask(TabMouseHandler2 handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        EclipseTabbedPane tabbedPane = this.handler.tab.ui.getEclipseTabPane();
        if (tabbedPane.listener != null) {
            tabbedPane.listener.closeTab(tabbedPane, this.handler.tab.ui.indexOfTab(this.handler.tab));
        }
    }
}
