/*
 * Turns a right click on a selected toggle button into a one-item popup menu shown at the click
 * point. Choosing the item passes this listener, together with its plan panel and button, to a
 * ShowReportSelectDialogListener.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

final class ButtonMenuMouseListener extends MouseAdapter {
   final PlanModelPanel plan;
   private JToggleButton button;

   ButtonMenuMouseListener(PlanModelPanel plan, JToggleButton button) {
      super();
      this.plan = plan;
      this.button = button;
   }

   @Override
   public final void mouseClicked(MouseEvent event) {
      // Right click on the selected button shows an edit menu
      if (event.getButton() == MouseEvent.BUTTON3 && this.button.isSelected()) {
         JPopupMenu menu = new JPopupMenu();
         JMenuItem item = new JMenuItem("修改");
         menu.add(item);
         menu.show(this.button, event.getX(), event.getY());
         // The action listener is attached after show() returns. It still takes effect because the
         // item can only be chosen later, through user input.
         item.addActionListener(new ShowReportSelectDialogListener(this));
      }
   }
}
