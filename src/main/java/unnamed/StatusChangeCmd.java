/*
 * Command that replaces a bill meta object's Statuses string and can put it back: doCmd saves the
 * old value before writing the new one, and undoCmd restores the saved value.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class StatusChangeCmd implements IBaseCmd {
   private BillMetaBillMgt billMeta = null;
   private String newStatus = "";
   private String oldStatus = "";


   public StatusChangeCmd(BillMetaBillMgt m_billMeta, String newStatus) {
      this.billMeta = m_billMeta;
      this.newStatus = newStatus;
   }

   @Override
   public final boolean doCmd() {
      this.oldStatus = this.billMeta.Statuses;
      this.billMeta.Statuses = this.newStatus;

      return true;
   }

   @Override
   public final boolean undoCmd() {
      // Calling undoCmd before any doCmd sets Statuses to the empty initial oldStatus.
      this.billMeta.Statuses = this.oldStatus;

      return true;
   }
}
