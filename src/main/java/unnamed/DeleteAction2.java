/*
 * A Swing action that, when fired, calls delete on the bill-form grid handed to its constructor.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.JBillFormGrid;

import java.awt.event.ActionEvent;

final class DeleteAction2 extends javax.swing.AbstractAction
{

   public DeleteAction2(ScrollingBillFormGrid table,JBillFormGrid grid)
   {
      super();
      this.grid = grid;
   }

   //override
   public void actionPerformed(ActionEvent e)
   {
     grid.delete();
   }

   private JBillFormGrid grid = null;
}
