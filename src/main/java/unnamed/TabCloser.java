/*
 * Closes every tab of the tabbed pane reached through the owner, handing each close to the pane's
 * listener; with no listener it does nothing.
 */
package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class TabCloser implements Runnable {
    private DeferredActionListener owner;
    
    TabCloser(DeferredActionListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        EclipseTabbedPane tabbedPane = this.owner.host.tab.ui.getEclipseTabPane();
        
        if (tabbedPane.listener != null) {
            List comps = new ArrayList();
            
            // 先收集所有的tab面板, 再依次关闭
            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                comps.add(tabbedPane.getComponentAt(i));
            }

            Iterator iterator = comps.iterator();

            while (iterator.hasNext()) {
                Component comp = (Component) iterator.next();
                // Each index is looked up again because closing a tab shifts later ones left:
                // after tab 0 closes, the old tab 1 sits at 0. A component already removed yields
                // -1.
                int index = tabbedPane.indexOfComponent(comp);

                tabbedPane.listener.closeTab(tabbedPane, index);
            }
        }
    }
}
