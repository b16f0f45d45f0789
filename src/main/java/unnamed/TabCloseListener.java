/*
 * Handles a tab's close button. The tab's position is used for both the tabbed pane and the
 * owner's graph list, so the two must stay in the same order. An unchanged graph closes at once. A
 * changed graph asks the user to save, discard or cancel.
 */
package unnamed;

import com.vellelia.myerp.core.BillMidLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

final class TabCloseListener implements ActionListener {
   private JPanel tabPanel;
   private BillTabbedPane tabbedPane;

   TabCloseListener(BillTabbedPane tabbedPane, JPanel tabPanel) {
      this.tabbedPane = tabbedPane;
      this.tabPanel = tabPanel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      // The index is looked up at click time, since closing other tabs shifts positions.
      int index = this.tabbedPane.indexOfTabComponent(this.tabPanel);
      PlanDiagramPanel graph = (PlanDiagramPanel)this.tabbedPane.ownerPane.getGraphs().get(index);
      if (graph.saveEnabled) {
         Object[] options = new Object[]{"是", "否", "取消"};
         int choice;
         // Choice 0 saves and closes, 1 discards and closes, and 2 or a closed dialog (-1) leaves
         // the tab open.
         if ((choice = JOptionPane.showOptionDialog(null, "此图已有修改，是否进行保存？", "是否保存", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0])) == 0) {
            // Rows for this graph are deleted before saveGraph runs, with single quotes in the
            // name doubled so they cannot end the SQL string.
            BillMidLib.MBillContext_DBQuery("delete from PLAN_DISCRETENESS where ofgraphname='" + String.valueOf(graph.graphName).replace("'", "''") + "'", GeometryUtil.env);
            GraphLoader.saveGraph(graph.shapes, graph);
            graph.setSaveEnabled(false);
            this.tabbedPane.removeTabAt(index);
            // The tab is removed first and then the list entry at the same index, keeping both
            // aligned.
            this.tabbedPane.ownerPane.getGraphs().remove(index);
         }

         if (choice == 1) {
            graph.setSaveEnabled(false);
            this.tabbedPane.removeTabAt(index);
            this.tabbedPane.ownerPane.getGraphs().remove(index);
         }
      } else {
         this.tabbedPane.removeTabAt(index);
         this.tabbedPane.ownerPane.getGraphs().remove(index);
      }

      // Toolbar component 3 is disabled on every path, including when the user cancels.
      this.tabbedPane.toolBar.getComponent(3).setEnabled(false);
   }
}
