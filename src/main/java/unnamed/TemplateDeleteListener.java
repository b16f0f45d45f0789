/*
 * Deletes the selected template after confirmation, then renumbers the templates that remain. The
 * template's number is read from PLAN_models by name. If no drawn shape in any panel of the
 * dependency tree uses that number, its rows are removed from PLAN_DISCRETENESS (only id -1),
 * PLAN_polygons and PLAN_models. Otherwise, a second confirmation removes all of its discreteness
 * rows and its drawn shapes too. Renumbering gives each toolbar button, in order, the numbers 1, 2
 * and so on in all three tables, moves drawn shapes from their old number to the new one and
 * resizes the two-column toolbar grid.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

final class TemplateDeleteListener implements ActionListener {
   private PlanModelPanel plan;

   TemplateDeleteListener(PlanModelPanel plan) {
      this.plan = plan;
   }

   // Escapes single quotes for use inside an SQL string literal
   private static String quote(String text) {
      return text == null ? null : text.replace("'", "''");
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      Component[] buttons = this.plan.templateToolBar.getComponents();
      // Next number handed out by the renumbering pass below, starting at 1.
      int modelNo = 1;

      for(int index = 0; index < buttons.length; ++index) {
         JToggleButton button;
         // Only the first selected button is handled. The break ends the search whether or not the
         // user confirmed.
         if ((button = (JToggleButton)buttons[index]).isSelected()) {
            if (JOptionPane.showConfirmDialog(this.plan, "确定删除模板" + button.getText() + "?", "模板删除", JOptionPane.YES_NO_OPTION) == 0) {
               BKRowSet rows = BillMidLib.MBillContext_DBQuery("select no from PLAN_models where name='" + quote(button.getText()) + "'", GeometryUtil.env);

               try {
                  rows.bkFirst();

                  int templateNo;
                  // If several rows share the name, the last number read wins. If none match,
                  // templateNo stays -1.
                  for(templateNo = -1; !rows.bkIsAfterLast(); rows.bkNext()) {
                     templateNo = rows.bkGetInt("no");
                  }

                  // Count template shapes of this model that are still drawn
                  int usageCount = 0;

                  for(int panelIndex = 0; panelIndex < this.plan.dependencyTree.getPanels().size(); ++panelIndex) {
                     for(int shapeIndex = 0; shapeIndex < ((PlanDiagramPanel)this.plan.dependencyTree.getPanels().get(panelIndex)).shapes.size(); ++shapeIndex) {
                        // A drawn template shape is matched by its type string and by its
                        // handleIndex holding the template number.
                        if (((PlanDiagramPanel)this.plan.dependencyTree.getPanels().get(panelIndex)).shapes.get(shapeIndex).gettype().equals("模板多边形") && ((PlanDiagramPanel)this.plan.dependencyTree.getPanels().get(panelIndex)).shapes.get(shapeIndex).handleIndex == templateNo) {
                           ++usageCount;
                        }
                     }
                  }

                  // For an unused template, only its discreteness rows with id -1 are deleted,
                  // together with its polygon and model rows.
                  if (usageCount == 0) {
                     String deleteDiscreteness = "delete from PLAN_DISCRETENESS where modelno =" + templateNo + " and id=-1";
                     BillMidLib.MBillContext_DBQuery(deleteDiscreteness, GeometryUtil.env);
                     String deletePolygons = "delete from PLAN_polygons where no=" + templateNo;
                     BillMidLib.MBillContext_DBQuery(deletePolygons, GeometryUtil.env);
                     String deleteModel = "delete from PLAN_models where name='" + quote(button.getText()) + "'";
                     BillMidLib.MBillContext_DBQuery(deleteModel, GeometryUtil.env);
                     this.plan.toolGroup.remove(button);
                     this.plan.templateToolBar.remove(button);
                     // Decremented once per removed button. The toolbar row count at the end is
                     // computed from it.
                     --GeometryUtil.counter;
                     // Hiding and then showing the toolbar makes it refresh without the removed
                     // button.
                     this.plan.templateToolBar.setVisible(false);
                     this.plan.templateToolBar.setVisible(true);
                     this.plan.dependencyTree.getMainPanel().repaint();
                  } else if (JOptionPane.showConfirmDialog(this.plan, "主绘制区有模板图形存在，确定连同已绘图形一同删除？", "删除模板", JOptionPane.YES_NO_OPTION) == 0) {
                     // Here every discreteness row of the model is deleted, not only those with id
                     // -1.
                     String deleteDiscreteness = "delete from PLAN_DISCRETENESS where modelno =" + templateNo;
                     BillMidLib.MBillContext_DBQuery(deleteDiscreteness, GeometryUtil.env);
                     String deletePolygons = "delete from PLAN_polygons where no=" + templateNo;
                     BillMidLib.MBillContext_DBQuery(deletePolygons, GeometryUtil.env);
                     String deleteModel = "delete from PLAN_models where name='" + quote(button.getText()) + "'";
                     BillMidLib.MBillContext_DBQuery(deleteModel, GeometryUtil.env);
                     this.plan.toolGroup.remove(button);
                     this.plan.templateToolBar.remove(button);
                     --GeometryUtil.counter;
                     this.plan.templateToolBar.setVisible(false);
                     this.plan.templateToolBar.setVisible(true);

                     for(int panelIndex = 0; panelIndex < this.plan.dependencyTree.getPanels().size(); ++panelIndex) {
                        for(int shapeIndex = 0; shapeIndex < ((PlanDiagramPanel)this.plan.dependencyTree.getPanels().get(panelIndex)).shapes.size(); ++shapeIndex) {
                           if (((PlanDiagramPanel)this.plan.dependencyTree.getPanels().get(panelIndex)).shapes.get(shapeIndex).gettype().equals("模板多边形") && ((PlanDiagramPanel)this.plan.dependencyTree.getPanels().get(panelIndex)).shapes.get(shapeIndex).handleIndex == templateNo) {
                              ((PlanDiagramPanel)this.plan.dependencyTree.getPanels().get(panelIndex)).shapes.remove(shapeIndex);
                              // Steps back after a removal, so the shape that moved into this
                              // index is still checked.
                              --shapeIndex;
                           }
                        }

                        ((PlanDiagramPanel)this.plan.dependencyTree.getPanels().get(panelIndex)).repaint();
                     }
                  }

                  // Runs after both branches, including a declined second question, and returns
                  // the UI to the select button and draw mode 0.
                  this.plan.selectButton.requestFocus();
                  this.plan.selectButton.setSelected(true);
                  this.plan.dependencyTree.getMainPanel().setDrawMode(0);
               } catch (SQLException e) {
                  // A result-set read error is printed, and the deletion steps after it are
                  // skipped.
                  e.printStackTrace();
               }
            }
            break;
         }
      }

      // Renumber the remaining templates in toolbar order
      Component[] remaining = this.plan.templateToolBar.getComponents();
      // oldNos[i] holds the number the i-th remaining button had before this pass, or -1 if no
      // model row has its name.
      int[] oldNos = new int[remaining.length];

      for(int index = 0; index < remaining.length; ++index) {
         JToggleButton button = (JToggleButton)remaining[index];
         // Remember the number the template had before renumbering, for the drawn shapes.
         oldNos[index] = -1;
         // Reads the button's current number before the updates below overwrite it.
         BKRowSet oldRows = BillMidLib.MBillContext_DBQueryPre(new Object[] { null, "select no from PLAN_models where name=?", null, null, null, null, null, button.getText() }, false, false, GeometryUtil.env);
         try {
            for(oldRows.bkFirst(); !oldRows.bkIsAfterLast(); oldRows.bkNext()) {
               oldNos[index] = oldRows.bkGetInt("no");
            }
         } catch (SQLException e) {
            e.printStackTrace();
         }
         // Rows are keyed by name in PLAN_models and PLAN_polygons and by ENTITYTYPE in
         // PLAN_DISCRETENESS. All three are set to the button's position: if buttons A and C
         // remain, A gets 1 and C gets 2.
         BillMidLib.MBillContext_DBQuery("update PLAN_models set no=" + modelNo + " where name='" + quote(button.getText()) + "'", GeometryUtil.env);
         BillMidLib.MBillContext_DBQuery("update PLAN_polygons set no=" + modelNo + " where name='" + quote(button.getText()) + "'", GeometryUtil.env);
         BillMidLib.MBillContext_DBQuery("update PLAN_DISCRETENESS set modelno=" + modelNo + " where ENTITYTYPE='" + quote(button.getText()) + "'", GeometryUtil.env);
         ++modelNo;
      }

      // Drawn template shapes follow their template to its new number
      for(int panelIndex = 0; panelIndex < this.plan.dependencyTree.getPanels().size(); ++panelIndex) {
         PlanDiagramPanel panel = (PlanDiagramPanel)this.plan.dependencyTree.getPanels().get(panelIndex);
         for(int shapeIndex = 0; shapeIndex < panel.shapes.size(); ++shapeIndex) {
            BaseShape shape = panel.shapes.get(shapeIndex);
            if (shape.gettype().equals("模板多边形")) {
               for(int index = 0; index < oldNos.length; ++index) {
                  // A shape whose number was 3, belonging to the second remaining button, gets 2.
                  // A shape matching no remaining template keeps its number.
                  if (oldNos[index] != -1 && shape.handleIndex == oldNos[index]) {
                     shape.handleIndex = index + 1;
                     break;
                  }
               }
            }
         }
      }

      // Uses two columns with enough rows for counter buttons: counter 5 gives (5-1)/2+1 = 3 rows.
      // Counter 0 gives (-1)/2+1 = 1 row, since Java integer division truncates toward zero.
      int rowCount = (GeometryUtil.counter - 1) / 2 + 1;
      this.plan.templateToolBar.setLayout(new GridLayout(rowCount, 2, 5, 5));
      // Hiding and then showing the scroll pane makes it refresh with the new grid layout.
      this.plan.templateScroll.setVisible(false);
      this.plan.templateScroll.setVisible(true);
   }
}
