/*
 * Combines a bill-meta delete command and a create action into one undoable step that shares one
 * data object and graph pane. doCmd runs the delete first and runs the create only if the delete
 * succeeded. undoCmd works in the opposite order and stops at the first failure.
 */
package unnamed;

import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class CompositeCmd2 implements IBaseCmd {
   private BillMgtCreateAction firstCmd = null;
   private DeleteBillMetaCommand secondCmd = null;

   public CompositeCmd2(WrapperMetaData data, GraphScrollPane2 graphPane, String sourceKey, String tableKey, String fieldKey, String targetKey, boolean reversed) {
      // reversed sets which key pair the create action gets: (targetKey, tableKey) instead of
      // (sourceKey, targetKey).
      if (reversed) {
         this.firstCmd = new BillMgtCreateAction(data, graphPane, targetKey, tableKey);
      } else {
         this.firstCmd = new BillMgtCreateAction(data, graphPane, sourceKey, targetKey);
      }

      this.secondCmd = new DeleteBillMetaCommand(graphPane, data.getWrapperMetaTable(tableKey), sourceKey, tableKey, fieldKey);
   }

   @Override
   public final boolean doCmd() {
      boolean result = this.secondCmd.doCmd();
      if (result) {
         result = this.firstCmd.doCmd();
      }

      return result;
   }

   @Override
   public final boolean undoCmd() {
      boolean result = this.firstCmd.undoCmd();
      if (result) {
         result = this.secondCmd.undoCmd();
      }

      return result;
   }
}
