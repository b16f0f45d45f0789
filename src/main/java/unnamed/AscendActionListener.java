/*
 * Hands each action event to DebugThreadManager's debug thread as a MenuTriggerTask built from
 * this listener, the label " BillUIAscend", the viewer and the event; ascends and metaField are
 * only stored here, reachable through the listener passed along.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaAscends;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.debug.DebugThreadManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class AscendActionListener implements ActionListener {
   BillMetaAscends ascends = null;
   BillViewer viewer = null;
   BillMetaField metaField = null;

   public AscendActionListener(BillViewer viewer, BillMetaAscends ascends, BillMetaField metaField) {
      this.ascends = ascends;
      this.viewer = viewer;
      this.metaField = metaField;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      DebugThreadManager.instance.runInDebugThread(new MenuTriggerTask(this, " BillUIAscend", this.viewer, e));
   }
}
