/*
 * Runnable that asks the tabbed pane's close listener to close the other tabs; with no listener it
 * does nothing.
 */
package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class OtherTabsCloser implements Runnable {

  private DeferredRefreshListener owner;

  OtherTabsCloser(DeferredRefreshListener owner) {
    this.owner = owner;
  }

  // closes every tab except the current one
  @Override
  public final void run() {
    EclipseTabbedPane tabbedPane = owner.owner.tab.ui.getEclipseTabPane();
    if (tabbedPane.listener != null) {
      int n = owner.owner.tab.ui.indexOfTab(owner.owner.tab);
      // Components are collected first and each index is looked up again when its tab closes,
      // because closing a tab shifts the indexes of the tabs after it.
      List<Component> componentList = new ArrayList<Component>();
      for (int i = 0; i < tabbedPane.getTabCount(); i++) {
        if (i != n) {
          componentList.add(tabbedPane.getComponentAt(i));
        }
      }
      Iterator<Component> iterator = componentList.iterator();
      do {
        if (!iterator.hasNext()) {
          break;
        }
        Component component = iterator.next();
        int index = tabbedPane.indexOfComponent(component);
        tabbedPane.listener.closeTab(tabbedPane, index);
      } while (true);
    }
  }
}
