package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToolStatusListener implements ActionListener {
   private BillMetaContext owner;

   ToolStatusListener(BillMetaContext owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      // The source must be a CmdToggleButton, otherwise this throws ClassCastException. Its command
      // id and tooltip update the design pane's tool state.
      CmdToggleButton source = (CmdToggleButton)event.getSource();
      BillDesignMainPane pane = this.owner.designMainPane;
      pane.updateToolsStatus(source.getCmdID(), source.toolTip);
   }
}
