/*
 * Redoes the last undone change in the push design panel when the action fires, reaching the panel
 * through PushDesignMainPane.getDesignPanel for the pane given at construction.
 */
package unnamed;

import com.vellelia.myerp.billdesign.push.PushDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PushDesignSecondListener implements ActionListener {
   private PushDesignMainPane pane;

   public PushDesignSecondListener(PushDesignMainPane pane) {
      this.pane = pane;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      PushDesignMainPane.getDesignPanel(this.pane).redo();
   }
}
