/*
 * Opens the parent of the diagram shown in the panel's dependency tree. The parent name is read
 * from PLAN_GRAPHRELATE by the current diagram's name. The literal "无" (none) marks a top-level
 * diagram and shows a message instead of opening anything. It acts when GeometryUtil.currentRow is
 * 0, or when it is 1 and at least one tab is open, and then returns focus to the select button.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JOptionPane;

final class GoToParentGraphListener implements ActionListener {
   private PlanModelPanel panel;

   GoToParentGraphListener(PlanModelPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      if (GeometryUtil.currentRow == 0) {
         String parentName = "";

         try {
            PlanDiagramPanel diagram = this.panel.dependencyTree.getCurrentDiagram();
            // Single quotes in the name are doubled so the name stays one SQL string literal.
            String sql = "select parentname from PLAN_GRAPHRELATE where childname='" + String.valueOf(diagram.graphName).replace("'", "''") + "'";
            BKRowSet rowSet = BillMidLib.MBillContext_DBQuery(sql, GeometryUtil.env);

            rowSet.bkFirst();
            // Only the last returned row's name is kept. With no rows the name stays empty, and
            // openGraph gets an empty string.
            while (!rowSet.bkIsAfterLast()) {
               parentName = rowSet.bkGetString("parentname");
               rowSet.bkNext();
            }

            if (parentName.equals("无")) {
               JOptionPane.showMessageDialog(null, "此图已为最顶层平面图!");
            } else {
               this.panel.dependencyTree.openGraph(parentName);
            }
         } catch (SQLException e) {
            // Query errors are only printed, and focus is still restored below.
            e.printStackTrace();
         }

         this.panel.selectButton.requestFocus();
      } else if (GeometryUtil.currentRow == 1 && this.panel.dependencyTree.getTabbedPane().getTabCount() > 0) {
         String parentName = "";

         try {
            PlanDiagramPanel diagram = this.panel.dependencyTree.getCurrentDiagram();
            String sql = "select parentname from PLAN_GRAPHRELATE where childname='" + String.valueOf(diagram.graphName).replace("'", "''") + "'";
            BKRowSet rowSet = BillMidLib.MBillContext_DBQuery(sql, GeometryUtil.env);

            rowSet.bkFirst();
            while (!rowSet.bkIsAfterLast()) {
               parentName = rowSet.bkGetString("parentname");
               rowSet.bkNext();
            }

            if (parentName.equals("无")) {
               JOptionPane.showMessageDialog(null, "此图已为最顶层平面图!");
            } else {
               this.panel.dependencyTree.openGraph(parentName);
            }
         } catch (SQLException e) {
            e.printStackTrace();
         }

         this.panel.selectButton.requestFocus();
      }

   }
}
