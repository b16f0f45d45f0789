package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.IDesignPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Ctrl+T, 模板另存为: asks the selected design pane to run command 301, saving its selection as a
 * template. Nothing happens when no design pane is selected.
 */
public final class TemplateSaveAsAction extends AbstractAction {
   private BillDesignMainPane designPane;

   private TemplateSaveAsAction(BillDesignMainPane pane) {
      this.designPane = pane;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      IDesignPane pane = this.designPane.getSelectedDesignPane();
      if (pane != null) {
         pane.doCmd(301);
      }
   }

   /**
    * This is the public constructor. The byte argument is ignored and only selects this overload.
    */
   public TemplateSaveAsAction(BillDesignMainPane pane, byte stub) {
      this(pane);
   }
}
