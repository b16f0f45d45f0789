/*
 * Undoes the last change in the push design panel when the action fires, reaching the panel
 * through PushDesignMainPane.getDesignPanel for the pane given at construction.
 */
package unnamed;

import com.vellelia.myerp.billdesign.push.PushDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PushDesignFirstListener implements ActionListener {
   private PushDesignMainPane pane;

   public PushDesignFirstListener(PushDesignMainPane pane) {
      this.pane = pane;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      PushDesignMainPane.getDesignPanel(this.pane).undo();
   }
}
