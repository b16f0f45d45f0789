/*
 * Implements an undoable command that adds a new tab page to a named tab panel of a bill form.
 * doCmd looks up the tab panel by name and creates a freshly named panel in the form's panel
 * container. It wraps that panel in a scrollable host, inserts it just after insertIndex and
 * remembers the resulting index. undoCmd uses that stored index to take the same page out of both
 * the tab panel and the container, so undo relies on the tab order not having shifted since doCmd.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;

public final class AddTabCommand implements IBaseCmd {
   private BillForm billForm = null;
   private String panelName = null;
   private int insertIndex = -1;
   /**
    * Position returned by addTabItem. It stays -1 until doCmd succeeds, and undoCmd reads the page
    * at this index.
    */
   private int addedTabIndex = -1;

   public AddTabCommand(BillForm billForm, String panelName, int insertIndex) {
      this.billForm = billForm;
      this.panelName = panelName;
      this.insertIndex = insertIndex;
   }

   @Override
   public final boolean doCmd() {
      PanelContainer panelContainer = this.billForm.getPanelContainer();
      IBillFormPanel panel = panelContainer.getPanel(this.panelName);
      if(panel != null) {
         // The named panel must be a tab panel; any other panel type fails this cast with a
         // ClassCastException.
         BillFormTabPanel tabPanel = (BillFormTabPanel)panel;
         String tabName = this.billForm.getNewTabName();
         BillFormPanel newPanel = panelContainer.createPanel(tabName);
         newPanel.resetLayoutInfo();
         ScrollableBillFormPanel scrollPanel = new ScrollableBillFormPanel(newPanel);
         newPanel.setTitle(tabName);
         // The page goes one past the given index: insertIndex 2 places it at position 3, and an
         // insertIndex of -1 places it at position 0.
         this.addedTabIndex = tabPanel.addTabItem(tabName, scrollPanel, this.insertIndex + 1, true);
         newPanel.setRelationMetaObject(CondTableBuilder.createTab(tabName));
         return true;
      } else {
         // No panel has that name, so nothing is created and the command reports failure.
         return false;
      }
   }

   @Override
   public final boolean undoCmd() {
      PanelContainer panelContainer = this.billForm.getPanelContainer();
      IBillFormPanel panel = panelContainer.getPanel(this.panelName);
      if(panel != null) {
         BillFormTabPanel tabPanel = (BillFormTabPanel)panel;
         IBillFormPanel addedPanel = tabPanel.getPanelAt(this.addedTabIndex);
         // Removal reverses both sides of doCmd: the container entry made by createPanel and the
         // tab page added by addTabItem.
         panelContainer.removePanel(addedPanel);
         tabPanel.removePanel(addedPanel);
      }

      // Undo reports success even when the tab panel can no longer be found.
      return true;
   }
}
