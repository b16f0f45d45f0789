/*
 * List-based tab model with no visible component: titles and panels are kept in two lists by
 * position, and the selected index is only stored.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.ITabPanel;

import java.util.ArrayList;

import javax.swing.Icon;

public final class TabPanelImpl implements ITabPanel {
   private ArrayList titles = new ArrayList();
   private ArrayList panels = new ArrayList();
   /**
    * Not checked against the lists; setSelectedComponent sets it to -1 for a panel that was never
    * added.
    */
   private int selectedIndex = 0;

   public final void add(String title, IBillFormPanel panel) {
      this.titles.add(title);
      this.panels.add(panel);
   }

   public final IBillFormPanel getPanelAt(int index) {
      return (IBillFormPanel)this.panels.get(index);
   }

   public final int getPanelCount() {
      return this.panels.size();
   }

   public final int getSelectedIndex() {
      return this.selectedIndex;
   }

   /**
    * Gives the same count as getPanelCount, since both read the panel list.
    */
   public final int getTabCount() {
      return this.panels.size();
   }

   /**
    * Only the title and the panel are kept, inserted at index, so later tabs shift right.
    */
   public final void insertTab(String title, Icon icon, IBillFormPanel panel, String tip, int index) {
      this.titles.add(index, title);
      this.panels.add(index, panel);
   }

   public final void remove(IBillFormPanel panel) {
      this.panels.remove(panel);
   }

   public final void removeAll() {
      this.titles.clear();
      this.panels.clear();
   }

   public final void setSelectedComponent(IBillFormPanel panel) {
      this.selectedIndex = this.panels.indexOf(panel);
   }

   public final void setSelectedIndex(int index) {
      this.selectedIndex = index;
   }

   public final void setTitleAt(int index, String title) {
      this.titles.set(index, title);
   }
}
